/*
 * Builds the list of video files. doInBackground queries the external video table through
 * MediaStoreHelper.forEachRow and turns each row into a VideoData. onPostExecute passes the list
 * to the callback, or drops it when no callback was given.
 */
package com.pelvalix.mirror.dlna.task;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pelvalix.mirror.dlna.bean.VideoData;
import com.pelvalix.mirror.dlna.helper.MediaStoreHelper;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's videos from MediaStore off the main thread and hands the list to the callback
 * on the main thread.
 */
public class VideoBrowseAsyncTask extends AsyncTask<Void, Void, List<VideoData>> {
    public Context mContext;
    public BrowseCallback.VideoBrowseCallback mCallback;

    public VideoBrowseAsyncTask(Context context, BrowseCallback.VideoBrowseCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected List<VideoData> doInBackground(Void... voids) {
        List<VideoData> list = new ArrayList<VideoData>();
        // The order here fixes the indexes read below: 0 id, 1 file path, 2 title, 3 size, 4
        // duration, 5 resolution.
        String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION};
        MediaStoreHelper.forEachRow(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, cursor -> {
            VideoData data = new VideoData(true);
            data.id = cursor.getLong(0);
            data.url = cursor.getString(1);
            data.tittle = cursor.getString(2);
            data.size = cursor.getLong(3);
            data.duration = cursor.getLong(4);
            // MediaStore gives the resolution as text, for example "1920x1080", or null when it is
            // not known.
            data.resolution = cursor.getString(5);
            list.add(data);
        });
        // When there are no rows this is an empty list, not null.
        return list;
    }

    @Override
    protected void onPostExecute(List<VideoData> videoData) {
        // With no callback the finished list is simply discarded.
        if (mCallback != null) {
            mCallback.onResult(videoData);
        }
    }
}
