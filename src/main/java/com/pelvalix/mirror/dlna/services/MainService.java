/*
 * Android service that binds to SkyUpnpService when created and gives its own clients a
 * ServiceImpl binder. Through that binder they see the UPnP service, a list of remote renderers,
 * the selected device and a set of callbacks. The connection and registry listener objects are
 * built with this instance. initControlPoint does nothing until skyUpnpService is non-null. After
 * that it registers the registry listener once and runs a device search. onDestroy removes the
 * listener, shuts down the registry and unbinds.
 */
package com.pelvalix.mirror.dlna.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelvalix.mirror.dlna.interfaces.IService;

import app.mirror.common.log.DebugLog;

import app.mirror.client2.UpnpRegistryListener;
import app.mirror.client2.UpnpServiceConnection;

import java.util.ArrayList;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.RegistryListener;

public class MainService extends Service {
    /**
     * Passed to ControlPoint.search as the M-SEARCH MX wait, in seconds.
     */
    public static final int MX_SEARCH_SECONDS = 8; //M-SEARCH搜索时间
    public static final String ID = "channel_1";
    public static final String NAME = "前台服务";
    public final int NOTIFICATION_ID = 98;

    public static final String SONG_TAG = "zhll";

    public AndroidUpnpService skyUpnpService;
    public ServiceImpl iservice;
    public SkyUpnpService skyUpnpServiceFore;

    public boolean controlPointInited = false;

    public ServiceConnection serviceConnection = new UpnpServiceConnection(this);
    public RegistryListener registryListener = new UpnpRegistryListener(this);

    public static final String MEDIA_RENDERER = "MediaRenderer";

    public static RemoteDevice mSeletedDevice;

    /**
     * Requires API 26 or later for NotificationChannel. Creating a channel that already exists
     * with the same ID does not create a second channel, so this method can be called more than
     * once.
     */
    public final Notification getNotification() {
        NotificationChannel notificationChannel = new NotificationChannel(ID, NAME, NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        return new Notification.Builder(this, ID)
                .setContentTitle("爱投屏")
                .setContentText("投屏服务进行中...").build();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Every bind returns the single ServiceImpl created in onCreate, so all clients share its
        // lists and selection.
        return iservice;
    }

    @Override
    public void onCreate() {
        Log.v(SONG_TAG, "onCreate");
        super.onCreate();
        // The binder is created before bindServices, so iservice already exists when the
        // connection to SkyUpnpService is made.
        iservice = new ServiceImpl();
        bindServices();
    }

    public final void initControlPoint() {
        // Once the flag is set, a second call adds no duplicate listener and starts no extra
        // search. If skyUpnpService is still null, the flag stays false so a later call can retry.
        if (controlPointInited) {
            return;
        }
        if (skyUpnpService != null) {
            skyUpnpService.getRegistry().addListener(registryListener);
            findDevices();
            controlPointInited = true;
            Log.i(SONG_TAG, "init control point success");
        } else {
            Log.e(SONG_TAG, "init failed upnpService == null");
        }
    }

    @Override
    public void onDestroy() {
        Log.v(SONG_TAG, "onDestroy");
        super.onDestroy();

        // If the UPnP service was never connected, the method returns early and unbindServices is
        // skipped. An exception from removeListener or shutdown also skips unbindServices, because
        // it sits later in the same try block.
        if (skyUpnpService == null || registryListener == null) {
            return;
        }
        try {
            skyUpnpService.getRegistry().removeListener(registryListener);
            skyUpnpService.getRegistry().shutdown();
            unbindServices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findDevices() {
        try {
            // Clears the registry's known remote devices before searching, so the registry fills
            // again from fresh responses. Error is caught as well as Exception.
            skyUpnpService.getRegistry().removeAllRemoteDevices();
            skyUpnpService.getControlPoint().search(MX_SEARCH_SECONDS);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void bindServices() {
        Intent bintService = new Intent(this, SkyUpnpService.class);
        bindService(bintService, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindServices() {
        // skyUpnpServiceFore is not assigned in this class. When it is set, stopForeground(true)
        // also removes the foreground notification.
        if (skyUpnpServiceFore != null) {
            skyUpnpServiceFore.stopForeground(true);
        }
        unbindService(serviceConnection);
    }

    /**
     * Binder returned to clients. It holds the renderer list, the selected friendly name and the
     * registered ICallback listeners.
     */
    public class ServiceImpl extends Binder implements IService {
        public String mSelectedString = null;
        public ArrayList<ICallback> callbacks = new ArrayList<>();
        public ArrayList<RemoteDevice> renderers = new ArrayList<>();

        public MainService getService() {
            return MainService.this;
        }

        @Override
        public void addCallback(ICallback callback) {
            // Duplicates are detected with equals, so registering the same callback twice leaves a
            // single entry.
            if (callbacks.contains(callback)) {
                return;
            }
            callbacks.add(callback);
        }

        public ArrayList<ICallback> getCallbacks() {
            return callbacks;
        }

        @Override
        public void setSelectedDevice(String title) {
            Log.e("MainService", "---------------------title ********** = " + title);
            mSelectedString = title;

            // Picks the first renderer whose friendly name equals title. For example, with
            // renderers named "TV" and "Box" and title "Box", the second one becomes
            // mSeletedDevice. If nothing matches, or title is null, mSeletedDevice keeps its
            // previous value. Callbacks are still notified with the new title.
            for(int i = 0; i < renderers.size(); i ++) {
                if(mSelectedString != null && mSelectedString.equals(renderers.get(i).getDetails().getFriendlyName())){
                    mSeletedDevice = renderers.get(i);
                    break;
                }
            }


            // iservice is this same binder object, so this loops over the callbacks field.
            if (iservice.getCallbacks() != null) {
                for (ICallback callback : iservice.getCallbacks()) {
                    if (callback != null) {
                        callback.onSelectedDeviceChanged(title);
                    }
                }
            }
        }

        @Override
        public String getSelectedDevice() {
            return mSelectedString;
        }

        @Override
        public AndroidUpnpService getUpnpService() {
            return skyUpnpService;
        }

        @Override
        public ArrayList<RemoteDevice> getRemoteRenderers() {
            return renderers;
        }

        /**
         * An equal renderer that is already in the list is removed and added again, which moves it
         * to the end. For example, [A, B] plus A becomes [B, A]. Either way the list holds each
         * device only once.
         */
        public void addRemoteRenderer(RemoteDevice renderer) {
            Log.d(SONG_TAG, DebugLog.newMessage("a2dd remote device -----> name: ").append(renderer.getDetails().getFriendlyName()).append("  ip:").append(renderer.getIdentity().getDescriptorURL().getHost()).toString());
            if (renderers.contains(renderer)) {
                renderers.remove(renderer);
                Log.d(SONG_TAG, "add remote device -----> name: " + renderer.getDetails().getFriendlyName() + "  ip:" + renderer.getIdentity().getDescriptorURL().getHost());
                renderers.add(renderer);
            } else {
                Log.d(SONG_TAG, DebugLog.newMessage("add remote device ----->name: ").append(renderer.getDetails().getFriendlyName()).append("  ip:").append(renderer.getIdentity().getDescriptorURL().getHost()).toString());
                renderers.add(renderer);
            }
        }

        public void removeRemoteRenderer(RemoteDevice renderer) {
            if (renderers.contains(renderer)) {
                renderers.remove(renderer);
            }
        }

        @Override
        public void searchDevices() {
            findDevices();
        }

        @Override
        public synchronized void removeCallback(ICallback callback) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback);
            }
        }

        @Override
        public synchronized void removeAllCallback() {
            callbacks.clear();
        }
    }
}
