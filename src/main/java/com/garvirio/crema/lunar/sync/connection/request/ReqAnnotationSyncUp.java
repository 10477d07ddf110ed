/*
 * Request payload for the "RequestScrapSync" operation, carrying a user's bookmarks, highlights
 * and memos for each e-book. Callers fill storeId and userNo and create SyncEbook entries through
 * an instance of this class, because all nested types are inner classes. They then attach item and
 * status lists to each entry and append entries with setEbookList. Every nested type extends
 * CremaJsonObject, so the inherited encodeValues and decodeValues reach each entry, list element
 * and XPath object.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ReqAnnotationSyncUp extends ReqBaseObject {
	public String storeId = "";
	public String userNo = "";
	/**
	 * Starts empty. setEbookList appends entries in call order and does not check for duplicates.
	 */
	public ArrayList<SyncEbook> syncEbookList = new ArrayList<SyncEbook>();

	public class SyncEbook extends CremaJsonObject {
		public String seq = "0";
		/**
		 * "C" is the default status of a new entry. The four item lists start empty rather than
		 * null, so encoding walks them even when nothing is added.
		 */
		public String statusCd = "C";
		public String ebookId = "";
		public String favor = "0";
		public String lastReadPercent = "0";
		public String lastUpdateDate = "";
		public ArrayList<SyncBookmark> syncBookmarkList = new ArrayList<SyncBookmark>();
		public ArrayList<SyncHighlight> syncHighlightList = new ArrayList<SyncHighlight>();
		public ArrayList<SyncMemo> syncMemoList = new ArrayList<SyncMemo>();
		public ArrayList<SyncStatus> syncStatusList = new ArrayList<SyncStatus>();
	}

	/**
	 * Defaults of "0", "0" and "" mean an untouched status entry still sends non-null strings.
	 */
	public class SyncStatus extends CremaJsonObject {
		public String syncTypeCd = "0";
		public String lastUpdateSeq = "0";
		public String lastUpdateDate = "";
	}

	/**
	 *  북마크 아이템 관련 XPath class
	 */
	public class SyncBookmark extends CremaJsonObject {
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String chapterNo = "";
		public String startPath = "";
		public String startOffset = "";
		public String memo = "";
		public String pagePercent = "";
		public String regDt = "";
		/**
		 * Null by default, in which case the reflection walk skips it. It is typed as
		 * SyncBookmark, so SyncBookmarkXPath instances also fit.
		 */
		public SyncBookmark syncBookmarkXPath;
	}
	/**
	 * Inherits every SyncBookmark field and adds syncBookmarkSeq, so getFields reports both sets
	 * when this object is encoded.
	 */
	public class SyncBookmarkXPath extends SyncBookmark {
		public String syncBookmarkSeq = "";
	}

	/**
	 *  하이라이트 아이템 관련 XPath class
	 */
	public class SyncHighlight extends CremaJsonObject {
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String chapterNo = "";
		public String backColor = "";
		public String startPath = "";
		public String endPath = "";
		public String startOffset = "";
		public String endOffset = "";
		public String selectedText = "";
		public String pagePercent = "";
		public String regDt = "";
		public SyncHighlightXPath syncHighlightXPath;
	}
	public class SyncHighlightXPath extends SyncHighlight {
		public String syncHighlightSeq = "";
	}

	/**
	 *  메모 아이템 관련 XPath class
	 */
	public class SyncMemo extends CremaJsonObject {
		public String seq = "";
		public String ebookSeq = "";
		public String syncType = "";
		public String statusCd = "";
		public String chapterNo = "";
		public String backColor = "";
		public String startPath = "";
		public String endPath = "";
		public String startOffset = "";
		public String endOffset = "";
		public String selectedText = "";
		public String memo = "";
		public String pagePercent = "";
		public String regDt = "";
		public SyncMemoXPath syncMemoXPath;
	}
	public class SyncMemoXPath extends SyncMemo {
		public String syncMemoSeq = "";
	}

	public void setEbookList(SyncEbook syncEbook) {
		this.syncEbookList.add(syncEbook);
	}

	@Override
	public String getMethodName() {
		return "RequestScrapSync";
	}
}
