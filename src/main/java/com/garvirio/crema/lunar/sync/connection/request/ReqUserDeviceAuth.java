/*
 * Request payload for "RequestUserDeviceAuth", carrying the store id, user id and password. Like
 * other public String fields, the password goes through encodeValues when that method is called.
 */
package com.garvirio.crema.lunar.sync.connection.request;

public class ReqUserDeviceAuth extends ReqBaseObject {
	public String storeId = "";
	public String userId = "";
	public String password = "";
	
	public void setData(String storeId, String userId, String password) {
		this.storeId = storeId;
		this.userId = userId;
		this.password = password;
	}

	@Override
	public String getMethodName() {
		return "RequestUserDeviceAuth";
	}

}
