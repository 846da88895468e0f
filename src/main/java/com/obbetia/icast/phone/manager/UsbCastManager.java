/*
 * Runs USB screen casting on behalf of an Activity context. init registers a headset receiver,
 * creates the handler and binds PhoneSourceService. Once connected, this object registers itself
 * as a named slot on the service's notifier and starts the service if it is not connected. A
 * notification of 0 is posted to the handler, which launches the screen-capture consent screen
 * after 500 ms. The hosting activity must pass that result back through onActivityResult, which
 * forwards it to the service along with a statistics listener. onDestroy detaches the slot,
 * unbinds the service and unregisters the receiver.
 */
package com.obbetia.icast.phone.manager;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selvaro.droidusbsource.Logger;
import com.selvaro.droidusbsource.PhoneSourceService;

import usb.display.source.SignalNotifier;
import usb.display.source.SignalSlot;
import usb.display.source.DisplaySourceService;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

public class UsbCastManager  {

    public final String TAG = UsbCastManager.class.getSimpleName();
    /**
     * Lazy singleton, not synchronized. Each call replaces the kept context with the caller's
     * context.
     */
    public static UsbCastManager usbCastManager ;
    /**
     * The permission and capture paths cast this to Activity, so it must be one. getInstance
     * overwrites it on every call.
     */
    public Context mContext;
    /**
     * This is null until the bind completes, and it becomes null again on disconnect or destroy.
     * onActivityResult uses it directly, so the service must be bound before a capture result
     * arrives.
     */
    public PhoneSourceService mPhoneSourceService = null;
    /**
     * onRequestPermissionsResult and onActivityResult match on these codes, so the hosting
     * activity must forward the results with the codes unchanged.
     */
    public static final int MY_PERMISSIONS_RECORD_AUDIO = 1;
    public static final int MY_PERMISSIONS_MODIFY_AUDIO_SETTINGS = 2;
    public static final int RECORD_REQUEST_CODE = 123;
    /**
     * This flag makes onDestroy unregister the receiver at most once after each registration.
     */
    public boolean mReceiverTag = false;   // receiver 标识
    public HeadsetPlugReceiver headsetPlugReceiver ;
    /**
     * The handler is static and created in init, so slotPhoneServiceNotify needs init to have run
     * first.
     */
    public static ServiceHandler mHandler;
    public UsbCastManager(Context context) {
        mContext=context ;
    }
    public static UsbCastManager getInstance(Context context){
        if(usbCastManager == null){
            usbCastManager = new UsbCastManager(context);
        } else {
            usbCastManager.mContext = context;
        }
        return usbCastManager ;
    }

    /**
     * The handler is created before binding because the connection callback registers the slot,
     * and that slot posts to mHandler.
     */
    public void init(){
        registerHeadsetPlugReceiver() ;

        mHandler = new ServiceHandler();
        Intent locIntent = new Intent(mContext, PhoneSourceService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later,
        // asynchronously.
        mContext.bindService(locIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid. Returns null
     * if the list is null or no matching entry has a name.
     */
    private String getProcessName(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == android.os.Process.myPid()) {
                if (appProcess.processName != null) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    private void registerHeadsetPlugReceiver(){
        headsetPlugReceiver = new HeadsetPlugReceiver() ;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(headsetPlugReceiver, intentFilter);
        mReceiverTag = true;
    }
     /**
      * As written this returns null, so getPhoneInfo falls back to its default text.
      */
     public String getExtMsg(){
        return null ;

     }


    /**
     * A null or empty message is replaced by "mesg", which encodes to 4 UTF-8 bytes. The buffer
     * wraps that byte array.
     */
    public ByteBuffer getPhoneInfo() {
        String mesg = getExtMsg();
        if (TextUtils.isEmpty(mesg)) {
            mesg = "mesg";
        }
        return ByteBuffer.wrap(mesg.getBytes(Charset.forName("UTF-8")));
    }


    /**
     * Both branches send the same request; the rationale branch also shows a toast first. The
     * outcome comes back through onRequestPermissionsResult with code 1.
     */
    private void requestAudioPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)mContext, Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(mContext, "Please grant permissions to record audio", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions((Activity)mContext,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions((Activity)mContext,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_RECORD_AUDIO);
            }
        } else {
            ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Requests the same way as the record-audio method but with no toast. The outcome returns with
     * code 2.
     */
    private void requestAudioSettingsPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                ActivityCompat.requestPermissions((Activity)mContext,
                        new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        MY_PERMISSIONS_MODIFY_AUDIO_SETTINGS);
            } else {
                ActivityCompat.requestPermissions((Activity)mContext,
                        new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        MY_PERMISSIONS_MODIFY_AUDIO_SETTINGS);
            }
        } else {
            ContextCompat.checkSelfPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
    }

    /**
     * Starts the service again only when it is bound and reports that it is not connected.
     */
    public void onNewIntent() {
        if (mPhoneSourceService != null) {
            if (!mPhoneSourceService.isConnected()) {
                mPhoneSourceService.start(mLogger);
            }
        }
    }

    /**
     * The slot is detached before unbinding, so the service no longer notifies this object.
     * mServiceConnection is a non-null field, so unbindService always runs, even if init never
     * bound it.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        onServiceDisconnecting();
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            Log.d(TAG, "@@MainActivity destroy PhoneSourceActivity");
        }

        if (mReceiverTag) {
            mReceiverTag = false;

            mContext.unregisterReceiver(headsetPlugReceiver);
        }
    }

    public ServiceConnection mServiceConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            mPhoneSourceService = ((PhoneSourceService.LocalBinder)service).getService();

            // Continues in the outer class, which registers the notification slot.
            UsbCastManager.this.onServiceConnected();
            Log.d(TAG, "local PhoneSourceActivity onServiceConnected");
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "local PhoneSourceActivity onServiceDisconnected");

            // Detaches the slot and drops the service reference, just as onDestroy does.
            onServiceDisconnecting();
        }
    };

    private void onServiceConnected() {
        if (mPhoneSourceService != null) {
            // the slot is looked up by name via reflection,
            // so the method name must stay as registered here
            mPhoneSourceService.sigPhoneServiceNotify.register(this, "slotPhoneServiceNotify");
            // Starts the service only if it is not already connected, the same check onNewIntent
            // makes.
            if (!mPhoneSourceService.isConnected()) {
                mPhoneSourceService.start(mLogger);
            }
        }
    }

    /**
     * Removes only the first slot whose target is this object. The break matters: removing an
     * element shrinks the list, so continuing to count up to sigNum would run past its end. A
     * second call finds the service null and only nulls it again.
     */
    private void onServiceDisconnecting() {
        if (mPhoneSourceService != null) {
            // unregister
            SignalNotifier signal = mPhoneSourceService.sigPhoneServiceNotify;
            int sigNum = signal.slots.size();
            for (int i = 0; i < sigNum; i++) {
                SignalSlot sigSlot = signal.slots.get(i);
                if (sigSlot.target.equals(this)) {
                    signal.slots.remove(sigSlot);
                    break;
                }
            }
        }
        mPhoneSourceService = null;
    }

    /**
     * Created in init, the handler uses the looper of init's thread. It acts only on what 0;
     * messages with what 6 are posted but do nothing.
     */
    private final class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startCaptureService();
            }
        }
    }

    // receiver to get the headset plug, not used by now
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        public static final String TAG = "HeadsetPlugReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state") && intent.getIntExtra("state", 0) != 0) {
                int state = intent.getIntExtra("state", 0);
            }
        }
    }


    /**
     * Record-audio permission leads to the audio-settings request if that permission is missing,
     * and otherwise starts capture. Granting audio settings starts capture. Only grantResults[0]
     * is checked, and any denial shows the same toast.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // now it has recorded permission
                    if (!hasAudioSettingsPermission()) {
                        requestAudioSettingsPermissions();
                    } else {
                        startCaptureService();
                    }
                } else {
                    Toast.makeText(mContext, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
                break;

            case MY_PERMISSIONS_MODIFY_AUDIO_SETTINGS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // now it has audio settings permission
                    startCaptureService();
                } else {
                    Toast.makeText(mContext, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Only RESULT_OK for RECORD_REQUEST_CODE reaches the service. A cancelled consent screen is
     * only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECORD_REQUEST_CODE) {
            Log.d(TAG, "onActivityResult: startService resultCode:" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                mPhoneSourceService.onActivityResult(requestCode, resultCode, data, 1, 1, 7, false
                , mVideoAudioStatis);
            }

        }
    }
    /**
     * True only when MODIFY_AUDIO_SETTINGS is currently granted.
     */
    private boolean hasAudioSettingsPermission() {
       int sdkVersion = Build.VERSION.SDK_INT;
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when RECORD_AUDIO is currently granted.
     */
    private boolean hasVoicePermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The consent screen is launched on the main looper after 500 ms. Any exception, such as a
     * context that is not an Activity, is swallowed, so capture then never starts. The result
     * returns with RECORD_REQUEST_CODE.
     */
    private void startCaptureService() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int sdkversion = Build.VERSION.SDK_INT;
                    final MediaProjectionManager mgr =
                            (MediaProjectionManager)mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    final Intent intent = mgr.createScreenCaptureIntent();
                    ((Activity)mContext).startActivityForResult(intent, RECORD_REQUEST_CODE);
                } catch (Exception e) {
                }
            }
        }, 500L);
    }

    /**
     * This method must stay public with this exact name, because it is registered by name. Only
     * signals 0 and 6 are posted, with the boxed number as obj; other values are only logged. The
     * handler moves the work onto its looper thread.
     */
    public void slotPhoneServiceNotify(int sigNum) {
        Log.d(TAG, "slotPhoneServiceNotify " + sigNum);
        if (sigNum == 0) {
            Message msg = mHandler.obtainMessage(0, (Integer)sigNum);
            msg.sendToTarget();
        } else if (sigNum == 6) {
            Message msg = mHandler.obtainMessage(6, (Integer)sigNum);
            msg.sendToTarget();
        }
    }

    /**
     * Sends the service's log messages to logcat at debug level under this class's TAG.
     */
    class TextLogger extends Logger {
        @Override
        public void log(String message) {

            Log.d(TAG, message);
        }
    }

    /**
     * Passed to the service's start calls in onNewIntent and onServiceConnected.
     */
    public Logger mLogger = new TextLogger();

    /**
     * Reports the service's video and audio statistics through mLogger.logError.
     */
    class VideoAudioStatis implements DisplaySourceService.StatisticsListener {
        public  void onVideoStatis(float time, float fps) {
            mLogger.logError("video statis: " + time + " " + fps);
        }

        public  void onAudioStatis(float time, float bps) {
            mLogger.logError("audio statis: " + time + " " + bps);
        }
    }
    /**
     * Passed to the service along with each accepted capture result.
     */
    public VideoAudioStatis mVideoAudioStatis = new VideoAudioStatis();
}
