/*
 * Keeps one shared manager for finding TVs on the local network, remembering which one is
 * connected, and sending it media, commands and screen-capture requests. Discovery results come in
 * through addDeviceInfoResult and removeDeviceInfoResult and are posted to mHandler, which updates
 * mDevices and tells the registered callbacks. The connected device is kept in memory and also
 * saved through SpUtil (IP, Wi-Fi SSID and name), and getConnectDevice checks the saved SSID again
 * on every call. Local media and app starts go through the device's AVTransport service, and TV
 * queries go through task objects given getConnectIp() and a KeyData key. Screen mirroring is
 * started and stopped through service intents and FMirrorManager, and destroy clears the state so
 * the next getInstance builds a new manager.
 */
package com.pelvalix.mirror.dlna.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;

import com.pelvalix.mirror.dlna.FMirror.FMirrorManager;
import com.pelvalix.mirror.dlna.FMirror.PlayerDecoder;
import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.bean.CmdData;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.bean.KeyData;
import com.pelvalix.mirror.dlna.bean.SessionData;
import com.pelvalix.mirror.dlna.bean.StartAppBean;
import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.helper.DlnaHelper;
import com.pelvalix.mirror.dlna.helper.MediaStoreHelper;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.interfaces.CheckRotationListener;
import com.pelvalix.mirror.dlna.interfaces.ConfirmConnectListener;
import com.pelvalix.mirror.dlna.interfaces.DeviceControllerListener;
import com.pelvalix.mirror.dlna.interfaces.DeviceScreenShotListener;
import com.pelvalix.mirror.dlna.interfaces.GetTVRotationListener;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.interfaces.IDeviceInfoCallBack;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.interfaces.IReverseScreenListener;
import com.pelvalix.mirror.dlna.interfaces.IRotationTVListener;
import com.pelvalix.mirror.dlna.interfaces.ITVRotationListener;
import com.pelvalix.mirror.dlna.services.DefaultScreenCaptureService;
import com.pelvalix.mirror.dlna.services.MirClientService;
import com.pelvalix.mirror.dlna.task.CheckRotationTask;
import com.pelvalix.mirror.dlna.task.ConfirmConnectDLNATask;
import com.pelvalix.mirror.dlna.task.GetGeneralDataTask;
import com.pelvalix.mirror.dlna.task.GetMediaSource;
import com.pelvalix.mirror.dlna.task.GetSessionDataTask;
import com.pelvalix.mirror.dlna.task.GetSourceTask;
import com.pelvalix.mirror.dlna.task.GetTVConnectedUsbDeviceIdTask;
import com.pelvalix.mirror.dlna.task.GetTVFunctionTask;
import com.pelvalix.mirror.dlna.task.GetTVRotationTask;
import com.pelvalix.mirror.dlna.task.IsInstallAppWithPackageNameTask;
import com.pelvalix.mirror.dlna.task.IsStartAppShowStoreDetailTask;
import com.pelvalix.mirror.dlna.task.MusicBrowseAsyncTask;
import com.pelvalix.mirror.dlna.task.PushVideoTask;
import com.pelvalix.mirror.dlna.task.RemoteControlTask;
import com.pelvalix.mirror.dlna.task.ScreenShotsDLNATask;
import com.pelvalix.mirror.dlna.task.SendRotationKeyTask;
import com.pelvalix.mirror.dlna.task.StartActivittyWithPackageNameTask;
import com.pelvalix.mirror.dlna.task.VideoBrowseAsyncTask;
import com.pelvalix.mirror.dlna.util.DLNACommonUtil;
import com.pelvalix.mirror.dlna.util.DLNANetworkUtils;
import com.pelvalix.mirror.dlna.util.SpUtil;

import app.dlna.device.DeviceConnectResultNotifier;
import app.dlna.device.DeviceConnectSuccessNotifier;
import app.dlna.device.ConnectToDeviceTask;
import app.dlna.device.SearchErrorNotifier;
import app.dlna.device.TvInfoFetchTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executors;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceType;
import org.json.JSONException;
import org.json.JSONObject;

public class DLNASocketManager extends DlnaHelper implements DeviceControllerListener {
    /**
     * Created lazily by either getInstance overload, with no locking. destroySocket sets it back
     * to null, so the next getInstance call builds a fresh manager.
     */
    public static DLNASocketManager instance;

    //设备列表
    public List<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();
    //当前连接的设备
    public DeviceInfo mConnectDevice;

    /**
     * addDeviceInfoCallBack clears this set before adding, so after that call it holds exactly one
     * callback. destroySocket empties it.
     */
    public LinkedHashSet<IDeviceInfoCallBack> deviceInfoCallBacks = new LinkedHashSet<>();
    //设备离开的回调（removeDeviceInfoCallBack 传入）
    public LinkedHashSet<IDeviceInfoCallBack> removedDeviceInfoCallBacks = new LinkedHashSet<>();
    /**
     * connectDeviceHistory and connectDeviceByIp add to this set without clearing it, while
     * addDeviceConnectCallBack replaces everything in it. LinkedHashSet keeps insertion order and
     * ignores a listener that is added twice.
     */
    public LinkedHashSet<IDeviceConnectListener.ConnectResultListener> connectResultListeners = new LinkedHashSet<>();
    /**
     * Holds the task from the most recent confirmConnect call; each call replaces it with a new
     * one.
     */
    public ConfirmConnectDLNATask confirmConnectDLNATask;
    /**
     * Non-null only between startScreenShot and stopScreenShot, so at most one screenshot task is
     * held at a time.
     */
    public ScreenShotsDLNATask shotsDLNATask;
    public static final String STATUS_START = "START";
    public static final String STATUS_STOP = "STOP";
    /**
     * Empty until setConnectDevice stores the device IP. While it is empty, getConnectIp falls
     * back to the IP saved in preferences.
     */
    public String connectIp = "";

    /**
     * Only the first call's context is used. Once an instance exists, later contexts are ignored,
     * including when the instance was made by the no-argument overload.
     */
    public static DLNASocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLNASocketManager(context);
        }
        return instance;
    }

    /**
     * An instance made here never gets mContext from its constructor. getConnectDevice then
     * returns null, and setConnectDevice keeps the device only in memory without saving it.
     */
    public static DLNASocketManager getInstance() {
        if (instance == null) {
            instance = new DLNASocketManager();
        }
        return instance;
    }

    /**
     * Passes the context to DlnaHelper and also keeps it in mContext, which every preference read
     * and service intent in this class uses.
     */
    public DLNASocketManager(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        RecordDataManager.getInstance().recordAdminInfo(mContext);
    }

    public DLNASocketManager() {
    }

    /**
     * Only forwards to getInstance(context), so it returns the existing manager when there is one.
     */
    public DLNASocketManager init(Context context) {
        return getInstance(context);
    }

    /**
     * All teardown happens in destroySocket; after it runs this object has no context and no
     * device list.
     */
    @Override
    public void destroy() {
        destroySocket();
    }

    /**
     * Needs both a connected DeviceInfo and its RemoteDevice, because the AVTransport service is
     * looked up on the RemoteDevice. Each getConnectDevice call repeats the Wi-Fi check.
     */
    public boolean checkDevice() {
        return getConnectDevice() != null && getConnectDevice().getDevice() != null;
    }

    /**
     * Posted to the handler so the search-error notice runs on the handler's thread rather than on
     * the discovery thread that called this.
     */
    @Override
    public void searchDeviceError() {
        mHandler.post(new SearchErrorNotifier(this));
    }

    public boolean isScreenCastMode() {
        return isScreenCastMode;
    }

    /**
     * Does not add to mDevices itself. TvInfoFetchTask is posted to the handler, and new entries
     * enter the list through addDevice.
     */
    @Override
    public void addDeviceInfoResult(RemoteDevice device) {
        Log.e("dlna--add device info", device.getDetails().getFriendlyName());
        mHandler.post(new TvInfoFetchTask(this, device));
    }

    /**
     * Set only through setScreenCastMode and cleared by checkScreenCastMode. While it is false,
     * both stopScreenCapture(Context, Class) and stopForegroundScreenCapture return without
     * stopping anything.
     */
    public boolean isScreenCastMode = false;

    public void setScreenCastMode(boolean screenCastMode) {
        isScreenCastMode = screenCastMode;
    }

    public String getConnectIp() {
        if (TextUtils.isEmpty(connectIp)) {
            return SpUtil.getString(mContext, "CONNECT_DEVICE_IP");
        } else {
            return connectIp;
        }
    }

    /**
     * Every push and startApp calls this first. After any push, the stop-capture methods that
     * check the flag do nothing until setScreenCastMode(true) is called again.
     */
    private void checkScreenCastMode() {
        if (isScreenCastMode()) {
            isScreenCastMode = false;
        }
    }


    /**
     * The URI is built from the bean and this phone's LAN address, so the TV loads the file from
     * the phone. The metadata is built from that same URI, and both go to play() on the
     * AVTransport service. With no connected device, the callback (if any) receives onPlayFailure
     * and nothing is sent.
     */
    @Override
    public void pushLocalAudio(AudioData bean, IPushResourceCallBack.IPlayCallBack callBack) {
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        if (getConnectDevice() != null) {
            // getLocalAddr returns an empty string when no local address is found, and the URI is
            // then built from that empty host.
            String uri = bean.getURI(getLocalAddr());
            String metadata = bean.getMediaData(uri);
            play(getServiceByDevice(getConnectDevice().getDevice()), uri, metadata, callBack);
            RecordDataManager.getInstance().recordAdminEvent(mContext, "6");
        } else {
            if (callBack != null) {
                callBack.onPlayFailure(new Exception("推送失败"));
            }

        }

    }

    /**
     * Same path as pushLocalAudio, and it records the same event code.
     */
    @Override
    public void pushLocalImg(ImageData bean, IPushResourceCallBack.IPlayCallBack callBack) {
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        if (getConnectDevice() != null) {
            String uri = bean.getURI(getLocalAddr());
            String metadata = bean.getMediaData(uri);
            play(getServiceByDevice(getConnectDevice().getDevice()), uri, metadata, callBack);
            RecordDataManager.getInstance().recordAdminEvent(mContext, "6");
        } else {
            if (callBack != null) {
                callBack.onPlayFailure(new Exception("推送失败"));
            }

        }

    }

    /**
     * Same as pushLocalImg except that it records no event. When no device is connected it calls
     * callBack without a null check, so callers must pass a non-null callBack.
     */
    public void pushlocalImg(ImageData bean, IPushResourceCallBack.IPlayCallBack callBack) {

        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        if (getConnectDevice() != null) {
            String uri = bean.getURI(getLocalAddr());
            String metadata = bean.getMediaData(uri);
            play(getServiceByDevice(getConnectDevice().getDevice()), uri, metadata, callBack);
        } else {
            callBack.onPlayFailure(new Exception("投屏失败"));
        }

    }

    /**
     * Same path as the other local pushes, but it records a different event code.
     */
    @Override
    public void pushLocalVideo(VideoData bean, IPushResourceCallBack.IPlayCallBack callBack) {
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        if (getConnectDevice() != null) {
            String uri = bean.getURI(getLocalAddr());
            String metadata = bean.getMediaData(uri);
            play(getServiceByDevice(getConnectDevice().getDevice()), uri, metadata, callBack);
            RecordDataManager.getInstance().recordAdminEvent(mContext, "8");
        } else {
            if (callBack != null) {
                callBack.onPlayFailure(new Exception("推送失败"));
            }

        }

    }

    /**
     * 推送互联网图片
     *
     * @param url
     */
    @Override
    public void pushInternetImg(String url, IPushResourceCallBack.IPlayCallBack callBack) {
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        if(getConnectDevice()==null){
            if(callBack!=null)
                callBack.onPlayFailure(new Exception("推送失败"));
            return;
        }
        // A remote URL is sent unchanged with empty metadata, while local pushes build their
        // metadata from the bean.
        String metadata = "";
        play(getServiceByDevice(getConnectDevice().getDevice()), url, metadata, callBack);
        RecordDataManager.getInstance().recordAdminEvent(mContext, "6");

    }

    /**
     * Looks the service up by its UPnP type on the given RemoteDevice. Every push and sendCmd in
     * this class goes through this lookup.
     */
    public RemoteService getServiceByDevice(RemoteDevice device) {
        return device.findService(new UDAServiceType("AVTransport"));
    }

    /**
     * This method and the next four only forward to the FMirrorManager singleton, which holds the
     * mirroring audio and video state.
     */
    @Override
    public void sendAudioData() {
        FMirrorManager.getInstance().sendAudioData();
    }

    @Override
    public void sendStopAudioData() {
        FMirrorManager.getInstance().sendStopAudioData();
    }

    @Override
    public void sendVideoData() {
        FMirrorManager.getInstance().sendVideoData();
    }

    @Override
    public void sendStopVideoData() {
        FMirrorManager.getInstance().sendStopVideoData();
    }

    @Override
    public void setIsFAudioStart(Context context, boolean isStart) {
        FMirrorManager.getInstance().setIsFAudioStart(context, isStart);
    }

    /**
     * Closes the socket of the shared RemoteControlTask that sendRemoteControl and
     * connectRemoteControl use.
     */
    @Override
    public void closeRemoteControl() {
        RemoteControlTask.getInstance().closeSocket();
    }

    /**
     * Each call creates a new cached thread pool just to run this one browse task; the result
     * arrives through callback.
     */
    @Override
    public void getVideoRes(Context context, BrowseCallback.VideoBrowseCallback callback) {
        new VideoBrowseAsyncTask(context, callback).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Runs synchronously on the calling thread. It returns MediaStoreHelper's static map itself,
     * filled by init, rather than a copy.
     */
    @Override
    public HashMap<String, ArrayList<ImageData>> getPictrueRes(Context context) {
        MediaStoreHelper.init(context);
        return MediaStoreHelper.mAllImagesMap;
    }

    /**
     * Same as getVideoRes: a new cached pool per call, with results delivered through the
     * callback.
     */
    @Override
    public void getMusicRes(Context context, BrowseCallback.MusicBrowseCallback callback) {
        new MusicBrowseAsyncTask(context, callback).executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void getSessionData(String data, final IDeviceConnectListener.GetSessionDataListener dataListener) {

        // The phone's local address is passed twice, together with the caller's data and a fixed
        // port string, and wrapped as a SessionData "Read" request. sendSessionData builds the
        // same thing with "Write".
        String key = KeyData.getKey("SessionData", "Read", SessionData.getData(getLocalAddr(), getLocalAddr(), data, "21095"));
        new GetSessionDataTask().setTvInfoListener(getConnectIp(), key, dataListener);
    }

    /**
     * The query methods below share one pattern. KeyData.getKey(module, action[, argument]) builds
     * the request, and a new task object per call sends it to getConnectIp() and reports to the
     * given listener.
     */
    @Override
    public void getTVRotation(GetTVRotationListener getTVRotationListener) {
        String key = KeyData.getKey("ScreenRotation", "GetRotation");
        new GetTVRotationTask().setTvInfoListener(getConnectIp(), key, getTVRotationListener);
    }

    @Override
    public void isRotatable(CheckRotationListener checkRotationListener) {
        String key = KeyData.getKey("ScreenRotation", "IsRotatable");
        new CheckRotationTask().setTvInfoListener(getConnectIp(), key, checkRotationListener);
    }

    @Override
    public void sendRotationTVKey(IRotationTVListener rotationTVListener) {
        String key = KeyData.getKey("ScreenRotation", "SwitchRotation");
        new SendRotationKeyTask().setTvInfoListener(getConnectIp(), key, rotationTVListener);
    }

    @Override
    public void getAppList(IDeviceConnectListener.GetAppListListener getAppListListener) {
        String key = KeyData.getKey("Appstore", "GetAppList");
        new GetGeneralDataTask().setTvInfoListener(getConnectIp(), key, getAppListListener);
    }

    @Override
    public void sendSessionData(String data) {
        String key = KeyData.getKey("SessionData", "Write", SessionData.getData(getLocalAddr(), getLocalAddr(), data, "21095"));
        // A null listener is passed, so the write is sent without reporting any result.
        new GetSourceTask().setTvInfoListener(getConnectIp(), key, null);
    }

    @Override
    public void sendMobileData(String data) {
        // Unlike the other senders, data is sent as-is as the key, without KeyData wrapping.
        new GetSourceTask().setTvInfoListener(getConnectIp(), data, null);
    }

    /**
     * The same preference that getConnectIp falls back to and that setConnectDevice writes.
     */
    private String getHistoryDeviceIp(){
        return (SpUtil.getString(mContext, "CONNECT_DEVICE_IP"));
    }

    @Override
    public void findDevice() {
        // The list is emptied before the search, so devices that no longer answer disappear and
        // the ones found are added again through addDevice.
        mDevices.clear();
        findDevices();
    }

    @Override
    public List<DeviceInfo> getDeviceList() {
        // Returns the live list rather than a copy, and it changes as devices are added and
        // removed on the handler's thread. getDevices returns the same list.
        return mDevices;
    }

    public List<DeviceInfo> getDevices() {
        return mDevices;
    }

    /**
     * Appends without checking for duplicates; isInDeviceList can be used to test by IP first. The
     * notifier is posted so listeners are told on the handler's thread.
     */
    public void addDevice(DeviceInfo device) {
        mDevices.add(device);
        mHandler.post(new DeviceConnectResultNotifier(this, device));
    }

    /**
     * Linear scan comparing by IP only, so ip must be non-null. For example, with two listed
     * devices, the second of which has the given IP, it logs that device's name and returns true
     * on the second pass.
     */
    public final boolean isInDeviceList(String ip) {
        for (int i = 0; i < mDevices.size(); i++) {
            if (ip.equals(mDevices.get(i).getDeviceIP())) {
                Log.i("totem", mDevices.get(i).getName() + ":isInDeviceList--->true");
                return true;
            }

        }
        Log.i("totem", ip + ":isInDeviceList->false");
        return false;
    }

    /**
     * Only posts the success notifier; it does not change mConnectDevice or the saved preferences.
     */
    public void connectDevice(DeviceInfo device) {
        mHandler.post(new DeviceConnectSuccessNotifier(this, device));
    }

    @Override
    public void setConnectDevice(DeviceInfo device) {
        // The in-memory fields are set and the notifier is posted before the context check, so
        // without a context the device is still connected for this session but nothing is saved.
        mConnectDevice = device;
        connectIp = device.getDeviceIP();
        connectDevice(device);
        if(mContext==null)
            return;
        // These three preferences are what getConnectDevice and connectDeviceHistory read back:
        // the IP to find the device, the SSID to confirm the same network, and the name to match
        // the friendly name.
        SpUtil.putString(mContext, "CONNECT_DEVICE_IP", device.getDeviceIP());
        SpUtil.putString(mContext, "CONNECT_DEVICE_WIFI", DLNANetworkUtils.getConnectWifiSsid(mContext.getApplicationContext()));
        SpUtil.putString(mContext, "CONNECT_DEVICE_NAME", device.getName());
        Log.d("lajart", "connected to: " + device.getName());
    }

    /**
     * 获取当前连接的设备
     * @return
     */
    @Override
    public DeviceInfo getConnectDevice() {
        // With no context the saved state cannot be read, so no device is reported.
        if(mContext== null)
            return null;
        // The saved SSID must equal the current one. After the phone joins a different Wi-Fi
        // network this returns null even if mConnectDevice is still set.
        if (!SpUtil.getString(mContext, "CONNECT_DEVICE_WIFI").equals(DLNANetworkUtils.getConnectWifiSsid(mContext))) {
            return null;
        }
        // After a restart mConnectDevice is null, so it is rebuilt from the saved IP and name by
        // searching the devices found so far.
        if (mConnectDevice == null) {
            String ip = SpUtil.getString(mContext, "CONNECT_DEVICE_IP");
            String name = SpUtil.getString(mContext, "CONNECT_DEVICE_NAME");
            // No saved IP: mConnectDevice is still null here, so null is returned.
            if(TextUtils.isEmpty(ip))
                return mConnectDevice;
            if(mDevices!=null){
                for(DeviceInfo info:mDevices){
                    // Both the IP and the friendly name must match, and the first match wins. A
                    // listed TV with the saved IP but a different name is not taken, and later
                    // calls keep retrying until a matching entry shows up.
                    if(info.getDeviceIP().equals(ip)&&info.getDevice().getDetails().getFriendlyName().equals(name)){
                        mConnectDevice = info;
                        break;
                    }
                }
            }

        }
        return mConnectDevice;
    }

    @Override
    public void connectDeviceHistory(IDeviceConnectListener.ConnectResultListener listener) {
        // The listener is added before any check, so it stays registered even when one of the
        // errors below is reported.
        connectResultListeners.add(listener);
        if(mContext==null)
            return;
        String lastWifiName = SpUtil.getString(mContext, "CONNECT_DEVICE_WIFI");

         // An empty saved SSID means no device was ever saved; a different SSID means the saved TV
         // is probably on another network.
         if(TextUtils.isEmpty(lastWifiName) || !lastWifiName.equals(DLNANetworkUtils.getConnectWifiSsid(mContext))){
            listener.onConnectError(new Exception("Not in the same WiFi"));
            return;
        }
        if(TextUtils.isEmpty(getHistoryDeviceIp())){
            listener.onConnectError(new Exception("Device history is null"));
            return;
        }
        // This method reports only the two failures above. Otherwise it starts a fresh search
        // through findDevice.
        findDevice();

    }

    @Override
    public void connectDeviceByIp(String ip, IDeviceConnectListener.ConnectResultListener resultListener) {
        connectResultListeners.add(resultListener);
        // Each call starts its own thread for ConnectToDeviceTask, so repeated calls run in
        // parallel.
        new Thread(new ConnectToDeviceTask(this, ip)).start();
    }

    /**
     * 添加设备连接结果的监听
     * @param connectResultListener
     */
    @Override
    public void addDeviceConnectCallBack(IDeviceConnectListener.ConnectResultListener connectResultListener) {
        // Clearing first also drops any listeners that connectDeviceHistory or connectDeviceByIp
        // added earlier.
        this.connectResultListeners.clear();
        this.connectResultListeners.add(connectResultListener);
    }
    @Override
    public void removeDeviceConnectCallBack(IDeviceConnectListener.ConnectResultListener connectResultListener) {
        this.connectResultListeners.remove(connectResultListener);
    }

    @Override
    public void addDeviceInfoCallBack(IDeviceInfoCallBack deviceInfoCallBack) {
        // Replaces the previous callback, so only the most recently given one is kept.
        deviceInfoCallBacks.clear();
        deviceInfoCallBacks.add(deviceInfoCallBack);
    }
    /**
     * The screens hand their "device removed" handler here; its onDeviceConnectResult gets each
     * listed device that leaves. Like addDeviceInfoCallBack, it replaces the one given before.
     */
    @Override
    public void removeDeviceInfoCallBack(IDeviceInfoCallBack deviceInfoCallBack) {
        removedDeviceInfoCallBacks.clear();
        removedDeviceInfoCallBacks.add(deviceInfoCallBack);
    }

    @Override
    public void removeDeviceInfoResult(final RemoteDevice device) {
        // Null is ignored before anything is posted, so the posted runnable can call device.equals
        // safely.
        if (device == null) {
            return;
        }
        // mDevices holds DeviceInfo: the entries of the device that left are taken out on the
        // handler's thread, where they were added, and the "device removed" handlers told.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // It iterates over a copy because mDevices.remove inside a loop over the list
                // itself would throw ConcurrentModificationException.
                for (DeviceInfo info : new ArrayList<>(mDevices)) {
                    if (device.equals(info.getDevice())) {
                        mDevices.remove(info);
                        for (IDeviceInfoCallBack callBack : removedDeviceInfoCallBacks) {
                            // Each handler receives the DeviceInfo that was just taken out; every
                            // matching entry is reported, so a device listed twice produces two
                            // calls.
                            callBack.onDeviceConnectResult(info);
                        }
                    }
                }
            }
        });
    }

    public String getLocalAddrName() {
        try {
            InetAddress inetAddress = null;
            inetAddress = InetAddress.getLocalHost();
            if (null != inetAddress) {
                inetAddress.getHostName();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives the dotted address from DLNACommonUtil, or an empty string when none is found. Push
     * URIs, command URIs and session data all embed this value.
     */
    public String getLocalAddr() {
        InetAddress inetAddress = DLNACommonUtil.getLocaleAddress(mContext);
        return inetAddress != null ? inetAddress.getHostAddress() : "";
    }

    @Override
    public void startScreenShot(DeviceScreenShotListener deviceScreenShotListener) {
        String key = KeyData.getKey("Capture", "Capture");
        // Any earlier screenshot task is closed first, so only one task receives screenshots at a
        // time.
        stopScreenShot();
        shotsDLNATask = new ScreenShotsDLNATask();
        shotsDLNATask.startScreenShots(getConnectIp(), key, deviceScreenShotListener);
        RecordDataManager.getInstance().recordAdminEvent(mContext, "3");
    }

    @Override
    public void stopScreenShot() {
        // Can be called when no task is running; the field is always left null afterwards.
        if (shotsDLNATask != null)
            shotsDLNATask.closeSocket();
        shotsDLNATask = null;
    }

    @Override
    public void sendRemoteControl(String data, IDeviceConnectListener.RemoteControlListener remoteControlListener) {
        // Sets the listener on the shared RemoteControlTask before sending the key.
        RemoteControlTask.getInstance().setRemoteControListener(remoteControlListener);
        RemoteControlTask.getInstance().sendKey(mContext, data);
    }

    /**
     * Starts the capture service with the given IP and nothing else, and uses startService instead
     * of startForegroundService.
     */
    public void startScreenCapture(Context applicationContext, String ip) {
        Intent intent = new Intent(applicationContext, DefaultScreenCaptureService.class);
        intent.setAction("START");
        intent.putExtra("serverip", ip);
        applicationContext.startService(intent);
    }

    @Override
    public void stopForegroundScreenCapture(Context applicationContext, Class<? extends Service> service) {
        // It uses mContext for both the intent and stopService, and the applicationContext
        // parameter is not used.
        if (!isScreenCastMode()) return;// 非投屏模式时不处理
        Intent intent = new Intent(mContext, service);
        intent.setAction("STOP");
        mContext.stopService(intent);
    }

    @Override
    public void startForegroundScreenCapture(Context applicationContext, Class<? extends Service> service, int resultCode, Intent data) {
        // resultCode and data are passed on under "resultCode" and "intent", and the target IP
        // comes from getConnectIp(). The service is started with startForegroundService, and the
        // event is recorded with the caller's context.
        Intent intent = new Intent(mContext, service);
        intent.setAction("START");
        intent.putExtra("serverip", getConnectIp());
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("intent", data);
        mContext.startForegroundService(intent);
        RecordDataManager.getInstance().recordAdminEvent(applicationContext, "2");
    }

    @Override
    public void stopScreenCapture(Context applicationContext, Class<? extends Service> clazz) {
        if (!isScreenCastMode()) return;// 非投屏模式时不处理
        Intent intent = new Intent(mContext, clazz);
        intent.setAction("STOP");
        mContext.stopService(intent);
    }

    @Override
    public void startScreenCapture(Context applicationContext, int resultCode, Intent data, int displayQuality, int RESOLUTION, int BITRATE, int FRAMERATE, String DEVICEINFO) {
        // Any exception is printed and swallowed. Because the service is started first, a failure
        // there also skips the ACTION_ALL broadcast and the event record.
        try {
            Intent serviceIntent = new Intent(mContext, DefaultScreenCaptureService.class);
            serviceIntent.setAction("START");
            serviceIntent.putExtra("serverip", getConnectIp());
            serviceIntent.putExtra("displayQuality", displayQuality);
            serviceIntent.putExtra("resolution", RESOLUTION);
            serviceIntent.putExtra("bitrate", BITRATE);
            serviceIntent.putExtra("resultCode", resultCode);
            serviceIntent.putExtra("framerate", FRAMERATE);
            serviceIntent.putExtra("DEVICEINFO", DEVICEINFO);
            Log.i("totem", "startScreenCapture->DISPLAY_QUALITY->" + displayQuality);
            Log.i("totem", "startScreenCapture->RESOLUTION->" + RESOLUTION);
            Log.i("totem", "startScreenCapture->BITRATE->" + BITRATE);
            Log.i("totem", "startScreenCapture->FRAMERATE->" + FRAMERATE);
            Log.i("totem", "startScreenCapture->DEVICEINFO->" + DEVICEINFO);
            serviceIntent.putExtra("intent", data);
            mContext.startForegroundService(serviceIntent);
            // After the service has been asked to start, an ACTION_ALL broadcast with ACTION_START
            // is sent through the caller's context.
            Intent intent = new Intent();
            intent.setAction("ACTION_ALL");
            intent.putExtra("EXTRA_ACTION_NAME", "ACTION_START");
            applicationContext.sendBroadcast(intent);
            RecordDataManager.getInstance().recordAdminEvent(applicationContext, "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param applicationContext applicationContext
     * @param resultCode
     * @param data
     * @param saveFile
     */
    public void startScreenCapture(Context applicationContext, int resultCode, Intent data, boolean saveFile) {
        // Same as the overload above, without the quality, resolution, bitrate, frame rate and
        // device-info extras, and with an "isSaveFile" flag added.
        try {
            Intent serviceIntent = new Intent(mContext, DefaultScreenCaptureService.class);
            serviceIntent.setAction("START");
            serviceIntent.putExtra("serverip", getConnectIp());
            serviceIntent.putExtra("resultCode", resultCode);
            serviceIntent.putExtra("intent", data);
            serviceIntent.putExtra("isSaveFile", saveFile);
            mContext.startForegroundService(serviceIntent);
            Intent intent = new Intent();
            intent.setAction("ACTION_ALL");
            intent.putExtra("EXTRA_ACTION_NAME", "ACTION_START");
            applicationContext.sendBroadcast(intent);
            RecordDataManager.getInstance().recordAdminEvent(applicationContext, "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRemoteControl(String data) {
        // Sends on the shared RemoteControlTask without setting a listener; connectRemoteControl
        // connects that same task, with or without a type.
        RemoteControlTask.getInstance().sendKey(mContext, data);
    }

    @Override
    public void connectRemoteControl(int type) {
        RemoteControlTask.getInstance().connect(mContext, type);
    }

    @Override
    public void connectRemoteControl() {
        RemoteControlTask.getInstance().connect(mContext);
    }

    @Override
    public void confirmConnect(ConfirmConnectListener confirmConnectListener) {
        // A new task is created on every call and stored in confirmConnectDLNATask; the result
        // goes to confirmConnectListener.
        confirmConnectDLNATask = new ConfirmConnectDLNATask();
        confirmConnectDLNATask.confirmConnection(getConnectIp(), confirmConnectListener);
    }

    @Override
    public void setRequestedOrientation(int type) {
        // Only forwards the orientation type to FMirrorManager.
        FMirrorManager.getInstance().setOrientation(type);
    }

    @Override
    public void getTVFunction(IDeviceConnectListener.GetTVFunctionListener tvFunctionListener) {

        String key = KeyData.getKey("TVInfo", "GetFunction");
        new GetTVFunctionTask().setTvInfoListener(getConnectIp(), key, tvFunctionListener);
    }

    @Override
    public void isInstallAppWithPackageName(IDeviceConnectListener.GetTVFunctionListener tvFunctionListener, String packagename) {
        // The package name is the third argument of the Appstore key. The start and
        // show-store-detail requests below use the same form.
        String key = KeyData.getKey("Appstore", "CheckAppWithVersion", packagename);
        new IsInstallAppWithPackageNameTask().setTvInfoListener(getConnectIp(), key, tvFunctionListener);
    }

    @Override
    public void startActivityWithPackageName(IDeviceConnectListener.GetTVFunctionListener tvFunctionListener, String packagename) {
        String key = KeyData.getKey("Appstore", "StartApp", packagename);
        new StartActivittyWithPackageNameTask().setTvInfoListener(getConnectIp(), key, tvFunctionListener);
    }


    @Override
    public void isStartAppShowStoreDetail(IDeviceConnectListener.GetTVFunctionListener tvFunctionListener, String packagename) {
        String key = KeyData.getKey("Appstore", "ShowStoreDetail", packagename);
        new IsStartAppShowStoreDetailTask().setTvInfoListener(getConnectIp(), key, tvFunctionListener);
    }

    @Override
    public void pushLive(String channelId) {
        // No callback is given, and the connected device is not checked; only getConnectIp()
        // decides where the request goes.
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        String key = KeyData.getKey("Media", "PlayLiveTV", channelId);
        new PushVideoTask().setTvInfoListener(getConnectIp(), key, null);
    }

    @Override
    public void pushInternetVideo(String path, IPushResourceCallBack.IPlayCallBack callBack) {

        // Unlike pushInternetImg, this sends a Media PlayMedia key through PushVideoTask instead
        // of the AVTransport service, and it has no device check.
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        String key = KeyData.getKey("Media", "PlayMedia", path);
        new PushVideoTask().setTvInfoListener(getConnectIp(), key, callBack);
    }

    @Override
    public void setTVRotationListener(ITVRotationListener iTVRotationListener) {
        // Stored in a static field of PlayerDecoder, so every call replaces the listener that was
        // set before.
        PlayerDecoder.rotationListener = iTVRotationListener;
    }

    @Override
    public void startReverseScreenCapture(Context context, TextureView textureView, SurfaceTexture surfaceTexture, int port, int defaultFps, IReverseScreenListener iReverseVideoListener) {
        // The TextureView, SurfaceTexture, port and fps are passed straight to FMirrorManager, and
        // the event is recorded with the given context.
        FMirrorManager.getInstance().startFMirror(context, textureView, surfaceTexture, port, defaultFps, iReverseVideoListener);
        RecordDataManager.getInstance().recordAdminEvent(context, "4");
    }

    @Override
    public void stopReverseScreenCapture() {
        FMirrorManager.getInstance().stopFMirror();
    }

    @Override
    public void getTVConnectedUsbDeviceId(IDeviceConnectListener.GetTVFunctionListener tvFunctionListener) {
        String key = KeyData.getKey("TVInfo", "GetUsbDeviceId");
        new GetTVConnectedUsbDeviceIdTask().setTvInfoListener(getConnectIp(), key, tvFunctionListener);
    }

    @Override
    public void syncMirrorAudio(Context context) {
        // These two methods only broadcast ACTION_ALL with an action name; whatever receives that
        // broadcast acts on it.
        Intent intent = new Intent();
        intent.setAction("ACTION_ALL");
        intent.putExtra("EXTRA_ACTION_NAME", "ACTION_SYNC_MIRROR_AUDIO");
        context.sendBroadcast(intent);
    }

    @Override
    public void asyncMirrorAudio(Context context) {
        Intent intent = new Intent();
        intent.setAction("ACTION_ALL");
        intent.putExtra("EXTRA_ACTION_NAME", "ACTION_ASYNC_MIRROR_AUDIO");
        context.sendBroadcast(intent);

    }

    @Override
    public void getTVMediaScource(IDeviceConnectListener.GetTvMediaSourceListener getTvMediaSourceListener) {
        // The key strings below must match what the TV expects, so keep their exact spelling,
        // including "getMediaSorce".
        String key = KeyData.getKey("Media", "getMediaSorce");
        new GetMediaSource().setTvInfoListener(getConnectIp(), key, getTvMediaSourceListener);
    }

    @Override
    public void setTVSource(String source, IDeviceConnectListener.GetTvSourceListener setTvSourceListener) {
        String key = KeyData.getKey("Source", "SetSource", source);
        new GetSourceTask().setTvInfoListener(getConnectIp(), key, setTvSourceListener);
    }

    @Override
    public void getTVSource(IDeviceConnectListener.GetTvSourceListener getTvSourceListener) {
        String key = KeyData.getKey("Source", "GetSourceInfo");
        new GetSourceTask().setTvInfoListener(getConnectIp(), key, getTvSourceListener);
    }

    @Override
    public void installApp(String path) {
        String key = KeyData.getKey("Appstore", "InstallApp", path);
        // Install and uninstall pass a null listener, so they report no result.
        new GetGeneralDataTask().setTvInfoListener(getConnectIp(), key, null);
    }

    @Override
    public void unInstallApp(String packagename) {
        String key = KeyData.getKey("Appstore", "UninstallApp", packagename);
        new GetGeneralDataTask().setTvInfoListener(getConnectIp(), key, null);
    }

    @Override
    public void startTVApp(int type, String packageName, String className, String action, String uri, IPushResourceCallBack.ITransportCallBack transportCallBack) {
        // Builds an intent with an explicit component, action and data URI. startApp receives
        // packageName as its first argument and type as its action code.
        StartAppBean.IntentData data = new StartAppBean.IntentData();
        data.setCmp(new StartAppBean.IntentData.ComponentName(packageName, className));
        data.setAction(action);
        data.setData(uri);
        startApp(packageName, type, data, transportCallBack);
    }

    @Override
    public void startScreenSaver(IPushResourceCallBack.ITransportCallBack transportCallBack) {
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        // Always starts the same browser component on the TV with a fixed page, using action code
        // 1. checkScreenCastMode runs here and again inside startApp.
        StartAppBean.IntentData data = new StartAppBean.IntentData();
        data.setAction("coocaa.intent.action.browser.no_trans");
        data.setCmp(new StartAppBean.IntentData.ComponentName("com.coocaa.app_browser", "com.coocaa.app_browser.BrowserNoTransActivity"));
        data.setData("https://webapp.example/screen/index.html");
        startApp("com.coocaa.app_browser", 1, data, transportCallBack);
    }

    public void startApp(String className, int action, StartAppBean.IntentData intent, IPushResourceCallBack.ITransportCallBack transportCallBack) {
        checkScreenCastMode();// 是否是投屏模式，如果是就切换
        // The command is wrapped in CmdData and turned into a URI based on this phone's address
        // plus metadata, so it travels the same AVTransport path as a media push.
        CmdData cmdData = new CmdData(true);
        cmdData.setCmd(StartAppBean.getData(className, action, intent));
        String uri = cmdData.getURIForIntent(getLocalAddr());
        String metadata = cmdData.getMediaData(uri);
        // checkDevice also requires the RemoteDevice. transportCallBack must be non-null because
        // the failure branch calls it without a check.
        if (checkDevice()) {
            sendCmd(getServiceByDevice(getConnectDevice().getDevice()), uri, metadata, transportCallBack);
        } else {
            transportCallBack.onTransportFailure(new Exception("连接失败"));
        }
    }

    private void destroySocket() {
        // Pending handler callbacks are removed first, so queued notifier runnables do not run
        // after the lists are cleared and the context is set to null.
        mHandler.removeCallbacksAndMessages(null);
        mDevices.clear();
        deviceInfoCallBacks.clear();
        connectResultListeners.clear();
        unBindService();
        // Once mContext is null, getConnectDevice returns null and setConnectDevice saves nothing,
        // until getInstance builds a new manager.
        mContext = null;
        instance = null;
    }

    /**
     * Like the two-argument overload, but it also passes the projection resultCode and data. It
     * still uses plain startService.
     */
    public void startScreenCapture(Context context, String tvIp, int mResultCode, Intent data) {
        Intent intent = new Intent(context, DefaultScreenCaptureService.class);
        intent.setAction("START");
        intent.putExtra("resultCode", mResultCode);
        intent.putExtra("intent", data);
        intent.putExtra("serverip", tvIp);
        context.startService(intent);
    }

    /**
     * Ignores its context argument and uses mContext. Unlike stopScreenCapture(Context, Class), it
     * does not check the cast-mode flag.
     */
    public void stopScreenCapture(Context context) {
        Intent intent = new Intent(mContext, DefaultScreenCaptureService.class);
        intent.setAction("STOP");
        mContext.stopService(intent);
    }

    /**
     * Fills deviceInfo in place and returns the same object. "param" holds a second JSON document
     * inside a string, so it is parsed again. Each field is set only when non-empty, and getString
     * throws on a missing key.
     */
    public final DeviceInfo formatDevice(DeviceInfo deviceInfo, String json) {
        if (TextUtils.isEmpty(json)) {
            return deviceInfo;
        }
        try {

            JSONObject jsonObject = new JSONObject(json);
            String param = jsonObject.getString("param");

            if (TextUtils.isEmpty(param)) {
                return deviceInfo;
            }
            JSONObject paramObject = new JSONObject(param);
            String model = paramObject.getString("model");
            if (!TextUtils.isEmpty(model)) {
                deviceInfo.setDeviceModel(model);
            }
            String mac = paramObject.getString("mac");
            if (!TextUtils.isEmpty(mac)) {
                deviceInfo.setDeviceMac(mac);
            }
            String chip = paramObject.getString("chip");
            if (!TextUtils.isEmpty(chip)) {
                deviceInfo.setDeviceChip(chip);
            }
            String skymid = paramObject.getString("skymid");
            if (!TextUtils.isEmpty(skymid)) {
                deviceInfo.setDeviceSkymid(skymid);
            }
            String version = paramObject.getString("version");
            if (!TextUtils.isEmpty(version)) {
                deviceInfo.setDeviceVersion(version);
            }
            String activeId = paramObject.getString("activeId");
            if (!TextUtils.isEmpty(activeId)) {
                deviceInfo.setDeviceID(activeId);
            }
            String casetconfig = paramObject.getString("castconfig");
            if (!TextUtils.isEmpty(casetconfig)) {
                deviceInfo.setCastConfig(casetconfig);
            }
        } catch (JSONException ignored) {
        }
        return deviceInfo;
    }
}
