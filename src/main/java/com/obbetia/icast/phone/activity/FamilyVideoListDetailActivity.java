/*
 * Shows the thumbnail of one VideoData handed over by FamilyVideoListActivity, and casts that
 * video to the connected device. A cast goes ahead only with a Wi‑Fi connection, a connected
 * device and a video file that still exists. Otherwise it shows the device picker or a toast.
 * While pushLocalVideo runs, a loading dialog is shown, and it is dismissed in both the success
 * and the failure callback before the result toast appears.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.dialog.LocalResourcePushLoading;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class FamilyVideoListDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_video_list_detile);
        findViewById(R.id.img_return_family_video_detail_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra key must match the one FamilyVideoListActivity uses when starting this
        // activity.
        VideoData videoData = getIntent().getParcelableExtra("VideoData");
        ImageView image = findViewById(R.id.img_icon_family_video_list_detail_activity);
        // A gray loading drawable is shown until Glide loads the thumbnail. fitCenter scales the
        // thumbnail to fit inside the view.
        RequestOptions imageOptions = new RequestOptions().placeholder(R.drawable.icon_loading_gray).fitCenter();
        Glide.with(this).load(videoData.thumbnailPath).apply(imageOptions).into(image);
        findViewById(R.id.txt_to_cast_family_video_list_detail_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkConnected(FamilyVideoListDetailActivity.this) && NetworkUtil.getNetworkTypeStr(FamilyVideoListDetailActivity.this).equals("wifi")) {
                    // With no connected device, the device picker is shown and nothing is pushed.
                    // The user must tap again after connecting.
                    if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                        DeviceListDialogHelper helper = new DeviceListDialogHelper();
                        helper.showDeviceListDialog(FamilyVideoListDetailActivity.this);
                    } else {
                        // The file is checked again at tap time, because the VideoData was
                        // captured when the list was built.
                        if (!new File(videoData.url).exists()) {
                            ToastUtils.showGlobalShort("错误的视频资源");
                        } else {
                            // The dialog is a local variable captured by both callbacks, so each
                            // push attempt closes only its own dialog.
                            Dialog dialog = new LocalResourcePushLoading().showPushLoadingDialog(FamilyVideoListDetailActivity.this);
                            MobclickAgent.onEvent(IcastApplication.sApp, "push_family_video");
                            DeviceControllerManager.getInstance().pushLocalVideo(videoData, new IPushResourceCallBack.IPlayCallBack() {
                                @Override
                                public void onPlayFailure(Exception e) {
                                    dialog.dismiss();
                                    ToastUtils.showPushGlobalShort("投屏失败", R.drawable.icon_push_failed);
                                }

                                @Override
                                public void onPlaySuccess() {
                                    dialog.dismiss();
                                    ToastUtils.showPushGlobalShort("投屏成功", R.drawable.icon_push_success);
                                }
                            });
                        }
                    }
                } else {
                    ToastUtils.showGlobalShort("未连接局域网");
                }
            }
        });

    }
}
