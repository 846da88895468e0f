/*
 * Fragment version of the Wi-Fi monitoring in BaseActivity. A connectivity receiver is registered
 * on the host context in onResume and removed in onPause. Each broadcast scans all networks for a
 * connected Wi-Fi one and reports the result to an optional callback. When the Wi-Fi name changes,
 * DeviceControllerManager is restarted. Unlike the activity version, the name lookup and restart
 * happen even when no callback is set.
 */
package com.obbetia.icast.phone.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.fragment.app.Fragment;

import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.utils.NetworkUtil;

public class BaseFragment extends Fragment {
    public NetWorkStateReceiver netWorkStateReceiver;
    public NetWorkStatusCallback mNetWorkStatusCallback;

    /*
     *  当网络连接状态发生变化时回调接口
     *  @isConnected      是否连接
     *  @wifiName         当前wifi名称
     * */

    public interface NetWorkStatusCallback {
        void isWifiConnected(boolean isConnected, String wifiName);
    }


    @Override
    public void onPause() {
        super.onPause();
        // This balances the registration in onResume and uses the same host context.
        getContext().unregisterReceiver(netWorkStateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is created once and registered again on every resume.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(netWorkStateReceiver, filter);
    }

    public String currentWifiName;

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

            // Any connected Wi-Fi network among all networks sets the flag.
            for (int i = 0; i < networks.length; i++) {
                //获取ConnectivityManager对象对应的NetworkInfo对象
                networkInfo = manager.getNetworkInfo(networks[i]);
                // Only a connected Wi-Fi network counts.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && networkInfo.isConnected()) {
                    isWifiConnected = true;
                }
            }

            if (!isWifiConnected) {
                if (mNetWorkStatusCallback != null) {
                    mNetWorkStatusCallback.isWifiConnected(false, "");
                }
            } else {

                // Runs even without a callback, so currentWifiName is tracked in every case.
                // Quotes around the SSID are removed.
                String wifiName = NetworkUtil.getWifiName(getContext()).replace("\"", "");
                if (wifiName.contains("unknown")) {
                    wifiName = "未知wifi名称，请打开网络定位权限";
                }

                // 切换到其他wifi时重新初始化设备管理
                if (currentWifiName != null && !wifiName.endsWith(currentWifiName)) {
                    DeviceControllerManager.getInstance().destroy();
                    DeviceControllerManager.getInstance().init(getContext());
                }


                if (mNetWorkStatusCallback != null) {
                    mNetWorkStatusCallback.isWifiConnected(true, wifiName);
                }

                // Stores the shown name, including the fixed prompt, as the base for the next
                // comparison.
                currentWifiName = wifiName;

            }


        }
    }
}
