/*
 * Sends usage statistics over HTTP. Each report builds a string map with the device id, the device
 * model and a fixed version label, adds its own fields, and passes the map to requestData.
 * requestData posts the map through the shared HttpClient, with a RecordHttpCallback that holds
 * this manager. Event reports and the device-info report go to different relative paths.
 */
package com.pelvalix.mirror.dlna.manager;

import android.content.Context;
import android.os.Build;

import com.pelvalix.mirror.dlna.http.HttpClient;
import com.pelvalix.mirror.dlna.util.SystemUtil;

import app.dlna.device.RecordHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc:    数据统计
 */
public class RecordDataManager {
    public static RecordDataManager instance;

    /**
     * Creates the instance on the first call and returns that same one on later calls.
     */
    public static RecordDataManager getInstance() {
        if (instance == null) {
            instance = new RecordDataManager();
        }
        return instance;
    }

    /**
     * Nothing is returned: the outcome of the post reaches only the callback.
     */
    private void requestData(String url, Map<String, String> params) {
        HttpClient httpClient = HttpClient.getInstance();
        httpClient.post(url, params)
                .setCallback(new RecordHttpCallback(this))
                .execute();
    }

    /**
     * A map passed in is changed in place, and devid, devtype, version and etype overwrite any
     * keys of those names, so etype always equals event. A null map is replaced by a new one.
     */
    public void recordAdminEvent(Context context, String event, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        String mDevId = SystemUtil.getDeviceId(context);
        String mDevType = Build.MODEL;
        String mVersion = "v1.0.4.5";
        params.put("devid", mDevId);
        params.put("devtype", mDevType);
        params.put("version", mVersion);
        params.put("etype", event);
        String url = "atpsdk/atpevent/event";
        requestData(url, params);
    }

    /**
     * Sends the event with only the standard fields.
     */
    public void recordAdminEvent(Context context, String event) {
        recordAdminEvent(context, event, null);
    }

    /**
     * Always starts from a new map, sends no etype, and adds the OS release and type.
     */
    public void recordAdminInfo(Context context) {
        Map<String, String> params = new HashMap<>();
        String mDevId = SystemUtil.getDeviceId(context);
        String mDevType = Build.MODEL;
        String mVersion = "v1.0.4.5";
        params.put("devid", mDevId);
        params.put("devtype", mDevType);
        params.put("version", mVersion);
        params.put("sysversion", Build.VERSION.RELEASE);
        params.put("systype", "Android");
        String url = "atpsdk/atpevent/atpuse";
        requestData(url, params);
    }

}
