/*
 * Builds and sends a bookshelf sync request for one book. requestFavoriteSync fixes the status
 * code to "U" and delegates to requestEbookSync. requestEbookSync copies the book's sequence, read
 * percentage, id and favourite flag into a single list entry, picks a last-update timestamp from
 * the status code, and hands the request to CremaRequest.send with a CremaDataSet that parses
 * ResBookSyncList responses. getCurrentDateString supplies the timestamp for "U" updates.
 */
package com.garvirio.crema.lunar.sync;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqBookshelfSync;
import com.garvirio.crema.lunar.sync.connection.response.ResBookSyncList;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CremaSyncUtil {
	
	/**
	 * Tag passed to CremaRequest.send for every request that requestEbookSync sends, whatever the
	 * status code.
	 */
	static final String IDENTIFIER_FAVORITE_SYNC = "identifier_favorite_sync";
	

	public static void requestFavoriteSync(DBHelper db, Context context, BookInfo bookinfo, JHHttpConnection.IConnListener connListener) {
		String statusCd = "U";
		requestEbookSync(db, context, bookinfo, statusCd, connListener);
	}
	
	public static void requestEbookSync(DBHelper db, Context context, BookInfo bookinfo, String statusCd, JHHttpConnection.IConnListener connListener) {
		ReqBookshelfSync requBookshelfSync = new ReqBookshelfSync();
		requBookshelfSync.setData(bookinfo.storeId, bookinfo.userNo);
		
		// SyncBookshelfEbookList is an inner class, so creating it needs an enclosing
		// ReqBookshelfSync instance; the entry itself is added to requBookshelfSync further down.
		ReqBookshelfSync reqRequestEbookSync = new ReqBookshelfSync();
		ReqBookshelfSync.SyncBookshelfEbookList syncBookshelfEbookList = reqRequestEbookSync.new SyncBookshelfEbookList();
		syncBookshelfEbookList.seq = bookinfo.ebookSeq;
		syncBookshelfEbookList.lastReadPercent = bookinfo.lastReadPercent;
		syncBookshelfEbookList.ebookId = bookinfo.ebookId;
		syncBookshelfEbookList.favor = bookinfo.favor;
		syncBookshelfEbookList.statusCd = statusCd;
		// Status "U" stamps the entry with the device's current time. Any other code resends the
		// book's stored ebookSyncLastUpdateDate unchanged.
		if("U".equals(statusCd)) {
			syncBookshelfEbookList.lastUpdateDate = getCurrentDateString();
		} else {
			syncBookshelfEbookList.lastUpdateDate = bookinfo.ebookSyncLastUpdateDate;	
		}
		
		requBookshelfSync.setSyncData(syncBookshelfEbookList);

		CremaRequest.send(context, connListener, Const.SYNC_SERVICE_URL, requBookshelfSync,
				IDENTIFIER_FAVORITE_SYNC, new CremaDataSet<ResBookSyncList>(ResBookSyncList.class));
	}
	
	public static String getCurrentDateString() {
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
		// thread-safe. Locale.US keeps the digits ASCII, and the time zone is the device default.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return sdfNow.format(date);
	}


}
