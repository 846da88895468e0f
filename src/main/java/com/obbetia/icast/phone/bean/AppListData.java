/*
 * A response model exposing code, msg and data through getters; nothing here checks code or data.
 */
package com.obbetia.icast.phone.bean;

import java.util.List;

/**
 * The TV game list as the app server returns it: a code (0 means success), a message and the
 * games. The list may be null rather than empty.
 */
public class AppListData {
    public String msg;
    public List<GameAppInfo> data;
    public int code;

    public int getCode() {
        return code;
    }

    public List<GameAppInfo> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
