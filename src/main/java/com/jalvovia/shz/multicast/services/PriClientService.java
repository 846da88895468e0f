/*
 * Starts screen capture toward a receiver found over multicast. It rewrites the START intent with
 * the device IP and ports taken from the handshake extras, then hands off to
 * DefaultScreenCaptureService.
 */
package com.jalvovia.shz.multicast.services;

import android.content.Intent;

import com.jalvovia.shz.multicast.helper.MultiCastConnectDeviceHelper;
import com.pelvalix.mirror.dlna.services.DefaultScreenCaptureService;

/**
 * The screen mirror on the ports the receiver offered over the multicast handshake
 * (MultiCastConnectDeviceHelper): the same service as the single mirror, with the control socket
 * on cport_base, video on vport_base..+vport_number and audio on aport_base..+aport_number.
 */
public class PriClientService extends DefaultScreenCaptureService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only START intents are changed; other actions and a null intent go straight to the
        // parent.
        if (intent != null && "START".equals(intent.getAction())) {
            // The device IP is copied under the "serverip" key.
            intent.putExtra("serverip", intent.getStringExtra(MultiCastConnectDeviceHelper.DEVICE_IP));
            // Each port setting keeps its current value when the intent lacks that extra. The
            // casts narrow the current value to int for getIntExtra's default.
            mControlPort = intent.getIntExtra(MultiCastConnectDeviceHelper.ControlPort_Base, (int) mControlPort);
            mDataSocketPort = intent.getIntExtra(MultiCastConnectDeviceHelper.VideoPort_Base, (int) mDataSocketPort);
            mVideoPortNumber = intent.getIntExtra(MultiCastConnectDeviceHelper.VideoPort_NUMBER, mVideoPortNumber);
            mAudioSocketPort = intent.getIntExtra(MultiCastConnectDeviceHelper.AudioPort_Base, (int) mAudioSocketPort);
            mAudioPortNumber = intent.getIntExtra(MultiCastConnectDeviceHelper.AudioPort_NUMBER, mAudioPortNumber);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
