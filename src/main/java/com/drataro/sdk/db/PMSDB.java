package com.drataro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's database: inbox messages (msg), message groups with their most recent message
 * (msg_grp), and the key-value settings of DataKeyUtil (data_key). Values go in as parameters.
 */
public class PMSDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "pms.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_MSG = "msg";
    public static final String TABLE_MSG_GRP = "msg_grp";
    public static final String TABLE_DATA_KEY = "data_key";
    public static final String COL_KEY = "k";
    public static final String COL_VALUE = "v";

    private static final String[] MSG_COLUMNS = {
            "userMsgId", "msgId", "msgGrpCd", "msgType", "expireDate", "regDate", "delYn" };

    private static PMSDB instance;
    private final Context appContext;

    /** One helper per application context. */
    public static synchronized PMSDB getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new PMSDB(app);
        }
        return instance;
    }

    private PMSDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MSG + " (userMsgId TEXT PRIMARY KEY, msgId TEXT, msgGrpCd TEXT,"
                + " msgType TEXT, expireDate TEXT, regDate TEXT, delYn TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_MSG_GRP + " (msgGrpCd TEXT PRIMARY KEY, userMsgId TEXT, msgId TEXT,"
                + " msgType TEXT, expireDate TEXT, regDate TEXT, delYn TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_DATA_KEY + " (" + COL_KEY + " TEXT PRIMARY KEY, " + COL_VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(Msg msg, boolean withGroup) {
        ContentValues v = new ContentValues();
        v.put("userMsgId", msg.userMsgId);
        v.put("msgId", msg.msgId);
        if (withGroup) v.put("msgGrpCd", msg.msgGrpCd);
        v.put("msgType", msg.msgType);
        v.put("expireDate", msg.expireDate);
        v.put("regDate", msg.regDate);
        if (msg.delYn != null) v.put("delYn", msg.delYn);
        return v;
    }

    private Msg selectOne(String table, String column, String value) {
        Cursor c = getReadableDatabase().query(table, MSG_COLUMNS, column + " = ?",
                new String[] { value }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            JSONObject row = new JSONObject();
            for (int i = 0; i < MSG_COLUMNS.length; i++) {
                if (!c.isNull(i)) row.put(MSG_COLUMNS[i], c.getString(i));
            }
            return new Msg(row);
        } catch (JSONException e) {
            return null;
        } finally {
            c.close();
        }
    }

    /** The stored message, or null. */
    public Msg selectMsgWhereUserMsgId(String userMsgId) {
        return userMsgId == null ? null : selectOne(TABLE_MSG, "userMsgId", userMsgId);
    }

    public void insertMsg(Msg msg) {
        getWritableDatabase().insertWithOnConflict(TABLE_MSG, null, values(msg, true), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateMsg(Msg msg) {
        getWritableDatabase().update(TABLE_MSG, values(msg, true), "userMsgId = ?", new String[] { msg.userMsgId });
    }

    /** The smallest group code held, 0 when there is no group. */
    public int selectMinMsgCode() {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT MIN(CAST(msgGrpCd AS INTEGER)) FROM " + TABLE_MSG_GRP, null);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** A group with msg as its most recent message; replaces a group of the same code. */
    public void insertMsgGrp(Msg msg) {
        getWritableDatabase().insertWithOnConflict(TABLE_MSG_GRP, null, values(msg, true), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The group (its most recent message), or null. */
    public Msg selectMsgGrp(String msgGrpCd) {
        return msgGrpCd == null ? null : selectOne(TABLE_MSG_GRP, "msgGrpCd", msgGrpCd);
    }

    /** Makes msg the most recent message of its group. */
    public void updateRecentMsgGrp(Msg msg) {
        getWritableDatabase().update(TABLE_MSG_GRP, values(msg, false), "msgGrpCd = ?", new String[] { msg.msgGrpCd });
    }

    /**
     * Deletes the messages whose expiry day is before today, the same day cut NewMsg uses when it
     * stores them (yyyyMMddHHmmss / 10^6).
     */
    public void deleteExpireMsg() {
        getWritableDatabase().delete(TABLE_MSG, "CAST(expireDate AS INTEGER) / 1000000 < CAST(? AS INTEGER)",
                new String[] { String.valueOf(Long.parseLong(DateUtil.getNowDate()) / 1000000) });
    }

    /** Deletes the groups that no stored message belongs to. */
    public void deleteEmptyMsgGrp() {
        getWritableDatabase().delete(TABLE_MSG_GRP,
                "msgGrpCd NOT IN (SELECT msgGrpCd FROM " + TABLE_MSG + " WHERE msgGrpCd IS NOT NULL)", null);
    }

    /** Deletes all messages and groups; the settings stay. */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_MSG, null, null);
        db.delete(TABLE_MSG_GRP, null, null);
    }
}
