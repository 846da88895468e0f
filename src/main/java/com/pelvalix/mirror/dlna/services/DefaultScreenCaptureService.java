/*
 * Runs screen capture as a started service. startScreenCapture sends a START intent carrying the
 * result code, the data intent and the remote address, and stopScreenCapture stops the service.
 * initNotification answers the base service's hook by creating a high-importance channel and
 * moving the service to the foreground with a notification on that channel.
 */
package com.pelvalix.mirror.dlna.services;

import android.content.Context;
import android.content.Intent;

/**
 * Foreground notification setup happens in initNotification, which overrides the MirClientService
 * hook; everything else comes from the base service.
 */
public class DefaultScreenCaptureService extends MirClientService {

    /**
     * Channel id passed both to NotificationChannel and to the builder's setChannelId; the two
     * must match for the notification to be posted on this channel.
     */
    public String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
    public String CHANNEL_ONE_NAME = "CHANNEL_ONE_ID";

    private void createNotification() {
        // Notification channels and Builder.setChannelId exist only from API 26 (O), so below that
        // no foreground notification is posted here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
            android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every start is harmless.
            manager.createNotificationChannel(notificationChannel);
            android.app.Notification notification = new android.app.Notification.Builder(this).setChannelId(CHANNEL_ONE_ID).build();
            // The notification id must not be 0 for startForeground; 1024 is used.
            startForeground(1024, notification);

        }
    }

    /**
     * The action and extra keys ("resultCode", "intent", "serverip") must match what the receiving
     * service reads from the start intent.
     */
    public static void startScreenCapture(Context context, int resultCode, Intent data, String remoteAddr) {
        // An explicit intent, so only this service receives it.
        Intent intent = new Intent(context, DefaultScreenCaptureService.class);
        intent.setAction("START");
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("intent", data);
        intent.putExtra("serverip", remoteAddr);
        // If the service is already running, the same instance receives this intent instead of a
        // new one being made.
        context.startService(intent);
    }

    public static void stopScreenCapture(Context context) {
        Intent intent = new Intent(context, DefaultScreenCaptureService.class);
        intent.setAction("STOP");
        // stopService ends the service without delivering this intent to it, so the STOP action is
        // never read on this path.
        context.stopService(intent);
    }

    @Override
    public void initNotification() {
        createNotification();
    }
}
