/*
 * Lists local audio files that can be cast. onCreate sets up the back button and a vertical list,
 * then gates loading on a storage permission check. If the permission is granted, the device
 * controller manager returns audio entries. Only entries whose URL ends in ".mp3" or ".MP3" are
 * copied into datas, the list the adapter was built on, and the title shows that count. If the
 * permission is missing, an authorize panel opens the settings page, and returning with that
 * request code reruns the check. Time from each resume to the next pause is reported as a
 * stay-duration event.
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

import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.MusicListAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.statistics.SkyDataStatisticsUtils;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.utils.PermissionPageManagement;
import com.obbetia.icast.phone.view.CommonVerticalItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地音乐投屏页面
 */
public class MusicListActivity extends BaseActivity{
    public RelativeLayout authorizeLayout;
    public RecyclerView recyclerview;
    /**
     * Created in initView around datas itself, so the browse callback refills that same list and
     * only needs to notify the adapter.
     */
    public MusicListAdapter mAdapter;
    /**  音乐资源  */
    public List<AudioData> datas = new ArrayList<>();
    public TextView txtTitle;
    public DeviceControllerManager mDeviceControllerManager;
    /**
     * Start of the current visit: reset in onResume and subtracted in onPause to give the stay
     * duration in milliseconds.
     */
    public long timeMillis = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        findViewById(R.id.img_return_music_list_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitle = (TextView) findViewById(R.id.txt_title_music_list_activity);
        // initView must run before getAllMusic, which touches authorizeLayout, and before the
        // callback, which touches mAdapter.
        initView();
        getAllMusic();
    }


    private void initView(){
        authorizeLayout = (RelativeLayout) findViewById(R.id.authorize_layout);
        authorizeLayout.findViewById(R.id.authorize_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionPageManagement.goToSetting(MusicListActivity.this);
            }
        });
        recyclerview = (RecyclerView) findViewById(R.id.local_music_recyclerview_activity);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        recyclerview.setLayoutManager(manager);
        recyclerview.addItemDecoration(new CommonVerticalItemDecoration(0, UtilClass.dip2px(this,1.0F), UtilClass.dip2px(this,1.0F)));
        mAdapter = new MusicListAdapter(this,datas);
        recyclerview.setAdapter(mAdapter);
    }


    private void getAllMusic(){
        // WRITE_EXTERNAL_STORAGE is the only gate here: granted hides the authorize panel and
        // loads, otherwise the panel stays visible and nothing is loaded.
        if(ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            authorizeLayout.setVisibility(View.GONE);
            getMusicResDatas();
        }else {
            authorizeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void getMusicResDatas(){
        DeviceControllerManager.getInstance().getMusicRes(MusicListActivity.this, new BrowseCallback.MusicBrowseCallback() {
            @Override
            public void onResult(List<AudioData> audioDatas) {
                // Clearing first keeps a second load, such as one after returning from settings,
                // from appending duplicates.
                datas.clear();
                for(int i=0;i<audioDatas.size();i++){
                    String str = audioDatas.get(i).url;
                    // Null URLs are skipped; "a.mp3" and "a.MP3" pass, while "a.Mp3" or "a.flac"
                    // are dropped.
                    if(str != null && (str.endsWith(".mp3") || str.endsWith(".MP3"))){
                        datas.add(audioDatas.get(i));
                    }
                }
                // The count is the filtered size: 10 results with 7 mp3 URLs show 7.
                txtTitle.setText("音乐投屏（" + datas.size() + "）");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request code triggers a recheck, so granting the permission there and
        // coming back loads the list.
        if(requestCode == PermissionPageManagement.REQUEST_CODE){
            getAllMusic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        timeMillis = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        Map<String, Object> map = new HashMap<>();
        long duration = System.currentTimeMillis()-timeMillis;
        map.put("stay_duration",duration);
        map.put("page_name","LocalCastMusicShow");
        // The page name separates this screen's stay time from other screens reporting the same
        // event.
        SkyDataStatisticsUtils.getInstance().submitEvent("InforOTCastToolShow",map);
    }
}
