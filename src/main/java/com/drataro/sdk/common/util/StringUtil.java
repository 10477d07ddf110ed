/*
 * Null and zero-length strings count as empty; whitespace does not.
 */
package com.drataro.sdk.common.util;

public class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
