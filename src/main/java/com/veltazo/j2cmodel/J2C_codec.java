/*
 * Declares the native decoder, live-stream, playback and recorded-file calls used by the camera
 * classes. Live frame queries (getFrameWidth and the rest) are paired with playback counterparts
 * prefixed PB. Class initialization builds one AVerSDK_Module, which loads the native libraries,
 * and each instance then calls nativeSetup.
 */
package com.veltazo.j2cmodel;

public class J2C_codec {
	
	// Loads the native libraries through AVerSDK_Module's static initializer.
	static {
		// Building an instance, not just touching the class, also runs AVerSDK_Module's
		// nativeSetup once; the object is then discarded.
		new AVerSDK_Module();
	}
	
	public J2C_codec(){
		
		nativeSetup();
	}
	
	public native int getnVideoStatus();
	
	public native int getnVideoframeint();
	
	/**
	 * resetCodec and CDeffect are passed straight through, as they are to ipcamlive, runPlayback
	 * and ncLive.
	 */
	public native byte[] getVideoDecodeData(byte[] frame, int len,int codecType,boolean resetCodec,int CDeffect);
	
	public native byte[] ipcamlive(byte[] frame,int len,int CDeffect,boolean resetCodec);
	
	public native int getFrameType();
	
	public native int PBgetFrameType();
	
	public native byte[] runPlayback(boolean resetCodec,int CDeffect);
	
	public native int getFrameWidth();
	
	public native boolean getbResetCodec();
	
	public native int getFrameHeight();
	
	public native int getFramelastnumber();
	
	public native long getRecordTime();
	
	public native long getCurRecordTime();
	
	public native int PBgetFrameWidth();
	
	public native int PBgetFrameHeight();
	
	public native int PBgetFramelastnumber();
	
	public native int getnVideoframe(byte[] buffer,int len );
	
	public native int getret(byte[] buffer,int len );
	
	public native void closeconnect();
	
	public native byte[] ncLive(boolean resetCodec,int CDeffect);
	
	public native int getEventVideoLoss();
	
	public native int PBgetEventVideoLoss();
	
	/**
	 * The recorded-file calls open by path, read, write and seek, and end with closeFile.
	 */
	public native void openFile(String path);
	
    public native void nativeSetup();
    
    public native int readVideoFrame();
    
    public native int writeVideoFrame();
    
    public native long seekVideoFrame(long setFrameValue);
    
    public native void closeFile();

}
