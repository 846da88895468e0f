/*
 * Builds the dialog from its layout and keeps the text view, so callers can change the line while
 * the dialog is showing.
 */
package com.obbetia.icast.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import com.obbetia.icast.phone.R;

/**
 * A loading dialog with a turning icon and a line of text (progress or state) that the caller
 * sets.
 */
public class LoadingDialog extends Dialog {

    public TextView mText;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_push_loading);
        mText = (TextView) findViewById(R.id.title_import_loading_dialog);
    }

    public void setText(String text) {
        // Also works before show, since the view is found in the constructor.
        mText.setText(text);
    }

    @Override
    public void onStart() {
        // onStart runs on each show, so the icon's animation starts again every time the dialog
        // appears.
        super.onStart();
        // The loading icon's background is an AnimationDrawable.
        ((AnimationDrawable) findViewById(R.id.img_push_import_loading_dialog).getBackground()).start();
    }
}
