/*
 * Bridges Java to a native IP-camera module and relays its frame-ready callback to the UI thread.
 * The constructor allocates a 307254-byte image buffer, creates a J2C_codec, then calls
 * nativeSetup. The callback state, activityMode and imgCount, is static, so the instance setters
 * change it for every instance and for the native callback alike. searchIPCam runs a UDP broadcast
 * discovery and hands each reply to the native parsers for model name, server name and port.
 */
package com.veltazo.j2cmodel;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilatro.iviewer.actIPCamLiveView;
import com.brilatro.iviewer.avsDefine;
import com.brilatro.iviewer.iPCamVariable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class AverIPCam2jni implements iPCamVariable,avsDefine {	
	
	byte[] mybuffer;
	
	private static Handler h1;
	static int activityMode=1;
	static int imgCount = 0;
	static boolean codecfinish = true;
	static int i=0;
	
	J2C_codec j2c;
    
    Bitmap BmpImageView;
    byte[] image_mybuffer;
    int dataSize;
    byte[] codecmybuffer;
    int frametype;
    
	public AverIPCam2jni(){
		image_mybuffer = new byte[307254];
		j2c = new J2C_codec();	
		
		// j2c is created first, and its class initialization loads the AVerSDK libraries; this
		// class loads no library itself, so its native methods depend on libraries loaded
		// elsewhere.
		nativeSetup();
	}
	
	DatagramSocket ds = null;
	
	/**
	 * Broadcasts probe to port 8000 from a new socket bound to local port 8000, then logs replies
	 * until none arrives for 10 seconds. Binding fails with an IOException if that port is already
	 * in use.
	 */
	public void searchIPCam(String probe,DatagramSocket ds)throws IOException{

		// Uses a fresh socket each call; the ds parameter is not used here.
		DatagramSocket socket = new DatagramSocket(8000);
		int count = 0;
		
		// getBytes uses the platform default charset.
		byte[] probeBytes = probe.getBytes();
		
		DatagramPacket probePacket = new DatagramPacket(probeBytes, probeBytes.length);
		try {
			probePacket.setAddress(InetAddress.getByName("255.255.255.255"));
			probePacket.setPort(8000);
			
			socket.setBroadcast(true);
			// The 10-second timeout is what ends the receive loop below.
			socket.setSoTimeout(10000);
			
			socket.send(probePacket);
		} catch (IOException e) {
			// the port is freed for the next search
			socket.close();
			throw e;
		}
		
		// Replies longer than 1000 bytes are cut off at 1000.
		DatagramPacket receivedPacket = new DatagramPacket(new byte[1000],1000); 
		
		// Read replies until the receive times out.
		while(true)
		{
			count++;
			try {
				socket.receive(receivedPacket);
			} catch (IOException e) {
				socket.close();
				Log.d("model break","break");
				break;
			}
            
            // Decodes only the received bytes, from the packet's offset to its length, using the
            // default charset.
            String result =new String (receivedPacket.getData(), receivedPacket.getOffset() , receivedPacket.getLength());
			Log.d(" result",result);
			
			String IP = receivedPacket.getAddress().toString();
			Log.d("1234",IP);
			
			Log.d(" size",String.valueOf(result.length()+3));
			
    		// The length given to the native parsers is the decoded string length plus three: a
    		// 40-character reply is passed as 43.
    		String modelname = getModelName(receivedPacket.getData(),result.length()+3);
			Log.d("model result",modelname);
    		
    		String ServerName = getServerName(receivedPacket.getData(),result.length()+3);
			Log.d("ServerName result",ServerName);
			
			int Port =getPort(receivedPacket.getData(),result.length()+3);
			Log.d("Port result",String.valueOf(Port));
			
		}
	}

	
	/**
	 * Each string is followed later by an int count in the same order (nUserName for userName, and
	 * so on), with the RTSP URL last.
	 */
	public native int ipcam_init(String userName ,String passWord,String address,String type,String model,int nUserName,int nPassWord,int nAddress,int nType,int nModel,String rtspUrl);	
	public native void setNumlayout(int mode);
	public native int IPCam_Open();
	public native void IPCam_Close();
	public native byte[] getIPCam_Byte();
	public native int getDataSize();
	public native int getVideoCodec();
	public native void setbisIPCamCallback();
	public native void closeAll();
	public native int decoderStatus();
	public native int getFrameType();
	public native void getDisplayBuffer(byte[] buf);
	public native String MakeSearchPacket();
	public native String getModelName(byte[] buf,int len);
	public native String getServerName(byte[] buf,int len);
	public native int getPort(byte[] buf,int len);

    public native String nativeSetup();
	
	/**
	 * Writes a static field, so the mode applies to every instance and to every later native
	 * callback.
	 */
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

		// Mode 1 posts what=1 to the live view's handler and counts the frame only when that
		// view's codecfinish flag is set, so frames that arrive while it is clear are neither
		// posted nor counted. Mode 2 only resets i, and any other mode just counts.
		if(activityMode==1){

			if(actIPCamLiveView.codecfinish){
				Message m=actIPCamLiveView.ref.averIpCamH2.obtainMessage(1, 1, 1,"");
				actIPCamLiveView.ref.averIpCamH2.sendMessage(m);
				imgCount++;
			}

		}else if(activityMode==2){

			i=0;

		}else{
			
			imgCount++;

		}

	}
	
}
