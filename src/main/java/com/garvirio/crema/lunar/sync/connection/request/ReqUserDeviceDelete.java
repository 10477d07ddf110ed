/*
 * Request payload for "RequestUserDeviceDelete", identifying the user and, optionally, a device
 * other than the current one.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.module.db.object.DeviceInfo;

public class ReqUserDeviceDelete extends ReqBaseObject {
	public String storeId = "";
	public String userId = "";
	public String userNo = "";
	public String password = "";

	public void setData(String storeId, String userId, String userNo, String password, DeviceInfo deviceInfo) {
		this.storeId = storeId;
		this.userId = userId;
		this.userNo = userNo;
		this.password = password;
		
		// With a null deviceInfo, the request keeps the current device's values gathered at
		// construction. Otherwise the given device's id, type and name replace them.
		if(deviceInfo != null) {
			this.deviceInfo.deviceId = deviceInfo.deviceId;
			this.deviceInfo.deviceType = deviceInfo.deviceType;
			this.deviceInfo.deviceName = deviceInfo.deviceName;
		}
	}

	@Override
	public String getMethodName() {
		return "RequestUserDeviceDelete";
	}
}
