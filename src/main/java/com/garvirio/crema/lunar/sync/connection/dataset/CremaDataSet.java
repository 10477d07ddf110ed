/*
 * Parses a response through GSONDataSet and, when parsing succeeds, decrypts every string field of
 * the result in place as UTF-8.
 */
package com.garvirio.crema.lunar.sync.connection.dataset;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.garvirio.crema.module.util.Log;

public class CremaDataSet<T> extends GSONDataSet<T> {
	public CremaDataSet(Class<T> clazz) {
		super(clazz);
	}
	
	@Override
	public boolean process(byte[] resData) {
		boolean parse = super.process(resData);
		long start = System.currentTimeMillis();
		// T must be a CremaJsonObject subtype, since _data is cast to it. The elapsed time is
		// logged even when parsing fails.
		if(parse) {
			((CremaJsonObject)_data).decodeValues("utf-8");
		}
		Log.d("performance", "decode - " + (System.currentTimeMillis() - start));
		return parse;
	}
}
