/*
 * Holds static string helpers: the platform line separator, read once with "\n" as the fallback,
 * and null-or-empty checks, where isNotEmpty negates isEmpty.
 */
package com.cyvonia.np.util;

/**
 * 字符串的辅助方法
 */
public final class StringUtils {

	/** 系统的换行符 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	private StringUtils() {
	}

	/** 字符串为null或空串时返回true */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 字符串不为null也不是空串时返回true */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
