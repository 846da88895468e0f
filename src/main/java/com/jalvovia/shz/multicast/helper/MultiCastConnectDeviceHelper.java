package com.jalvovia.shz.multicast.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.jalvovia.shz.multicast.callback.MultiCastConnectDeviceCallback;
import com.jalvovia.shz.multicast.model.MultiDeviceInfo;
import com.jalvovia.shz.multicast.services.PriClientService;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import common.util.log.debug.DebugLog;

public class MultiCastConnectDeviceHelper {

    public static final String TAG = "MultiCast";

    /**
     * Port of the WebSocket that hands out ports. The two counts are defaults that a server reply
     * can replace, and the three bases stay 0 until their reply arrives.
     */
    public int mSnipperPort = 22200;
    public int mVideoPortNumber = 4;
    public int mAudioPortNumber = 2;
    public int mVideoPortBase;
    public int mAudioPortBase;
    public int mControlPortBase;
    /**
     * Request code tying the screen-capture permission result back to onActivityResult.
     */
    public static final int REQUESTCODE = 2222;
    public static final String INTENT = "intent";
    public static final String REQUEST_CODE = "resultCode";
    public static final String DEVICE_IP = "device_ip";
    public static final String GetPorts = "GetPorts";
    public static final String VideoPort_Base = "vport_base";
    public static final String VideoPort_NUMBER = "vport_number";

    public static final String AudioPort_Base = "aport_base";
    public static final String AudioPort_NUMBER = "aport_number";

    public static final String ControlPort_Base = "cport_base";
    public static final String RESOLUTION_STATUS = "resoultion";
    public Context mContext;
    public MediaProjectionManager mMediaProjectionManager;
    public static MultiCastConnectDeviceHelper instance;

    public static MultiCastConnectDeviceHelper getInstance(){
        if(null == instance){
            instance = new MultiCastConnectDeviceHelper();
        }
        return instance;
    }
    public void onDestroy(){

    }
    public void unRegisterReceiver(){

    }
    public void registerReceiver(){

    }
    public MultiCastConnectDeviceCallback mMultiCastConnectDeviceCallback;

    public void setMultiCastConnectDeviceCallback(MultiCastConnectDeviceCallback cb){
        mMultiCastConnectDeviceCallback = cb;
    }
    public AsyncHttpClient.WebSocketConnectCallback websocketClientSnipperCallback = new AsyncHttpClient.WebSocketConnectCallback() {
        @Override
        public void onCompleted(Exception ex, WebSocket webSocket) {
            // Connection errors go to the callback with the exception message, and the port
            // exchange never starts.
            if (ex != null) {
                ex.printStackTrace();
                if(mMultiCastConnectDeviceCallback != null){
                    mMultiCastConnectDeviceCallback.onConnectFailed(ex.getMessage());
                }
                return;
            }else{
                Log.d(TAG, "Snipper Socket Connected Success");
            }
            // Sent first; the replies handled below come back on this same socket.
            webSocket.send(GetPorts);
            webSocket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception error) {
                    Log.d(TAG,"=====================Snipper connect Closed");
                }
            });
            webSocket.setStringCallback(new WebSocket.StringCallback() {
                @Override
                public void onStringAvailable(String s) {
                    Log.d(TAG, "====onStringAvailable:" + s);
                    // Replies are colon-separated. For example, "VideoPortBase:30000:4" splits
                    // into ["VideoPortBase","30000","4"], giving base 30000 and count 4. The reply
                    // must carry both numeric fields, or the split indexing or parseInt throws.
                    if(s.startsWith("VideoPortBase:")){
                        String vport_base = s.split(":")[1];
                        mVideoPortBase = Integer.parseInt(vport_base);
                        String vport_number = s.split(":")[2];
                        mVideoPortNumber = Integer.parseInt(vport_number);
                    }else if(s.startsWith("AudioPortBase:")){
                        String aport_base = s.split(":")[1];
                        mAudioPortBase = Integer.parseInt(aport_base);
                        String aport_number = s.split(":")[2];
                        mAudioPortNumber = Integer.parseInt(aport_number);
                    }else if(s.startsWith("ControlPortBase:")){
                        String cport_base = s.split(":")[1];
                        mControlPortBase = Integer.parseInt(cport_base);
                        webSocket.close();
                        startPir();
                    }
                }
            });
        }
    };

    public String IP;
    /**
     * IP is kept because onActivityResult sends it to the service later, after the socket is gone.
     */
    public void connectRemoteDevice(String ip){
        IP = ip;
        AsyncHttpClient.getDefaultInstance().websocket(DebugLog.builder("ws://", ip, ":").append(mSnipperPort).toString(), (String) null, websocketClientSnipperCallback);
    }

    /**
     * Must run before startPir, which uses mMediaProjectionManager. The connection starts right
     * away, so the context should already be the activity that will receive the permission result.
     */
    public void init(Context context,MultiDeviceInfo deviceInfo){
        mContext = context;
        mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        connectRemoteDevice(deviceInfo.getIp());
    }
    public void startPir() {
        // With a context that is not a FragmentActivity no permission request is made, and the
        // flow stops here without any callback.
        if (mContext instanceof FragmentActivity) {
            ((FragmentActivity)mContext).startActivityForResult(
                    mMediaProjectionManager.createScreenCaptureIntent(), REQUESTCODE);
        }
    }

    public void stopMultiCast() {
        Intent settingsIntent = new Intent(mContext, PriClientService.class);
        settingsIntent.setAction("STOP");
        mContext.stopService(settingsIntent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent
            ,
                                 int displayQuality
            ,  int resolution, int bitrate, int framerate,String info) {
        // Other request codes are ignored. resultCode is passed through unchecked, together with
        // the permission data Intent, under the REQUEST_CODE and INTENT keys.
        if (requestCode == REQUESTCODE) {
            Intent settingsIntent = new Intent(mContext, PriClientService.class);//启动客户端发屏服务,并获取当前屏幕
            settingsIntent.setAction("START");
            settingsIntent.putExtra(DEVICE_IP, IP);
            settingsIntent.putExtra(VideoPort_Base, mVideoPortBase);
            settingsIntent.putExtra(VideoPort_NUMBER, mVideoPortNumber);
            settingsIntent.putExtra(AudioPort_Base, mAudioPortBase);
            settingsIntent.putExtra(AudioPort_NUMBER, mAudioPortNumber);
            settingsIntent.putExtra(ControlPort_Base, mControlPortBase);
            settingsIntent.putExtra(REQUEST_CODE, resultCode);
            settingsIntent.putExtra(INTENT, intent);
            settingsIntent.putExtra("displayQuality", displayQuality);
            settingsIntent.putExtra("resolution", resolution);
            settingsIntent.putExtra("bitrate", bitrate);
            settingsIntent.putExtra("framerate", framerate);
            settingsIntent.putExtra("DEVICEINFO", info);

            Log.i("totem","priClientService->DISPLAY_QUALITY->" + displayQuality);
            Log.i("totem","priClientService->RESOLUTION->" + resolution);
            Log.i("totem","priClientService->BITRATE->" + bitrate);
            Log.i("totem","priClientService->FRAMERATE->" + framerate);
            Log.i("totem","priClientService->DEVICEINFO->" + info);
            // The intent carries everything the service gets from this class; ports not yet
            // received go out at their current values.
            mContext.startService(settingsIntent);
        }
    }

    public BroadcastReceiver screenCastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent acttion) {
            // Only broadcasts with the "com.tv.screenmirror.BROADCAST" action are handled. Their
            // "Action" extra is read as a status, and STARTED or STOP is only logged.
            if (acttion == null)
                return;
            if (!acttion.getAction().equals("com.tv.screenmirror.BROADCAST"))
                return;
            Bundle bundle = acttion.getExtras();
            String status = bundle.getString("Action");
            if (status.equals("STARTED")) {
                Log.d(TAG, "============start==========");

            }
            if (status.equals("STOP")) {
                Log.d(TAG, "============stop==========");
            }
        }
    };

}
