/*
 * Holds shared recording limits: ten minutes in milliseconds, two billion bytes.
 */
package com.pelvevia.sardar;

public class CameraConfig {

    //最长视频时长 ms
    public static int MAX_DURATION_RECORD = 10 * 60 * 1000;

    //视频文件的最大长度 2G = 2*1000*1000*1000
    public static int MAX_FILE_SIZE_RECORD = 2 * 1000 * 1000 * 1000;
}
