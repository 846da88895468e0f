/*
 * Lists local videos for casting once storage permission is granted. onCreate builds the list and
 * the permission panel first. getAllVideos then either shows the panel, whose button opens the
 * settings page, or asks DeviceControllerManager for the device's videos; returning from settings
 * runs the check again. Results are filtered, stored in the datas list the adapter reads, and
 * counted in the title, and stay time is reported on each pause.
 */
package com.obbetia.icast.phone.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.VideoListAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.PermissionPageManagement;
import com.obbetia.icast.phone.view.CommonVerticalItemDecoration;

import shared.text.builder.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListActivity extends BaseActivity {
    public TextView mTxtTitle;
    public RecyclerView mRecyclerView;
    public DeviceControllerManager mDeviceControllerManager;
    /**
     * Backing list given to the adapter by reference; it is cleared and refilled in place, so
     * notifyDataSetChanged shows the new contents.
     */
    public List<VideoData> datas = new ArrayList<VideoData>();
    public VideoListAdapter mVideoListAdapter;
    public long timeMillis=System.currentTimeMillis();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        mDeviceControllerManager = DeviceControllerManager.getInstance();

        // initView must run before getAllVideos, which uses the authorizeLayout assigned there.
        initView();

        getAllVideos();
    }

    @Override
    public void onPause() {
        super.onPause();

        Map<String, Object> eventValues = new HashMap<>();
        // stay_duration is the time in milliseconds since the last onResume.
        eventValues.put("stay_duration", System.currentTimeMillis() - timeMillis);
        eventValues.put("page_name", "LocalCastVideoShow");
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastToolShow", eventValues);

    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis=System.currentTimeMillis();
    }

    public RelativeLayout authorizeLayout;

    private void getAllVideos() {
        // Videos are only loaded once storage permission is granted
        int flag = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only WRITE_EXTERNAL_STORAGE is checked. When it is missing the panel is shown and no
        // query is made; when it is granted the panel is hidden and the list reloaded.
        if (flag != PackageManager.PERMISSION_GRANTED) {
            authorizeLayout.setVisibility(View.VISIBLE);
        } else {
            authorizeLayout.setVisibility(View.GONE);
            getVideoResDatas();
        }
    }


    private void initView() {

        authorizeLayout = findViewById(R.id.authorize_layout);
        authorizeLayout.findViewById(R.id.authorize_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of the settings page comes back through onActivityResult with
                // PermissionPageManagement.REQUEST_CODE.
                PermissionPageManagement.goToSetting(VideoListActivity.this);
            }
        });

        findViewById(R.id.img_return_video_list_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTxtTitle= findViewById(R.id.txt_title_video_list_activity);
        mRecyclerView = findViewById(R.id.local_video_list_recyclerview_activity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new CommonVerticalItemDecoration(0, UtilClass.dip2px(this, 0), UtilClass.dip2px(this, 20)));
        mVideoListAdapter = new VideoListAdapter(this,datas);
        mRecyclerView.setAdapter(mVideoListAdapter);
    }

    public void getVideoResDatas(){
        // Clearing first keeps a reload, such as one after returning from settings, from adding
        // duplicates.
        datas.clear();
        mDeviceControllerManager.getVideoRes(this, new BrowseCallback.VideoBrowseCallback() {
            @Override
            public void onResult(List<VideoData> datas) {
                // The parameter datas shadows the field, so VideoListActivity.this.datas is the
                // adapter's list; a null result still refreshes the adapter and sets the title
                // with the current count.
                if(datas != null){
                    for(int i = 0;i < datas.size();i++){
                        VideoData videoData = datas.get(i);
                        // Entries whose url ends in lowercase .rmvb are skipped. Example: three
                        // results with one .rmvb file leave two items and a title count of 2.
                        if(!videoData.url.endsWith(".rmvb")){
                            VideoListActivity.this.datas.add(videoData);
                        }
                    }
                }
                mVideoListAdapter.notifyDataSetChanged();
                mTxtTitle.setText(DebugLog.createBuilder("视频投屏(").append(VideoListActivity.this.datas.size()).append(")").toString());
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the settings page checks the permission again, whatever the resultCode,
        // since the user may have granted it there.
        if (requestCode == PermissionPageManagement.REQUEST_CODE) {
            getAllVideos();
        }
    }
}
