/*
 * process fills _data from the answer bytes and getData returns it afterwards; after a failed
 * parse it returns null.
 */
package com.garvirio.crema.module.network.http.dataset;

import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.util.Log;
import com.google.gson.Gson;

/**
 * Reads a JSON answer (UTF-8) into a new object of the given class.
 */
public class GSONDataSet<T> implements JHHttpConnection.IDataSet {
	protected T _data;
	Class<T> _clazz;

	public GSONDataSet(Class<T> clazz) {
		_clazz = clazz;
	}

	@Override
	public boolean process(byte[] resData) {
		try {
			// Gson gives null for an empty body, which also counts as a failure.
			_data = new Gson().fromJson(new String(resData, "utf-8"), _clazz);
		} catch (Exception e) {
			Log.w("GSONDataSet", "parse failed", e);
			_data = null;
		}
		return _data != null;
	}

	public T getData() {
		return _data;
	}
}
