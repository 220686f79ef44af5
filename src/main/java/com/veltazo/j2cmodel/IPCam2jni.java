/*
 * Declares the native IP-camera interface backed by its own library and routes the frame-ready
 * callback to whichever screen is active. Loading happens in the static block. The constructor
 * then allocates a 307254-byte buffer and creates a J2C_codec, which loads the AVerSDK libraries,
 * before calling nativeSetup. activityMode and imgCount are static and are shared by all instances
 * and the callback.
 */
package com.veltazo.j2cmodel;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.brilatro.iviewer.actAddressBook;
import com.brilatro.iviewer.actIPCamLiveView;
import com.brilatro.iviewer.avsDefine;
import com.brilatro.iviewer.iPCamVariable;

public class IPCam2jni implements iPCamVariable,avsDefine {	
	
	byte[] mybuffer;
	
	private static Handler h1;
	static int activityMode=1;
	static int imgCount = 0;
	static boolean codecfinish = true;
	static int i=0;
	
	static {
		System.loadLibrary("ipcammoduleso");
	}
	
	J2C_codec j2c;
    
    Bitmap BmpImageView;
    byte[] image_mybuffer;
    int dataSize;
    byte[] codecmybuffer;
    int frametype;
    
	public IPCam2jni(){
		
		image_mybuffer = new byte[307254];
		j2c = new J2C_codec();	
		
		nativeSetup();
		
	}
	
	/**
	 * Unlike the AverIPCam2jni variant, this one takes no RTSP URL argument.
	 */
	public native int ipcam_init(String userName,String passWord,String address,String type,String model,int nUserName,int nPassWord,int nAddress,int nType,int nModel);	
	public native void setNumlayout(int mode);
	public native int IPCam_Open();
	public native void IPCam_Close();
	public native byte[] getIPCam_Byte();
	public native int getDataSize();
	public native int getVideoCodec();
	public native void setbisIPCamCallback();
	public native void closeAll();
	public native int getFrameType();
	
    public native String nativeSetup();
	
	public void setActivity(int which_Act){

		activityMode = which_Act;


	}

	public void setImgCount(int i){

		imgCount = i;
	}

	public int getImgCount(){

		return imgCount;
	}
	
	
	// Invoked from native code when a frame is ready.
	private static void getBuffer(){

		// Mode 1 posts to the live view's H1 and mode 2 to the address book's H1, each only while
		// that screen's codecfinish flag is set, counting only the frames that are posted. Any
		// other mode just counts.
		if(activityMode==1){

			if(actIPCamLiveView.codecfinish){
				Message m=actIPCamLiveView.ref.H1.obtainMessage(1, 1, 1,"");
				actIPCamLiveView.ref.H1.sendMessage(m);
				imgCount++;
			}

		}else if(activityMode==2){

			i=0;

			if(actAddressBook.codecfinish){

				Message m=actAddressBook.ref.H1.obtainMessage(1, 1, 1,"");
				actAddressBook.ref.H1.sendMessage(m);
				imgCount++;
			}


		}else{
			
			imgCount++;

		}



	}
	
}
