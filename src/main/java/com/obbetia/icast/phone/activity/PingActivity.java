/*
 * Lets the user check whether the phone can reach a TV by IP address: it shows the phone's own
 * IPv4 address, lets the user type the TV's address into four octet boxes, and pings that address.
 * initView wires up the views, a network-status callback and focus-moving text watchers. The
 * callback fills in the local address and pre-fills the first three TV octets from it. Tapping the
 * start button runs connDeviceByIp, which checks the input and the network, shows a blocking
 * loading dialog, pings on a worker thread and posts the result back to the UI thread. onResume
 * and onPause bracket each visit so its stay duration can be reported.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalix.mirror.dlna.util.RuntimeUtil;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class PingActivity extends BaseActivity {
    /**
     * Four display boxes, each holding one octet of the phone's address, with index 0 as the first
     * octet.
     */
    public TextView mTxtLocalIp0;
    public TextView mTxtLocalIp1;
    public TextView mTxtLocalIp2;
    public TextView mTxtLocalIp3;

    /**
     * Editable TV address octet boxes; connDeviceByIp joins their trimmed text with dots.
     */
    public TextView mTxtTvIp0;
    public TextView mTxtTvIp1;
    public TextView mTxtTvIp2;
    public TextView mTxtTvIp3;
    public TextView mTxtWifiName;
    public ImageView mImgWifiIcon;
    public TextView mTxtStartPing;
    /**
     * Start of the current visit, overwritten by onResume and read by onPause to compute
     * stay_duration.
     */
    public long timeMillis = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping);
        findViewById(R.id.img_return_ping_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }


    private void initView() {
        mTxtLocalIp0 = findViewById(R.id.local_1_ip_ping_activity);
        mTxtLocalIp1 = findViewById(R.id.local_2_ip_ping_activity);
        mTxtLocalIp2 = findViewById(R.id.local_3_ip_ping_activity);
        mTxtLocalIp3 = findViewById(R.id.local_4_ip_ping_activity);

        // The local octets are display-only, so they are disabled while the TV boxes stay
        // editable.
        mTxtLocalIp0.setEnabled(false);
        mTxtLocalIp1.setEnabled(false);
        mTxtLocalIp2.setEnabled(false);
        mTxtLocalIp3.setEnabled(false);

        mTxtTvIp0 = findViewById(R.id.tv_1_ip_ping_activity);
        mTxtTvIp1 = findViewById(R.id.tv_2_ip_ping_activity);
        mTxtTvIp2 = findViewById(R.id.tv_3_ip_ping_activity);
        mTxtTvIp3 = findViewById(R.id.tv_4_ip_ping_activity);

        mTxtWifiName = findViewById(R.id.txt_wifi_name_ping_activity);
        mImgWifiIcon = findViewById(R.id.img_wifi_icon_ping_activity);

        mTxtStartPing = findViewById(R.id.txt_start_ping_activity);
        mTxtStartPing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connDeviceByIp();
                // The event is submitted after connDeviceByIp returns, so it is recorded even when
                // a check fails and no ping starts.
                SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastSettingDeviceCheckClick", null);
            }
        });
        // Receives a connected flag and the network name. On disconnect it resets the local octets
        // to dashes and warns; otherwise it looks up the local address.
        mNetWorkStatusCallback = new NetWorkStatusCallback() {
            @Override
            public void isWifiConnected(boolean isConnected, String name) {
                if (!isConnected) {
                    mTxtWifiName.setText("未连接网络");
                    mImgWifiIcon.setBackground(getDrawable(R.drawable.icon_wifi_error));
                    ToastUtils.showGlobalShort("网络未连接");

                    mTxtLocalIp0.setText("—");
                    mTxtLocalIp1.setText("—");
                    mTxtLocalIp2.setText("—");
                    mTxtLocalIp3.setText("—");
                } else {
                    mTxtWifiName.setText(name);
                    mImgWifiIcon.setBackground(getDrawable(R.drawable.icon_black_wifi));
                    String ip = getIpAddressString();
                    if (TextUtils.isEmpty(ip) || ip.equals("0.0.0.0")) {
                        mTxtLocalIp0.setText("—");
                        mTxtLocalIp1.setText("—");
                        mTxtLocalIp2.setText("—");
                        mTxtLocalIp3.setText("—");
                        ToastUtils.showGlobalShort("获取本机IP失败");
                    } else {
                        String[] ipArr = ip.split("\\.");
                        if (ipArr.length == 4) {
                            mTxtLocalIp0.setText(ipArr[0]);
                            mTxtLocalIp1.setText(ipArr[1]);
                            mTxtLocalIp2.setText(ipArr[2]);
                            mTxtLocalIp3.setText(ipArr[3]);

                            // Only the first three TV octets are pre-filled from the local
                            // address; the fourth is left for the user to type.
                            mTxtTvIp0.setText(ipArr[0]);
                            mTxtTvIp1.setText(ipArr[1]);
                            mTxtTvIp2.setText(ipArr[2]);
                        }
                    }
                }
            }
        };
        // Each TV watcher moves focus forward once its box holds three characters and back once
        // the box is emptied; for example, typing "192" into the first box jumps focus to the
        // second.
        mTxtTvIp0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() >= 3) {
                    mTxtTvIp1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTxtTvIp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() >= 3) {
                    mTxtTvIp2.requestFocus();
                } else if (s.toString().length() == 0) {
                    mTxtTvIp0.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mTxtTvIp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() >= 3) {
                    mTxtTvIp3.requestFocus();
                } else if (s.toString().length() == 0) {
                    mTxtTvIp1.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The last box has no next box, so it only steps back when it is emptied.
        mTxtTvIp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 0) {
                    mTxtTvIp2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus moves to the last octet box after a 100 ms delay, posted through a Handler on the
        // current thread, so the cursor starts in the box the user still has to fill.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTxtTvIp3.requestFocus();
            }
        }, 100);
    }


    /**
     * 连接设置页面设备
     */
    public void connDeviceByIp() {
        // The keyboard is hidden before any check runs, so it closes on every tap.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        // All four boxes must be non-blank after trimming; otherwise a toast is shown and no ping
        // starts.
        if (TextUtils.isEmpty(mTxtTvIp0.getText().toString().trim())
                || TextUtils.isEmpty(mTxtTvIp1.getText().toString().trim())
                || TextUtils.isEmpty(mTxtTvIp2.getText().toString().trim())
                || TextUtils.isEmpty(mTxtTvIp3.getText().toString().trim())) {
            ToastUtils.showGlobalShort("请填写电视IP");
            return;
        }
        // Requires an active connection whose type string is exactly "wifi", so any other
        // connection type is rejected just like having no connection.
        if (!NetworkUtil.isNetworkConnected(this)
                || !NetworkUtil.getNetworkTypeStr(PingActivity.this).equals("wifi")) {
            ToastUtils.showGlobalShort("网络未连接");
            return;
        }
        // 电视IP
        final String tvIp = mTxtTvIp0.getText().toString().trim()
                + "." + mTxtTvIp1.getText().toString().trim()
                + "." + mTxtTvIp2.getText().toString().trim()
                + "." + mTxtTvIp3.getText().toString().trim();

        final Dialog dialog = new Dialog(PingActivity.this, R.style.Dialog);
        // Because the dialog is not cancelable, it stays on screen until a ping result dismisses
        // it.
        dialog.setCancelable(false);
        final View mLayoutLoading = LayoutInflater.from(PingActivity.this).inflate(R.layout.dialog_push_loading, null);
        dialog.setContentView(mLayoutLoading);
        ViewGroup.LayoutParams params = mLayoutLoading.getLayoutParams();
        // The width is the screen width minus dip2px(174); if that gives 522 px, a 1080 px wide
        // screen yields 558 px.
        params.width = getResources().getDisplayMetrics().widthPixels - UtilClass.dip2px(PingActivity.this, 174.0F);
        params.height = UtilClass.dip2px(PingActivity.this, 84.0F);
        mLayoutLoading.setLayoutParams(params);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();

        ImageView loadIcon = mLayoutLoading.findViewById(R.id.img_push_import_loading_dialog);
        // The icon's background in the layout must be an AnimationDrawable, otherwise this cast
        // throws.
        AnimationDrawable drawable = (AnimationDrawable) loadIcon.getBackground();
        drawable.start();
        TextView mTxtTitle = mLayoutLoading.findViewById(R.id.title_import_loading_dialog);
        mTxtTitle.setText("检测中");
        // 通过ping获取连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The ping blocks, so it runs on this worker thread. It is called with 3 as its
                // first argument, and a result of 1 is handled as success and 0 as failure.
                int res = RuntimeUtil.pingResult(3, tvIp);
                if (res == 1) {
                    // The dialog and toast are touched only on the UI thread, hence runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.show2LineShort("手机与电视PIN成功", "建议您重新刷新设备列表");
                        }
                    });
                } else if (res == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.show2LineShort("手机与电视PIN失败", "请确认网络或者路由器故障");
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onPause() {
        super.onPause();
        Map<String, Object> map = new HashMap<>();
        // Milliseconds since the last onResume; for example, resumed at 10000 and paused at 25000
        // gives 15000.
        map.put("stay_duration", System.currentTimeMillis() - timeMillis);
        map.put("page_name", "InforOTCastSettingDeviceCheckShow");
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastSettingVisitShow", map);
    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis = System.currentTimeMillis();
    }

    public String getIpAddressString() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }
}
