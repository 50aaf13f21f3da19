/*
 * Owns the local SQLite table of diary records and an in-memory copy of them. insertRecordList
 * upserts records by id, and removeAllLocalData empties the table. getLocalDataProxyAsync reloads
 * the whole table on a background thread, swaps the result into recordItemInfoList and then sends
 * message 6 to the caller's handler. Callers should read getRecordItemInfoList after that message,
 * because the field is replaced with a new list rather than changed in place.
 */
package com.quatefen.memo.databaseutilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.quatefen.memo.customerinfo.RecordItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地日记记录表
 */
public class RecordDBUtilities extends SQLiteOpenHelper {
    private static final String TABLE = "record";
    /**
     * volatile, so the list assigned on the loader thread is visible to the thread that reads it
     * after message 6; it starts empty, not null.
     */
    private volatile List<RecordItemInfo> recordItemInfoList = new ArrayList<RecordItemInfo>();

    public RecordDBUtilities(Context context) {
        // Database version 1; onUpgrade is empty, so raising this version alone leaves the
        // existing table unchanged.
        super(context, "memo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, date TEXT, username TEXT, look TEXT,"
                + " lable TEXT, word TEXT, smallphoto TEXT, photo TEXT, voice TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<RecordItemInfo> getRecordItemInfoList() {
        return recordItemInfoList;
    }

    /**
     * 子线程读取全部本地记录（新的在前），完成后发送6
     */
    public void getLocalDataProxyAsync(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                List<RecordItemInfo> list = new ArrayList<RecordItemInfo>();
                // Rows come back highest id first because of the id DESC order.
                Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id DESC");
                while (cursor.moveToNext()) {
                    RecordItemInfo itemInfo = new RecordItemInfo();
                    itemInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    itemInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    itemInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    itemInfo.setLook(cursor.getString(cursor.getColumnIndex("look")));
                    itemInfo.setLable(cursor.getString(cursor.getColumnIndex("lable")));
                    itemInfo.setWord(cursor.getString(cursor.getColumnIndex("word")));
                    itemInfo.setSmallphoto(cursor.getString(cursor.getColumnIndex("smallphoto")));
                    itemInfo.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
                    itemInfo.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
                    list.add(itemInfo);
                }
                cursor.close();
                // The finished list replaces the old reference only after the cursor is closed, so
                // readers never see a partly filled list.
                recordItemInfoList = list;
                handler.sendEmptyMessage(6);
            }
        }.start();
    }

    /**
     * 插入服务器返回的记录，id相同的替换
     */
    public void insertRecordList(List<RecordItemInfo> list) {
        SQLiteDatabase db = getWritableDatabase();
        for (RecordItemInfo itemInfo : list) {
            ContentValues values = new ContentValues();
            values.put("id", itemInfo.getId());
            values.put("date", itemInfo.getDate());
            values.put("username", itemInfo.getUsername());
            values.put("look", itemInfo.getLook());
            values.put("lable", itemInfo.getLable());
            values.put("word", itemInfo.getWord());
            values.put("smallphoto", itemInfo.getSmallphoto());
            values.put("photo", itemInfo.getPhoto());
            values.put("voice", itemInfo.getVoice());
            // CONFLICT_REPLACE turns a duplicate id into a full row replacement; this runs on the
            // caller's thread, with one insert per record.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void removeAllLocalData() {
        // Deletes every row but leaves recordItemInfoList unchanged until the next reload.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
