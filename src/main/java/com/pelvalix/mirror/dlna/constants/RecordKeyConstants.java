/*
 * Defines event codes as numeric strings, together with the field names under which device,
 * system, version and event-type details are sent in a record.
 */
package com.pelvalix.mirror.dlna.constants;

/**
 * Record public constants
 *
 */
public class RecordKeyConstants {
    // 设置播放/暂停/录屏
    public static final String EVENT_SCREEN_CAPTURE = "2";

    // 设置截屏
    public static final String EVENT_SCREEN_SHOTS = "3";

    //由大屏从手机投屏中断
    public static final String EVENT_REVERSE_SCREEN_CAPTURE = "4";

    //推送图片(互联网图片)
    public static final String EVENT_PUSH_INTERNET_PIC = "6";

    //推送图片(本地图片)
    public static final String EVENT_PUSH_LOCAL_PIC = "6";

    //推送视频(本地视频)
    public static final String EVENT_PUSH_LOCAL_VIDEO = "8";

    //推送音频(本地音乐)
    public static final String EVENT_PUSH_LOCAL_AUDIO = "6";

    /**
     * Field names for a record's key-value pairs.
     */
    public static final String RECORD_DEVICE_ID = "devid";
    public static final String RECORD_DEVICE_TYPE = "devtype";
    public static final String RECORD_SYSTEM_VERSION = "sysversion";
    public static final String RECORD_SYSTEM_TYPE = "systype";
    public static final String RECORD_VERSION = "version";
    public static final String RECORD_EVENT_TYPE = "etype";
}
