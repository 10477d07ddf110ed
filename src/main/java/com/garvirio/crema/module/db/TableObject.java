package com.garvirio.crema.module.db;

import com.google.gson.Gson;

/**
 * Base of the objects written as JSON: every non-static field, nested objects and lists included.
 */
public class TableObject {
	public String toJson() {
		return new Gson().toJson(this);
	}
}
