package com.garvirio.crema.module.network.security;

/**
 * 3DES-CBC with the key and IV set once beforehand. The cipher is module.util.SecurityUtil's.
 */
public class SecurityUtil {
	static byte[] _key;
	static byte[] _iv;

	public static void setTripleDesKeyAndIV(byte[] key, byte[] iv) {
		_key = key;
		_iv = iv;
	}

	public static String encryptTripleDesCBC(String message, String charset) {
		return com.garvirio.crema.module.util.SecurityUtil.encryptTripleDesCBC(_key, _iv, message, charset);
	}

	public static String decryptTripleDesCBC(String message, String charset) {
		return com.garvirio.crema.module.util.SecurityUtil.decryptTripleDesCBC(_key, _iv, message, charset);
	}
}
