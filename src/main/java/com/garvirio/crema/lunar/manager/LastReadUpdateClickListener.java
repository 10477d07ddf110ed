/*
 * Handles the "yes" answer in the last-page conflict dialog. It copies the server's reading
 * position into the local book: percent, chapter, sequence numbers, start path, offset and sync
 * type. It then saves the book, makes it the manager's shared book and reports success under the
 * captured identifier.
 */
package com.garvirio.crema.lunar.manager;

import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._bookInfo;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._dbHelper;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._listener;

import android.content.DialogInterface;

import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync.EbookInfo.LastPageEbookList;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync.EbookInfo.StatusList;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.util.Log;

class LastReadUpdateClickListener implements DialogInterface.OnClickListener {
	private final BookInfo bookInfo;
	private final LastPageEbookList ebook;
	private final String identifier;
	LastReadUpdateClickListener(BookInfo bookInfo, LastPageEbookList ebook, String identifier) {
		this.bookInfo = bookInfo;
		this.ebook = ebook;
		this.identifier = identifier;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		bookInfo.lastReadPercent = ebook.lastReadPercent;
		bookInfo.chapterNo = ebook.syncLastpage.chapterNo;
		bookInfo.ebookSeq = ebook.syncLastpage.ebookSeq;
		bookInfo.lastPageSyncSeq = ebook.syncLastpage.seq;
		bookInfo.startOffset = ebook.syncLastpage.startOffset;
		bookInfo.startPath = ebook.syncLastpage.startPath;
		bookInfo.syncType = ebook.syncLastpage.syncType;
		
		// Only status entries with type "0" carry the last-page date. If several match, the last
		// one wins; if none match, the stored date stays unchanged.
		for(StatusList statusList : ebook.syncStatusList) {
			if("0".equals(statusList.syncTypeCd)) {
				bookInfo.lastPageSyncLastUpdateDate = statusList.lastUpdateDate;
			}
		}
		_bookInfo = bookInfo;
		_dbHelper.updateBookInfo(bookInfo);
		Log.d("redpig", "LastRead update first : " + bookInfo.title);
		_listener.syncBookInfoSuccess(identifier, bookInfo);
	}
}
