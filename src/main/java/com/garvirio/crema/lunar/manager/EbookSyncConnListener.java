/*
 * Reports the result of the e-book sync that SyncConnListener starts after a successful last-page
 * upload. The result goes to the manager's shared listener under the identifier captured at
 * construction, not the tag the connection passes back.
 */
package com.garvirio.crema.lunar.manager;

import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._bookInfo;
import static com.garvirio.crema.lunar.manager.CremaBookSyncManager._listener;

import com.garvirio.crema.lunar.sync.connection.response.ResLastReadPageSync;
import com.garvirio.crema.module.network.http.JHHttpConnection.IConnListener;
import com.garvirio.crema.module.network.http.JHHttpConnection.IDataSet;

class EbookSyncConnListener implements IConnListener {
	private final ResLastReadPageSync res;
	private final String identifier;
	
	EbookSyncConnListener(ResLastReadPageSync res, String identifier) {
		this.res = res;
		this.identifier = identifier;
	}
	
	public void connectionSuccess(IDataSet data,String identify) {
		// _bookInfo is read when the reply arrives, so the listener gets whatever book object is
		// shared at that moment.
		_listener.syncBookInfoSuccess(identifier, _bookInfo);
    }
	
	public void connectionProgress(int current, int total) {
	}
	
	public void connectionFailed(int errcode,String errmsg,String identify) {
		
		// Reports the e-book sync's own error code and message under the caller's identifier, as
		// the success does.
		_listener.syncBookInfoFailed(errcode,errmsg,identifier);
	}
}
