/*
 * Holds an authentication result: the inherited result code, user and store identifiers, and the
 * user's devices with id, name and type.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

public class ResAuthService extends ResBaseObject {

	public class ResDeviceInfo extends CremaJsonObject {
		public String deviceId;
		public String deviceName;
		public String deviceType;
	}

	public String userNo;
	public String storeId;
	public String userId;

	public ArrayList<ResDeviceInfo> deviceList;
}
