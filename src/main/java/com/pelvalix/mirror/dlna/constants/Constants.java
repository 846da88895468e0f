/*
 * Holds shared string constants: a base address with two relative paths for record reporting, and
 * the key names under which display quality, stream settings, port bases and counts, and device
 * and server addresses are stored or passed.
 */
package com.pelvalix.mirror.dlna.constants;

public class Constants {
    public static final String RECODR_BASE_URL = "http://records.example";
    /**
     * These paths have no leading slash and the base address has no trailing one, so joining them
     * needs a separator.
     */
    public static final String RECORD_ADMIN_INFO_URL = "atpsdk/atpevent/atpuse";
    public static final String RECORD_ADMIN_EVENT_URL = "atpsdk/atpevent/event";
    public static final String DISPLAY_QUALITY = "displayQuality";

    public static final String REQUEST_CODE = "resultCode";
    public static final String INTENT = "intent";
    public static final String RESOLUTION_STATUS = "resoultion";

    public static final String BITRATE = "bitrate";
    public static final String FRAMERATE = "framerate";
    public static final String RESOLUTION = "resolution";
    public static final String SUPPORTH265 = "supporthevc";
    public static final String DEVICEINFO = "DEVICEINFO";

    /**
     * Video and audio ports each have a base key and a count key, while the control port has only
     * a base.
     */
    public static final String VideoPort_Base = "vport_base";
    public static final String VideoPort_NUMBER = "vport_number";
    public static final String AudioPort_Base = "aport_base";
    public static final String AudioPort_NUMBER = "aport_number";
    public static final String ControlPort_Base = "cport_base";
    public static final String DEVICE_IP = "device_ip";
    public static final String SERVER_IP = "serverip";
}
