/*
 * Downloads one URL to a local file on a background thread and reports progress, success or
 * failure to registered listeners on the UI thread. doInBackground reads the URL from
 * params[PARAM_URL] and the save path from params[PARAM_SAVEPATH], streams the body to disk, and
 * returns the URL only when the download finished. onPostExecute turns that result into
 * downloadSuccess or downloadFailed and then drops every listener. Removing the last listener
 * cancels the task, and a cancelled AsyncTask runs onCancelled instead of onPostExecute, so no
 * listener hears the outcome.
 */
package com.garvirio.crema.module.network.downloader;

import android.os.AsyncTask;

import com.garvirio.crema.module.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AsyncDownloader extends AsyncTask<String, String, String>
{
	public static final int PARAM_URL = 0;
	public static final int PARAM_SAVEPATH = 1;

	public interface IDownloadListener
	{
		void downloadProgress(String url, int current, int fileSize);

		void downloadSuccess(String url, String savePath);

		void downloadFailed(String url);
	}

	String _url;
	String _savePath;
	long _fileSize;
	ArrayList<IDownloadListener> _listeners = new ArrayList<IDownloadListener>();
	boolean _useRange = true;

	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	public void addDownloadListener(IDownloadListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Cancels the running task once no listener is left, since no one would receive its result.
	 */
	public void removeListener(IDownloadListener listener)
	{
		if (_listeners.contains(listener))
		{
			_listeners.remove(listener);
			if (_listeners.size() == 0)
				cancel(true);
		}
	}

	public void setUseRange(boolean useRange)
	{
		_useRange = useRange;
	}

	public String getURL()
	{
		return _url;
	}

	@Override
	protected String doInBackground(String... params)
	{
		boolean isComplete = false;

		// A null or blank URL returns null at once, which onPostExecute reports as downloadFailed.
		_url = params[PARAM_URL];
		_savePath = new String(params[PARAM_SAVEPATH]);

		if (_url == null || _url.trim().length() == 0)
		{
			Log.i("parj","_url = null");
			return null;
		}

		OutputStream output = null;
		InputStream input = null;
		int count = 0;
		try
		{
			Log.i("parj"," = " + _url);
			URL url = new URL(_url);
			URLConnection conection = url.openConnection();
			conection.connect();
			// getting file length
			_fileSize = conection.getContentLength();

			// The length comes from the first connection, while the body is read through
			// url.openStream(), which is a separate request.
			input = new BufferedInputStream(url.openStream(), 8192);
			// Output stream
			output = new FileOutputStream(_savePath);
			byte data[] = new byte[1024];
			long currentSize = 0;

			while ((count = input.read(data)) != -1)
			{
				// checking for forced interruption
				if(isCancelled())
					break;
				currentSize += count;

				// writing data to file
				// publishing the progress....
				publishProgress("" + currentSize, "" + _fileSize);
				output.write(data, 0, count);
			}

			// only a download that reached the announced length (when there is one) without being
			// cancelled counts as done
			if (!isCancelled() && (_fileSize < 0 || currentSize == _fileSize))
				isComplete = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// Any file at the save path is deleted, so this failure does not leave a partial or
			// empty file behind.
			File file = new File(_savePath);
			if (file.exists())
			{
				file.delete();
			}
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
		finally
		{
			try
			{
				if ((output != null))
				{
					output.flush();
					output.close();
				}

				if (input != null)
				{
					input.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (!isComplete)
			return null;
		else
			return _url;
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		for (IDownloadListener listener : _listeners)
			listener.downloadProgress(_url, Integer.parseInt(values[0]), (int) _fileSize);
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (result != null)
		{
			for (IDownloadListener listener : _listeners)
				listener.downloadSuccess(_url, _savePath);
		}
		else
		{
			for (IDownloadListener listener : _listeners)
				listener.downloadFailed(_url);
		}
		if (_listeners != null)
			_listeners.clear();
	}
}
