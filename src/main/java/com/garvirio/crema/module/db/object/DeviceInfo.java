/*
 * A plain holder of a device's id, type and name.
 */
package com.garvirio.crema.module.db.object;

public class DeviceInfo {
	public String deviceId;
	public String deviceType;
	public String deviceName;
}
