package com.garvirio.crema.module.network.security;

import com.garvirio.crema.module.util.SecurityUtil;

import java.security.MessageDigest;

public class GenerateHashKey {
	/**
	 * SHA-256 of the string's UTF-8 bytes as 64 lowercase hex digits.
	 */
	public static String SHA256(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return SecurityUtil.toHexString(digest.digest(str.getBytes("utf-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
