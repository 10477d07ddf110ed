/*
 * Holds the settings for a native DRM client library and reports its progress back to the app. The
 * library is loaded when the class initializes, and the four native methods run in it. setDownURL
 * and setAuthUrl split their URLs into host, port and path fields. setUUID derives the book path
 * from BookBasePath, so setBookBasePath must be called first. setDecFileKey keeps a private copy
 * of the decryption key, and close drops it. callbackProcess sends progress as a broadcast, and
 * setAbortDownload sets a flag that checkAbortProcess returns.
 */
package com.lanbevia;

import android.content.Context;
import android.content.Intent;

import com.garvirio.crema.module.util.Log;

import java.io.File;

public class UnDrmHelper {

	private final String TAG = "BUILDBOOK";
	private final String CLASS = "UnDrmHelper";

	private final boolean debug = true;

	/**
	 * Action and extra keys of the broadcast built in callbackProcess; receivers must use the same
	 * strings.
	 */
	public static final String BROADCAST_UNDRM_FILTER = "BR_UNDRM_FILTER";
	public static final String BROADCAST_UNDRM_CURRENT = "BR_UNDRM_FILTER_CURRENT";
	public static final String BROADCAST_UNDRM_TOTAL = "BR_UNDRM_FILTER_TOTAL";
	public static final String BROADCAST_UNDRM_TYPE = "BR_UNDRM_TYPE";

	private String ErrorMessage;
	private String Version;
	private String UUID;
	private String FileType;

	private String DownURL;
	private String OrderCD;

	private String AuthUrl;
	private String BaseInfo;
	private String DownURLHost;
	private String DownURLPage;
	private String DownloadBookPath;
	private String DownloadPath;
	private String BookBasePath;
	private String DownloadFilePath;

	private String AuthURLHost;
	private int AuthURLPort;
	private String AuthURLPage;
	
	private String DeviceID;

	/**
	 * Starts false in the constructor and changes only through setAbortDownload.
	 */
	private boolean isAbortDownload;

	private byte[] decFileKey;

	private String RootContentPath;

	static {
		try {
			// Runs once per class load, before any native method on this class can be called.
			System.loadLibrary("undrmclient");
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	private Context context;

	public native long startDrmProcess();

	public native long initBook(String authUrl, String sDowloadURL);

	public native long unInitBook(String sExtractPath, String sRemoveDirFlag);

	public native byte[] getFileContent(String cPath);
	
	
	public UnDrmHelper() {
		isAbortDownload = false;

		decFileKey = null;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		UUID = uUID;
		// With BookBasePath "/data/books" and uUID "abc" on Android this gives "/data/books/abc";
		// if BookBasePath is unset it gives "null/abc".
		DownloadBookPath = BookBasePath + File.separator + uUID;
	}

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public String getDownURL() {
		return DownURL;
	}

	public void setDownURL(String downURL) {
		DownURL = downURL;
		// Turns HTML-escaped ampersands back into real separators so the query parameters split
		// correctly.
		DownURL = DownURL.replace("&amp;", "&");
		int hostIndex = DownURL.indexOf("://") + "://".length();
		int URLPathIndex = DownURL.indexOf('/', hostIndex);
		// With no slash after the host, DownURLHost and DownURLPage keep their earlier values.
		if (URLPathIndex > 0) {
			DownURLHost = DownURL.substring(hostIndex, URLPathIndex);
			if (debug)
				Log.i(TAG, CLASS + ", DownURLHost : " + DownURLHost);
			DownURLPage = DownURL.substring(URLPathIndex);
			if (debug)
				Log.i(TAG, CLASS + ", DownURLPage : " + DownURLPage);
		}

	}

	public String getOrderCD() {
		return OrderCD;
	}

	public void setOrderCD(String orderCD) {
		OrderCD = orderCD;
	}

	public String getAuthUrl() {
		return AuthUrl;
	}

	public void setAuthUrl(String authUrl) {
		AuthUrl = authUrl;
		AuthUrl = AuthUrl.replace("&amp;", "&");

		// The scheme sets the default port, and an explicit port in the URL replaces it below.
		AuthURLPort = AuthUrl.startsWith("https://") ? 443 : 80;
		int hostIndex = AuthUrl.indexOf("://") + "://".length();
		int URLPathIndex = AuthUrl.indexOf('/', hostIndex);
		int URLPortIndex = AuthUrl.indexOf(':', hostIndex);
		if (URLPathIndex > 0) {

			if (URLPortIndex > 0 && URLPathIndex > URLPortIndex) {
				AuthURLHost = AuthUrl.substring(hostIndex,
						URLPortIndex);

				AuthURLPort = Integer.parseInt(AuthUrl.substring(
						URLPortIndex + 1, URLPathIndex));

			} else {
				AuthURLHost = AuthUrl.substring(hostIndex,
						URLPathIndex);

			}

			if (debug)
				Log.i(TAG, CLASS + ", AuthURLHost : " + AuthURLHost);
			AuthURLPage = AuthUrl.substring(URLPathIndex);
			if (debug)
				Log.i(TAG, CLASS + ", AuthURLPage : " + AuthURLPage);

		}
	}

	public String getBaseInfo() {
		return BaseInfo;
	}

	public void setBaseInfo(String baseInfo) {
		BaseInfo = baseInfo;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getDownURLHost() {
		return DownURLHost;
	}

	/**
	 * Replaces the host parsed by setDownURL, and a later setDownURL call overwrites it again.
	 */
	public void setDownURLHost(String downURLHost) {
		DownURLHost = downURLHost;
	}

	public String getDownURLPage() {
		return DownURLPage;
	}

	public void setDownURLPage(String downURLPage) {
		DownURLPage = downURLPage;
	}

	public String getDownloadBookPath() {
		return DownloadBookPath;
	}

	/**
	 * Replaces the path derived in setUUID, and a later setUUID call overwrites it.
	 */
	public void setDownloadBookPath(String downloadBookPath) {
		DownloadBookPath = downloadBookPath;
		if (debug)
			Log.i(TAG, CLASS + ", ExtractPath : " + DownloadBookPath);
	}

	public String getDownloadPath() {
		return DownloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		DownloadPath = downloadPath;
	}

	public String getBookBasePath() {
		return BookBasePath;
	}

	public void setBookBasePath(String bookBasePath) {
		BookBasePath = bookBasePath;
	}

	public String getDownloadFilePath() {
		return DownloadFilePath;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		DownloadFilePath = downloadFilePath;
	}

	public String getAuthURLHost() {
		return AuthURLHost;
	}

	public void setAuthURLHost(String authURLHost) {
		AuthURLHost = authURLHost;
	}

	public int getAuthURLPort() {
		return AuthURLPort;
	}

	public void setAuthURLPort(int authURLPort) {
		AuthURLPort = authURLPort;
	}

	public String getAuthURLPage() {
		return AuthURLPage;
	}

	public void setAuthURLPage(String authURLPage) {
		AuthURLPage = authURLPage;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
		if (debug)
			Log.i(TAG, CLASS + ", DeviceID : " + DeviceID);
	}

	/**
	 * Returns the held array itself, so a caller that changes its bytes changes the stored key.
	 */
	public byte[] getDecFileKey() {
		if (debug && decFileKey != null)
			Log.i(TAG, CLASS + ", getDecFileKey : " + decFileKey.length + " , "
					+ decFileKey.toString());
		return decFileKey;
	}

	/**
	 * Stores a clone so later changes to the caller's array leave the key alone; passing null
	 * clears the key.
	 */
	public void setDecFileKey(byte[] key) {
		if (decFileKey != null) { 
			decFileKey = null;
		}

		if (key != null) {
			decFileKey = key.clone();
		}
		if (debug && decFileKey != null)
			Log.i(TAG, CLASS + ", setDecFileKey : " + decFileKey.length + " , "
					+ decFileKey.toString());
	}

	public String getRootContentPath() {
		return RootContentPath;
	}

	public void setRootContentPath(String rootContentPath) {
		RootContentPath = rootContentPath;
	}

	public void setAbortDownload(boolean isAbort) {
		isAbortDownload = isAbort;
	}

	public boolean checkAbortProcess() {
		return isAbortDownload;
	}

	/**
	 * Clears only the key reference; URLs, paths and the abort flag stay as set.
	 */
	public void close() {
		if (decFileKey != null) { 
			decFileKey = null;
		}
	}

	/**
	 * Sends nothing, and reports no error, when no Context has been set.
	 */
	public void callbackProcess(int current, int total, int type) { 
		if (null != context) {
			Intent filterIntent = new Intent(BROADCAST_UNDRM_FILTER);
			filterIntent.putExtra(BROADCAST_UNDRM_TYPE, type); 
			filterIntent.putExtra(BROADCAST_UNDRM_CURRENT, current); 
			filterIntent.putExtra(BROADCAST_UNDRM_TOTAL, total); 
			
			context.sendBroadcast(filterIntent);
		}
	}

}
