/*
 * Contract for one controller object that covers device discovery and connection, queries to the
 * device, pushing images, audio and video, screen capture and reverse screen capture. Nearly every
 * method returns void and reports through a listener passed in. Only getDeviceList, getPictrueRes
 * and getConnectDevice return values directly. Several calls come in start/stop or add/remove
 * pairs, so one implementation must keep the state between the two calls.
 */
package com.pelvalix.mirror.dlna.interfaces;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.bean.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface DeviceControllerListener {

    void findDevice();

    /**
     * The result comes through the given ConnectResultListener. addDeviceConnectCallBack takes a
     * listener of the same type.
     */
    void connectDeviceByIp(String ip, IDeviceConnectListener.ConnectResultListener connectResultListener);

    /**
     * Overloaded: one form has no port and the next takes an int port. closeRemoteControl takes no
     * arguments.
     */
    void connectRemoteControl();

    void connectRemoteControl(int port);

    void connectDeviceHistory(IDeviceConnectListener.ConnectResultListener connectResultListener);

    void getSessionData(String router, IDeviceConnectListener.GetSessionDataListener getSessionDataListener);

    /**
     * getTVFunction, startActivityWithPackageName, isStartAppShowStoreDetail,
     * isInstallAppWithPackageName and getTVConnectedUsbDeviceId all answer as a String through
     * GetTVFunctionListener.onFunction.
     */
    void getTVFunction(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener);


    void startActivityWithPackageName(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener, String packageName);

    /**
     * Returns void despite the is-prefix, so the answer arrives only through the listener and
     * never as a boolean.
     */
    void isStartAppShowStoreDetail(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener, String packageName);

    void isInstallAppWithPackageName(IDeviceConnectListener.GetTVFunctionListener
                                             getTVFunctionListener, String packageName);

    void getAppList(IDeviceConnectListener.GetAppListListener getAppListListener);

    void isRotatable(CheckRotationListener checkRotationListener);

    void getTVConnectedUsbDeviceId(IDeviceConnectListener.GetTVFunctionListener getTVFunctionListener);

    void getTVMediaScource(IDeviceConnectListener.GetTvMediaSourceListener getTvMediaSourceListener);

    void getTVSource(IDeviceConnectListener.GetTvSourceListener getTvSourceListener);

    /**
     * Uses the same GetTvSourceListener type as getTVSource; type is a plain String.
     */
    void setTVSource(String type, IDeviceConnectListener.GetTvSourceListener getTvSourceListener);

    void sendSessionData(String data);

    /**
     * i, type and packageName are positional, so implementations receive them in this order.
     * transportCallBack reports transfer success or failure.
     */
    void startTVApp(int i, String type, String packageName,
                    String resourcePayload, String uri, IPushResourceCallBack.ITransportCallBack transportCallBack);

    void installApp(String path);

    void unInstallApp(String packageName);

    void sendMobileData(String data);

    void sendAudioData();

    void sendVideoData();

    void sendStopAudioData();

    void sendStopVideoData();

    /**
     * The push methods report through IPlayCallBack. The pushLocal variants take ImageData,
     * AudioData or VideoData beans instead of a URL string.
     */
    void pushInternetImg(String url, IPushResourceCallBack.IPlayCallBack iPlayCallBack);


    /**
     * addDeviceInfoCallBack takes the handler for devices found, removeDeviceInfoCallBack the
     * handler for listed devices that leave (its onDeviceConnectResult gets the device that left).
     */
    void addDeviceInfoCallBack(IDeviceInfoCallBack iDeviceSelected);

    void removeDeviceInfoCallBack(IDeviceInfoCallBack iDeviceInfoCallBack);

    /**
     * Pair each add with removeDeviceConnectCallBack on the same listener object.
     */
    void addDeviceConnectCallBack(IDeviceConnectListener.ConnectResultListener connectResultListener);

    void removeDeviceConnectCallBack(IDeviceConnectListener.ConnectResultListener connectResultListener);

    /**
     * stopScreenShot takes no listener, so it ends whatever this call started.
     */
    void startScreenShot(DeviceScreenShotListener deviceScreenShotListener);

    void stopScreenShot();

    void startScreenSaver(IPushResourceCallBack.ITransportCallBack transportCallBack);

    void destroy();

    void syncMirrorAudio(Context context);

    /**
     * Takes an int flow, an Intent result, size, frame rate, bit rate and a String type. The
     * foreground variant takes a Service class in place of the sizes.
     */
    void startScreenCapture(Context context, int flow, Intent result, int width, int height, int frameRate, int bitRate, String screenCasttype);

    void startForegroundScreenCapture(Context context, Class<? extends Service> serviceClass, int flow, Intent result);

    /**
     * Both stop variants take a Service class, even for the start form that had none.
     */
    void stopScreenCapture(Context context, Class<? extends Service> serviceClass);

    void stopForegroundScreenCapture(Context context, Class<? extends Service> serviceClass);

    void getVideoRes(Context context, BrowseCallback.VideoBrowseCallback videoBrowseCallback);

    void getMusicRes(Context context, BrowseCallback.MusicBrowseCallback musicBrowseCallback);

    void setIsFAudioStart(Context context, boolean isFAudioStart);

    void getTVRotation(GetTVRotationListener getTVRotationListener);

    void setTVRotationListener(ITVRotationListener iTVRotationListener);

    /**
     * Like syncMirrorAudio, this takes only a Context.
     */
    void asyncMirrorAudio(Context context);

    void setRequestedOrientation(int requestedOrientation);

    /**
     * One of the three methods that return a value directly rather than through a listener.
     */
    List<DeviceInfo> getDeviceList();

    void sendRemoteControl(final String location);

    /**
     * Maps String keys to lists of ImageData.
     */
    HashMap<String, ArrayList<ImageData>> getPictrueRes(Context context);

    /**
     * stopReverseScreenCapture takes no arguments, so the implementation must hold what this call
     * sets up.
     */
    void startReverseScreenCapture(final Context context, final TextureView textureView, final SurfaceTexture surfaceTexture, final int width, final int height, final IReverseScreenListener ireverseScreenListener);

    void stopReverseScreenCapture();

    void pushInternetVideo(String url, IPushResourceCallBack.IPlayCallBack iPlayCallBack);

    void closeRemoteControl();

    void confirmConnect(final ConfirmConnectListener confirmConnectListener);

    void pushLocalImg(ImageData imageData, final IPushResourceCallBack.IPlayCallBack iPlayCallBack);

    void pushLocalAudio(AudioData audioData, final IPushResourceCallBack.IPlayCallBack iPlayCallBack);

    void pushLocalVideo(VideoData videoData, final IPushResourceCallBack.IPlayCallBack iPlayCallBack);

    /**
     * Overload of sendRemoteControl that adds a RemoteControlListener for the outcome.
     */
    void sendRemoteControl(final String location, final IDeviceConnectListener.RemoteControlListener remoteControlListener);

    void sendRotationTVKey(final IRotationTVListener iRotationTVListener);

    void pushLive(String location);

    /**
     * getConnectDevice and setConnectDevice read and write a single DeviceInfo.
     */
    DeviceInfo getConnectDevice();

    void setConnectDevice(DeviceInfo connectDevice);
}
