package com.garvirio.crema.module.util;

import com.garvirio.crema.module.network.security.GenerateHashKey;

import java.io.File;
import java.util.HashMap;

/**
 * ディレクトリパス共有クラス
 */
public class SharedPath {

	/**
	 * キャッシュディレクトリのキー
	 */
	public static final String CACHE_PATH_KEY = "cachePath";
	
	/**
	 * 設定パスHashMap
	 */
	public static HashMap<String, String> _paths = new HashMap<String, String>();
	
	/**
	 * パス追加
	 * @param key パスのキー
	 * @param path パス
	 */
	public static void addPath(String key, String path){
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		_paths.put(key, path);
	}
	
	/**
	 * パス取得
	 * @param key パスのキー
	 * @return パス
	 */
	public static String getPath(String key){
		return _paths.get(key);
	}
	
	/**
	 * ハッシュ、ディレクトリの追加、及びパス取得
	 * @param url ハッシュもとのURL
	 * @param key キー
	 * @return パス
	 */
	public static String generateHashPath(String url, String key) {
		String path = getPath(key);
		String append = (path.endsWith("/")) ? "" : "/";
		
		return path + append + GenerateHashKey.SHA256(url);
	}
	
	/**
	 * ハッシュ、ディレクトリの追加、及びパス取得
	 * @param url ハッシュもとのURL
	 * @param directory ディレクトリ
	 * @return パス
	 */
	public static String generateHashPathFromDir(String url, String directory) {
		String path = directory;
		String append = (path.endsWith("/")) ? "" : "/";

		return path + append + GenerateHashKey.SHA256(url);
	}
	
	/**
	 * ディレクトリ指定、及びパス取得
	 * @param dir 追加するパス
	 * @param key キー
	 * @return パス
	 */
	public static String generatePath(String dir, String key){
		String path = getPath(key);
		String append = (path.endsWith("/")) ? "" : "/";
		
		return (path + append + dir).replaceAll("//", "/");
	}
}
