/*
 * Shows short or long custom toasts built from the custom_toast layout, with text given either as
 * a string or as a string resource id. Most calls share one toast that getGlobalToast creates
 * lazily on the application context and places at the bottom. Its TextView is kept in a static
 * field, so each call only sets the text and duration and shows the toast again. The showLong
 * variants instead build a fresh centered toast from the caller's context each time, and reach its
 * TextView through a second static field that getToast sets. All of this is shared static state.
 */
package com.obbetia.icast.phone.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;

import java.lang.reflect.Field;

// 一个静态工程类，实现了自定义Toast

public class NewToastUtils {
    /**
     * Holds the text view inside the layout of mGlobalToast; getGlobalToast and showLocalLong
     * assign both fields together.
     */
    public static TextView mGlobalToastTV = null;
    /**
     * Each getToast call overwrites this field, so it only refers to the most recently built local
     * toast and must be read right after getToast.
     */
    public static TextView mToastTV = null;
    public static Toast mGlobalToast = null;

    /**
     * Looks up a field declared directly on the object's runtime class and reads it past access
     * checks; a field inherited from a superclass is not found and throws NoSuchFieldException.
     */
    public static Object getField(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        Field f0 = obj.getClass().getDeclaredField(name);
        if (null != f0) {
            f0.setAccessible(true);
            Object out = f0.get(obj);
            return out;
        }
        return null;
    }

    @SuppressLint("ShowToast")
    public static Toast getGlobalToast() {
        // The toast is built once and then reused. Gravity is only set here, so a reused toast
        // keeps whatever position it was last given.
        if (mGlobalToast == null) {
            Context context = IcastApplication.sApp;
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
            mGlobalToastTV = layout.findViewById(R.id.toast_tv);
            mGlobalToast = new Toast(context);
            mGlobalToast.setView(layout);
            mGlobalToast.setGravity(Gravity.BOTTOM, 0, 0);
            mGlobalToast.setDuration(Toast.LENGTH_SHORT);
        }
        return mGlobalToast;
    }

    public static Toast getToast(Context context) {
        // A new layout and toast are made on every call, centered, so several of them can be
        // queued one after another.
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        mToastTV = layout.findViewById(R.id.toast_tv);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }


    public static void showGlobalLong(String text) {
        showGlobalLong(text, true);
    }

    public static void showGlobalShort(String text) {
        showGlobalShort(text, true);
    }

    public static void showShort(Context context, String text, boolean isNormal) {
        // Shows the message on the shared global toast, the same as showGlobalShort.
        showGlobalShort(text, isNormal);
    }

    public static void showGlobalLong(String text, boolean isNormal) {
        // Called for its side effect: it makes sure mGlobalToast and mGlobalToastTV exist before
        // they are used.
        getGlobalToast();
        mGlobalToastTV.setText(text);
        // The duration is reset on every call because the same toast object serves both long and
        // short messages.
        mGlobalToast.setDuration(Toast.LENGTH_LONG);
        mGlobalToast.show();
    }


    public static void showGlobalShort(String text, boolean isNormal) {
        getGlobalToast();
        mGlobalToastTV.setText(text);
        mGlobalToast.setDuration(Toast.LENGTH_SHORT);
        mGlobalToast.show();
    }

    public static void showLocalLong(String text) {
        // Builds a new toast positioned at the top and stores it in the shared global fields, so
        // later showGlobal calls reuse this top toast instead of the earlier bottom one.
        Context context = IcastApplication.sApp;
        View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        mGlobalToastTV = layout.findViewById(R.id.toast_tv);
        mGlobalToast = new Toast(context);
        mGlobalToast.setView(layout);
        mGlobalToast.setGravity(Gravity.TOP, 0, 0);
        mGlobalToast.setDuration(Toast.LENGTH_SHORT);
        mGlobalToastTV.setText(text);
        // This long duration overrides the short one set while the toast was being built.
        mGlobalToast.setDuration(Toast.LENGTH_LONG);
        mGlobalToast.show();
    }

    public static void showLong(Context context, String text, boolean isNormal) {
        // getToast has to run first, because it points mToastTV at this toast's text view.
        Toast toast = getToast(context);
        if (isNormal) {
            mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
            mToastTV.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
            mToastTV.setTextColor(Color.parseColor("#ffffff"));
        }
        mToastTV.setText(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The int overloads mirror the String ones but take a string resource id.
     */
    public static void showGlobalLong(int resId) {
        showGlobalLong(resId, true);
    }

    public static void showGlobalShort(int resId) {
        showGlobalShort(resId, true);
    }

    public static void showShort(Context context, int resId, boolean isNormal) {
        showGlobalShort(resId, isNormal);
    }

    public static void showGlobalLong(int resId, boolean isNormal) {
        getGlobalToast();
        // setText(int) resolves the string resource through the view's context.
        mGlobalToastTV.setText(resId);
        mGlobalToast.setDuration(Toast.LENGTH_LONG);
        mGlobalToast.show();
    }

    public static void showGlobalShort(int resId, boolean isNormal) {
        getGlobalToast();
        mGlobalToastTV.setText(resId);
        mGlobalToast.setDuration(Toast.LENGTH_SHORT);
        mGlobalToast.show();
    }

    public static void showLong(Context context, int resId, boolean isNormal) {
        Toast toast = getToast(context);
        if (isNormal) {
            mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
            mToastTV.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mToastTV.setBackgroundResource(R.drawable.bg_b_8_round_8);
            mToastTV.setTextColor(Color.parseColor("#ffffff"));
        }
        mToastTV.setText(resId);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
