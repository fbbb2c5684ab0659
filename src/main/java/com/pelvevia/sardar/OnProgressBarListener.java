package com.pelvevia.sardar;

/**
 * Receives the current progress together with its maximum value.
 */
public interface OnProgressBarListener {

    /**
     * 回调当前进度
     * @param progress
     * @param max
     */
    void onProgressChange(int progress, int max);
}
