/*
 * Sets up the SQLite schema for a local store of containers, items and resources, each row
 * carrying a text string_id and, for containers and items, a text parent_id. The one-argument
 * constructor opens the file "dcling.db" at schema version 1, and onCreate runs only when that
 * file has no schema yet, creating the three tables and logging each statement.
 */
package com.pelvalix.mirror.dlna.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Log tag used for every message onCreate writes.
	 */
	public static final String SONG_TAG = "SONG_SkyDatabaseOpenHelper";

    /**
     * Fixed file name and version 1; SQLiteOpenHelper opens the file lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseOpenHelper(Context context) {
        super(context, "dcling.db", null, 1);
    }

    /**
     * Lets the caller choose the file, cursor factory and version; a null factory uses the default
     * cursor.
     */
    public DatabaseOpenHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
	public void onCreate(SQLiteDatabase db) {

		Log.v(SONG_TAG, "onCreate");
		
		// IF NOT EXISTS makes a repeated run harmless; string_id and parent_id are plain TEXT, so
		// no constraint ties a child row to its parent.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_container ( "
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			    + "string_id TEXT, "
			    + "parent_id TEXT, "
			    + "title TEXT, "
			    + "creator TEXT, "
			    + "child_count INTEGER, "
			    + "clazz TEXT "
			    + ")");
		Log.i(SONG_TAG, "CREATE TABLE IF NOT EXISTS tb_container ( "
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			    + "string_id TEXT, "
			    + "parent_id TEXT, "
			    + "title TEXT, "
			    + "creator TEXT, "
			    + "child_count INTEGER, "
			    + "clazz TEXT "
			    + ")");

		// Same columns as tb_container except child_count.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_item ( "
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			    + "string_id TEXT, "
			    + "parent_id TEXT, " + "title TEXT, " + "creator TEXT, "
			    + "clazz TEXT " + ")");
		Log.i(SONG_TAG, "CREATE TABLE IF NOT EXISTS tb_item ( "
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			    + "string_id TEXT, "
			    + "parent_id TEXT, " + "title TEXT, " + "creator TEXT, "
			    + "clazz TEXT " + ")");

		// Media attributes per resource: duration and resolution are TEXT while size and rates are
		// INTEGER, and the owner link is a plain TEXT column with no foreign key.
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_resource ( "
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			    + "string_id TEXT, "
			    + "local_file TEXT, "
			    + "mime TEXT, "
			    + "size INTEGER, "
			    + "duration TEXT, "
			    + "bitrate INTEGER, "
			    + "sample_frequency INTEGER, "
			    + "bit_per_sample INTEGER, "
			    + "nr_audio_channels INTEGER, "
			    + "color_depth INTEGER, "
			    + "protection TEXT, "
			    + "resolution TEXT, "
			    + "value TEXT, " + "ower_id TEXT " + ")");
		Log.i(SONG_TAG, "CREATE TABLE IF NOT EXISTS tb_resource ( "
			    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			    + "string_id TEXT, "
			    + "local_file TEXT, "
			    + "mime TEXT, "
			    + "size INTEGER, "
			    + "duration TEXT, "
			    + "bitrate INTEGER, "
			    + "sample_frequency INTEGER, "
			    + "bit_per_sample INTEGER, "
			    + "nr_audio_channels INTEGER, "
			    + "color_depth INTEGER, "
			    + "protection TEXT, "
			    + "resolution TEXT, "
			    + "value TEXT, " + "ower_id TEXT " + ")");
	}

	/**
	 * Runs when the stored version is below the requested one; the empty body keeps the existing
	 * tables unchanged.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
