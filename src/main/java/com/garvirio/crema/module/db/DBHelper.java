package com.garvirio.crema.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvirio.crema.module.db.object.BookInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Local database of the sync module: the books (book_info, one column per BookInfo field) and
 * their bookmarks, highlights and memos (annotation, one row each, told apart by kind; the columns
 * are the fields of the sync objects).
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "crema.db";
	public static final int DB_VERSION = 1;

	public static final String TABLE_BOOK_INFO = "book_info";
	public static final String TABLE_ANNOTATION = "annotation";

	public static final String KIND_BOOKMARK = "bookmark";
	public static final String KIND_HIGHLIGHT = "highlight";
	public static final String KIND_MEMO = "memo";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE book_info (ebookId TEXT PRIMARY KEY, storeId TEXT, userNo TEXT, title TEXT,"
				+ " contentsType TEXT, ebookSeq TEXT, lastPageSyncSeq TEXT, lastPageSyncStatusCd TEXT,"
				+ " lastPageSyncLastUpdateDate TEXT, syncType TEXT, chapterNo TEXT, startPath TEXT,"
				+ " startOffset TEXT, favor TEXT, lastReadPercent TEXT, ebookSyncLastUpdateDate TEXT,"
				+ " ebookSyncStatusCd TEXT, ebookSyncRegDt TEXT)");
		db.execSQL("CREATE TABLE annotation (_id INTEGER PRIMARY KEY AUTOINCREMENT, ebookId TEXT, kind TEXT,"
				+ " seq TEXT, ebookSeq TEXT, syncType TEXT, statusCd TEXT, chapterNo TEXT, backColor TEXT,"
				+ " startPath TEXT, endPath TEXT, startOffset TEXT, endOffset TEXT, selectedText TEXT,"
				+ " memo TEXT, pagePercent TEXT, regDt TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The book with this id, or null when it is not in the database.
	 */
	public BookInfo selectBookInfoByebookId(String ebookId) {
		Cursor cursor = getReadableDatabase().query(TABLE_BOOK_INFO, null, "ebookId = ?",
				new String[] { ebookId }, null, null, null);
		try {
			if (!cursor.moveToFirst())
				return null;
			BookInfo book = new BookInfo();
			for (Field field : BookInfo.class.getFields())
				field.set(book, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
			return book;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Saves the book under its ebookId, inserting it when it is new.
	 */
	public void updateBookInfo(BookInfo book) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : BookInfo.class.getFields())
				values.put(field.getName(), (String) field.get(book));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		getWritableDatabase().insertWithOnConflict(TABLE_BOOK_INFO, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The book's annotations of one kind, oldest first, each as column name to value.
	 */
	public ArrayList<ContentValues> selectAnnotations(String ebookId, String kind) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		Cursor cursor = getReadableDatabase().query(TABLE_ANNOTATION, null, "ebookId = ? AND kind = ?",
				new String[] { ebookId, kind }, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					values.put(cursor.getColumnName(i), cursor.getString(i));
				values.remove("_id");
				list.add(values);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insertAnnotation(String ebookId, String kind, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("ebookId", ebookId);
		row.put("kind", kind);
		getWritableDatabase().insert(TABLE_ANNOTATION, null, row);
	}

	/**
	 * Replaces all of the book's annotations of one kind.
	 */
	public void replaceAnnotations(String ebookId, String kind, List<ContentValues> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(TABLE_ANNOTATION, "ebookId = ? AND kind = ?", new String[] { ebookId, kind });
			for (ContentValues values : list)
				insertAnnotation(ebookId, kind, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
