/*
 * Describes a book sync list response: store id, user number and syncEbookList, whose elements are
 * EbookInfo.EbookList entries. EbookInfo groups the nested types with user and trace fields but is
 * never held directly.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResBookSyncList extends ResBaseObject {

	public class EbookInfo extends CremaJsonObject {

		public class EbookList extends CremaJsonObject {
			public String seq;
			public String storeUserSeq;
			public String ebookId;
			public String favor;
			/**
			 * Unlike in ResAnnotatePageSync, the last page and every sync list here are plain
			 * Strings, so callers must parse their contents themselves.
			 */
			public String syncLastpage; // TODO JSON Object
			public String lastReadPercent;
			public String lastUpdateDate;
			public String statusCd;
			public String regDt;
			public String syncMemoList; // TODO JSON Object
			public String syncHighlightList; // TODO JSON Object
			public String syncBookmarkList; // TODO JSON Object
			public String syncStatusList; // TODO JSON Object
		}

		public class TraceInfo extends CremaJsonObject {
			public String osVersion;
			public String packageName;
			public String deviceModel;
			public String applicationVersion;
		}

		public String userNo;
		public String storeId;
		public String userId;

		public ArrayList<EbookList> syncEbookList;
		public TraceInfo trace;
	}

	public String storeId;
	public String userNo;
	public ArrayList<EbookInfo.EbookList> syncEbookList;

}
