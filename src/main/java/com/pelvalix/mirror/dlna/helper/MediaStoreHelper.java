/*
 * Scans MediaStore's external images on each init call and indexes them by album. init builds a
 * fresh map and feeds forEachRow a lambda that turns each row into an ImageData and appends it to
 * the all-pictures list and to its bucket's list. Only after the scan does init swap the new map
 * into mAllImagesMap, so readers keep seeing the old map until the scan is done. forEachRow owns
 * the cursor and drops rows whose path column is null.
 */
package com.pelvalix.mirror.dlna.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
        // Column indexes follow projection: 0 _ID, 1 DATA, 2 DISPLAY_NAME, 3 SIZE, 4 BUCKET_ID
        // (stored as parentID), 5 BUCKET_DISPLAY_NAME.
        forEachRow(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, cursor -> {
            ImageData data = new ImageData();
            data.id = cursor.getLong(0);
            data.data = cursor.getString(1);
            data.tittle = cursor.getString(2);
            data.size = cursor.getLong(3);
            data.parentID = cursor.getLong(4);
            data.bucketName = cursor.getString(5);
            all.add(data);
            // Pictures with no bucket name stay only in the all-pictures list. Rows arrive newest
            // first and are appended, so every album list keeps that order.
            if (data.bucketName != null) {
                ArrayList<ImageData> album = map.get(data.bucketName);
                if (album == null) {
                    album = new ArrayList<ImageData>();
                    map.put(data.bucketName, album);
                }
                album.add(data);
            }
        });
        // The all-pictures key is not an album, hence size minus one. With no cursor this logs 0
        // images and 0 albums.
        Log.i(TAG, "images: " + all.size() + ", albums: " + (map.size() - 1));
        mAllImagesMap = map;
    }

    /**
     * Takes one row of a MediaStore query.
     */
    public interface RowCallback {
        void onRow(Cursor cursor);
    }

    /**
     * Queries uri for the given columns, newest first, and hands each row to callback. projection[1]
     * must be the file path (DATA): rows without one cannot be served and are left out.
     */
    public static void forEachRow(Context context, Uri uri, String[] projection, RowCallback callback) {
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor skips everything, and callback is never called.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(1)) {
                    callback.onRow(cursor);
                }
            }
            cursor.close();
        }
    }
}
