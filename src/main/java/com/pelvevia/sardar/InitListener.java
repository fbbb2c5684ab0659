/*
 * Callbacks telling whether loading succeeded, or why it failed.
 */
package com.pelvevia.sardar;

public interface InitListener {
    void onLoadSuccess();

    void onLoadFail(String reason);
}
