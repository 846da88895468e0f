/*
 * Backs the "media" content authority with an in-memory SQLite database holding one table per
 * media kind, so code that queries MediaStore URIs reads rows the test added. install registers
 * the provider, and onCreate creates the images, video and audio tables with one shared set of
 * columns. add writes a file and its row, while query, insert, update and delete pass straight to
 * the table named in the URI. Rows exist only as long as the provider instance, since the database
 * has no file.
 */
package com.pelvalix.mirror.dlna.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * The phone's MediaStore under the host, for tests: a provider on the "media" authority that
 * keeps the rows of external images, video and audio (content://media/external/<kind>/media) in
 * an in-memory database, and puts the media files they name under external storage.
 */
public class TestMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider for the running test. */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLite keep the database in memory.
        db = SQLiteDatabase.create(null);
        for (String kind : new String[]{"images", "video", "audio"}) {
            // All three tables share the same columns; add leaves resolution, artist and album_id
            // empty.
            db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, _size INTEGER, date_added INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                    + " duration INTEGER, resolution TEXT, artist TEXT, album_id INTEGER)");
        }
        return true;
    }

    /**
     * Writes a file of random bytes under external storage and adds its row; returns the row id.
     * kind is images, video or audio; bucket is the album (images).
     */
    public long add(String kind, String fileName, int length, String bucket) throws IOException {
        // The file goes under the bucket's folder, or the kind's when bucket is null:
        // add("images", "a.jpg", 10, "Camera") writes Camera/a.jpg under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), bucket == null ? kind : bucket);
        dir.mkdirs();
        File file = new File(dir, fileName);
        byte[] bytes = new byte[length];
        // Seeding with the name's hash gives the same bytes for the same name on every run.
        new Random(fileName.hashCode()).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", fileName);
        // The title drops the extension, so clip.mp4 gives clip; fileName must contain a dot,
        // since otherwise lastIndexOf returns -1 and substring throws.
        v.put("title", fileName.substring(0, fileName.lastIndexOf('.')));
        v.put("_size", length);
        // date_added is in seconds, not milliseconds.
        v.put("date_added", System.currentTimeMillis() / 1000);
        // A null bucket gets bucket_id 0; otherwise the id is the name's hash, so equal names
        // share one id.
        v.put("bucket_id", bucket == null ? 0 : bucket.hashCode());
        v.put("bucket_display_name", bucket);
        // Every row gets a duration of 61000, images included.
        v.put("duration", 61000);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(kind, null, v);
    }

    private static String table(Uri uri) {
        // content://media/external/<kind>/media
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI; a failed insert appends -1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
