package com.garvirio.crema.module.util;

/**
 * ログ表示クラス
 */
public class Log {
	
	/**
	 * ログ表示フラグ
	 */
	private static boolean displayLog = true;
	
	/**
	 * ログ表示フラグ設定
	 * @param displayLog ログ表示フラグ
	 */
	public static void setIsDisplayLog(boolean displayLog) {
		Log.displayLog = displayLog;
	}
	
	/**
	 * INFO
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 */
	public static void i(String tag, String msg) {
		if (displayLog) {
			android.util.Log.i(tag, msg);
		}
	}

	/**
	 * WARN
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 */
	public static void w(String tag, String msg) {
		if (displayLog) {
			android.util.Log.w(tag, msg);
		}
	}

	/**
	 * WARN
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 * @param e
	 *            例外
	 */
	public static void w(String tag, String msg, Exception e) {
		if (displayLog) {
			android.util.Log.w(tag, msg, e);
		}
	}

	/**
	 * WARN
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 * @param e
	 *            例外
	 */
	public static void w(String tag, String msg, Throwable e) {
		if (displayLog) {
			android.util.Log.w(tag, msg, e);
		}
	}
	
	/**
	 * DEBUG
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 */
	public static void d(String tag, String msg) {
		if (displayLog) {
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * ERROR
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 */
	public static void e(String tag, String msg) {
		if (displayLog) {
			android.util.Log.e(tag, msg);
		}
	}

	/**
	 * ERROR
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 * @param e
	 *            例外
	 */
	public static void e(String tag, String msg, Throwable e) {
		if (displayLog) {
			android.util.Log.e(tag, msg, e);
		}
	}

	/**
	 * VERBOSE
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            文言
	 */
	public static void v(String tag, String msg) {
		if (displayLog) {
			android.util.Log.v(tag, msg);
		}
	}

	/**
	 * 長文出力
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            長文文字列
	 */
	public static void longMessage(String tag, String msg) {
		if (!displayLog) {
			return;
		}
		int sub = 0;
		while (sub <= msg.length() / 1000) {
			int limit = (sub + 1) * 1000;
			if (limit > msg.length())
				limit = msg.length();
			android.util.Log.v(tag, msg.substring(sub * 1000, limit));
			sub++;
		}
	}
}
