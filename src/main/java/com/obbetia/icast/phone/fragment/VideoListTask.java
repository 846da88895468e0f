/*
 * Fills a vertical RecyclerView with the device's local videos. The constructor wires the list to
 * an adapter that shares the datas list, then asks DeviceControllerManager for video entries. The
 * callback appends each entry whose URL does not end in .rmvb and tells the adapter to redraw.
 */
package com.obbetia.icast.phone.fragment;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.VideoListAdapter;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.view.CommonVerticalItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class VideoListTask {

    public DeviceControllerManager instance;
    public Context mContext;
    public RecyclerView mRecyclerView;
    public VideoListAdapter mVideoListAdapter;
    /**
     * The adapter is given this same list object, so changes here show after notifyDataSetChanged.
     */
    public List<VideoData> datas = new ArrayList<>();

    public VideoListTask(Context context, View view) {
        mContext = context;
        initView(view);
        instance = DeviceControllerManager.getInstance();
        // Loading runs after initView because the result callback notifies the adapter built
        // there.
        getVideoResDatas();
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.local_video_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new CommonVerticalItemDecoration(0, UtilClass.dip2px(mContext, 10.0F), UtilClass.dip2px(mContext, 50.0F)));
        mVideoListAdapter = new VideoListAdapter(mContext , datas);
        mRecyclerView.setAdapter(mVideoListAdapter);
    }

    public void getVideoResDatas() {
        // Cleared first so that a repeat call replaces the entries rather than duplicating them.
        datas.clear();
        instance.getVideoRes(mContext, new BrowseCallback.VideoBrowseCallback() {
            @Override
            public void onResult(List<VideoData> videoDatas) {
                if (videoDatas != null) {
                    for (int i = 0; i < videoDatas.size(); i++) {
                        VideoData videoData = videoDatas.get(i);
                        // The suffix test is case-sensitive: "movie.rmvb" is skipped but
                        // "movie.RMVB" is kept.
                        if (!videoData.url.endsWith(".rmvb")) {   //过滤掉rmvb格式
                            datas.add(videoData);
                        }
                    }
                }
                // Notified even on a null result, so a cleared list shows as empty.
                mVideoListAdapter.notifyDataSetChanged();
            }
        });
    }
}
