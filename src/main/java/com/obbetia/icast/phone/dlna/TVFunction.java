/*
 * Declares the command kinds as an enum and keeps the supported commands as a plain list of
 * strings, so that list is not limited to the enum's names.
 */
package com.obbetia.icast.phone.dlna;

import java.util.List;

/**
 * tv支持的指令
 *
 */
public class TVFunction {

    /**
     * 指令类型枚举
     */
    public enum TVFunctionEnum {
        /**
         * Constants keep their exact mixed casing, such as getMediaSorce, because Enum.name() and
         * valueOf match names character for character.
         */
        RemoteKeyEvent,
        LaserTVEvent,
        Capture,
        GetTVInfo,
        GetFunction,
        GetSourceInfo,
        SetSource,
        PlayMedia,
        getMediaSorce,
        PlayLiveTV,
        Write,
        Read,
        GetAppList,
        InstallApp,
        UninstallApp,
        IsRotatable,
        SwitchRotation,
        GetRotation,
    }

    /**
     * all support functions in function enum list
     */
    public List<String> supportCmdList;
}
