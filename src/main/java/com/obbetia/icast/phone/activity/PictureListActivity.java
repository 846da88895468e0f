/*
 * Shows one album's photos in a three-column grid for casting. onCreate reads the album name from
 * the launching intent's "albume_name" extra and looks that album up in the map from
 * getPictrueRes. It sets the title count, 0 when the album is absent, and then builds the grid. A
 * tap checks for a Wi-Fi connection, a connected device and an existing file. It then marks the
 * selection, shows a loading dialog, logs an analytics event and pushes the image. Both push
 * callbacks redraw the grid, close the dialog and show a toast; success also reports a cast event
 * through sendData.
 */
package com.obbetia.icast.phone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.interfaces.IPushResourceCallBack;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.IcastApplication;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.AlbumPictureListAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.dialog.DeviceListDialogHelper;
import com.obbetia.icast.phone.dialog.LocalResourcePushLoading;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.NetworkUtil;
import com.obbetia.icast.phone.utils.ToastUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.view.PictureItemDecoration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地照片投屏页面
 */
public class PictureListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * Replaced in onCreate by the album's list from the lookup map; it keeps its empty initial
     * value only when there is no intent.
     */
    public ArrayList<ImageData> images = new ArrayList<ImageData>();
    public TextView mTxtTitle;

    public AlbumPictureListAdapter pictureListAdapter;


    /**
     * Reports a successful local image cast: fixed type, mode, result and network-name values,
     * plus the value from UtilClass.getRandomMACaddress, the device IP string and the event time,
     * submitted as "CastOTEventType".
     */
    private void sendData(String url) {
        Log.i("totem", "url->" + url);
        Map<String, Object> map = new HashMap<>();
        map.put("type", "DLNA_IMAGE");
        map.put("MAC", UtilClass.getRandomMACaddress());
        map.put("result", "allow");
        map.put("url", url);
        map.put("ot_ip", UtilClass.getIpAddressString());
        map.put("status", false);
        map.put("cast_ssid", "WLAN");
        map.put("mode_name", "LOCAL_DLNA");
        map.put("event_time", System.currentTimeMillis());
        SkyDataStatisticsUtils.getInstance().submitEvent("CastOTEventType", map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_list);
        findViewById(R.id.img_return_picture_list_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTxtTitle = (TextView) findViewById(R.id.txt_title_picture_list_activity);
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("albume_name");
            // Map.get gives null when no album has this name, which the title check below turns
            // into a count of 0.
            images = (ArrayList<ImageData>) DeviceControllerManager.getInstance().getPictrueRes(this).get(name);
            if (images != null) {
                mTxtTitle.setText("照片投屏（" + images.size() + "）");
            } else {
                mTxtTitle.setText("照片投屏（0）");
            }
        }
        // Runs after images is assigned because the adapter captures the list reference when
        // constructed.
        initRecyclerview();
    }

    public void initRecyclerview() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_picture_list_activity);
        pictureListAdapter = new AlbumPictureListAdapter(PictureListActivity.this, images);
        pictureListAdapter.setOnItemClick(new AlbumPictureListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, final int position) {
                /**
                 * 检测网络
                 * 如果网络情况不好，直接弹出提示，取消投屏展示
                 */
                if (!NetworkUtil.isNetworkConnected(PictureListActivity.this) || !NetworkUtil.getNetworkTypeStr(PictureListActivity.this).equals("wifi")) {
                    ToastUtils.showGlobalShort("未连接局域网");
                    return;
                }
                // With no connected device the tap only opens the device picker, and the user must
                // tap the photo again afterwards.
                if(DeviceControllerManager.getInstance().getConnectDevice() == null){
                    new DeviceListDialogHelper().showDeviceListDialog(PictureListActivity.this);
                    return;
                }
                // Declared final so the push callback can pass its path to sendData.
                final ImageData model = images.get(position);
                File file = new File(model.data);
                // data is treated as a file path, and a missing file stops the cast before any
                // selection or dialog change.
                if (!file.exists()) {
                    ToastUtils.showGlobalShort("错误的图片资源");
                    return;
                }
                // Selection is set before pushing, and both callbacks call notifyDataSetChanged so
                // the grid redraws with it.
                pictureListAdapter.setSelectedPosition(position);
                // Shown before the push and dismissed in whichever callback fires.
                final Dialog dialog = new LocalResourcePushLoading().showPushLoadingDialog(PictureListActivity.this);
                MobclickAgent.onEvent(IcastApplication.sApp,"push_picture");
                DeviceControllerManager.getInstance().pushLocalImg(model, new IPushResourceCallBack.IPlayCallBack() {
                    @Override
                    public void onPlaySuccess() {
                        pictureListAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        ToastUtils.showPushGlobalShort("投屏成功", R.drawable.icon_push_success);
                        sendData(model.data);
                    }

                    @Override
                    public void onPlayFailure(Exception e) {
                        pictureListAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                        ToastUtils.showPushGlobalShort("投屏失败", R.drawable.icon_push_failed);
                    }
                });
            }
        });
        // Three columns, matching the span count of 3 given to the spacing decoration below (3dp
        // on each axis).
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        PictureItemDecoration mSpaceItemDecoration = new PictureItemDecoration(3, UtilClass.dip2px(this, 3.0F), UtilClass.dip2px(this, 3.0F));
        recyclerView.addItemDecoration(mSpaceItemDecoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(pictureListAdapter);
    }

}
