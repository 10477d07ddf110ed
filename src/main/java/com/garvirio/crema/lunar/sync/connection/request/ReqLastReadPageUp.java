/*
 * Request payload for "RequestLastReadPageSync", sending the last-read position of each listed
 * e-book. Entries are inner SyncEbook objects appended with setEbookList.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ReqLastReadPageUp extends ReqBaseObject {
	public String storeId = "";
	public String userNo = "";
	public ArrayList<SyncEbook> syncEbookList = new ArrayList<SyncEbook>();
	
	public class SyncEbook extends CremaJsonObject {
		public String seq = "0";
		public String ebookId = "";
		/**
		 * Created eagerly, so every entry carries a position object with its default values even
		 * if the caller sets nothing.
		 */
		public SyncLastpage syncLastpage = new SyncLastpage();
		public ArrayList<SyncStatus> syncStatusList = new ArrayList<SyncStatus>();
	}
	
	public class SyncLastpage extends CremaJsonObject {
		public String seq = "0";
		public String ebookSeq = "0";	// e-Book Server Seq
		public String syncType = "0";
		public String statusCd = "C";		// C:불변조건 최초 생성 상태값
		public String chapterNo = "0";
		public String startPath = "";
		public String startOffset = "0";
	}
	
	public class SyncStatus extends CremaJsonObject {
		public String syncTypeCd = "0";
		public String lastUpdateSeq = "0";
		public String lastUpdateDate = "";
	}

	public void setEbookList(SyncEbook syncEbook) {
		this.syncEbookList.add(syncEbook);
	}

	@Override
	public String getMethodName() {
		return "RequestLastReadPageSync";
	}
}
