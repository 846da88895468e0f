/*
 * Click handler for the agreement dialog's decline button. It stores refusal through
 * setAgree(false), dismisses the dialog, then finishes the activity, so declining leaves the app.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 不同意用户协议的处理事件类
 */
public class DisagreeClickListener implements View.OnClickListener {
    private final HomepageActivity activity;
    private final Dialog dialog;

    public DisagreeClickListener(HomepageActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.setAgree(false);
        dialog.dismiss();
        activity.finish();
    }
}
