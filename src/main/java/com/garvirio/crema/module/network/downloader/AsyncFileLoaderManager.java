/*
 * Keeps a single shared queue of file loaders and runs them one at a time, oldest first. add
 * enqueues a loader and tries to start it. complete or cancel removes a loader and starts the next
 * one. While the scrolled flag is set, nothing new is started. The running loader stays at the
 * head of the list until complete or cancel removes it.
 */
package com.garvirio.crema.module.network.downloader;

import java.util.ArrayList;

public class AsyncFileLoaderManager
{
	static AsyncFileLoaderManager _instance;
	ArrayList<AsyncFileloader> _fileLoaders = new ArrayList<AsyncFileloader>();
	AsyncFileloader _currentLoader = null;
	boolean _isScrolled = false;

	public AsyncFileLoaderManager()
	{

	}

	public static AsyncFileLoaderManager getInstance()
	{
		if(_instance == null)
		{
			_instance = new AsyncFileLoaderManager();
		}
		return _instance;
	}

	public void clearCanceled()
	{
		// Walks backwards so that removing an entry does not shift the entries still to be
		// checked.
		for(int i=_fileLoaders.size()-1;i>=0;i--)
		{
			AsyncFileloader loader = _fileLoaders.get(i);
			if(loader.isCanceled())
			{
				_fileLoaders.remove(loader);
			}
		}
	}

	public void add(AsyncFileloader loader)
	{
		clearCanceled();
		_fileLoaders.add(loader);
		run();
	}

	public void setIsScrolled(boolean isScrolled)
	{
		if(_isScrolled != isScrolled)
		{
			if(!isScrolled)
			{
				// The flag is cleared before run so that, when scrolling stops, the queued loader
				// actually starts.
				_isScrolled = isScrolled;
				run();
			}
		}
		_isScrolled = isScrolled;
	}
	
	public void run()
	{
		if(_isScrolled)
			return;
		
		if(_currentLoader == null && _fileLoaders.size()>0)
		{
			_currentLoader = _fileLoaders.get(0);
			_currentLoader.start();
		}
	}

	public void complete(AsyncFileloader loader)
	{
		clearCanceled();

		if(_fileLoaders.contains(loader))
			_fileLoaders.remove(loader);

		if(_currentLoader == loader)
			_currentLoader = null;
		run();
	}

	public void cancel(AsyncFileloader loader)
	{
		loader.cancel();
		clearCanceled();
		_fileLoaders.remove(loader);
		if(_currentLoader == loader)
			_currentLoader = null;

		run();
	}

	public void cancel()
	{
		for(AsyncFileloader loader : _fileLoaders)
			loader.cancel();

		clearCanceled();
		_currentLoader = null;
		_fileLoaders.clear();
	}
}
