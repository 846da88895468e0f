/*
 * Keeps a context and a WeChat API handle; the constructor stores only the context, so api stays
 * null.
 */
package com.obbetia.icast.phone.helper;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信登录辅助类
 */
public class WechatLoginHelper {

   public static final String APP_ID = "YOUR_WECHAT_APP_ID" ;// 填应用AppId
   public Context mContext;
   public IWXAPI api;

   public WechatLoginHelper(Context context) {
       mContext = context ;
   }


}
