/*
 * Handles the "no" answer in the last-page conflict dialog. It keeps the local reading position
 * and takes only the favorite flag and the e-book sync metadata from the server's entry. It then
 * saves the book, shares it with the manager and reports success under the captured identifier.
 */
package com.garvirio.crema.lunar.manager;

import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._bookInfo;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._dbHelper;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._listener;

import android.content.DialogInterface;

import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync.EbookInfo.LastPageEbookList;
import com.garvirio.crema.module.db.object.BookInfo;

class FavorUpdateClickListener implements DialogInterface.OnClickListener {
	private final BookInfo bookInfo;
	private final LastPageEbookList ebook;
	private final String identifier;

	FavorUpdateClickListener(BookInfo bookInfo, LastPageEbookList ebook, String identifier) {
		this.bookInfo = bookInfo;
		this.ebook = ebook;
		this.identifier = identifier;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		bookInfo.favor = ebook.favor;
		bookInfo.ebookSyncLastUpdateDate = ebook.lastUpdateDate;
		bookInfo.ebookSeq = ebook.seq;
		// Adopting the server's seq means the next syncLastPage sends a non-"0" seq, so the upload
		// goes as "S" or "U" rather than "C".
		bookInfo.lastPageSyncSeq = ebook.syncLastpage.seq;
		bookInfo.ebookSyncStatusCd = ebook.statusCd;
		bookInfo.ebookSyncRegDt = ebook.regDt;
		// The shared book is replaced before saving, so later requests and callbacks work on this
		// object.
		_bookInfo = bookInfo;
		_dbHelper.updateBookInfo(bookInfo);
		_listener.syncBookInfoSuccess(identifier, bookInfo);
		dialog.dismiss();
	}
}
