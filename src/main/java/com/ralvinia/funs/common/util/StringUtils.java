package com.ralvinia.funs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具: the checks and conversions that the screens use on form fields and JSON values.
 */
public class StringUtils {

	/**
	 * Exactly 11 digits, beginning with 1.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * 6 to 12 characters, none of which is whitespace or a CJK ideograph in 4E00–9FA5.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[^\\u4e00-\\u9fa5\\s]{6,12}$");
	/**
	 * 1 to 20 characters, each a CJK ideograph, a Latin letter or a digit.
	 */
	private static final Pattern GROUP_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9]{1,20}$");
	private static final Pattern IMAGE = Pattern.compile("(?i).*\\.(jpg|jpeg|png|gif|bmp|webp)$");

	public static boolean isEmpty(String s) {
		// The text "null" also counts as empty, as JSON values may carry it.
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static int toInt(Object o) {
		if (o == null) {
			return 0;
		}
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			try {
				// Decimals are cut toward zero, so "3.7" gives 3. Anything unparsable gives 0.
				return (int) Double.parseDouble(o.toString().trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public static float toFloat(Object o) {
		if (o == null) {
			return 0;
		}
		try {
			return Float.parseFloat(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean toBool(String s) {
		return s != null && Boolean.parseBoolean(s.trim());
	}

	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isPassword(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}

	public static boolean isGroupName(String s) {
		return s != null && GROUP_NAME.matcher(s).matches();
	}

	public static boolean isImage(String path) {
		return path != null && IMAGE.matcher(path).matches();
	}

	/** 时间戳转日期; a value below 10^11 is taken as seconds, anything not numeric is returned as it is. */
	public static String stampToDate(String stamp) {
		try {
			long time = Long.parseLong(stamp.trim());
			// 1500000000 is taken as seconds and becomes 1500000000000 ms. A null stamp ends in
			// the catch and comes back as null.
			if (time < 100000000000L) {
				time *= 1000;
			}
			// SimpleDateFormat is not thread-safe, so each call builds its own.
			return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(time));
		} catch (RuntimeException e) {
			return stamp;
		}
	}

	/** Counts of ten thousand and more are shown in 万; smaller ones stay whole. */
	public static String formatNum(int n) {
		if (n < 10000) {
			return String.valueOf(n);
		}
		// 12345 gives "1.2万". The default locale applies, so some locales show a comma instead of
		// a point.
		return String.format("%.1f万", n / 10000f);
	}
}
