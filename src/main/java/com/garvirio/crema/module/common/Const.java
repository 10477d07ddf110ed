package com.garvirio.crema.module.common;

/**
 * Constants shared by the sync module.
 */
public class Const {
	/**
	 * Base URL of the sync service; each request's method name is appended as the last path
	 * segment. The JVM system property crema.syncUrl points it elsewhere (the stub server).
	 */
	public static final String SYNC_SERVICE_URL =
			System.getProperty("crema.syncUrl", "https://ebooksync.bookshop.example/sync");
}
