/*
 * Shows one family photo passed in by the list screen and casts it to the connected device on
 * request. The image is loaded with Glide from the file path in the ImageData extra. The cast
 * button checks for Wi-Fi, a connected device and that the file still exists. It then shows a
 * loading dialog that the push callbacks close on either success or failure.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvalix.mirror.dlna.bean.ImageData;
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

public class FamilyPictureListDetailActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_family_picture_list_detail);
        findViewById(R.id.img_return_family_picture_detail_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Expects the "ImageData" parcelable put in by the list screen; its data field is used as
        // a file path for both display and the existence check.
        ImageData imageData = intent.getParcelableExtra("ImageData");
        ImageView imageView = (ImageView) findViewById(R.id.img_icon_family_picture_list_detail_activity);
        // A grey placeholder shows until loading finishes, and fitCenter scales the whole image to
        // fit inside the view.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_loading_gray).fitCenter();
        Glide
                .with(this)
                .load(imageData.data)
                .apply(options)
                .into(imageView);
        findViewById(R.id.txt_to_cast_family_picture_list_detail_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkConnected(FamilyPictureListDetailActivity.this) && NetworkUtil.getNetworkTypeStr(FamilyPictureListDetailActivity.this).equals("wifi")) {
                    // With no connected device, the device picker is shown and nothing is pushed.
                    if (DeviceControllerManager.getInstance().getConnectDevice() == null) {
                        new DeviceListDialogHelper().showDeviceListDialog(FamilyPictureListDetailActivity.this);
                    } else {
                        File file = new File(imageData.data);
                        // The file can vanish after the list was built, for example when an import
                        // deletes a duplicate, so it is rechecked before pushing.
                        if (!file.exists()) {
                            ToastUtils.showGlobalShort("错误的图片资源");
                            return;
                        }
                        // The dialog is held in a local variable captured by both callbacks, so
                        // each push closes its own dialog.
                        Dialog dialog = new LocalResourcePushLoading().showPushLoadingDialog(FamilyPictureListDetailActivity.this);
                        MobclickAgent.onEvent(IcastApplication.sApp, "push_family_picture");
                        DeviceControllerManager.getInstance().pushLocalImg(imageData, new IPushResourceCallBack.IPlayCallBack() {
                            @Override
                            public void onPlaySuccess() {
                                dialog.dismiss();
                                ToastUtils.showPushGlobalShort("投屏成功", R.drawable.icon_push_success);
                            }

                            @Override
                            public void onPlayFailure(Exception e) {
                                dialog.dismiss();
                                ToastUtils.showPushGlobalShort("投屏失败", R.drawable.icon_push_failed);
                            }
                        });
                    }
                } else {
                    ToastUtils.showGlobalShort("未连接局域网");
                }
            }
        });
    }

}
