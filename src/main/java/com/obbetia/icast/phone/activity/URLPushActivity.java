/*
 * Lets the user type a web video address and push it to the connected device for playback. A tap
 * checks that the text is non-empty, that it matches an http or https pattern, and that Wi‑Fi is
 * up. With no connected device it opens the device picker instead; otherwise it calls
 * pushInternetVideo and toasts the result.
 */
package com.obbetia.icast.phone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLPushActivity extends AppCompatActivity {


    public EditText mEtUrlContent;
    public TextView mTxtUrlPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url_push);


        mEtUrlContent = findViewById(R.id.et_url_push_activity);
        // Selectable text lets the user long-press to copy or paste a link.
        mEtUrlContent.setTextIsSelectable(true);

        mTxtUrlPush = findViewById(R.id.btn_url_push_activity);


        findViewById(R.id.img_return_url_push_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mTxtUrlPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = mEtUrlContent.getText().toString();
                // Empty input is ignored without any toast.
                if(TextUtils.isEmpty(url)){
                    return;
                }

                String regex="^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$";

                Pattern pattern = Pattern.compile(regex);//设置正则的规则
                Matcher matcher = pattern.matcher(url);//传递你要校验的值
                // matches() tests the whole string, not a substring, so text before or after the
                // address makes it fail.
                boolean result = matcher.matches();//通过match方法进行校验并将结果返回

                if(!result){
                    ToastUtils.showGlobalShort("请输入正确的视频播放地址");
                    return;
                }


                if(NetworkUtil.isNetworkConnected(URLPushActivity.this) && NetworkUtil.getNetworkTypeStr(URLPushActivity.this).equals("wifi")){
                    // Without a connected device the picker is shown and the push is not retried;
                    // the user taps again once connected.
                    if(DeviceControllerManager.getInstance().getConnectDevice() == null){
                        //搜索并连接设备
                        DeviceListDialogHelper deviceListDialogHelper = new DeviceListDialogHelper();
                        deviceListDialogHelper.showDeviceListDialog(URLPushActivity.this);
                    }else {
                        if(TextUtils.isEmpty(url)){
                            ToastUtils.showGlobalShort("链接不可用");
                            return;
                        }
                        // The outcome arrives through the callback, and each case only shows a
                        // toast.
                        DeviceControllerManager.getInstance().pushInternetVideo(url, new IPushResourceCallBack.IPlayCallBack() {
                            @Override
                            public void onPlaySuccess() {
                                ToastUtils.showGlobalShort("投屏成功",true);
                            }

                            @Override
                            public void onPlayFailure(Exception e) {
                                ToastUtils.showGlobalShort("投屏失败");
                            }
                        });
                    }
                }else {
                    ToastUtils.showGlobalShort("未连接局域网");
                }


            }
        });

    }
}
