/*
 * Clickable text span that logs an analytics event and opens PrivacyAgreementActivity with the
 * "agreement" extra set to "person_agreement".
 */
package com.obbetia.icast.phone.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obbetia.icast.phone.IcastApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户协议链接点击，打开用户协议页面
 */
public class UserAgreementSpan extends ClickableSpan {
    private final HomepageActivity activity;

    public UserAgreementSpan(HomepageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(IcastApplication.sApp, "setting_user_privacy_agreement");
        Intent intent = new Intent(activity, PrivacyAgreementActivity.class);
        // The same key is used by PrivacyAgreementSpan; only the value and the event name differ.
        intent.putExtra("agreement", "person_agreement");
        activity.startActivity(intent);
    }
}
