/*
 * Defines the database schema for locally stored directory data: three tables for containers,
 * items and resources, plus the database name and version. Each table has its own column-name
 * constants and a CREATE TABLE IF NOT EXISTS statement built by concatenating them. In every table
 * _id is an autoincrementing integer key, while string_id and the parent_id and ower_id columns
 * are TEXT.
 */
package com.pelvalix.mirror.dlna.database;

public class DBConstant {
    public static final String TB_CONTAINER = "tb_container";
    /**
     * The column name _id is the same in all three tables, so any join must qualify it with the
     * table name.
     */
    public static final String F_CONTAINER_ID = "_id";
    public static final String F_CONTAINER_STRING_ID = "string_id";
    public static final String F_CONTAINER_PARENT_ID = "parent_id";
    public static final String F_CONTAINER_TITLE = "title";
    public static final String F_CONTAINER_CREATOR = "creator";
    public static final String F_CONTAINER_CHILD_COUNT = "child_count";
    public static final String F_CONTAINER_CLAZZ = "clazz";
    /**
     * Because of IF NOT EXISTS, running this on a database that already has the table leaves it
     * unchanged. Editing the column list therefore does not alter tables already created.
     */
    public static final String CREATE_TB_CONTAINER = "CREATE TABLE IF NOT EXISTS " + TB_CONTAINER + " ( "
            + F_CONTAINER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + F_CONTAINER_STRING_ID + " TEXT, "
            + F_CONTAINER_PARENT_ID + " TEXT, "
            + F_CONTAINER_TITLE + " TEXT, "
            + F_CONTAINER_CREATOR + " TEXT, "
            + F_CONTAINER_CHILD_COUNT + " INTEGER, "
            + F_CONTAINER_CLAZZ + " TEXT )";

    public static final String TB_ITEM = "tb_item";
    public static final String F_ITEM_ID = "_id";
    public static final String F_ITEM_STRING_ID = "string_id";
    public static final String F_ITEM_PARENT_ID = "parent_id";
    public static final String F_ITEM_TITLE = "title";
    public static final String F_ITEM_CREATOR = "creator";
    public static final String F_ITEM_CLAZZ = "clazz";
    /**
     * The item table has the same columns as the container table except child_count.
     */
    public static final String CREATE_TB_ITEM = "CREATE TABLE IF NOT EXISTS " + TB_ITEM + " ( "
            + F_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + F_ITEM_STRING_ID + " TEXT, "
            + F_ITEM_PARENT_ID + " TEXT, "
            + F_ITEM_TITLE + " TEXT, "
            + F_ITEM_CREATOR + " TEXT, "
            + F_ITEM_CLAZZ + " TEXT )";

    public static final String TB_RESOURCE = "tb_resource";
    public static final String F_RESOURCE_ID = "_id";
    public static final String F_RESOURCE_STRING_ID = "string_id";
    public static final String F_RESOURCE_LOCAL_FILE = "local_file";
    public static final String F_RESOURCE_MIME = "mime";
    public static final String F_RESOURCE_SIZE = "size";
    public static final String F_RESOURCE_DURATION = "duration";
    public static final String F_RESOURCE_BITRATE = "bitrate";
    public static final String F_RESOURCE_SAMPLE_FREQUENCY = "sample_frequency";
    public static final String F_RESOURCE_BIT_PER_SAMPLE = "bit_per_sample";
    public static final String F_RESOURCE_NR_AUDIO_CHANNELS = "nr_audio_channels";
    public static final String F_RESOURCE_COLOR_DEPTH = "color_depth";
    public static final String F_RESOURCE_PROTECTION = "protection";
    public static final String F_RESOURCE_RESOLUTION = "resolution";
    public static final String F_RESOURCE_VALUE = "value";
    public static final String F_RESOURCE_OWER_ID = "ower_id";
    /**
     * Size, bitrate, sample frequency, bits per sample, channel count and colour depth are INTEGER
     * columns. Duration, protection, resolution, value and the local file path are TEXT.
     */
    public static final String CREATE_TB_RESOURCE = "CREATE TABLE IF NOT EXISTS " + TB_RESOURCE + " ( "
            + F_RESOURCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + F_RESOURCE_STRING_ID + " TEXT, "
            + F_RESOURCE_LOCAL_FILE + " TEXT, "
            + F_RESOURCE_MIME + " TEXT, "
            + F_RESOURCE_SIZE + " INTEGER, "
            + F_RESOURCE_DURATION + " TEXT, "
            + F_RESOURCE_BITRATE + " INTEGER, "
            + F_RESOURCE_SAMPLE_FREQUENCY + " INTEGER, "
            + F_RESOURCE_BIT_PER_SAMPLE + " INTEGER, "
            + F_RESOURCE_NR_AUDIO_CHANNELS + " INTEGER, "
            + F_RESOURCE_COLOR_DEPTH + " INTEGER, "
            + F_RESOURCE_PROTECTION + " TEXT, "
            + F_RESOURCE_RESOLUTION + " TEXT, "
            + F_RESOURCE_VALUE + " TEXT, "
            + F_RESOURCE_OWER_ID + " TEXT )";


    /**
     * The schema version number and the database file name used when the database is opened.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "dcling.db";
}
