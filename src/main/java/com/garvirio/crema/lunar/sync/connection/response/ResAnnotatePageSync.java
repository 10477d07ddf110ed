/*
 * Describes an annotation sync response as plain public String fields and lists, on top of the
 * result code and success check inherited from ResBaseObject. Only syncEbookList sits at the top
 * level. Its elements are AnnotateEbookInfo.EbookList entries, each carrying typed lists of memos,
 * highlights, bookmarks and per-type status entries. AnnotateEbookInfo groups all the nested types
 * with user, device and trace fields, but the outer class holds no field of that type.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResAnnotatePageSync extends ResBaseObject {

	/**
	 * Every nested class here is an inner (non-static) class, so creating an EbookList needs an
	 * AnnotateEbookInfo instance, which in turn needs a ResAnnotatePageSync instance.
	 */
	public class AnnotateEbookInfo extends CremaJsonObject {

		public class EbookList extends CremaJsonObject {
			public String seq;
			public String storeUserSeq;
			public String ebookId;
			public String favor;
			public String lastReadPercent;
			public String lastUpdateDate;
			public String statusCd;
			public String regDt;
			public ArrayList<SyncMemoList> syncMemoList;
			public ArrayList<SyncHighlightList> syncHighlightList;
			public ArrayList<SyncBookmarkList> syncBookmarkList;
			public ArrayList<StatusList> syncStatusList;
		}

		/**
		 * Memo and highlight entries share the same range fields, with start and end path and
		 * offset, and a memo adds its text. A bookmark below keeps only a start point.
		 */
		public class SyncMemoList extends CremaJsonObject {
			public String seq;
			public String statusCd;
			public String regDt;
			public String ebookSeq;
			public String memo;
			public String startPath;
			public String endPath;
			public String startOffset;
			public String endOffset;
			public String chapterNo;
			public String selectedText;
			public String pagePercent;
			public String backColor;
			public String syncType;
		}

		public class SyncHighlightList extends CremaJsonObject {
			public String seq;
			public String statusCd;
			public String regDt;
			public String ebookSeq;
			public String startPath;
			public String endPath;
			public String startOffset;
			public String endOffset;
			public String chapterNo;
			public String selectedText;
			public String pagePercent;
			public String backColor;
			public String syncType;
		}

		public class SyncBookmarkList extends CremaJsonObject {
			public String seq;
			public String statusCd;
			public String regDt;
			public String ebookSeq;
			public String memo;
			public String startPath;
			public String startOffset;
			public String chapterNo;
			public String pagePercent;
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

			/**
			 * Device keeps its own resultCode and resultMessage, apart from the ones the outer
			 * response inherits.
			 */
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

		public ArrayList<EbookList> syncEbookList;
		public TraceInfo trace;
	}

	public ArrayList<AnnotateEbookInfo.EbookList> syncEbookList;
}
