/*
 * Formats nanoseconds as minutes:seconds:hundredths, each zero-padded to two digits; 90.5 s gives
 * 01:30:50.
 */
package com.peltara.mx.helper;

public class Time {
	public static String GetTimeString(double nanoSeconds) {
		return String.format("%02d", (int)(nanoSeconds / 60000000000d)) + ":" + String.format("%02d", (int)((nanoSeconds % 60000000000d) / 1000000000d)) + ":" + String.format("%02d", (int)((nanoSeconds % 1000000000d) / 10000000d));
	}
}
