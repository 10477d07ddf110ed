package com.garvirio.crema.lunar.sync.service;

import android.content.Context;

import com.garvirio.crema.lunar.sync.CremaSyncUtil;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;

/**
 * The e-book sync (RequestEbookSync) of one book with its ebookSyncStatusCd, answered to the
 * listener set beforehand.
 */
public class SyncEbookService {
	JHHttpConnection.IConnListener _connListener;

	public void setConnectionListener(JHHttpConnection.IConnListener connListener) {
		_connListener = connListener;
	}

	public void requestSyncEbook(Context context, BookInfo bookInfo, DBHelper dbHelper) {
		CremaSyncUtil.requestEbookSync(dbHelper, context, bookInfo, bookInfo.ebookSyncStatusCd, _connListener);
	}
}
