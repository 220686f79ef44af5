/*
 * Holds fixed build identifiers as compile-time constants and, when run as a program, prints the
 * full stamp string to standard output.
 */
package com.pelsator.monkeytalk;

/**
 * The build stamp...
 *
 */
public class BuildStamp {
	public static final String BUILD_NUMBER = "39";
	public static final String VERSION = "1.0.62";
	public static final String TIMESTAMP = "2013-10-22 18:51:11 MDT"; 
	/**
	 * Joins the version and build number with an underscore, then appends the timestamp after a
	 * dash.
	 */
	public static final String VERSION_INFO = VERSION + "_" + BUILD_NUMBER + " - " + TIMESTAMP;
	public static final String STAMP = "MonkeyTalk v1.0.62_39 - 2013-10-22 18:51:11 MDT - Copyright 2012-2013 Example Corp. - www.vendor.example";

	public static void main(String[] args) {
		System.out.println(STAMP);
	}
}
