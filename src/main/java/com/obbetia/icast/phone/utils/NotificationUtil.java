/*
 * Builds and posts a single notification that the user cannot clear, on one fixed channel.
 * getBuilder creates a new builder with the launcher icon, registers the channel on Android O and
 * later, and stores the builder in a static field. Callers then configure that builder and call
 * sendNotification, which builds from it and posts the result. Because the field is static, every
 * instance shares it and the latest getBuilder call wins.
 */
package com.obbetia.icast.phone.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obbetia.icast.phone.R;

/**
 * 通道工具类，包含通道信息、小图标
 */

public class NotificationUtil {
    public static final String channel_id = "channel_id";
    public static final String channel_name = "channel_name";
    /**
     * Because this id is fixed, each sendNotification replaces the notification posted before
     * rather than adding another.
     */
    public static final int notification_id = 1;

    public Context mContext;

    public static NotificationCompat.Builder builder;
    public NotificationManager manager;

    public NotificationUtil(Context mContext) {
        this.mContext = mContext;
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationCompat.Builder getBuilder() {
        // The channel is created only on Android O and above; below that the builder ignores it.
        builder = new NotificationCompat.Builder(mContext, channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher_app);
        return builder;
    }

    public void sendNotification() {
        // getBuilder must have been called first, since builder starts out null.
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        manager.notify(notification_id, notification);
    }
}
