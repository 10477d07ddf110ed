/*
 * Base for responses, holding result code and message.
 */
package com.garvirio.crema.lunar.sync.connection.response;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

public class ResBaseObject extends CremaJsonObject {
	public String resultCode;
	public String resultMessage;
	
	/**
	 * Parses resultCode as an int: "1" gives true, while "0" or "-1" give false. A null or
	 * non-numeric code throws NumberFormatException.
	 */
	public boolean isSuccess() {
		if (Integer.parseInt(resultCode) > 0) {
			return true;
		}
		return false;
	}
}
