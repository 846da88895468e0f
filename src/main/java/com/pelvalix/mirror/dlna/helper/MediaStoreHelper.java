package com.pelvalix.mirror.dlna.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvalix.mirror.dlna.bean.ImageData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the phone's pictures from MediaStore, grouped by album (bucket).
 */
public class MediaStoreHelper {
    public static final String TAG = "MediaStoreHelper";
    /**
     * Album name -> its pictures, newest first; "所有照片" holds all of them. Replaced as a whole
     * by every init.
     */
    public static HashMap<String, ArrayList<ImageData>> mAllImagesMap = new HashMap<String, ArrayList<ImageData>>();

    public static void init(Context context) {
        HashMap<String, ArrayList<ImageData>> map = new HashMap<String, ArrayList<ImageData>>();
        ArrayList<ImageData> all = new ArrayList<ImageData>();
        map.put("所有照片", all);
        String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageData data = new ImageData();
                data.id = cursor.getLong(0);
                data.data = cursor.getString(1);
                data.tittle = cursor.getString(2);
                data.size = cursor.getLong(3);
                data.parentID = cursor.getLong(4);
                data.bucketName = cursor.getString(5);
                // rows without a file path cannot be served
                if (data.data == null) {
                    continue;
                }
                all.add(data);
                if (data.bucketName != null) {
                    ArrayList<ImageData> album = map.get(data.bucketName);
                    if (album == null) {
                        album = new ArrayList<ImageData>();
                        map.put(data.bucketName, album);
                    }
                    album.add(data);
                }
            }
            cursor.close();
        }
        Log.i(TAG, "images: " + all.size() + ", albums: " + (map.size() - 1));
        mAllImagesMap = map;
    }
}
