/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no public
 * registry serves. The analytics service is not rebuilt: every call the app makes does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * The SDK's enum also has E_UM_GAME; omitted here.
     */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
