/*
 * Base for the app's activities, gathering their shared touch, lifecycle and broadcast handling.
 * Touch-downs that arrive within 500 ms of the last accepted one are dropped. onCreate runs a
 * JNIContext check and finishes the activity if it fails, then listens for screen-mirror
 * broadcasts until onDestroy. Between onResume and onPause a connectivity receiver reports Wi-Fi
 * state and name to a subclass-set callback, and restarts DeviceControllerManager when the Wi-Fi
 * name changes. The mirror broadcasts STARTED, STOP and ONPLAY switch screen-cast mode and reach
 * MirrorCastCallback.
 */
package com.obbetia.icast.phone.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.jni.JNIContext;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    /**
     * Starts at construction time, so touches in the first 500 ms of the activity's life are also
     * dropped.
     */
    public long lastClickTime = System.currentTimeMillis();
    public MirrorCastCallback mMirrorCastCallback;
    public NetWorkStatusCallback mNetWorkStatusCallback;

    /*
     *  当网络连接状态发生变化时回调接口
     *  @isConnected      是否连接
     *  @wifiName         当前wifi名称
     * */
    public interface NetWorkStatusCallback {
        void isWifiConnected(boolean isConnected, String wifiName);
    }


    public interface MirrorCastCallback {
        void onMirrorCastOnPlay();

        void onMirrorCastStart();

        void onMirrorCastStop();
    }

    /**
     * Only an accepted touch moves lastClickTime. With taps at 1000, 1400 and 1800 ms, the second
     * (gap 400) is dropped and the third (gap 800) is accepted. A negative gap, from a clock set
     * back, counts as accepted.
     */
    private boolean isFastDoubleClick() {

        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (0 <= timeD && timeD <= 500) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is filtered. Returning true consumes it so no view sees it, but later
        // events of that gesture are still dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastDoubleClick()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean legal = JNIContext.checkAPP(getApplicationContext());
        // finish() does not end onCreate. The receiver below is still registered, which keeps the
        // unregister in onDestroy matched.
        if (!legal) {
            finish();
        }
        try {
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();

    }

    public String currentWifiName;

    @Override
    public void onPause() {
        super.onPause();
        // This balances the registration made in each onResume.
        unregisterReceiver(netWorkStateReceiver);


    }


    @Override
    public void onResume() {
        super.onResume();
        // A single receiver instance is created once and reused across resumes.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }

    public class NetWorkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取所有网络连接的信息
            Network[] networks = manager.getAllNetworks();
            //用于存放网络连接信息
            NetworkInfo networkInfo = null;
            //通过循环将网络信息逐个取出来
            boolean isWifiConnected = false;

            // The flag is set if any connected network is Wi-Fi, whatever else is attached.
            for (int i = 0; i < networks.length; i++) {
                //获取ConnectivityManager对象对应的NetworkInfo对象
                networkInfo = manager.getNetworkInfo(networks[i]);
                // Only a connected wifi network sets this flag.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    isWifiConnected = true;
                }
            }

            if (!isWifiConnected) {
                if (mNetWorkStatusCallback != null) {
                    mNetWorkStatusCallback.isWifiConnected(false, "");
                }
            } else {
                if (mNetWorkStatusCallback != null) {
                    // The name is looked up only when a callback is set, so currentWifiName
                    // changes only in that case. Quotes around the SSID are stripped.
                    String wifiName = NetworkUtil.getWifiName(BaseActivity.this).replace("\"", "");
                    if (wifiName.contains("unknown")) {
                        wifiName = "未知wifi名称，请打开网络定位权限";
                    }

                    // 切换到其他wifi时重新初始化设备管理
                    if (currentWifiName != null && !wifiName.endsWith(currentWifiName)) {
                        DeviceControllerManager.getInstance().destroy();
                        DeviceControllerManager.getInstance().init(getApplicationContext());
                    }

                    mNetWorkStatusCallback.isWifiConnected(true, wifiName);
                    System.out.println("eviceControllerManager.getInstance().destroy =========== " + currentWifiName + "    " + wifiName);
                    // Stores the shown name, including the fixed prompt, as the base for the next
                    // comparison.
                    currentWifiName = wifiName;
                }
            }
        }
    }


    public NetWorkStateReceiver netWorkStateReceiver;

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tv.screenmirror.BROADCAST");
        registerReceiver(screenCastListener, intentFilter);
    }

    public void unRegisterReceiver() {
        // The listener is a field initializer and is always non-null unless a subclass clears it.
        if (screenCastListener == null)
            return;
        unregisterReceiver(screenCastListener);
    }

    public BroadcastReceiver screenCastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!intent.getAction().equals("com.tv.screenmirror.BROADCAST")) {
                return;
            }
            // The "Action" extra is read as a string. The three values are checked in separate
            // ifs, and any other value does nothing.
            String opstr = intent.getExtras().getString("Action");
            if (opstr.equals("STARTED")) {
                if (mMirrorCastCallback != null) {
                    mMirrorCastCallback.onMirrorCastStart();
                }

            }
            if (opstr.equals("STOP")) {
                // Screen-cast mode is cleared before the callback, so the callback already sees
                // the new mode.
                DeviceControllerManager.getInstance().setScreenCastMode(false);
                if (mMirrorCastCallback != null) {
                    mMirrorCastCallback.onMirrorCastStop();
                }
            }
            if (opstr.equals("ONPLAY")) {
                // Sets screen-cast mode and records an analytics event before notifying the
                // callback.
                DeviceControllerManager.getInstance().setScreenCastMode(true);
                MobclickAgent.onEvent(IcastApplication.sApp, "android_mirror");
                if (mMirrorCastCallback != null) {
                    mMirrorCastCallback.onMirrorCastOnPlay();
                }
            }
        }
    };
}
