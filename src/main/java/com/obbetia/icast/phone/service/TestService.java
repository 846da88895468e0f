/*
 * Runs as a started service that, on each start command, puts itself in the foreground with
 * notification id 1 on channel "0". onBind returns null, so it cannot be bound.
 */
package com.obbetia.icast.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class TestService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("lfz", "onBind: " );
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("lfz", "onStartCommand: start " );

        String CHANNEL_ONE_ID = "0";
        String CHANNEL_ONE_NAME = "location";
        // Notification channels exist only from API 26. On those devices the notification must
        // name an existing channel, so the channel is created before startForeground. Creating it
        // again with the same id on later starts is accepted by the platform.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_LOW;
            android.app.NotificationChannel notificationChannel = new android.app.NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
            notificationChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
            android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }

        // Below API 26, NotificationCompat ignores the channel id given to the builder.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ONE_ID).build());

        // Returns Service's default start mode, which lets the system restart the service after
        // killing it.
        return super.onStartCommand(intent, flags, startId);
    }
}
