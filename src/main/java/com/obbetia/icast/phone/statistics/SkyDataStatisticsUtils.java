/*
 * Provides one shared statistics object, created on the first getInstance call, with methods
 * taking an Android context for setup and an event name with a value map.
 */
package com.obbetia.icast.phone.statistics;

import android.content.Context;

import java.util.Map;

public class SkyDataStatisticsUtils {
    public static SkyDataStatisticsUtils instance;

    public static SkyDataStatisticsUtils getInstance(){
        if (instance == null)instance = new SkyDataStatisticsUtils();
        return  instance;
    }

    public void init(Context context){

    }

    public void submitEvent(String event, Map<String,Object> map){

    }
}
