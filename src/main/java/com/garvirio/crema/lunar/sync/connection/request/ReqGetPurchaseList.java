/*
 * Request payload for "GetPurchaseList", identifying the store and user whose purchases are
 * requested.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqGetPurchaseList extends ReqBaseObject {
	public String storeId = "";
	public String userNo = "";

	public void setData(String storeId, String userNo) {
		this.storeId = storeId;
		this.userNo = userNo;
	}

	@Override
	public String getMethodName() {
		return "GetPurchaseList";
	}
}
