/*
 * Builds a two-button dialog from its layout, fills in the caller's title and button texts, and
 * wraps each listener.
 */
package com.obbetia.icast.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obbetia.icast.phone.R;

/**
 * Asks before mirroring starts: a title with a cancel and an ok button, each closing the dialog
 * and then calling its listener. It cannot be dismissed otherwise, so one of the two always
 * answers.
 */
public class ScreenCastDialog extends Dialog {

    /**
     * Adds nothing to View.OnClickListener; the separate types mean the sure and cancel arguments
     * cannot be swapped without a compile error.
     */
    public interface OnSureButtonClick extends View.OnClickListener {
    }

    public interface OnCancelButtonClick extends View.OnClickListener {
    }

    public ScreenCastDialog(Context context, String title, String cancelText, String sureText,
                            OnSureButtonClick onSure, OnCancelButtonClick onCancel) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_homepage_exist);
        setCancelable(false);
        ((TextView) findViewById(R.id.txt_title_homepage_exist_dialog)).setText(title);
        setButton(R.id.txt_cancel_homepage_exist_dialog, cancelText, onCancel);
        setButton(R.id.txt_ok_homepage_exist_dialog, sureText, onSure);
    }

    private void setButton(int id, String text, final View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the dialog is closed even if the listener
                // throws or opens another screen.
                dismiss();
                // The listener is not checked for null, so both must be passed.
                listener.onClick(v);
            }
        });
    }
}
