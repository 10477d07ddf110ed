/*
 * Decodes an image file on its own thread, shrinks it with BitmapUtil.resizeBitmap, and hands the
 * result back through a Handler. The worker thread sends one message to CompleteHandler.
 * CompleteHandler stores the bitmap and passes it to the listener unless the loader was cancelled.
 * cancel clears the listener and interrupts the thread.
 */
package com.garvirio.crema.module.network.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.garvirio.crema.module.util.graphics.BitmapUtil;

public class AsyncFileloader
{
	public interface AsyncFileLoaderListener
	{
		void onLoadComplete(Bitmap bitmap);
	}

	/*
	 * Message what
	 */
	private final int COMPLETE_MESSAGE = 0;

	/**
	 * The thread is created together with the object and can be started only once; a second start
	 * call throws IllegalThreadStateException.
	 */
	Thread _thread = new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			Bitmap bitmap = null;
			Message message = null;
			try
			{
				if(_thread.isInterrupted())
				{
					return;
				}

				Bitmap decodedBitmap = BitmapFactory.decodeFile(_filePath);
				if(decodedBitmap == null)
				{
					return;
				}

				bitmap = BitmapUtil.resizeBitmap(decodedBitmap, 640);
				// The full-size decode is recycled as soon as the resized copy exists.
				decodedBitmap.recycle();

				if(_thread.isInterrupted())
				{
					return;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// exactly one completion message per run, carrying the resized bitmap or null
				message = new Message();
				message.what = COMPLETE_MESSAGE;
				message.obj = bitmap;
				_handler.sendMessage(message);
			}
		}
	});

	public AsyncFileLoaderListener _listener = null;
	public void setAsyncFileLoaderListener(AsyncFileLoaderListener listener)
	{
		_listener = listener;
	}

	public AsyncFileloader()
	{

	}

	String _filePath = null;

	public void setFilePath(String path)
	{
		_filePath = path;
	}

	public void start()
	{
		_thread.start();
	}

	boolean _isCancel = false;
	public void cancel()
	{
		_listener = null;
		_isCancel = true;
		// Interruption is checked only before decoding and after resizing, so a decode already in
		// progress still runs to the end.
		_thread.interrupt();
	}

	public boolean isCanceled()
	{
		if(_thread == null)
			return true;

		return _isCancel || _thread.isInterrupted();
	}

	/**
	 * Built with the no-argument Handler constructor, it delivers messages on the looper of the
	 * thread that creates the loader.
	 */
	CompleteHandler _handler = new CompleteHandler();
	Bitmap _bitmap = null;
	public Bitmap getBitmap()
	{
		return _bitmap;
	}

	class CompleteHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			_bitmap = (Bitmap)msg.obj;

			if(_bitmap != null && isCanceled() == true)
			{
				return;
			}
			else
			{
				if(_listener != null)
				{
					_listener.onLoadComplete(_bitmap);
				}
			}
			super.handleMessage(msg);
		}
	};
}
