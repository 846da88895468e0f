/*
 * Builds the list of audio tracks. doInBackground queries the external audio table through
 * MediaStoreHelper.forEachRow and turns each row into an AudioData. onPostExecute passes the whole
 * list to the callback, or drops it when no callback was given.
 */
package com.pelvalix.mirror.dlna.task;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pelvalix.mirror.dlna.bean.AudioData;
import com.pelvalix.mirror.dlna.helper.MediaStoreHelper;
import com.pelvalix.mirror.dlna.interfaces.BrowseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's music from MediaStore off the main thread and hands the list to the callback
 * on the main thread.
 */
public class MusicBrowseAsyncTask extends AsyncTask<Void, Void, List<AudioData>> {
    public Context mContext;
    public BrowseCallback.MusicBrowseCallback mCallback;

    public MusicBrowseAsyncTask(Context context, BrowseCallback.MusicBrowseCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected List<AudioData> doInBackground(Void... voids) {
        List<AudioData> list = new ArrayList<AudioData>();
        // The order here fixes the indexes read below: 0 id, 1 file path, 2 title, 3 size, 4
        // duration, 5 artist, 6 album id; change one and the other must change with it.
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID};
        // The lambda adds one AudioData to the list for each row it is handed.
        MediaStoreHelper.forEachRow(mContext, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, cursor -> {
            AudioData data = new AudioData();
            data.id = cursor.getLong(0);
            data.url = cursor.getString(1);
            data.tittle = cursor.getString(2);
            data.size = cursor.getLong(3);
            data.duration = cursor.getLong(4);
            data.singer = cursor.getString(5);
            // MusicListAdapter falls back to the per-track album art when this is negative
            data.albumId = cursor.isNull(6) ? -1 : cursor.getInt(6);
            list.add(data);
        });
        // When there are no rows this is an empty list, not null.
        return list;
    }

    @Override
    protected void onPostExecute(List<AudioData> audioData) {
        // With no callback the finished list is simply discarded.
        if (mCallback != null) {
            mCallback.onResult(audioData);
        }
    }
}
