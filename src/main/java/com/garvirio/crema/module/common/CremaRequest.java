package com.garvirio.crema.module.common;

import android.content.Context;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;
import com.garvirio.crema.lunar.sync.connection.request.ReqBaseObject;
import com.garvirio.crema.module.network.http.JHHttpConnection;

/**
 * Sends one request to the sync service: its string fields are encrypted, it is posted as JSON to
 * url + "/" + its method name, and the answer goes through dataSet to the listener on the main
 * thread, with identify.
 */
public class CremaRequest {
	public static final String CHARSET = "utf-8";

	public static void send(Context context, JHHttpConnection.IConnListener listener, String url,
			ReqBaseObject request, String identify, JHHttpConnection.IDataSet dataSet) {
		CremaJsonObject.init();
		request.encodeValues(CHARSET);
		new JHHttpConnection(listener, identify, dataSet).post(url + "/" + request.getMethodName(),
				request.toJson(), CHARSET);
	}
}
