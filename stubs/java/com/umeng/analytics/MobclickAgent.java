/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no public
 * registry serves. It sends nothing: the event ids it is given are kept in a list in this process
 * so they can be read back; page and process calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    /** Event ids given to onEvent, oldest first. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onResume(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
