/*
 * Singleton facade that forwards every DeviceControllerListener call to the implementation
 * installed by init, which is DLNASocketManager's instance for the given Context. init must run
 * first. Until it does, checkNull logs an error and each method returns early: void methods do
 * nothing and never call their listeners, and the getters return null, false or an empty map. The
 * two screen-cast-mode methods cast manager to DLNASocketManager to reach calls outside the
 * interface. Apart from manager and the singleton instance, no state is kept here.
 */
package com.pelvalix.mirror.dlna.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.bean.VideoData;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceControllerManager implements DeviceControllerListener {

    /**
     * Status codes, each one higher than the last: CONNECTING 1, COMPLETE 2, ACTIVE 3, INACTIVE 4,
     * FAILED 5, REFUSED 6. Inserting a constant mid-chain shifts every later value.
     */
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECT_COMPLETE = STATUS_CONNECTING + 1;
    public static final int STATUS_CONNECT_ACTIVE = STATUS_CONNECT_COMPLETE + 1;
    public static final int STATUS_CONNECT_INACTIVE = STATUS_CONNECT_ACTIVE + 1;
    public static final int STATUS_CONNECT_FAILED = STATUS_CONNECT_INACTIVE + 1;
    public static final int STATUS_CONNECT_REFUSED = STATUS_CONNECT_FAILED + 1;

    /**
     * Orientation codes, landscape 0 and portrait 1. setRequestedOrientation forwards any int, so
     * these values are not enforced in this class.
     */
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    /**
     * Target of all forwarding; it is null until init runs. The field is public, so any assignment
     * to it redirects every method.
     */
    public DeviceControllerListener manager;
    /**
     * Shared instance, created by the first getInstance call that finds it null.
     */
    public static DeviceControllerManager instance;

    /**
     * Returns the shared object, building it on the first call. A new object has no implementation
     * yet, so callers still need init.
     */
    public static DeviceControllerManager getInstance() {
        if (instance == null) {
            instance = new DeviceControllerManager();
        }
        return instance;
    }

    /**
     * Points all forwarding at DLNASocketManager.getInstance(context). Call this before anything
     * else, because checkNull rejects every call until manager is set. A second call reassigns
     * manager to whatever getInstance returns then.
     */
    public void init(Context context) {
        manager = DLNASocketManager.getInstance(context);
    }

    /**
     * Before init this does nothing. Callbacks passed to addDeviceInfoCallBack before init were
     * dropped as well.
     */
    @Override
    public void findDevice() {
        if (checkNull()) {
            return;
        }
        manager.findDevice();
    }

    /**
     * Before init neither onConnectSuccess nor onConnectError fires, so a caller waiting on the
     * listener gets no answer.
     */
    @Override
    public void connectDeviceByIp(String ip, IDeviceConnectListener.ConnectResultListener connectResultListener) {
        if (checkNull()) {
            return;
        }
        manager.connectDeviceByIp(ip, connectResultListener);
    }

    /**
     * No-port form. The port overload below forwards separately, and both are dropped before init.
     */
    @Override
    public void connectRemoteControl() {
        if (checkNull()) {
            return;
        }
        manager.connectRemoteControl();
    }

    @Override
    public void connectRemoteControl(int port) {
        if (checkNull()) {
            return;
        }
        manager.connectRemoteControl(port);
    }

    /**
     * Reports through the same ConnectResultListener type as connectDeviceByIp; before init
     * neither of its methods fires.
     */
    @Override
    public void connectDeviceHistory(IDeviceConnectListener.ConnectResultListener connectResultListener) {
        if (checkNull()) {
            return;
        }
        manager.connectDeviceHistory(connectResultListener);
    }

    /**
     * Forwards router together with the listener. sendSessionData, by contrast, takes data and no
     * listener.
     */
    @Override
    public void getSessionData(String router, IDeviceConnectListener.GetSessionDataListener getSessionDataListener) {
        if (checkNull()) {
            return;
        }
        manager.getSessionData(router, getSessionDataListener);
    }

    /**
     * The answer arrives as a String in onFunction, the same listener type that several later
     * queries use, so each caller parses its own reply.
     */
    @Override
    public void getTVFunction(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener) {
        if (checkNull()) {
            return;
        }
        manager.getTVFunction(getTVFunctionListener);
    }

    /**
     * The listener comes first and packageName second, the same order as the two is-queries below.
     */
    @Override
    public void startActivityWithPackageName(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener, String packageName) {
        if (checkNull()) {
            return;
        }
        manager.startActivityWithPackageName(getTVFunctionListener, packageName);
    }

    /**
     * Returns void; the answer comes back as a String through onFunction, not as a boolean.
     */
    @Override
    public void isStartAppShowStoreDetail(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener, String packageName) {
        if (checkNull()) {
            return;
        }
        manager.isStartAppShowStoreDetail(getTVFunctionListener, packageName);
    }

    /**
     * Same shape as isStartAppShowStoreDetail: the answer is an onFunction String, and before init
     * nothing arrives.
     */
    @Override
    public void isInstallAppWithPackageName(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener, String packageName) {
        if (checkNull()) {
            return;
        }
        manager.isInstallAppWithPackageName(getTVFunctionListener,packageName);
    }

    /**
     * The list arrives as a single String in onAppListResult, not as a Java collection.
     */
    @Override
    public void getAppList(IDeviceConnectListener.GetAppListListener getAppListListener) {
        if (checkNull()) {
            return;
        }
        manager.getAppList(getAppListListener);
    }

    /**
     * The answer goes to checkRotationListener, not to the return value.
     */
    @Override
    public void isRotatable(CheckRotationListener checkRotationListener) {
        if (checkNull()) {
            return;
        }
        manager.isRotatable(checkRotationListener);
    }

    /**
     * Reuses GetTVFunctionListener, so the id comes back as the onFunction String.
     */
    @Override
    public void getTVConnectedUsbDeviceId(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener) {
        if (checkNull()) {
            return;
        }
        manager.getTVConnectedUsbDeviceId(getTVFunctionListener);
    }

    @Override
    public void getTVMediaScource(IDeviceConnectListener.GetTvMediaSourceListener getTvMediaSourceListener) {
        if (checkNull()) {
            return;
        }
        manager.getTVMediaScource(getTvMediaSourceListener);
    }

    /**
     * Answers through GetTvSourceListener, the same type that setTVSource reports through.
     */
    @Override
    public void getTVSource(IDeviceConnectListener.GetTvSourceListener getTvSourceListener) {
        if (checkNull()) {
            return;
        }
        manager.getTVSource(getTvSourceListener);
    }

    /**
     * The interface names this first parameter type; the string passes through to the
     * implementation unchanged.
     */
    @Override
    public void setTVSource(String hdmi, IDeviceConnectListener.GetTvSourceListener getTvSourceListener) {
        if (checkNull()) {
            return;
        }
        manager.setTVSource(hdmi,getTvSourceListener);
    }

    /**
     * One-way call: with no listener, no result or failure reaches the caller from here.
     */
    @Override
    public void sendSessionData(String data) {
        if (checkNull()) {
            return;
        }
        manager.sendSessionData(data);
    }

    /**
     * Arguments pass through in order. This method's packageName and name fill the interface's
     * type and packageName slots.
     */
    @Override
    public void startTVApp(int sendType, String packageName, String name,
                           String resourcePayload, String uri, IPushResourceCallBack.ITransportCallBack transportCallBack) {
        if (checkNull()) {
            return;
        }
        manager.startTVApp(sendType, packageName, name, resourcePayload, uri, transportCallBack);
    }

    /**
     * Not part of DeviceControllerListener, so it casts manager to DLNASocketManager, and returns
     * false before init. Any other implementation assigned to manager makes the cast throw
     * ClassCastException.
     */
    public boolean isScreenCastMode() {
        if (checkNull()) {
            return false;
        }
        return ((DLNASocketManager) manager).isScreenCastMode();
    }

    /**
     * Uses the same cast as isScreenCastMode. Before init the mode is discarded.
     */
    public void setScreenCastMode(boolean mode) {
        if (checkNull()) {
            return;
        }
        ((DLNASocketManager) manager).setScreenCastMode(mode);
    }

    /**
     * The path is forwarded as given, with no check in this class.
     */
    @Override
    public void installApp(String path) {
        if (checkNull()) {
            return;
        }
        manager.installApp(path);
    }

    @Override
    public void unInstallApp(String packageName) {
        if (checkNull()) {
            return;
        }
        manager.unInstallApp(packageName);
    }

    /**
     * One-way like sendSessionData: no callback carries a result.
     */
    @Override
    public void sendMobileData(String data) {
        if (checkNull()) {
            return;
        }
        manager.sendMobileData(data);
    }

    /**
     * Paired with sendStopAudioData. Neither takes arguments, so any state they share lives in the
     * implementation.
     */
    @Override
    public void sendAudioData() {
        if (checkNull()) {
            return;
        }
        manager.sendAudioData();
    }

    /**
     * Counterpart of sendStopVideoData, with the same no-argument pattern as the audio pair.
     */
    @Override
    public void sendVideoData() {
        if (checkNull()) {
            return;
        }
        manager.sendVideoData();
    }

    @Override
    public void sendStopAudioData() {
        if (checkNull()) {
            return;
        }
        manager.sendStopAudioData();
    }

    @Override
    public void sendStopVideoData() {
        if (checkNull()) {
            return;
        }
        manager.sendStopVideoData();
    }

    /**
     * Reports through IPlayCallBack, like pushInternetVideo and the pushLocal methods. Before init
     * even onPlayFailure is not called, so a dropped push shows up only as silence.
     */
    @Override
    public void pushInternetImg(String url, IPushResourceCallBack.IPlayCallBack iPlayCallBack) {
        if (checkNull()) {
            return;
        }
        manager.pushInternetImg(url, iPlayCallBack);
    }

    /**
     * The registration is held by the implementation, not here. A callback added before init is
     * dropped and must be added again afterwards.
     */
    @Override
    public void addDeviceInfoCallBack(IDeviceInfoCallBack iDeviceInfoCallBack) {
        if (checkNull()) {
            return;
        }
        manager.addDeviceInfoCallBack(iDeviceInfoCallBack);
    }

    /**
     * Forwards to the current manager; before init nothing is removed.
     */
    @Override
    public void removeDeviceInfoCallBack(IDeviceInfoCallBack iDeviceInfoCallBack) {
        if (checkNull()) {
            return;
        }
        manager.removeDeviceInfoCallBack(iDeviceInfoCallBack);
    }

    /**
     * Dropped before init like addDeviceInfoCallBack. Pair it with removeDeviceConnectCallBack on
     * the same listener.
     */
    @Override
    public void addDeviceConnectCallBack(IDeviceConnectListener.ConnectResultListener connectResultListener) {
        if (checkNull()) {
            return;
        }
        manager.addDeviceConnectCallBack(connectResultListener);
    }

    @Override
    public void removeDeviceConnectCallBack(IDeviceConnectListener.ConnectResultListener connectResultListener) {
        if (checkNull()) {
            return;
        }
        manager.removeDeviceConnectCallBack(connectResultListener);
    }

    /**
     * Pair with stopScreenShot. If this start was dropped before init, a later stop still reaches
     * the implementation once init has run.
     */
    @Override
    public void startScreenShot(DeviceScreenShotListener deviceScreenShotListener) {
        if (checkNull()) {
            return;
        }
        manager.startScreenShot(deviceScreenShotListener);
    }

    @Override
    public void stopScreenShot() {
        if (checkNull()) {
            return;
        }
        manager.stopScreenShot();
    }

    /**
     * Reports through ITransportCallBack, not IPlayCallBack.
     */
    @Override
    public void startScreenSaver(IPushResourceCallBack.ITransportCallBack transportCallBack) {
        if (checkNull()) {
            return;
        }
        manager.startScreenSaver(transportCallBack);
    }

    /**
     * Forwards teardown but leaves manager and instance set, so later calls still reach the same
     * implementation.
     */
    @Override
    public void destroy() {
        if (checkNull()) {
            return;
        }
        manager.destroy();
    }


    /**
     * Sibling of asyncMirrorAudio; both take only a Context and forward it.
     */
    @Override
    public void syncMirrorAudio(Context context) {
        if (checkNull()) {
            return;
        }
        manager.syncMirrorAudio(context);
    }

    /**
     * All eight arguments are forwarded unchanged. width, height, frameRate and bitRate get no
     * range check in this class.
     */
    @Override
    public void startScreenCapture(Context context, int flow, Intent result, int width, int height, int frameRate, int bitRate, String screenCasttype) {
        if (checkNull()) {
            return;
        }
        manager.startScreenCapture(context, flow, result, width, height, frameRate, bitRate, screenCasttype);
    }

    /**
     * Takes a Service class rather than an instance. stopForegroundScreenCapture takes the same
     * kind of class.
     */
    @Override
    public void startForegroundScreenCapture(Context context, Class<? extends Service> serviceClass, int flow, Intent result) {
        if (checkNull()) {
            return;
        }
        manager.startForegroundScreenCapture(context, serviceClass, flow, result);
    }

    /**
     * Needs a Service class even though startScreenCapture takes none.
     */
    @Override
    public void stopScreenCapture(Context context, Class<? extends Service> serviceClass) {
        if (checkNull()) {
            return;
        }
        manager.stopScreenCapture(context,serviceClass);
    }

    @Override
    public void stopForegroundScreenCapture(Context context, Class<? extends Service> serviceClass) {
        if (checkNull()) {
            return;
        }
        manager.stopForegroundScreenCapture(context,serviceClass);
    }

    /**
     * Results come back as a List<VideoData> in the callback. Before init the callback never
     * fires.
     */
    @Override
    public void getVideoRes(Context context, BrowseCallback.VideoBrowseCallback videoBrowseCallback) {
        if (checkNull()) {
            return;
        }
        manager.getVideoRes(context, videoBrowseCallback);
    }

    /**
     * Same as getVideoRes, but the callback receives a List<AudioData>.
     */
    @Override
    public void getMusicRes(Context context, BrowseCallback.MusicBrowseCallback musicBrowseCallback) {
        if (checkNull()) {
            return;
        }
        manager.getMusicRes(context, musicBrowseCallback);
    }

    @Override
    public void setIsFAudioStart(Context context, boolean isFAudioStart) {
        if (checkNull()) {
            return;
        }
        manager.setIsFAudioStart(context, isFAudioStart);
    }

    /**
     * Asks through the given listener. setTVRotationListener below installs an ITVRotationListener
     * on the implementation instead.
     */
    @Override
    public void getTVRotation(GetTVRotationListener getTVRotationListener) {
        if (checkNull()) {
            return;
        }
        manager.getTVRotation(getTVRotationListener);
    }

    @Override
    public void setTVRotationListener(ITVRotationListener iTVRotationListener) {
        if (checkNull()) {
            return;
        }
        manager.setTVRotationListener(iTVRotationListener);
    }

    @Override
    public void asyncMirrorAudio(Context context) {
        if (checkNull()) {
            return;
        }
        manager.asyncMirrorAudio(context);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (checkNull()) {
            return;
        }
        manager.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Returns null before init, not an empty list, so callers that iterate the result must check
     * for null.
     */
    @Override
    public List<DeviceInfo> getDeviceList() {
        if (checkNull()) {
            return null;
        }
        return manager.getDeviceList();
    }

    /**
     * Overload without a listener. The two-argument form below reports through
     * RemoteControlListener.
     */
    @Override
    public void sendRemoteControl(String location) {
        if (checkNull()) {
            return;
        }
        manager.sendRemoteControl(location);
    }

    /**
     * Unlike getDeviceList, this returns a fresh empty map before init, so that case needs no null
     * check.
     */
    @Override
    public HashMap<String, ArrayList<ImageData>> getPictrueRes(Context context) {
        if (checkNull()) {
            return new HashMap<String,ArrayList<ImageData>>();
        }
        return manager.getPictrueRes(context);
    }

    /**
     * textureView and surfaceTexture are passed on as given. The matching stopReverseScreenCapture
     * takes no arguments.
     */
    @Override
    public void startReverseScreenCapture(Context context, final TextureView textureView, final SurfaceTexture surfaceTexture, final int width, final int height, final IReverseScreenListener ireverseScreenListener) {
        if (checkNull()) {
            return;
        }
        manager.startReverseScreenCapture(context, textureView, surfaceTexture, width, height, ireverseScreenListener);
    }

    @Override
    public void stopReverseScreenCapture() {
        if (checkNull()) {
            return;
        }
        manager.stopReverseScreenCapture();
    }

    @Override
    public void pushInternetVideo(String url, IPushResourceCallBack.IPlayCallBack iPlayCallBack) {
        if (checkNull()) {
            return;
        }
        manager.pushInternetVideo(url, iPlayCallBack);
    }

    @Override
    public void closeRemoteControl() {
        if (checkNull()) {
            return;
        }
        manager.closeRemoteControl();
    }

    /**
     * Status would arrive through onConnectStatus with one of the ConfirmConnectListener.Type
     * strings; before init it never arrives.
     */
    @Override
    public void confirmConnect(ConfirmConnectListener confirmConnectListener) {
        if (checkNull()) {
            return;
        }
        manager.confirmConnect(confirmConnectListener);
    }

    /**
     * Local pushes take bean objects rather than URLs and report through IPlayCallBack.
     */
    @Override
    public void pushLocalImg(ImageData imageData, IPushResourceCallBack.IPlayCallBack iPlayCallBack) {
        if (checkNull()) {
            return;
        }
        manager.pushLocalImg(imageData, iPlayCallBack);
    }

    @Override
    public void pushLocalAudio(AudioData audioData, IPushResourceCallBack.IPlayCallBack iPlayCallBack) {
        if (checkNull()) {
            return;
        }
        manager.pushLocalAudio(audioData, iPlayCallBack);
    }

    @Override
    public void pushLocalVideo(VideoData videoData, IPushResourceCallBack.IPlayCallBack iPlayCallBack) {
        if (checkNull()) {
            return;
        }
        manager.pushLocalVideo(videoData, iPlayCallBack);
    }

    /**
     * Two-argument form: remoteControl or remoteControlError reports the outcome, and neither
     * fires before init.
     */
    @Override
    public void sendRemoteControl(String location, IDeviceConnectListener.RemoteControlListener remoteControlListener) {
        if (checkNull()) {
            return;
        }
        manager.sendRemoteControl(location,remoteControlListener);
    }

    @Override
    public void sendRotationTVKey(IRotationTVListener iRotationTVListener) {
        if (checkNull()) {
            return;
        }
        manager.sendRotationTVKey(iRotationTVListener);
    }

    /**
     * Takes only a location string and no callback, so its result cannot be observed from here.
     */
    @Override
    public void pushLive(String location) {
        if (checkNull()) {
            return;
        }
        manager.pushLive(location);
    }

    /**
     * Returns null before init; from here that cannot be told apart from a null returned by the
     * implementation.
     */
    @Override
    public DeviceInfo getConnectDevice() {
        if (checkNull()) {
            return null;
        }
        return manager.getConnectDevice();
    }

    /**
     * Before init the device is discarded, so a later getConnectDevice reports only what the
     * implementation holds.
     */
    @Override
    public void setConnectDevice(DeviceInfo connectDevice) {
        if (checkNull()) {
            return;
        }
        manager.setConnectDevice(connectDevice);
    }

    /**
     * Guard that every delegating method calls first. It returns true when manager is null and
     * logs under the tag DeviceControllerManager with a hint to call init. It only logs and throws
     * nothing.
     */
    private boolean checkNull() {
        if (manager == null) {
            Log.e("DeviceControllerManager", "checkNull: call init() first");
            return true;
        }
        return false;
    }
}
