/*
 * Holds only static fields, so every screen reads and writes one shared copy without creating an
 * instance.
 */
package com.obbetia.icast.phone.socket;

/**
 * 保存远端设备信息，供app各界面使用
 */
public class RemoteHost {
    public static String host;
    public static boolean isMirror;

    public static boolean isObbetia;
    public static boolean isCommon;
}
