/*
 * Request payload for "RequestUserDeviceUpdate", which reports a given device's id, type and name
 * for a user.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.module.db.object.DeviceInfo;

public class ReqUserDeviceUpdate extends ReqBaseObject {
	public String storeId = "";
	public String userId = "";
	public String userNo = "";

	public void setData(String storeId, String userId, String userNo, DeviceInfo deviceInfo) {
		this.storeId = storeId;
		this.userId = userId;
		this.userNo = userNo;
		
		// deviceInfo must be non-null here, since it is dereferenced without a check. Its values
		// replace those captured at construction.
		this.deviceInfo.deviceId = deviceInfo.deviceId;
		this.deviceInfo.deviceType = deviceInfo.deviceType;
		this.deviceInfo.deviceName = deviceInfo.deviceName;
	}

	@Override
	public String getMethodName() {
		return "RequestUserDeviceUpdate";
	}

}
