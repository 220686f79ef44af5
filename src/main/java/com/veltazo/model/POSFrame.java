/*
 * Plain mutable holder for a POS string plus high and low time values.
 */
package com.veltazo.model;

//POS解析格式
public class POSFrame {
	public long TimeHigh = 0;
	public long TimeLow = 0;
	public String POSString = "";
}
