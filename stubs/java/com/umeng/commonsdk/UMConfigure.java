/*
 * Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), which no public registry
 * serves. Nothing is set up and nothing is sent; see com.umeng.analytics.MobclickAgent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
