/*
 * Runs a foreground Android service that finds a USB accessory by manufacturer and model, opens it
 * and streams screen capture to it. A connection starts from start, onStartCommand or the USB
 * broadcasts handled by UsbEventReceiver. connect either asks for permission, whose result comes
 * back as a broadcast that calls connect again, or opens the accessory and creates a UsbTransport.
 * Capture begins later, when onActivityResult builds and starts a DisplaySourceService on that
 * transport and then starts the transport. mConnected, mAccessory, mTransport and
 * mDisplaySourceService are shared state that disconnect clears together. Progress goes out as
 * integer codes through sigPhoneServiceNotify, and UI reactions are posted as tasks to the
 * main-thread Handler.
 */
package com.selvaro.droidusbsource;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.icast.phone.R;

import transport.usb.accessory.UsbTransport;
import transport.usb.accessory.render.EglRenderer;

import usb.display.source.DisconnectTask;
import usb.display.source.ConnectErrorTask;
import usb.display.source.DeinitErrorTask;
import usb.display.source.InitErrorTask;
import usb.display.source.ServiceStopTask;
import usb.display.source.PermissionDeniedTask;
import usb.display.source.SignalNotifier;
import usb.display.source.StartFailTask;
import usb.display.source.DisplaySourceService;
import usb.display.source.UsbBridge;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class PhoneSourceService extends Service implements IMediaControlListener
{
    public static final int ERROR_ACCESSORY_PERMISSION_DENY = 101;
    public static final int ERROR_CAPTURE_SERVICE_FAIL = 103;
    public static final int ERROR_DISCONNECT = 105;
    public static final int ERROR_NULL_ACCESSORY_FAIL = 104;
    public static final int ERROR_OPEN_ACCESSORY_FAIL = 102;
    public final String TAG;
    /**
     * Set by a successful openAccessory in connect and cleared by disconnect or by a failed
     * capture start in onActivityResult; the callers of connect skip it while this is set.
     */
    public boolean mConnected;
    public UsbAccessory mAccessory;
    /**
     * Created in connect from the accessory file descriptor and started only in onActivityResult;
     * each teardown path closes it and sets it to null.
     */
    public UsbTransport mTransport;
    public DisplaySourceService mDisplaySourceService;

    /**
     * Listeners receive integer codes: 0 after the accessory opens, 6 on each stop or failure
     * path, and the raw event passed to onServiceStatusEvent.
     */
    public final SignalNotifier sigPhoneServiceNotify;
    public Handler mH;
    public String CHANNEL_ONE_ID;
    public String CHANNEL_ONE_NAME;
    public UsbEventReceiver mReceiver;
    public Logger mLogger;
    public final IBinder mBinder;
    public static final String VERSION = "3.8";
    public static final int RECORD_REQUEST_CODE = 101;
    public static final String ACTION_USB_ACCESSORY_PERMISSION =
            "com.selvaro.droidusbsource.ACTION_USB_ACCESSORY_PERMISSION";
    public static final String ACTION_USB_STATE =
            "android.hardware.usb.action.USB_STATE";
    public UsbManager mUsbManager;
    public MediaControlBrocastFactory mMediaControlBorcastFactor;
    public class LogcatLogger extends Logger{
        @Override
        public void log(String msg){
            Log.d(TAG, msg);
        }
    }

    public PhoneSourceService() {
        this.TAG = PhoneSourceService.class.getSimpleName();
        this.mReceiver = null;
        this.mConnected = false;
        this.mAccessory = null;
        this.mTransport = null;
        this.mDisplaySourceService = null;
        this.sigPhoneServiceNotify = new SignalNotifier(Integer.TYPE);
        // Bound to the main looper, so the posted task objects run on the main thread whichever
        // thread posts them.
        this.mH = new Handler(Looper.getMainLooper());
        this.CHANNEL_ONE_ID = "CHANNEL_ONE_ID_USB";
        this.CHANNEL_ONE_NAME = "CHANNEL_ONE_ID_USB";

        this.mLogger = new LogcatLogger();
        this.mBinder = new LocalBinder();
    }

    /**
     * An ATTACHED intent supplies the accessory directly and is dropped silently if the extra is
     * missing. Any other intent, including the null intent a restarted service can receive, falls
     * back to scanning the accessory list, and finding none posts DisconnectTask.
     */
    private void handleIntentData(final Intent intent) {
        UsbAccessory accessory;
        if (intent != null && "android.hardware.usb.action.USB_ACCESSORY_ATTACHED".equals(intent.getAction())) {
            if ((accessory = (UsbAccessory)intent.getParcelableExtra("accessory")) == null) {
                return;
            }
        }
        else {
            accessory = this.getTargetUsbAccessory();
            if (accessory == null) {
                this.mH.post(new DisconnectTask(this));
                return;
            }
        }
        if (!this.mConnected) {
            this.connect(accessory);
        }
    }

    public String getExtMsg() {
        return Build.BRAND + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /**
     * A leftover DisplaySourceService is stopped first; a failure there only posts DeinitErrorTask
     * and the method goes on. Without a connection it emits 6 and returns. Otherwise
     * mTransport.status is reset to 0 before the service is built and started and is read again
     * afterwards. If it is still 0, start succeeded and the transport is started; any other value
     * tears down the service, the transport and the connection and emits 6.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final int width, final int height, final int densityDpi, final boolean enabled, final DisplaySourceService.StatisticsListener statisticsListener) {
        try {
            if (this.mDisplaySourceService != null) {
                this.mLogger.logError("mDisplaySourceService is not deinit!!!!");
                this.mDisplaySourceService.stop();
                this.mDisplaySourceService = null;
            }
        }
        catch (Throwable t) {
            this.mLogger.logError("mDisplaySourceService deinit error!!!!");
            this.mH.post(new DeinitErrorTask(this));
        }
        if (!this.mConnected) {
            this.mLogger.logError("Phone Already Plug Out");
            this.sigPhoneServiceNotify.emit(6);
            return;
        }
        boolean initialized = false;
        try {
            this.mLogger.logError("mDisplaySourceService init!!!!");
            this.mTransport.status = 0;
            this.mDisplaySourceService = new DisplaySourceService(this, this.mTransport, resultCode, data, this.getPhoneInfo(), width, height, densityDpi, statisticsListener);
            this.mDisplaySourceService.start();
            initialized = true;
        }
        catch (Throwable t2) {
            // On failure the transport is closed and set to null, and the initialized check below
            // returns before mTransport.status is read.
            if (this.mTransport != null) {
                this.mTransport.close();
                this.mTransport = null;
            }
            this.mLogger.logError("mDisplaySourceService init error!!!!");
            this.sigPhoneServiceNotify.emit(6);
            this.mH.post(new InitErrorTask(this));
        }
        if (!initialized) {
            this.mLogger.logError("mDisplaySourceServiceInitFlag is false!!!!");
            this.sigPhoneServiceNotify.emit(6);
            return;
        }
        if (this.mTransport.status == 0) {
            this.mTransport.start();
            return;
        }
        // A non-zero status set during construction or start leads to the same teardown as
        // disconnect, without calling onDisconnect.
        if (this.mDisplaySourceService != null) {
            this.mDisplaySourceService.stop();
            this.mDisplaySourceService = null;
        }
        if (this.mTransport != null) {
            this.mTransport.close();
            this.mTransport = null;
        }
        this.mConnected = false;
        this.mAccessory = null;
        this.sigPhoneServiceNotify.emit(6);
    }

    /**
     * Only ERROR_DISCONNECT is acted on; other codes are ignored. Capture is halted by setting
     * stop flags and stopping the MediaProjection, each step in its own try so one failure does
     * not skip the rest. mDisplaySourceService stays assigned, so a later disconnect still calls
     * stop() on it.
     */
    public void onConnectError(final int errorCode) {
        if (errorCode == ERROR_DISCONNECT) {
            this.mLogger.log("onConnectError: onAccessoryDetached");
            final DisplaySourceService displaySourceService = this.mDisplaySourceService;
            if (displaySourceService != null) {
                // Stop capture after the accessory connection failed
                UsbBridge.logger.log("DisplaySourceService ioErrorStop");
                try {
                    // audioStopFlag is read through the class, so this flag is shared by every
                    // DisplaySourceService instance.
                    DisplaySourceService.audioStopFlag.set(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    final DisplaySourceService.VideoEncodeThread worker = displaySourceService.encoderThread;
                    if (worker != null) {
                        worker.stopRequested = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Clearing running and the reference leaves the renderer's own loop to notice
                    // the change; nothing here waits for it.
                    final EglRenderer renderer = displaySourceService.eglRenderer;
                    if (renderer != null) {
                        renderer.running = false;
                        displaySourceService.eglRenderer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (displaySourceService.mediaProjection != null) {
                        UsbBridge.logger.log("ioErrorStop mediaProjection_.stop()!!!!");
                        displaySourceService.mediaProjection.stop();
                        displaySourceService.mediaProjection = null;
                    }
                } catch (Exception e) {
                    UsbBridge.logger.log("ioErrorStop mediaProjection_.stop() error!!!!");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the logger used by every later log call and puts the service in the foreground. It
     * then connects to the matching accessory if one is plugged in; otherwise StartFailTask is
     * posted.
     */
    public void start(final Logger mLogger) {
        Log.d(TAG, "start");
        this.mLogger = mLogger;
        this.createNotification();
        final UsbAccessory targetUsbAccessory = this.getTargetUsbAccessory();
        if (targetUsbAccessory != null) {
            if (!this.mConnected) {
                this.connect(targetUsbAccessory);
            }
        }
        else {
            this.mH.post(new StartFailTask(this));
        }
    }

    /**
     * Without permission this only requests it and returns; a granted result arrives as
     * ACTION_USB_ACCESSORY_PERMISSION, and UsbEventReceiver calls connect again. With permission,
     * a null descriptor from openAccessory posts ConnectErrorTask and leaves the state unchanged.
     */
    private void connect(final UsbAccessory mAccessory) {
        mLogger.logError("Vesion: " + VERSION);
        mLogger.logError("connect: ");

        if (this.mConnected) {
            this.disconnect(true);
        }
        if (!mUsbManager.hasPermission(mAccessory)) {
            mLogger.logError("connect: Prompting the user for access to the accessory.");
            this.requestAccessoryPermission(mAccessory);
        }
        else {
            mLogger.logError("connect: open openAccessory");
            final ParcelFileDescriptor openAccessory = this.mUsbManager.openAccessory(mAccessory);
            if (openAccessory == null) {
                Log.e(this.TAG, "connect: Could not obtain accessory connection.");
                this.mH.post(new ConnectErrorTask(this));
                return;
            }
            this.mConnected = true;
            this.mAccessory = mAccessory;
            // The transport is only created here; onActivityResult starts it later, once capture
            // is set up.
            this.mTransport = new UsbTransport(this.getApplicationContext(), this.mLogger, openAccessory);
            this.sigPhoneServiceNotify.emit(0);
        }
    }

    /**
     * Below API 26 no notification is shown and the service is not moved to the foreground. The
     * fixed id 1024 means repeated start calls update the same foreground notification.
     */
    private void createNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            final int importance = 4;
            NotificationChannel notificationChannel = new NotificationChannel(this.CHANNEL_ONE_ID, this.CHANNEL_ONE_NAME, importance);
            ((NotificationManager)this.getSystemService("notification")).createNotificationChannel(notificationChannel);
            Notification no = new Notification.Builder(this)
                .setChannelId(CHANNEL_ONE_ID)
                .setSmallIcon(R.mipmap.ic_launcher_app)
                .build();
            startForeground(1024, no);
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the first accessory whose manufacturer and model both match exactly, or null when
     * the list is null or nothing matches; the comparison is case-sensitive.
     */
    private UsbAccessory getTargetUsbAccessory() {
        final UsbAccessory[] accessories = this.mUsbManager.getAccessoryList();
        this.mLogger.logError("getTargetUsbAccessory 1");
        if (accessories != null) {
            Log.d(this.TAG, "getTargetUsbAccessory 2");
            final int length = accessories.length;

            // Find the display accessory by manufacturer and model
            for(int i = 0; i < length; ++i) {
                UsbAccessory accessory = accessories[i];
                if ("SelvaRo".equals(accessory.getManufacturer()) && "SelvaRo USB Display".equals(accessory.getModel())) {
                    return accessory;
                }
            }
        }
        return null;
    }

    private void onAccessoryAttached(final UsbAccessory mAccessory) {
        if (!this.mConnected) {
            this.connect(mAccessory);
        }
    }

    private void onAccessoryDetached() {
        this.mLogger.logError("onAccessoryDetached: ");
        if (this.mConnected) {
            this.disconnect(true);
        }
    }

    /**
     * The explicit package keeps the result broadcast inside this app, where UsbEventReceiver
     * handles it.
     */
    private void requestAccessoryPermission(final UsbAccessory usbAccessory) {
        final Intent intent = new Intent("com.selvaro.droidusbsource.ACTION_USB_ACCESSORY_PERMISSION");
        intent.setPackage(this.getPackageName());
        final PendingIntent broadcast = PendingIntent.getBroadcast((Context)this, 0, intent, 1073741824);
        this.mUsbManager.requestPermission(usbAccessory, broadcast);
    }

    public void disconnect() {
        this.disconnect(false);
    }

    /**
     * Clears the flags first, then closes the transport before stopping the display service. A 6
     * is emitted on every call, even when nothing was connected. onDisconnect runs only when
     * notifyDisconnect is true, so the public no-argument form skips it.
     */
    public void disconnect(final boolean notifyDisconnect) {
        this.mLogger.logError("disconnect: Disconnecting from accessory: " + this.mAccessory);
        this.mConnected = false;
        this.mAccessory = null;
        if (this.mTransport != null) {
            this.mTransport.close();
            this.mTransport = null;
        }
        if (this.mDisplaySourceService != null) {
            this.mDisplaySourceService.stop();
            this.mDisplaySourceService = null;
        }
        if (notifyDisconnect) {
            this.onDisconnect();
        }
        this.sigPhoneServiceNotify.emit(6);
    }

    /**
     * Builds the device description passed to DisplaySourceService: brand, model and OS release
     * joined by commas, as UTF-8 bytes. With brand A, model B and release 13, the buffer holds the
     * 6 bytes of "A,B,13", with position 0 and limit 6.
     */
    public ByteBuffer getPhoneInfo() {
        String s;
        if (TextUtils.isEmpty(s = this.getExtMsg())) {
            s = "mesg";
        }
        return ByteBuffer.wrap(s.getBytes(Charset.forName("UTF-8")));
    }

    public String getSdkVersion() {
        return VERSION;
    }

    /**
     * False both when no matching accessory is attached and when one is attached without
     * permission.
     */
    public boolean hasAccessoryPermission() {
        final UsbAccessory targetUsbAccessory = this.getTargetUsbAccessory();
        return targetUsbAccessory != null && this.mUsbManager.hasPermission(targetUsbAccessory);
    }

    public boolean isConnected() {
        return this.mConnected;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.d(this.TAG, "onBinds");
        return this.mBinder;
    }

    /**
     * mUsbManager must be set here, before start, onStartCommand or a broadcast reaches code that
     * uses it. This service is registered as the status listener, and the USB receiver stays
     * registered until onDestroy.
     */
    @Override
    public void onCreate() {
        Log.d(this.TAG, "onCreate");
        this.mUsbManager = (UsbManager)this.getSystemService("usb");

        this.mMediaControlBorcastFactor = new MediaControlBrocastFactory(this);
        this.mMediaControlBorcastFactor.register(this);

        final IntentFilter intentFilter = new IntentFilter();
        // This filter covers accessory attach and detach, the permission result and USB state; the
        // priority matters only for ordered broadcasts.
        intentFilter.setPriority(1000);
        intentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
        intentFilter.addAction(ACTION_USB_STATE);
        intentFilter.addAction(ACTION_USB_ACCESSORY_PERMISSION);
        intentFilter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
        this.registerReceiver((BroadcastReceiver)(this.mReceiver = new UsbEventReceiver()), intentFilter);
    }

    @Override
    public void onDestroy() {
        // The no-argument disconnect skips onDisconnect but still emits 6; both receivers
        // registered in onCreate are removed afterwards.
        this.mLogger.logError("onDestroy");
        if (this.mConnected) {
            this.disconnect();
        }
        super.onDestroy();
        this.mMediaControlBorcastFactor.unregister();
        this.unregisterReceiver((BroadcastReceiver)this.mReceiver);
    }

    public void onDisconnect() {
    }

    /**
     * Codes 3 and 5 equal EVENT_ID_DEVICE_DISCONNECTED and EVENT_ID_DEVICE_IO_ERROR in
     * MediaControlBrocastFactory, and these also post ServiceStopTask. Every code is re-emitted
     * unchanged.
     */
    @Override
    public void onServiceStatusEvent(int event) {
        this.mLogger.logError("onServiceStatusEvent: " + event);
        if ( event == 3 || event == 5) {
            this.mH.post(new ServiceStopTask(this));
        }
        this.sigPhoneServiceNotify.emit(event);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.d(this.TAG, "onStartCommand");
        this.handleIntentData(intent);
        return 3;
    }

    /**
     * Returning true makes Android call onRebind, not onBind, when a client binds again.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        Log.d(this.TAG, "onUnbind");
        super.onUnbind(intent);
        return true;
    }

    public void requestAccessoryPermission() {
        UsbAccessory targetUsbAccessory = this.getTargetUsbAccessory();
        if (targetUsbAccessory != null) {
            this.requestAccessoryPermission(targetUsbAccessory);
        }
    }

    /**
     * Lets a client in the same process get the service object and call its public methods
     * directly.
     */
    public class LocalBinder extends Binder
    {
        public PhoneSourceService getService() {
            return PhoneSourceService.this;
        }
    }

    /**
     * Runs on the main thread for the registered actions. synchronized (this) locks the receiver
     * object, so it orders only these blocks against each other. Any exception, such as one from a
     * null extras bundle, is logged and swallowed.
     */
    public class UsbEventReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            try {
                if (action.equalsIgnoreCase(ACTION_USB_STATE)) {
                    mLogger.logError(ACTION_USB_STATE);
                    // Only a disconnected USB state acts; when connected is true the branch does
                    // nothing.
                    if (!intent.getExtras().getBoolean("connected")) {
                        synchronized (this) {
                            if (mConnected) {
                                onAccessoryDetached();
                            }
                            return;
                        }
                    }
                } else if (action.equalsIgnoreCase("oppo.intent.action.BATTERY_PLUGGED_CHANGED")) {
                    mLogger.logError("oppo.intent.action.BATTERY_PLUGGED_CHANGED");
                    final boolean plugged = intent.getExtras().getBoolean("plugType");
                    if (plugged) {
                        mLogger.logError("plugType = 1");
                    } else {
                        mLogger.logError("plugType = 0");
                        synchronized (this) {
                            if (mConnected) {
                                onAccessoryDetached();
                            }
                            return;
                        }
                    }
                } else if (action.equals("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")) {
                    mLogger.logError("android.hardware.usb.action.USB_ACCESSORY_ATTACHED");
                    synchronized (this) {
                        final UsbAccessory usbAccessory = intent.getParcelableExtra("accessory");
                        if (!mConnected) {
                            connect(usbAccessory);
                            return;
                        }
                    }
                } else if (action.equals("android.hardware.usb.action.USB_ACCESSORY_DETACHED")) {
                    synchronized (this) {
                        mLogger.logError("android.hardware.usb.action.USB_ACCESSORY_DETACHED");
                        if (mConnected) {
                            onAccessoryDetached();
                            return;
                        }
                    }
                } else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                    mLogger.logError("android.hardware.usb.action.USB_DEVICE_DETACHED");
                    synchronized (this) {
                        if (mConnected) {
                            onAccessoryDetached();
                            return;
                        }
                    }
                } else if (action.equals("com.selvaro.droidusbsource.ACTION_USB_ACCESSORY_PERMISSION")) {
                    mLogger.logError("com.selvaro.droidusbsource.ACTION_USB_ACCESSORY_PERMISSION");
                    // A missing permission extra counts as denied. The accessory comes from the
                    // result intent, so it may differ from the one getTargetUsbAccessory would
                    // pick.
                    if (intent.getBooleanExtra("permission", false)) {
                        synchronized (this) {
                            final UsbAccessory usbAccessory2 = intent.getParcelableExtra("accessory");
                            if (!mConnected) {
                                connect(usbAccessory2);
                            }
                        }
                    } else {
                        mLogger.logError("onReceive: Accessory permission denied.");
                        mH.post(new PermissionDeniedTask(PhoneSourceService.this));
                    }
                }
            }
            catch (Exception ex) {
                mLogger.logError("AccessoryReceiver: get unknow exception.");
                ex.printStackTrace();
            }
        }
    }
}
