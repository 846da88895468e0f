/*
 * Clickable text span that logs an analytics event and opens PrivacyAgreementActivity with the
 * "agreement" extra set to "privacy_agreement".
 */
package com.obbetia.icast.phone.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obbetia.icast.phone.IcastApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 隐私协议链接点击，打开隐私协议页面
 */
public class PrivacyAgreementSpan extends ClickableSpan {
    private final HomepageActivity activity;

    public PrivacyAgreementSpan(HomepageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(IcastApplication.sApp, "setting_privacy_agreement");
        Intent intent = new Intent(activity, PrivacyAgreementActivity.class);
        // This value is the only difference from the intent built by UserAgreementSpan.
        intent.putExtra("agreement", "privacy_agreement");
        activity.startActivity(intent);
    }
}
