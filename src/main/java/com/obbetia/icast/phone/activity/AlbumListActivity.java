/*
 * Builds the album screen. onCreate sets up a vertical RecyclerView over albumInfos with thin
 * dividers. getAlbums then fills that list from DeviceControllerManager's picture map and
 * refreshes the adapter. A row click passes that album's name to PictureListActivity.
 */
package com.obbetia.icast.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalix.mirror.dlna.bean.ImageData;
import com.pelvalix.mirror.dlna.manager.DeviceControllerManager;
import com.obbetia.icast.phone.R;
import com.obbetia.icast.phone.adapter.AlbumListAdapter;
import com.obbetia.icast.phone.base.BaseActivity;
import com.obbetia.icast.phone.bean.AlbumInfo;
import com.obbetia.icast.phone.utils.UtilClass;
import com.obbetia.icast.phone.view.CommonVerticalItemDecoration;

import dlna.callback.MediaTitleComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 本地相册列表页面：每个相册一行，点击后在 PictureListActivity 里打开该相册的照片
 */
public class AlbumListActivity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so it is changed in place.
     */
    public List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
    public AlbumListAdapter mAlbumListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        findViewById(R.id.img_return_album_list_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_album_list_activity);
        // The list is vertical and not reversed, so the first entry of albumInfos is shown at the
        // top.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new CommonVerticalItemDecoration(0, UtilClass.dip2px(this, 1.0F), UtilClass.dip2px(this, 1.0F)));
        // The adapter must exist before getAlbums runs, because getAlbums calls
        // notifyDataSetChanged on it.
        mAlbumListAdapter = new AlbumListAdapter(this, albumInfos);
        mAlbumListAdapter.setOnItemClick(new AlbumListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // PictureListActivity looks the album up again by this name.
                Intent intent = new Intent(AlbumListActivity.this, PictureListActivity.class);
                // position indexes albumInfos directly; this matches the rows because the adapter
                // holds the same list.
                intent.putExtra("albume_name", albumInfos.get(position).getName());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAlbumListAdapter);
        getAlbums();
    }

    /**
     * Re-reads the albums: "所有照片" first, then the others by descending picture count.
     */
    public void getAlbums() {
        albumInfos.clear();
        // Each key is an album name and each value holds that album's images; a null map leaves
        // the list empty.
        HashMap<String, ArrayList<ImageData>> map = DeviceControllerManager.getInstance().getPictrueRes(this);
        if (map != null) {
            List<String> names = new ArrayList<String>(map.keySet());
            // MediaTitleComparator is given "所有照片" so that album sorts first.
            Collections.sort(names, new MediaTitleComparator("所有照片"));
            for (String name : names) {
                albumInfos.add(new AlbumInfo(name, map.get(name)));
            }
        }
        // Also called when the map is null, so the cleared list shows as empty rather than showing
        // stale rows.
        mAlbumListAdapter.notifyDataSetChanged();
    }
}
