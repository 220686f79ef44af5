/*
 * Declares the native two-way audio interface. avi2WayAudioAction takes a host, port and audio
 * settings and returns an int. Read, write and close take an int socket descriptor. Call and
 * listen data move through paired input, get-data and size methods. The static block loads the
 * library once, and each instance calls nativeSetup.
 */
package com.veltazo.j2cmodel;

public class aver2WayAudio {
	
	
	static {
		// The library name must match the native file exactly as spelled here, or loading throws
		// UnsatisfiedLinkError.
		System.loadLibrary("TowWayAudio");
	}	
	
	public aver2WayAudio()
	{
		nativeSetup();
	}
	
	public native void avi2WayAudioInit();
	public native int avi2WayAudioRead(int SockFd);
	/**
	 * Besides the PCM bytes and their size, each write carries its own format, channel, sample,
	 * bits and bps values.
	 */
	public native int avi2WayAudioWrite(int SockFd,byte[] pcmbuf,int size,int number,int format,int channel,int sample,int bits,int bps);
	public native int avi2WayAudioAction(String host,int port,String action,int batchSize,int qualityLevel,int audioType);
	public native void avi2WayAudioClose(int SockFd);

	/**
	 * The call side reads in batches; the Usenat flag and last are passed through to native code.
	 */
	public native int aviCallReadBuffer(int batchSize,int last,boolean Usenat);
	public native void aviCloseSocket(int SockFd);
	
	public native byte[] aviGetCallData();
	public native int aviGetCallDataEncodeSize();
	public native void aviAudioCallInput(byte[] Data,int Size);
	
	/**
	 * The listen side mirrors the call side: an input method, then the data and its decoded size
	 * are fetched separately.
	 */
	public native byte[] aviGetListenData();
	public native int aviGetListenDataDecodeSize();
	public native void aviAudioListenInput(byte[] Data,int Size);
	public native int aviListenReadBuffer(int last);
	public native int aviGetAudioFormat();
	
	public native byte[] aviGet2WayAudioReadData();
	public native int aviGet2WayAudioReadFormat();
	public native int aviGet2WayAudioReadSize();
	public native int aviGet2WayAudioReadBits();
	public native int aviGet2WayAudioReadChannel();
	public native int aviGet2WayAudioReadSample();
	
	public native int fileOpen(String host);
	public native int fileClose();
	

	public native void nativeSetup();
}
