/*
 * Abstract base shared by every request payload. Each subclass names its server operation through
 * getMethodName, and every instance carries trace and device details that the field initializers
 * capture at construction time.
 */
package com.garvirio.crema.lunar.sync.connection.request;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.util.DeviceTypeUtil;
import com.garvirio.crema.module.util.DeviceUUID;
import com.garvirio.crema.module.util.TraceInfoUtil;

public abstract class ReqBaseObject extends CremaJsonObject {
	
	public abstract String getMethodName();

	public TraceInfo trace = new TraceInfo();
	public Device deviceInfo = new Device();

	/**
	 * Filled when the request object is built. Because it is a CremaJsonObject, it is encrypted
	 * and decrypted along with the request that holds it.
	 */
	public class TraceInfo extends CremaJsonObject {
		public String applicationVersion = TraceInfoUtil.appVersion();
		public String deviceModel = TraceInfoUtil.deviceModel();
		public String osVersion = TraceInfoUtil.osVersion();
		public String packageName = TraceInfoUtil.packageName();
	}

	public class Device extends CremaJsonObject {
		public String deviceType = DeviceTypeUtil.getDeviceType();
		public String deviceName = DeviceTypeUtil.getDeviceName();
		public String deviceId = DeviceUUID.getDeviceId();
	}
}
