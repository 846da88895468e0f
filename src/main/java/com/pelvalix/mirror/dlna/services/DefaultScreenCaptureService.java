package com.pelvalix.mirror.dlna.services;

/**
 * Foreground notification setup happens in initNotification, which overrides the MirClientService
 * hook; everything else comes from the base service.
 */
public class DefaultScreenCaptureService extends MirClientService {

    public String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";
    public String CHANNEL_ONE_NAME = "CHANNEL_ONE_ID";

    @Override
    public void initNotification() {
        // Notification channels and Builder.setChannelId exist only from API 26 (O), so below that
        // no foreground notification is posted here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
            android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            android.app.Notification notification = new android.app.Notification.Builder(this).setChannelId(CHANNEL_ONE_ID).build();
            // The notification id must not be 0 for startForeground; 1024 is used.
            startForeground(1024, notification);

        }
    }
}
