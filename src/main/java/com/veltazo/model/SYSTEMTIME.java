/*
 * Mutable fields only; TimeOperation fills and reads them, and AVRCSDK builds its requests and
 * FILETIME values from them.
 */
package com.veltazo.model;

/**
 * A calendar date and time of day; wMonth runs from 1 to 12.
 */
public class SYSTEMTIME {
	public short wYear;
	public short wMonth;
	public short wDay;
	public short wHour;
	public short wMinute;
	public short wSecond;
}
