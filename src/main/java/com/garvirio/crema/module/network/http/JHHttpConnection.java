/*
 * Each post starts a new thread, which writes the body, reads the whole answer, and runs the data
 * set's process on that thread. Only the listener callbacks go through _handler, so progress,
 * success and failure all arrive on the main thread. The listener, identify and data set are fixed
 * at construction, so one object serves one request.
 */
package com.garvirio.crema.module.network.http;

import android.os.Handler;
import android.os.Looper;

import com.garvirio.crema.module.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP POST on its own thread. The answer is handed to the data set there; the listener hears
 * progress, success and failure on the main thread, with the identify it was given.
 */
public class JHHttpConnection
{
	public interface IDataSet
	{
		/** Parses the answer; false when it cannot. */
		boolean process(byte[] data);
	}

	public interface IConnListener
	{
		void connectionSuccess(IDataSet data, String identify);

		void connectionProgress(int current, int total);

		void connectionFailed(int errcode, String errmsg, String identify);
	}

	/** errcode of a failed connection; an HTTP error passes its status code. */
	public static final int ERROR_NETWORK = -1;
	/** errcode of an answer the data set could not parse. */
	public static final int ERROR_PARSE = -2;

	/**
	 * Thirty seconds, applied to the connect and to each read separately.
	 */
	static final int TIMEOUT = 30000;

	IConnListener _listener;
	String _identify;
	IDataSet _dataSet;
	/**
	 * Bound to the main looper, not the caller's, so callbacks reach the main thread even when
	 * post is called from a background thread.
	 */
	Handler _handler = new Handler(Looper.getMainLooper());

	public JHHttpConnection(IConnListener listener, String identify, IDataSet dataSet)
	{
		_listener = listener;
		_identify = identify;
		_dataSet = dataSet;
	}

	public void post(final String url, final String body, final String charset)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
					OutputStream output = connection.getOutputStream();
					output.write(body.getBytes(charset));
					output.close();

					// Any status but 200, including other 2xx codes, is reported with that code
					// and the server's message, and the body is not read.
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK)
					{
						failed(code, connection.getResponseMessage());
						return;
					}
					// -1 when the answer has no Content-Length, and it is passed to the listener
					// like that.
					final int total = connection.getContentLength();
					InputStream input = connection.getInputStream();
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int count;
					while ((count = input.read(buffer)) != -1)
					{
						data.write(buffer, 0, count);
						// A running total; a 10000-byte body read in 4096-byte chunks reports
						// 4096, 8192 and then 10000, though reads may return fewer bytes.
						final int current = data.size();
						_handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								_listener.connectionProgress(current, total);
							}
						});
					}
					input.close();

					// Parsing finishes before success is posted, so the listener can read the data
					// set's result at once.
					if (!_dataSet.process(data.toByteArray()))
					{
						failed(ERROR_PARSE, "unreadable response");
						return;
					}
					_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							_listener.connectionSuccess(_dataSet, _identify);
						}
					});
				}
				catch (Exception e)
				{
					Log.w("JHHttpConnection", url, e);
					// Any exception, a failing process included, is reported as ERROR_NETWORK with
					// the exception's text.
					failed(ERROR_NETWORK, e.toString());
				}
				finally
				{
					// Runs on every path, the early returns after a failure included.
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();
	}

	/**
	 * Failures are posted too, so the listener never runs on the worker thread.
	 */
	void failed(final int errcode, final String errmsg)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				_listener.connectionFailed(errcode, errmsg, _identify);
			}
		});
	}
}
