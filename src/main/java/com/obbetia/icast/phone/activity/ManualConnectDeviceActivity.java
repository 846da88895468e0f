/*
 * Lets the user connect to a TV by typing its IPv4 address into four segment fields, and shows the
 * device's own wifi name and IPv4 address beside them. onCreate sets the layout and the back,
 * network-change and help-toggle controls, then initView binds the fields, the connect button and
 * a network status callback. The callback prefills the first three TV segments from the device
 * address. Text watchers move focus between segments and, with focus listeners, call
 * updateButtonState so the connect button is clickable only when all four segments are filled.
 * connDeviceByIp joins the segments, hands the address to DeviceControllerManager and animates a
 * spinner until its listener reports back.
 */
package com.obbetia.icast.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalix.mirror.dlna.bean.DeviceInfo;
import com.pelvalix.mirror.dlna.interfaces.IDeviceConnectListener;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Ping:优屏连接-通过IP地址连接页面
 */

public class ManualConnectDeviceActivity extends BaseActivity{
    /**
     * Opens the system wifi network picker when clicked.
     */
    public TextView networtkModifyBtn;
    /**
     * Help panel shown or hidden by pingHelpBtn; pingHelpState shows its down or up arrow.
     */
    public LinearLayout pingHelpLayout;
    public LinearLayout pingHelpBtn;
    public ImageView pingHelpState;

    /**
     * Read-only display of the device's own IPv4 address, one segment per view, or dashes when it
     * is unknown.
     */
    public TextView mTxtLocalIp0;
    public TextView mTxtLocalIp1;
    public TextView mTxtLocalIp2;
    public TextView mTxtLocalIp3;

    /**
     * The four segments of the TV address; the first three are prefilled from the device address
     * and the last gets the initial focus.
     */
    public TextView mTxtTvIp0;
    public TextView mTxtTvIp1;
    public TextView mTxtTvIp2;
    public TextView mTxtTvIp3;

    public TextView mTxtWifiName;
    public ImageView mImgWifiIcon;

    /**
     * Acts as the connect button; mTxtStartPing is its label and mStartPingLoading its spinner,
     * which stays hidden until a connection starts.
     */
    public LinearLayout mStartPingLayout;
    public TextView mTxtStartPing;
    public ImageView mStartPingLoading;


    /**
     * Every view is looked up by id, so this needs the layout already set; the early
     * updateButtonState call gives the button the right state for whatever the fields hold.
     */
    private void initView() {
        mTxtLocalIp0 = (TextView) findViewById(R.id.local_1_ip_ping_activity);
        mTxtLocalIp1 = (TextView) findViewById(R.id.local_2_ip_ping_activity);
        mTxtLocalIp2 = (TextView) findViewById(R.id.local_3_ip_ping_activity);
        mTxtLocalIp3 = (TextView) findViewById(R.id.local_4_ip_ping_activity);
        mTxtTvIp0 = (TextView) findViewById(R.id.tv_1_ip_ping_activity);
        mTxtTvIp1 = (TextView) findViewById(R.id.tv_2_ip_ping_activity);
        mTxtTvIp2 = (TextView) findViewById(R.id.tv_3_ip_ping_activity);
        mTxtTvIp3 = (TextView) findViewById(R.id.tv_4_ip_ping_activity);
        mTxtWifiName = (TextView) findViewById(R.id.txt_wifi_name_ping_activity);
        mImgWifiIcon = (ImageView) findViewById(R.id.img_wifi_icon_ping_activity);
        mStartPingLayout = (LinearLayout) findViewById(R.id.start_ping_layout);
        mTxtStartPing = (TextView) findViewById(R.id.txt_start_ping_activity);
        mStartPingLoading = (ImageView) findViewById(R.id.start_ping_loading);

        mStartPingLoading.setVisibility(View.GONE);

        updateButtonState();

        // Clicks do nothing while updateButtonState or a pending connection has made the layout
        // unclickable.
        mStartPingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connDeviceByIp();
            }
        });

        // Receives the wifi connection state and network name; when disconnected, every local
        // segment shows a dash and a toast is raised.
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

                    String localIpStr = getIpAddressString();
                    if (TextUtils.isEmpty(localIpStr) || localIpStr.equals("0.0.0.0")) {
                        mTxtLocalIp0.setText("—");
                        mTxtLocalIp1.setText("—");
                        mTxtLocalIp2.setText("—");
                        mTxtLocalIp3.setText("—");
                        ToastUtils.showGlobalShort("获取本机IP失败");
                    } else {
                        // The dot is escaped because split takes a regular expression; the length
                        // check skips display for anything not in four parts.
                        String[] ipSegments = localIpStr.split("\\.");
                        if (ipSegments.length == 4) {
                            mTxtLocalIp0.setText(ipSegments[0]);
                            mTxtLocalIp1.setText(ipSegments[1]);
                            mTxtLocalIp2.setText(ipSegments[2]);
                            mTxtLocalIp3.setText(ipSegments[3]);

                            //默认电视IP的前三位
                            mTxtTvIp0.setText(ipSegments[0]);
                            mTxtTvIp1.setText(ipSegments[1]);
                            mTxtTvIp2.setText(ipSegments[2]);
                        }
                    }
                }
            }
        };

        // Each segment re-checks the button both when it loses focus and on every text change.
        mTxtTvIp0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateButtonState();
                }
            }
        });

        mTxtTvIp0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Three characters fill a segment, so focus jumps to the next one, e.g. typing
                // "192" here moves focus to mTxtTvIp1.
                if (s.toString().length() >= 3) {
                    mTxtTvIp1.requestFocus();
                }
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTxtTvIp1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateButtonState();
                }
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
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTxtTvIp2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateButtonState();
                }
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
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTxtTvIp3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    updateButtonState();
                }
            }
        });
        mTxtTvIp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last segment has no forward jump; emptying it returns focus to mTxtTvIp2.
                if (s.toString().length() == 0) {
                    mTxtTvIp2.requestFocus();
                }
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The Handler is built on the thread running onCreate; the focus request on the last
        // segment is deferred 100 ms instead of being made during creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mTxtTvIp3.requestFocus();
            }
        }, 100);
    }

    /**
     * Enabled only when all four TV segments are non-blank after trimming; the disabled state
     * reuses the selected blue background.
     */
    private void updateButtonState() {
        if (TextUtils.isEmpty(mTxtTvIp0.getText().toString().trim()) ||
                TextUtils.isEmpty(mTxtTvIp1.getText().toString().trim()) ||
                TextUtils.isEmpty(mTxtTvIp2.getText().toString().trim()) ||
                TextUtils.isEmpty(mTxtTvIp3.getText().toString().trim())) {
            mStartPingLayout.setClickable(false);
            mStartPingLayout.setBackgroundResource(R.drawable.bg_btn_blue_20_selected);
        }else {
            mStartPingLayout.setClickable(true);
            mStartPingLayout.setBackgroundResource(R.drawable.bg_btn_blue_20);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_connect_devices);
        // Back arrow closes the activity.
        findViewById(R.id.img_return_ping_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        networtkModifyBtn= (TextView) findViewById(R.id.networtk_modify);
        networtkModifyBtn.setOnClickListener(new View.OnClickListener(){//更改网络
            @Override
            public void onClick(View v) {

                Intent intent=new Intent();
                // Implicit intent for the system wifi network picker; nothing is read back when it
                // returns.
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
            }
        });
        pingHelpLayout= (LinearLayout) findViewById(R.id.ping_help_layout);
        pingHelpState= (ImageView) findViewById(R.id.ping_help_state);
        pingHelpBtn= (LinearLayout) findViewById(R.id.ping_help_btn);
        pingHelpBtn.setOnClickListener(new View.OnClickListener(){//帮助文档状态
            @Override
            public void onClick(View v) {
                // Toggles the help panel and flips the arrow: down when hidden, up when shown.
                if(pingHelpLayout.getVisibility()==View.VISIBLE){
                    pingHelpLayout.setVisibility(View.GONE);
                    pingHelpState.setImageResource(R.drawable.blue_down);
                }else{
                    pingHelpLayout.setVisibility(View.VISIBLE);
                    pingHelpState.setImageResource(R.drawable.blue_up);
                }
            }
        });

        // Called last, after setContentView, because initView looks up views by id.
        initView();
    }

    public void connDeviceByIp() {
        // Hides the soft keyboard first, then repeats the empty-segment check, so a call with an
        // incomplete address does nothing.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        if (TextUtils.isEmpty(mTxtTvIp0.getText().toString().trim()) ||
                TextUtils.isEmpty(mTxtTvIp1.getText().toString().trim()) ||
                TextUtils.isEmpty(mTxtTvIp2.getText().toString().trim()) ||
                TextUtils.isEmpty(mTxtTvIp3.getText().toString().trim())) {
            return;
        }
        // Requires a connected network whose type string equals "wifi"; otherwise it shows a toast
        // and returns without touching the button.
        if (!NetworkUtil.isNetworkConnected(this) || !NetworkUtil.getNetworkTypeStr(this).equals("wifi")) {
            ToastUtils.showGlobalShort("网络未连接");
            return;
        }

        String tvIp = mTxtTvIp0.getText().toString().trim() + "." +
                mTxtTvIp1.getText().toString().trim() + "." +
                mTxtTvIp2.getText().toString().trim() + "." +
                mTxtTvIp3.getText().toString().trim();

        // An all-zero address is refused with a failure toast and no connection attempt.
        if (tvIp.equals("0.0.0.0")) {
            ToastUtils.show2LineShort("手机与电视连接失败", "请确认电视端是否连接网络");
        } else {
            // Locks the button and shows the spinner, so a second click cannot start another
            // connection while one is pending.
            mStartPingLayout.setClickable(false);
            mStartPingLayout.setBackgroundResource(R.drawable.bg_btn_blue_20_selected);
            mTxtStartPing.setText("连接中");
            mStartPingLoading.setVisibility(View.VISIBLE);
            // One full turn around the image centre every 3000 ms, repeated without end (-1) at
            // constant speed until clearAnimation is called.
            RotateAnimation falseFrash = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            falseFrash.setDuration(3000);//设置动画持续时间
            falseFrash.setRepeatCount(-1);
            falseFrash.setFillAfter(true);
            //表示循环的模式，顺序是重头开始
            falseFrash.setRepeatMode(Animation.RESTART);
            //定义一个动画的插入器，表示动画匀速运行
            falseFrash.setInterpolator(new LinearInterpolator());
            mStartPingLoading.startAnimation(falseFrash);
            // Both outcomes put the button, label and spinner back to idle before showing a result
            // toast.
            DeviceControllerManager.getInstance().connectDeviceByIp(tvIp, new IDeviceConnectListener.ConnectResultListener() {//连接电视
                @Override
                public void onConnectError(Exception e) {
                    mStartPingLayout.setClickable(true);
                    mStartPingLayout.setBackgroundResource(R.drawable.bg_btn_blue_20);
                    mTxtStartPing.setText("连接");
                    mStartPingLoading.clearAnimation();
                    mStartPingLoading.setVisibility(View.GONE);

                    ToastUtils.show2LineShort("手机与电视连接失败", "请确认网络或者路由器故障");
                }

                @Override
                public void onConnectSuccess(DeviceInfo deviceInfo) {
                    mStartPingLayout.setClickable(true);
                    mStartPingLayout.setBackgroundResource(R.drawable.bg_btn_blue_20);
                    mTxtStartPing.setText("连接");
                    mStartPingLoading.clearAnimation();
                    mStartPingLoading.setVisibility(View.GONE);

                    ToastUtils.show2LineShort("手机与电视连接成功", "");
                    // On success the activity closes 1000 ms after the success toast is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            });

        }
    }

    /**
     * 获取IP
     */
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
