/*
 * Defines the command and message-type names used in exchanged messages, grouped as two nested
 * interfaces. CMD holds the command verbs, including request verbs and the reply verbs that end in
 * Return. Type holds the message category names.
 */
package com.pelvalix.mirror.dlna.constants;

public class KeyConstants {

    /**
     * Fields declared in an interface are implicitly public, static and final, so each name here
     * is a compile-time constant.
     */
    public interface CMD {

        String CMD_GET_TV_INFO = "GetTVInfo";

        String CMD_GET_SOURCE_INFO = "GetSourceInfo";

        String CMD_SWITCH_ROTATION = "SwitchRotation";

        String CMD_PLAY_MEDIA = "PlayMedia";

        String CMD_IS_ROTATABLE = "IsRotatable";

        String CMD_GET_ROTATION = "GetRotation";

        String CMD_ROTATION_STATE = "RotationState";

        String CMD_SET_SOURCE = "SetSource";

        /**
         * Replies use verbs of their own rather than reusing the request verb, as with GetTVInfo
         * and TVInfoReturn.
         */
        String CMD_TV_INFO_RETURN = "TVInfoReturn";

        String CMD_GET_APP_LIST = "GetAppList";

        String CMD_INSTALL_APP = "InstallApp";

        String CMD_UNINSTALL_APP = "UninstallApp";

        String CMD_START_APP = "StartApp";

        String CMD_PLAY_LIVE_TV = "PlayLiveTV";

        String CMD_GET_MEDIA_SOURCE = "getMediaSorce";

        String CMD_SHOW_STORE_DETAIL = "ShowStoreDetail";

        String CMD_CAPTURE_INFO_RETURN = "CaptureInfoReturn";

        String CMD_SOURCE_INFO_RETURN = "GetSourceInfoReturn";

        /**
         * This value equals Type.TYPE_SCREEN_SHOTS, so comparing the string alone cannot tell the
         * command from the type.
         */
        String CMD_SCREEN_SHOTS = "Capture";

        String CMD_USB_DEVICE_ID = "GetUsbDeviceId";

        String CMD_USB_DEVICE_ID_RETURN = "UsbDeviceIdReturn";

        String CMD_CHECK_APP_WITH_VERSION = "CheckAppWithVersion";

        String CMD_GET_FUNCTION = "GetFunction";

        /**
         * The session-data verbs are the plain words Write and Read.
         */
        String CMD_SEND_DESSION_DATA = "Write";

        String CMD_GET_DESSION_DATA = "Read";

    }

    public interface Type {

        String TYPE_APP_STORE = "Appstore";

        String TYPE_TVINFO = "TVInfo";

        String TYPE_MIDIA = "Media";

        String TYPE_SCREEN_ROTATION = "ScreenRotation";

        String TYPE_SCREEN_ROTATION_RETURN = "ScreenRotationReturn";

        String TYPE_SOURCE = "Source";

        String TYPE_MESSAGE_RETURN = "MessageReturn";

        String TYPE_SCREEN_SHOTS = "Capture";

        String TYPE_SESSION_DATA = "SessionData";
    }
}
