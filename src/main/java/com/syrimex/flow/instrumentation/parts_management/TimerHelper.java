package com.syrimex.flow.instrumentation.parts_management;

import java.util.Locale;

/**
 * Formatting of elapsed times.
 */
public class TimerHelper {

	/**
	 * Formats a duration as hours, minutes and seconds, "HH:MM:SS"; hours are not wrapped at 24,
	 * so 90,061,000 ms gives "25:01:01". Negative durations show as "00:00:00".
	 */
	public static String toDisplayTime(long millis) {
		long totalSeconds = Math.max(millis, 0) / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}
}
