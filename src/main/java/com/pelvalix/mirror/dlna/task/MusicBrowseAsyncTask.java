package com.pelvalix.mirror.dlna.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pelvalix.mirror.dlna.bean.AudioData;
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
        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AudioData data = new AudioData();
                data.id = cursor.getLong(0);
                data.url = cursor.getString(1);
                data.tittle = cursor.getString(2);
                data.size = cursor.getLong(3);
                data.duration = cursor.getLong(4);
                data.singer = cursor.getString(5);
                // MusicListAdapter falls back to the per-track album art when this is negative
                data.albumId = cursor.isNull(6) ? -1 : cursor.getInt(6);
                // rows without a file path cannot be served
                if (data.url != null) {
                    list.add(data);
                }
            }
            cursor.close();
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<AudioData> audioData) {
        if (mCallback != null) {
            mCallback.onResult(audioData);
        }
    }
}
