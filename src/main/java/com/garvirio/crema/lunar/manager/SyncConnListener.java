/*
 * Receives every reply to the sync requests and dispatches on the identify tag.
 * "lastpagesyncFrist" merges the server's book list into the DB and, for the current book,
 * compares positions and may ask the user through a dialog. "lastpagesyncUp" chains an e-book
 * sync, and "annotatesyncDown" merges annotations. Success with any other tag does nothing.
 * Failures are forwarded to the shared listener for four known tags.
 */
package com.garvirio.crema.lunar.manager;

import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._bookInfo;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._context;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._dbHelper;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._listener;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync.EbookInfo;
import com.garvirio.crema.lunar.sync.service.SyncAnnotationHelper;
import com.garvirio.crema.lunar.sync.service.SyncEbookService;
import com.garvirio.crema.module.common.CremaAlertBuilder;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection.IConnListener;
import com.garvirio.crema.module.network.http.JHHttpConnection.IDataSet;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.publicmodule.R;

import java.util.ArrayList;

class SyncConnListener implements IConnListener {

	public void connectionSuccess(IDataSet data,String identify) {
		Log.i("park", "----------------connectionSuccess---------------------/"+identify);
		
		// identify must not be null, since equals is called on it.
		if (identify.equals("lastpagesyncFrist")) {
			ResLastReadPageSync resLastReadPageSync = (ResLastReadPageSync) ((CremaDataSet) data).getData();
	        Log.d("redpig", "Book LastPage first Sync res : " + resLastReadPageSync.toJson());

	        if (resLastReadPageSync.isSuccess()) {
	        	ArrayList<EbookInfo.LastPageEbookList> ebooks = resLastReadPageSync.syncEbookList;
	        	boolean currentFound = false;
	        	// Books in the reply that are not in the local DB are skipped. Every local one
	        	// gets the server metadata, but only the current book, matched on
	        	// _bookInfo.ebookId, is compared.
	        	for(EbookInfo.LastPageEbookList ebook : ebooks){
	        		BookInfo bookinfo = _dbHelper.selectBookInfoByebookId(ebook.ebookId);
	        		if(bookinfo != null){
	        			boolean reportSuccess = false;
	        			if(_bookInfo.ebookId.equals(ebook.ebookId)) {
	        				currentFound = true;
	        				boolean isEqual = true;

		        			// Comics and PDFs compare chapter numbers and count a difference only
		        			// when the server's sync type is "1". For example, local "3" against
		        			// server "5" with type "1" opens the dialog, while type "2" counts as
		        			// equal. Other content compares start paths when the type is empty or
		        			// "1".
		        			if(bookinfo.contentsType.equals("EPUB_COMIC") || 
		        					bookinfo.contentsType.equals("PDF")) {
		        				if(!bookinfo.chapterNo.equals(ebook.syncLastpage.chapterNo)){
			        					Log.i("park","lastReadFileIndex ="+bookinfo.chapterNo+"=chapterNo="+ebook.syncLastpage.chapterNo);
			        					if(ebook.syncLastpage.syncType != null && ebook.syncLastpage.syncType.trim().length() != 0 && ebook.syncLastpage.syncType.equals("1")){
			        						isEqual = false;
			        						Log.i("park","--------------------------------------/"+ebook.syncLastpage.toJson());
			        					}
			        			}
		        			}
		        			else {
		        				if(ebook.syncLastpage.syncType == null || ebook.syncLastpage.syncType.length() == 0 || ebook.syncLastpage.syncType.equals("1")){
		        					isEqual = bookinfo.startPath.equals(ebook.syncLastpage.startPath);
		        					Log.i("park","--------------------------------------/"+ebook.syncLastpage.toJson());
			        			}
		        			}
	        			
	        			// positions differ: let the user choose which one to keep
	        			if(!isEqual){
	        			// The dialog does not block. The metadata below is written into the same
	        			// bookinfo object first, so either button handler starts from the updated
	        			// values, and the listener hears success only when the user answers.
	        			new CremaAlertBuilder(_context).setTitle(_context.getText(R.string.lastpage_sync_alert_title))
						.setMessage(_context.getText(R.string.lastpage_sync_alert_body))
						.setPositiveButton(_context.getText(R.string.yes), 
								new LastReadUpdateClickListener(bookinfo, ebook, identify))
								.setNegativeButton(_context.getText(R.string.no), 
													new FavorUpdateClickListener(bookinfo, ebook, identify)).show();
	        			
	        			}
	        			else {
	        				reportSuccess = true;
	        			}
	        			}
	        			// This runs for every local book in the reply, including the current one,
	        			// whether or not the dialog was shown.
	        			bookinfo.favor = ebook.favor;
	        			bookinfo.lastPageSyncSeq = ebook.syncLastpage.seq;
	        			bookinfo.lastPageSyncStatusCd = ebook.syncLastpage.statusCd;
	        			bookinfo.lastPageSyncLastUpdateDate = ebook.lastUpdateDate;
	        			bookinfo.ebookSyncLastUpdateDate = ebook.lastUpdateDate;
	        			bookinfo.ebookSeq = ebook.seq;
	        			bookinfo.ebookSyncStatusCd = ebook.statusCd;
	        			bookinfo.ebookSyncRegDt = ebook.regDt;
	        			// The shared book is swapped for the freshly loaded and updated DB copy,
	        			// so later uploads use the server's seq and status.
	        			if(_bookInfo.ebookId.equals(bookinfo.ebookId))
	        				_bookInfo = bookinfo;
	        			_dbHelper.updateBookInfo(bookinfo);
	        			// equal positions are reported once the server's values are saved
	        			if(reportSuccess)
	        				_listener.syncBookInfoSuccess(identify, bookinfo);
	        		}
	        	}
	        	// the current book missing from the answer or from the local database: nothing to
	        	// compare, the local position stands
	        	if(!currentFound)
	        		_listener.syncBookInfoSuccess(identify, _bookInfo);
	        	
	        } else {
	        	// The server's result code is parsed as an int; a non-numeric code makes
	        	// Integer.parseInt throw instead of reporting.
	        	_listener.syncBookInfoFailed(Integer.parseInt(resLastReadPageSync.resultCode),resLastReadPageSync.resultMessage,identify);
	        }

		}
		else if (identify.equals("lastpagesyncUp")) {
        	ResLastReadPageSync resLastReadPageSync = (ResLastReadPageSync) ((CremaDataSet) data).getData();
            Log.d("redpig", "Book LastPage up res : " + resLastReadPageSync.toJson());

            if(resLastReadPageSync.isSuccess()) {
            	// After the upload succeeds, the e-book record is synced with status "U". The
            	// final outcome reaches the listener through EbookSyncConnListener, not here.
            	SyncEbookService syncService = new SyncEbookService();
            	syncService.setConnectionListener(new EbookSyncConnListener(resLastReadPageSync, identify));
            	_bookInfo.ebookSyncStatusCd = "U";
            	syncService.requestSyncEbook(_context, _bookInfo, null);
            	
            } else {
            	_listener.syncBookInfoFailed(Integer.parseInt(resLastReadPageSync.resultCode),resLastReadPageSync.resultMessage,identify);
            }
        	
        }
		else if (identify.equals("annotatesyncDown")) {
			ResAnnotatePageSync resAnnotatePageSync = (ResAnnotatePageSync) ((CremaDataSet) data).getData();
            Log.longMessage("redpig", "Annotation Sync res : " + resAnnotatePageSync.toJson());

            if(resAnnotatePageSync.isSuccess()) {
            	// The annotation reply is applied to the DB for the current book's ebookId and
            	// storeId before success is reported.
            	SyncAnnotationHelper syncService = new SyncAnnotationHelper();
            	syncService.setDBHelper(_dbHelper);
            	syncService.processSyncResponse(_bookInfo.ebookId,_bookInfo.storeId, resAnnotatePageSync);
            	_listener.syncBookInfoSuccess(identify, _bookInfo);
            } else {
            	_listener.syncBookInfoFailed(Integer.parseInt(resAnnotatePageSync.resultCode),resAnnotatePageSync.resultMessage,identify);
            	
            }
        	
        }
	}
	
	public void connectionProgress(int current, int total) {
		
	}
	
	/**
	 * Failures are forwarded unchanged for these four tags; any other tag produces no callback.
	 */
	public void connectionFailed(int errcode,String errmsg,String identify) {
		if(identify.equals("lastpagesyncDown")) {
			_listener.syncBookInfoFailed(errcode,errmsg,identify);
		}
		else  if(identify.equals("lastpagesyncUp")) {
			_listener.syncBookInfoFailed(errcode,errmsg,identify);
		}
		else if(identify.equals("annotatesyncDown")) {
			_listener.syncBookInfoFailed(errcode,errmsg,identify);
		}
		else if(identify.equals("lastpagesyncFrist")) {
			_listener.syncBookInfoFailed(errcode,errmsg,identify);
		}
	}

}
