/*
 * The upload side is static and reads through the DBHelper it is handed, while processSyncResponse
 * writes through the helper kept by setDBHelper, so that setter must run before any response is
 * processed. Both directions go by reflection over public String fields only: fill copies column
 * values into a sync object's same-named fields, and rows turns each sync object into a column map
 * for replaceAnnotations. Bookmarks, highlights and memos travel as three separate lists and are
 * stored under their own kind, so one kind never touches another's rows.
 */
package com.garvirio.crema.lunar.sync.service;

import android.content.ContentValues;

import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync.AnnotateEbookInfo.EbookList;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves a book's bookmarks, highlights and memos between the database and the annotation sync
 * (RequestScrapSync): the upload is made from the database, and the server's lists replace the
 * book's rows. Rows and sync objects are matched by field name.
 */
public class SyncAnnotationHelper {
	/**
	 * Null until setDBHelper; processSyncResponse needs it as soon as a matching book brings a
	 * list.
	 */
	DBHelper _dbHelper;

	public void setDBHelper(DBHelper dbHelper) {
		_dbHelper = dbHelper;
	}

	/**
	 * Each list keeps the database's insertion order, because selectAnnotations sorts by _id;
	 * columns with no String field of the same name, such as ebookId and kind, are passed over by
	 * fill.
	 */
	public static ReqAnnotationSyncUp makeReqAnnotationSyncData(DBHelper dbHelper, BookInfo bookInfo) {
		ReqAnnotationSyncUp req = new ReqAnnotationSyncUp();
		req.storeId = bookInfo.storeId;
		req.userNo = bookInfo.userNo;

		// SyncEbook and the item classes are inner classes, so each needs this request as its
		// enclosing instance.
		ReqAnnotationSyncUp.SyncEbook ebook = req.new SyncEbook();
		ebook.seq = bookInfo.ebookSeq;
		ebook.ebookId = bookInfo.ebookId;
		ebook.favor = bookInfo.favor;
		ebook.lastReadPercent = bookInfo.lastReadPercent;
		ebook.lastUpdateDate = bookInfo.ebookSyncLastUpdateDate;
		for (ContentValues values : dbHelper.selectAnnotations(bookInfo.ebookId, DBHelper.KIND_BOOKMARK))
			ebook.syncBookmarkList.add(fill(req.new SyncBookmark(), values));
		for (ContentValues values : dbHelper.selectAnnotations(bookInfo.ebookId, DBHelper.KIND_HIGHLIGHT))
			ebook.syncHighlightList.add(fill(req.new SyncHighlight(), values));
		for (ContentValues values : dbHelper.selectAnnotations(bookInfo.ebookId, DBHelper.KIND_MEMO))
			ebook.syncMemoList.add(fill(req.new SyncMemo(), values));
		req.setEbookList(ebook);
		return req;
	}

	/**
	 * Writes the server's annotation lists of the book ebookId into the database. A list the
	 * answer leaves out keeps the rows it has.
	 */
	public void processSyncResponse(String ebookId, String storeId, ResAnnotatePageSync res) {
		if (res.syncEbookList == null)
			return;
		// Only entries for this ebookId are written; if the answer lists the book twice, the later
		// entry's lists win, since each replace deletes what the earlier one stored.
		for (EbookList ebook : res.syncEbookList) {
			if (!ebookId.equals(ebook.ebookId))
				continue;
			// A null list keeps the stored rows, but an empty list deletes every row of that kind.
			if (ebook.syncBookmarkList != null)
				_dbHelper.replaceAnnotations(ebookId, DBHelper.KIND_BOOKMARK, rows(ebook.syncBookmarkList));
			if (ebook.syncHighlightList != null)
				_dbHelper.replaceAnnotations(ebookId, DBHelper.KIND_HIGHLIGHT, rows(ebook.syncHighlightList));
			if (ebook.syncMemoList != null)
				_dbHelper.replaceAnnotations(ebookId, DBHelper.KIND_MEMO, rows(ebook.syncMemoList));
		}
	}

	/**
	 * Only public String fields with a key present are set, and other fields keep their values;
	 * for example {seq: "3", kind: "memo"} sets a public String seq and ignores kind.
	 */
	static <T> T fill(T item, ContentValues values) {
		try {
			for (Field field : item.getClass().getFields()) {
				if (field.getType() == String.class && values.containsKey(field.getName()))
					field.set(item, values.getAsString(field.getName()));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return item;
	}

	/**
	 * Every public String field becomes a column, nulls included, so each field name must be an
	 * annotation column or that row's insert fails.
	 */
	static List<ContentValues> rows(List<?> items) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		try {
			for (Object item : items) {
				ContentValues values = new ContentValues();
				for (Field field : item.getClass().getFields()) {
					if (field.getType() == String.class)
						values.put(field.getName(), (String) field.get(item));
				}
				rows.add(values);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}
}
