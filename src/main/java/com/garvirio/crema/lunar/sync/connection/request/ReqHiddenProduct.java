/*
 * Request payload for "RequestHiddenProduct", naming a store, a user and one e-book.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ReqHiddenProduct extends ReqBaseObject {
	public String storeId = "";
	public String userNo = "";
	/**
	 * Null until the caller creates an EbookInfo through this instance and assigns it. While it is
	 * null, the encryption walk skips it.
	 */
	public EbookInfo ebook;
	
	public void setData(String storeId, String userNo) {
		this.storeId = storeId;
		this.userNo = userNo;
	}

	@Override
	public String getMethodName() {
		return "RequestHiddenProduct";
	}
	
	public class EbookInfo extends CremaJsonObject {
		public String ebookId;
	}
	
	public class TraceInfo extends CremaJsonObject {
		public String applicationVersion;
		public String deviceModel;
		public String osVersion;
		public String packageName;
	}
}
