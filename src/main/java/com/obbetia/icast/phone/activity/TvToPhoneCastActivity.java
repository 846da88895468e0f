/*
 * Shows a page explaining TV-to-phone casting. On a tap it opens the reverse screen page once
 * Wi‑Fi, a connected device and a non-mirroring state are all confirmed. Part of the explanatory
 * text is styled bold and black, and the time spent on the page is reported as an analytics event
 * on each pause.
 */
package com.obbetia.icast.phone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class TvToPhoneCastActivity extends BaseActivity {

    public TextView txtTvToPhone;
    public TextView txt1;
    /**
     * Start of the current visit; onResume resets it and onPause reads it to compute stay_duration
     * in milliseconds.
     */
    public long timeMillis=System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_to_phone_cast);

        findViewById(R.id.img_return_tv_to_iphone_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTvToPhone = findViewById(R.id.txt_tv_to_phone_cast);
        txt1 = findViewById(R.id.txt_1_tv_to_phone_cast);

        // Wi‑Fi is required: a connection of any other type, or none at all, ends in the no-LAN
        // toast.
        txtTvToPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //连接网络的wifi
                if(NetworkUtil.isNetworkConnected(TvToPhoneCastActivity.this)  && NetworkUtil.getNetworkTypeStr(TvToPhoneCastActivity.this).equals("wifi")){
                    // With no device connected, the device list dialog is shown and this tap goes
                    // no further, so the user taps again after connecting.
                    if(DeviceControllerManager.getInstance().getConnectDevice() == null){
                        //搜索并连接设备
                        DeviceListDialogHelper deviceListDialogHelper = new DeviceListDialogHelper();
                        deviceListDialogHelper.showDeviceListDialog(TvToPhoneCastActivity.this);
                    }else {
                        // Reverse casting is refused while phone-to-TV mirroring is active.
                        if(DeviceControllerManager.getInstance().isScreenCastMode()){
                            ToastUtils.showGlobalShort("请先关闭安卓镜像功能");
                        }else {
                            Intent intent = new Intent(TvToPhoneCastActivity.this,ReverseScreenActivity.class);
                            startActivity(intent);
                        }
                    }
                }else {
                    ToastUtils.showGlobalShort("未连接局域网");
                }


            }
        });

        SpannableString ssb = new SpannableString("该功能只支持部分品牌电视的机型，支持机型需手机与电视连接同一wifi，完成电视与手机连接");
        // Both spans cover characters 6 to 14 of the string, since end index 15 is exclusive.
        ssb.setSpan(new StyleSpan(Typeface.BOLD),6,15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//将字符串设置为粗体
        ssb.setSpan(new ForegroundColorSpan(Color.BLACK),6,15,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt1.setText(ssb);

    }

    @Override
    public void onPause() {
        super.onPause();

        Map<String, Object> eventValues = new HashMap<>();
        // Example: resumed at 1000 ms and paused at 6000 ms reports a stay_duration of 5000.
        eventValues.put("stay_duration", System.currentTimeMillis() - timeMillis);
        eventValues.put( "page_name", "InforOTCastToolTVPhone");
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastToolShow", eventValues);

    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis=System.currentTimeMillis();
    }
}
