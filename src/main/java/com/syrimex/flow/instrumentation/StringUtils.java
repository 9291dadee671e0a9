package com.syrimex.flow.instrumentation;

/**
 * String and character checks.
 */
public class StringUtils {

	/**
	 * True only for printable ASCII characters (space to '~'). Control characters such as the
	 * '\n' of Enter and the 0 of Shift give false, so they never enter a scanned code.
	 */
	public static boolean isAscii(char c) {
		return c >= 0x20 && c <= 0x7E;
	}
}
