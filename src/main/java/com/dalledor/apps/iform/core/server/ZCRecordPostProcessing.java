/*
 * Keeps a table of record ids queued under an action name, for example removal or server
 * post-processing. insertRecordPostProcessingForRecordId adds a row of record id and action, and
 * getRecordPostProcessingForAction lists the ids stored for one action.
 * removeRecordPostProcessingForRecordId deletes the rows matching both an id and an action.
 */
package com.dalledor.apps.iform.core.server;

import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import com.dalledor.apps.iform.core.EMApplication;

import java.util.ArrayList;
import java.util.List;

public class ZCRecordPostProcessing {

    public static String ACTION_REMOVE = "REMOVE";
    public static String ACTION_SERVER_POST_PROCESSING = "SERVER_POST_PROCESSING";

    public static Long[] getRecordPostProcessingForAction(String action){
        List<Long> keyList = new ArrayList<>();
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        String qry = "SELECT RECORD_ID FROM ZCRecordPostProcessing WHERE ACTION=?";
        Cursor cursor = db.rawQuery(qry,new String[]{action});
        try {
            if (cursor.moveToFirst()) {
                do {
                    keyList.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        // Returns an empty array when no row matches the action.
        return keyList.toArray(new Long[keyList.size()]);
    }

    public static void insertRecordPostProcessingForRecordId(long  primaryKey, String action){
        SQLiteDatabase sqLiteDatabase =
                EMApplication.getInstance().getWriteableDatabase();
        // The values are bound by position, record id first and then action, so they follow the
        // table's column order.
        sqLiteDatabase.execSQL("INSERT INTO ZCRecordPostProcessing VALUES (?,?)",
                new Object[]{primaryKey, action});
    }

    public static void removeRecordPostProcessingForRecordId(long  primaryKey, String action){
        SQLiteDatabase sqLiteDatabase =
                EMApplication.getInstance().getWriteableDatabase();
        // Every row matching both the id and the action is removed, so duplicate entries go
        // together.
        sqLiteDatabase.execSQL("DELETE FROM ZCRecordPostProcessing WHERE RECORD_ID=?" +
                        " AND ACTION=?",
                                new String[]{Long.toString(primaryKey),action});
    }
}
