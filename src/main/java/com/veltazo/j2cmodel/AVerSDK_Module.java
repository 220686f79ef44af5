/*
 * Wraps a set of native device libraries behind Java native declarations, for camera listing, live
 * preview, PTZ control, relays, playback, recorder search, event logs, two-way audio and device
 * status. The static block loads every library once, when the class is first initialized. The
 * constructor then calls nativeSetup for each instance, so the native side is prepared before any
 * other call on that object. The only Java logic is setPTZAction, which turns a PTZ_Control value
 * into the int that aviPTZAction takes.
 */
package com.veltazo.j2cmodel;

import com.veltazo.model.AVerFeaturesInterface;

/**
 * J2C_codec constructs one of these in its own static block, so the libraries loaded here also
 * back J2C_codec and the classes that create it.
 */
public class AVerSDK_Module implements AVerFeaturesInterface
{
	static {
		// Libraries load in the order written; if one is missing, System.loadLibrary throws
		// UnsatisfiedLinkError, the class fails to initialize, and J2C_codec's initialization
		// fails with it.
		System.loadLibrary("iconv");
		System.loadLibrary("xml2");
		System.loadLibrary("upnp");
		System.loadLibrary("AVerSDK");
		System.loadLibrary("AVerSetting");
		System.loadLibrary("ffmpeg");
    	System.loadLibrary("ffplayer");
	}	
	
	public AVerSDK_Module()
	{
		// Runs for every instance, including the one J2C_codec creates during its class
		// initialization.
		nativeSetup();
	}
	
	public native int aviGetCameraNumber();
	public native int[] aviGetCameraUserAccess(int channel);
	public native int getCameraEnable(int channel);
	
	/**
	 * The preview, PTZ, setting, playback and tool services each come as a start method paired
	 * with a close or stop method.
	 */
	public native int aviPreviewServiceStart(int splitNum);
	public native int aviPreviewServiceClose();	
	public native int aviGetPreviewStatus(int channel);

	public native int aviPTZServiceStart();
	public native int aviPTZServiceClose();
	public native int aviGetPtzGeneral(int channel);
	public native int aviGetSpeedNumber();
	public native int aviSetSpeedNumber(int channel, int speed);
	public native int aviPTZChangeChannel(int number);
	public native void aviPTZAction(int channel, int action);
	public native int aviMovePresetNumber(int channel, int preset);
	
	/**
	 * Relay status comes back as an int array per relay, while setting a relay returns a boolean.
	 */
	public native int[] aviGetSensorRelayStatus(int relay);
	public native boolean aviSetRelayStatus(int relay, int status);
	public native void getCallbackData();
	
	public native int aviSettingServiceStart();
	public native int aviSettingServiceStop();
	
	public native int aviPlaybackServiceStart();
	public native int aviPlaybackServiceClose();
	public native int aviPlaybackAction(int action);
	public native long getPbCurrentTimeStamp();
	public native int getPlayBackStatus();
	public native long getPbTimeStamp();
	/**
	 * Playback and preview are configured through these void setters rather than through arguments
	 * to the service start calls.
	 */
	public native void setAVIPlaybackInfo(int channel, long timeStamp, int networkMode);
	public native void setAVIPreviewInfo(int ttcpPort, int streamNumber);
	public native void setStream(int channel, int streamNumber);
	public native void setChannelChange(int channelStart, int splitNum, int channelEnd);
	public native int getPOSEnable(int channel);
	
	public native void testPreview();
	/**
	 * Takes the remote address, port and credentials as plain strings and returns an int result.
	 */
	public native int aviSetRemoteDevice(String ip, int port, String user, String password);
	
	public native int aviRelease();
	public native void NativeRelease();
	
	// Invoked from native code.
	private static void getBuffer(){                
    }
	
	//===========================================================
    // NVR Search.
	//===========================================================
    public native int NVRSearchNativeInit();
	public native void openFile(String path);
	public native int getVideoFramesize();   
	public native int getVideoCodecType();
	public native byte[] getVideoFrameData(int index);	
	public native byte[] readVideoFrame();
	public native byte[] seekVideoFrame(long time);   
	public native String getNVRModel();
	
	public native int SearchDVR();
	public native int StopSearchDVR();
	
	//===========================================================
    // EventLog Search.
	//===========================================================
    public native void EventLogNativeInit();
	public native void SearchEventlogStart(long starttime, long endtime, long timeLow);

	public native int aviToolServiceStart();
	public native int aviToolServiceClose();
		
	//===========================================================
	// Two Way Audio.
	//===========================================================
	public native void TwoWayAudioNativeInit();
	public native int TwoWayAudioStart();
	public native void TwoWayAudioPushdata(byte[] pcm,int size);
	public native void TwoWayAudioClose();
	
	public native void TwoWayNativeRelease();
	
	public native void setUserDefineData(int reserve);
	public native int NativeInit();

	public native String getServerName();
	public native int getServerInfo();
	public native int getSystemTemperature();
	public native int getUserDefineData();
	public native int getReceivedBandwidth();
	public native int getSentBandwidth();
	
	public native String getFirmwareVersion();
	public native String getIPCamModule();
		
	/**
	 * Public even though the constructor already calls it for each instance, so callers can invoke
	 * it again.
	 */
	public native void nativeSetup();
	public native boolean setDevice(int bDevice);
	
	
    /**
     * Forwards the channel and the action's numeric value to aviPTZAction; a null action throws
     * NullPointerException.
     */
    public void setPTZAction(int channel,PTZ_Control action)
	{
		aviPTZAction(channel,action.getValue());
	}
}
