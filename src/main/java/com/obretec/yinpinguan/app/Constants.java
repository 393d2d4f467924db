package com.obretec.yinpinguan.app;

/**
 * Folder names under external storage, and the device and version sent with play requests
 * (the last two are set by App at start).
 */
public class Constants {
    /**
     * Paths relative to the storage root, with no leading or trailing slash.
     */
    public static String cacheDir = "yinpin/cache";
    public static String imageDir = "yinpin/image";
    public static String tempDir = "yinpin/temp";
    public static String downloadDir = "yinpin/download";
    /**
     * Both stay null until App.onCreate runs.
     */
    public static String deviceId;
    public static String versionName;
}
