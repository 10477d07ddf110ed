/*
 * Describes a last-read-page sync response: syncEbookList holds EbookInfo.LastPageEbookList
 * entries, each with one typed Lastpage and a typed list of per-type status entries. EbookInfo
 * groups the nested types with user, device and trace fields, but the outer class holds no field
 * of that type.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResLastReadPageSync extends ResBaseObject {

	public class EbookInfo extends CremaJsonObject {

		public class LastPageEbookList extends CremaJsonObject {
			public String seq;
			public String storeUserSeq;
			public String ebookId;
			public String favor;
			/**
			 * Only the last page and the status list are typed objects here. The memo, highlight
			 * and bookmark lists stay plain Strings.
			 */
			public Lastpage syncLastpage;
			public String lastReadPercent;
			public String lastUpdateDate;
			public String statusCd;
			public String regDt;
			public String syncMemoList;
			public String syncHighlightList;
			public String syncBookmarkList;
			public ArrayList<StatusList> syncStatusList;
		}

		/**
		 * A last page holds only a start path, offset and chapter number. It has no end path or
		 * offset, unlike the memo and highlight ranges in ResAnnotatePageSync.
		 */
		public class Lastpage extends CremaJsonObject {
			public String seq;
			public String statusCd;
			public String regDt;
			public String ebookSeq;
			public String startPath;
			public String startOffset;
			public String chapterNo;
			public String syncType;
		}

		public class StatusList extends CremaJsonObject {
			public String syncTypeCd;
			public String lastUpdateSeq;
			public String lastUpdateDate;
		}

		public class TraceInfo extends CremaJsonObject {
			public String osVersion;
			public String packageName;
			public String deviceModel;
			public String applicationVersion;
		}

		public class Device extends CremaJsonObject {
			public String deviceId;
			public String status;
			public String deviceName;
			public String deviceType;

			public String resultCode;
			public String resultMessage;
		}

		public String userNo;
		public String storeId;
		public String userId;
		public String ebook;
		public String password;

		
		public Device deviceInfo;
		public String deviceList;

		public String resultCode;
		public String resultMessage;

		public ArrayList<LastPageEbookList> syncEbookList;
		public TraceInfo trace;
	}

	public ArrayList<EbookInfo.LastPageEbookList> syncEbookList;
}
