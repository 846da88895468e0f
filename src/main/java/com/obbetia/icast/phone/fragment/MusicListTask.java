/*
 * Shows the device's audio items in a vertical list inside a view it is given. The constructor
 * first builds the RecyclerView and its adapter around the datas list, then gets the shared
 * DeviceControllerManager and asks it for music. The browse callback puts the results into datas
 * and refreshes the adapter. This means the adapter must exist before the fetch starts, which is
 * why initView runs first.
 */
package com.obbetia.icast.phone.fragment;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.MusicListAdapter;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.view.CommonVerticalItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MusicListTask {
    public RecyclerView recyclerview;
    public MusicListAdapter mAdapter;
    public List<AudioData> datas = new ArrayList<>();
    public Context mContext;
    public DeviceControllerManager instance;

    public MusicListTask(Context context, View view) {
        mContext = context;
        initView(view);
        instance = DeviceControllerManager.getInstance();
        getMusicResDatas();
    }

    /**
     * recyclerView的初始化
     */
    private void initView(View view) {
        recyclerview = (RecyclerView) view.findViewById(R.id.local_music_recyclerview);
        //通过layoutManager设置布局方式
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new CommonVerticalItemDecoration(0,
                UtilClass.dip2px(mContext,10), UtilClass.dip2px(mContext,50)));
        //创建适配器
        mAdapter = new MusicListAdapter(mContext, datas);
        recyclerview.setAdapter(mAdapter);
    }

    public void getMusicResDatas() {
        instance.getMusicRes(mContext,new BrowseCallback.MusicBrowseCallback() {
            @Override
            public void onResult(List<AudioData> mAudioDatas) {
               // The list is cleared and refilled in place, so a repeated fetch replaces the
               // earlier items instead of appending to them.
               datas.clear();
               datas.addAll(mAudioDatas);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
