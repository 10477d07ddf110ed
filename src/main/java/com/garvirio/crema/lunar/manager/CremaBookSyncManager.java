/*
 * Keeps one shared sync session for the book being read and sends its reading-position and
 * annotation uploads to the sync server. Callers set the DB helper, context, book and listener
 * first, then call syncLastPage or syncAnnotatePage with an identify tag. Each method builds a
 * request and sends it through CremaRequest.send to Const.SYNC_SERVICE_URL. The shared
 * syncConnListener receives every reply and dispatches on that tag. The static fields are read and
 * replaced through static imports by SyncConnListener and the dialog click listeners, so the book
 * state lives here and not in those handlers.
 */
package com.garvirio.crema.lunar.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqAnnotationSyncUp;
import com.garvirio.crema.lunar.sync.connection.request.ReqLastReadPageUp;
import com.garvirio.crema.lunar.sync.connection.response.ResAnnotatePageSync;
import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync;
import com.garvirio.crema.lunar.sync.service.SyncAnnotationHelper;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.DBHelper;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CremaBookSyncManager {
	/**
	 * The static fields below are shared through static imports with the response and dialog
	 * handlers, and those handlers replace _bookInfo after a sync, so it can stop being the same
	 * object as _syncBookInfo.
	 */
	static Context _context;
	static BookInfo _bookInfo;
	BookInfo _syncBookInfo = null;
	ReqLastReadPageUp _lastPageUpload = null;
	static DBHelper _dbHelper = null;
	static CremaSyncListener _listener = null;
	
	private static CremaBookSyncManager _instance;
	
	/**
	 * The instance is created on the first call, but most state is static, so every instance would
	 * see the same context, book, DB helper and listener.
	 */
	public static CremaBookSyncManager getInstance() {
		if (_instance == null) {
			_instance = new CremaBookSyncManager();
		}
		return _instance;
	}
	
	public void setDBHelper(DBHelper dbHelper) {
		_dbHelper = dbHelper;
	}
	public void setContxt(Context context){
		_context = context;
	}
	/**
	 * _syncBookInfo feeds the last-page request, while _bookInfo is the copy the handlers read and
	 * replace, so both start from the same object.
	 */
	public void setsyncdBookInfo(BookInfo bookinfo){
		this._syncBookInfo = bookinfo;
		this._bookInfo = bookinfo;
	}
	public BookInfo getsyncdBookInfo(){
		return _syncBookInfo;
	}
	public void setBookSyncListener(CremaSyncListener listener){
		this._listener = listener;
	}
	
	/**
	 * Requires _syncBookInfo and _listener to be set. The identify tag travels with the request
	 * and selects the branch in SyncConnListener, for example "lastpagesyncFrist" or
	 * "lastpagesyncUp".
	 */
	public void syncLastPage(String identify) {
		Log.i("park","syncLastPage ----- identify = "+identify);
		_lastPageUpload = new ReqLastReadPageUp();
		
		ReqLastReadPageUp.SyncLastpage lastpage = new ReqLastReadPageUp().new SyncLastpage();
		ReqLastReadPageUp.SyncStatus ebookstatus = new ReqLastReadPageUp().new SyncStatus();
		ReqLastReadPageUp.SyncEbook ebook = new ReqLastReadPageUp().new SyncEbook();
		
		ebook.ebookId = _syncBookInfo.ebookId;
		ebook.seq = _syncBookInfo.ebookSeq;
		// A book with no e-book sequence, empty or "0", is reported as failure -1 with a null
		// message, and no request is sent.
		if(TextUtils.isEmpty(_syncBookInfo.ebookSeq) || "0".equals(_syncBookInfo.ebookSeq)){
			_listener.syncBookInfoFailed(-1, null, identify);
			return;
		}
		lastpage.ebookSeq = ebook.seq;
		// seq
		lastpage.seq = _syncBookInfo.lastPageSyncSeq;
		if(TextUtils.isEmpty(lastpage.seq))
			lastpage.seq = "0";
		//statusCd
		lastpage.statusCd = _syncBookInfo.lastPageSyncStatusCd;
		// The stored status is replaced in every case: seq "0" gives "C"; otherwise
		// "lastpagesyncFrist" gives "S" and any other tag "U". For example, seq "12" with
		// "lastpagesyncUp" sends "U".
		if ("0".equals(lastpage.seq))
			lastpage.statusCd = "C";
		else {
			if("lastpagesyncFrist".equals(identify)) {
				lastpage.statusCd = "S";
			}
			else {
				lastpage.statusCd = "U";
			}
		}
		//syncType
		lastpage.syncType = _syncBookInfo.syncType;
		// Missing fields fall back to defaults: sync type "1", chapter "0", empty start path and
		// offset "0".
		if(TextUtils.isEmpty(lastpage.syncType))
			lastpage.syncType = "1";
		//chapterNo
		lastpage.chapterNo = _syncBookInfo.chapterNo;
		if (TextUtils.isEmpty(lastpage.chapterNo))
			lastpage.chapterNo = "0";
		//startPath
		lastpage.startPath = _syncBookInfo.startPath;
		if(TextUtils.isEmpty(lastpage.startPath))
			lastpage.startPath = "";
		//startOffset
		lastpage.startOffset = _syncBookInfo.startOffset;
		if (TextUtils.isEmpty(lastpage.startOffset))
			lastpage.startOffset = "0";
		_lastPageUpload.storeId = _syncBookInfo.storeId;
		_lastPageUpload.userNo = _syncBookInfo.userNo;
		
		
		// status List
		ebookstatus.lastUpdateDate = _syncBookInfo.lastPageSyncLastUpdateDate;
		// With no stored update date, the current time is sent. Locale.US keeps the formatted
		// digits and separators in ASCII.
		if(TextUtils.isEmpty(ebookstatus.lastUpdateDate)) {
			  SimpleDateFormat formatter = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss", Locale.US );
			  Date currentTime = new Date(System.currentTimeMillis());
			ebookstatus.lastUpdateDate = formatter.format(currentTime);
		}
		// lastUpdateSeq
		ebookstatus.lastUpdateSeq = lastpage.seq;
		
		if(TextUtils.isEmpty(ebookstatus.lastUpdateSeq))
			ebookstatus.lastUpdateSeq = "0";
		//syncTypeCd
		ebookstatus.syncTypeCd = "0";
		
		ebook.syncLastpage = lastpage;
		ebook.syncStatusList.add(ebookstatus);
		_lastPageUpload.setEbookList(ebook);
		Log.d("redpig", "===== lastPageUpload : " + _lastPageUpload.toJson());
		CremaRequest.send(_context, syncConnListener, Const.SYNC_SERVICE_URL,
                _lastPageUpload, identify, new CremaDataSet<ResLastReadPageSync>(ResLastReadPageSync.class));
	}
	
	public void syncAnnotatePage(String identify) {
        // The annotation request is built from the DB for _bookInfo, not _syncBookInfo, so it
        // follows any replacement made by an earlier sync reply.
        ReqAnnotationSyncUp annotateUpload = SyncAnnotationHelper.makeReqAnnotationSyncData(_dbHelper, _bookInfo);
        Log.longMessage("redpig", "===== annotateUpload : " + annotateUpload.toJson());

        CremaRequest.send(_context, syncConnListener, Const.SYNC_SERVICE_URL,
                annotateUpload, identify, new CremaDataSet<ResAnnotatePageSync>(ResAnnotatePageSync.class));
    }
	
	/**
	 * One listener object serves both kinds of request and tells them apart only by the identify
	 * string.
	 */
	static JHHttpConnection.IConnListener syncConnListener = new SyncConnListener();
	
	/**
	 * identify is the tag given when the request was sent, so one listener can tell the last-page
	 * and annotation outcomes apart.
	 */
	public interface CremaSyncListener {
		public void syncBookInfoSuccess(String identify,BookInfo book);
		public void syncBookInfoFailed(int errorcd,String message,String identify);
	}
	
	class lastPageUploadSendAsyncTask extends AsyncTask<Object, Void, Long>
    {
        @Override
        protected Long doInBackground(Object... params) {
            String annotationType = (String) params[0];
            String identify = (String) params[1];
            ReqLastReadPageUp lastPageUpload = (ReqLastReadPageUp) params[2];
            Log.d("redpig", "===== annotationType : " + annotationType);
            String serviceUrl = null;
            if (annotationType.equals("lastpagesync")) {
                serviceUrl = Const.SYNC_SERVICE_URL;
            }
            else {
                serviceUrl = null;
                lastPageUpload = null;
            }
            try {
                CremaRequest.send(_context, syncConnListener, serviceUrl,
                        lastPageUpload, identify, new CremaDataSet<ResLastReadPageSync>(ResLastReadPageSync.class));
            } catch(Exception e) {
            		e.printStackTrace();
            }

            return null;
        }
    }
}
