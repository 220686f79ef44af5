/*
 * Loads four native libraries at class initialization and exposes one native digest call, whose
 * result comes back as a byte array. Each instance calls nativeSetup first.
 */
package com.veltazo.j2cmodel;

public class Md5 {
	
	static {
		System.loadLibrary("iconv");
		System.loadLibrary("xml2");
		System.loadLibrary("AVerCapability");
		System.loadLibrary("Md5");
	}	
	
	public Md5()
	{
		nativeSetup();
	}
	
	public native byte[] md5(String str,int nLen, String counts);
	private native void nativeSetup();
}
