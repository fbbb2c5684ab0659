/*
 * Callbacks reporting a running job's progress text, success message or failure reason.
 */
package com.pelvevia.sardar;

public interface CompressListener {
    void onExecProgress(String message);

    void onExecSuccess(String message);

    void onExecFail(String reason);
}
