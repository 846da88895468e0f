/*
 * Click handler for the agreement dialog's accept button. It stores acceptance through
 * setAgree(true), then dismisses the dialog and leaves the activity running.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 同意用户协议的处理事件类
 */
public class AgreeClickListener implements View.OnClickListener {
    private final HomepageActivity activity;
    private final Dialog dialog;

    public AgreeClickListener(HomepageActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.setAgree(true);
        dialog.dismiss();
    }
}
