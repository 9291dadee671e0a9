package com.syrimex.flow.instrumentation;

import java.util.Date;
import java.util.TimeZone;

/**
 * This class is used to define some features such as timeZone.
 * 
 */
public class DateUtils {
	/**
	 * Only the raw offset is subtracted, so daylight saving is ignored; at UTC+2 the result is
	 * 7,200,000 ms less than the system time.
	 */
	public static long currentTimeMillisUTC0() {
		Date currentDate = new Date();
		long milli = TimeZone.getDefault().getRawOffset();
		currentDate.setTime(currentDate.getTime() - milli);
		return currentDate.getTime();
	}
}
