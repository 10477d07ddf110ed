package com.garvirio.crema.module.db.object;

/**
 * One book of the local library, a row of DBHelper's book_info table (one column per field).
 */
public class BookInfo {
	public String ebookId;
	public String storeId;
	public String userNo;
	public String title;
	public String contentsType;
	public String ebookSeq;
	public String lastPageSyncSeq;
	public String lastPageSyncStatusCd;
	public String lastPageSyncLastUpdateDate;
	public String syncType;
	public String chapterNo;
	public String startPath;
	public String startOffset;
	public String favor;
	public String lastReadPercent;
	public String ebookSyncLastUpdateDate;
	public String ebookSyncStatusCd;
	public String ebookSyncRegDt;
}
