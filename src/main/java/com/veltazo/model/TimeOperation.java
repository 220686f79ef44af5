/*
 * Both directions go through a UTC GregorianCalendar and drop anything below a second.
 */
package com.veltazo.model;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts between SYSTEMTIME and the NVR's time values: whole seconds since 1970-01-01 00:00,
 * counted on the recorder's own clock (the fields are read and written as UTC, so no zone of
 * this device is applied).
 */
public class TimeOperation {

	public static long SystemTimeToFileTimeforLinux(SYSTEMTIME st) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear zeroes the milliseconds and every field that set does not touch; without it, the
		// current time's milliseconds would end up in the result.
		c.clear();
		// Calendar months start at 0, hence wMonth - 1.
		c.set(st.wYear, st.wMonth - 1, st.wDay, st.wHour, st.wMinute, st.wSecond);
		return c.getTimeInMillis() / 1000;
	}

	public static void TimevalueToSystemTime(long time, SYSTEMTIME st) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Seconds times 1000, e.g. 65 gives wMinute 1 and wSecond 5.
		c.setTimeInMillis(time * 1000);
		st.wYear   = (short) c.get(Calendar.YEAR);
		st.wMonth  = (short) (c.get(Calendar.MONTH) + 1);
		st.wDay    = (short) c.get(Calendar.DAY_OF_MONTH);
		st.wHour   = (short) c.get(Calendar.HOUR_OF_DAY);
		st.wMinute = (short) c.get(Calendar.MINUTE);
		st.wSecond = (short) c.get(Calendar.SECOND);
	}

	// The event log gives other platforms' times in the same 32-bit seconds.
	public static void FileTimeToSystemTime(long time, SYSTEMTIME st) {
		TimevalueToSystemTime(time, st);
	}
}
