/*
 * Request payload for "RequestEbookSync": the store and user ids plus a list of per-book entries,
 * filled by setData and setSyncData.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ReqBookshelfSync extends ReqBaseObject {
	public String storeId = "";
	public String userNo = "";
	public ArrayList<SyncBookshelfEbookList> syncEbookList = new ArrayList<SyncBookshelfEbookList>();

	public void setData(String storeId, String userNo) {
		this.storeId = storeId;
		this.userNo = userNo;
	}
	
	/**
	 * Appends without replacing, so calling it more than once sends several books in one request.
	 */
	public void setSyncData(SyncBookshelfEbookList syncBookshelfEbookList) {
		syncEbookList.add(syncBookshelfEbookList);
	}

	@Override
	public String getMethodName() {
		return "RequestEbookSync";
	}
	
	public class SyncBookshelfEbookList extends CremaJsonObject {
		public String seq = "0";
        public String lastReadPercent = "0";
        /**
         * Left empty unless set. CremaSyncUtil fills it with the current time or the stored sync
         * date, depending on statusCd.
         */
        public String lastUpdateDate = "";
		public String ebookId = "";
		public String favor = "0"; 
		public String statusCd = ""; // 리스트 아이템의 현재 상태값
	}

}
