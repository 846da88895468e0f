package com.obbetia.icast.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.utils.UtilClass;

/**
 * The loading dialog shown while a local picture, video or music file is pushed to the TV. It
 * cannot be cancelled; the caller dismisses it when the push result arrives.
 */
public class LocalResourcePushLoading {

    /**
     * Shows the dialog and returns it. Its width is the screen width minus 174 dp and its height
     * 84 dp, as on the ping screen.
     */
    public Dialog showPushLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setCancelable(false);
        View mLayoutLoading = LayoutInflater.from(context).inflate(R.layout.dialog_push_loading, null);
        dialog.setContentView(mLayoutLoading);
        ViewGroup.LayoutParams params = mLayoutLoading.getLayoutParams();
        // For example, if dip2px gives 522 px for 174 dp at density 3, a 1080 px wide screen gets
        // a 558 px wide dialog.
        params.width = context.getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(context, 174.0F);
        params.height = UtilClass.dip2px(context, 84.0F);
        mLayoutLoading.setLayoutParams(params);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The dialog is shown before the animation starts, so the icon view is already attached
        // when its drawable runs.
        dialog.show();

        ImageView loadIcon = mLayoutLoading.findViewById(R.id.img_push_import_loading_dialog);
        // The loading icon's background is an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) loadIcon.getBackground();
        drawable.start();
        return dialog;
    }
}
