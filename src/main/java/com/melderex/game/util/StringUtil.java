/*
 * String test and trimming of package prefixes from class names.
 */
package com.melderex.game.util;

public final class StringUtil {
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * "a.b.Outer$Inner" gives "Outer$Inner".
	 */
	public static String getSimpleClassName(String className) {
		// With no dot, lastIndexOf gives -1, so the whole name comes back.
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
