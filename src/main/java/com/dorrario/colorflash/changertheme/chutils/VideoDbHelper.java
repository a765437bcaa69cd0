/*
 * Keeps a local SQLite table of video records, each an id with a video path and an image path.
 * getDatabase hands out a database from one shared helper. The static query and insert methods
 * each use the database they are given once and then close it, so callers need a fresh handle from
 * getDatabase for every call.
 */
package com.dorrario.colorflash.changertheme.chutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrario.colorflash.changertheme.bean.VideoItem;

import java.util.ArrayList;

public final class VideoDbHelper extends SQLiteOpenHelper {


    /**
     * Built on the first getDatabase call with the context passed at that time, then reused for
     * the rest of the process.
     */
    private static VideoDbHelper instance;


    private VideoDbHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    /**
     * Synchronized so two threads cannot both build the helper. The database file and its table
     * are created the first time a database is opened.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context, boolean isRead) {
        if (instance == null) {
            instance = new VideoDbHelper(context, "changeDataBase.db");
        }
        SQLiteDatabase db;
        if (isRead) {
            db = instance.getReadableDatabase();
        } else {
            db = instance.getWritableDatabase();
        }
        return db;
    }

    public static ArrayList<VideoItem> queryVideos(SQLiteDatabase db) {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        // Returns every column of every row, in no guaranteed order; an empty table yields an
        // empty list.
        Cursor cursor = db.query("video", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String srcVideoPath = cursor.getString(cursor.getColumnIndex("srcVideoPath"));
            String srcImgPath = cursor.getString(cursor.getColumnIndex("srcImgPath"));
            videoItems.add(new VideoItem(id, srcVideoPath, srcImgPath));
        }
        cursor.close();
        // Closes the database that was passed in, so the caller must not use it afterwards.
        db.close();
        return videoItems;
    }

    public static void insertVideo(SQLiteDatabase db, String id, String srcVideoPath, String srcImgPath) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("srcVideoPath", srcVideoPath);
        values.put("srcImgPath", srcImgPath);
        // insert returns -1 instead of throwing when it fails. Reusing an existing id leaves the
        // old row unchanged, and the failure is not reported to the caller.
        db.insert("video", null, values);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // id is the primary key, so each video id can be stored at most once.
        sqLiteDatabase.execSQL("create table video (id text primary key not null,srcVideoPath text,srcImgPath text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }


}
