/*
 * Reads and writes single settings in PMSDB's data_key table. There is one row per key, so each
 * key holds at most one value.
 */
package com.drataro.sdk.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drataro.sdk.db.PMSDB;

/**
 * Key-value settings kept in the SDK's database (table data_key), under the IPMSConsts DB_ names.
 */
public class DataKeyUtil {
    private DataKeyUtil() {
    }

    /** The stored value, or "" when there is none. */
    public static String getDBKey(Context context, String key) {
        SQLiteDatabase db = PMSDB.getInstance(context).getReadableDatabase();
        Cursor c = db.query(PMSDB.TABLE_DATA_KEY, new String[] { PMSDB.COL_VALUE },
                PMSDB.COL_KEY + " = ?", new String[] { key }, null, null, null);
        try {
            // A missing row and a NULL value both give "", so callers cannot tell an unset key
            // from one set to null.
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return "";
        } finally {
            c.close();
        }
    }

    public static void setDBKey(Context context, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(PMSDB.COL_KEY, key);
        values.put(PMSDB.COL_VALUE, value);
        // CONFLICT_REPLACE on the primary key overwrites any existing row, so setting a key twice
        // keeps the last value.
        PMSDB.getInstance(context).getWritableDatabase()
                .insertWithOnConflict(PMSDB.TABLE_DATA_KEY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
