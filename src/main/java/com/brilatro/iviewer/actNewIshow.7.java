package com.brilatro.iviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.AVerFeaturesInterface;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class actNewIshow extends Activity implements avsDefine, TCPTools_h,AVerFeaturesInterface{
	//NVR
	private AVerSDK_Module aviNVRModule = new AVerSDK_Module();
	
	
	private int[] AccessRightList;
	
	/**
	 * These fields are static, so their values carry over to later instances of the activity.
	 */
	private static Timer checkSteamTimer = null;
    private static  Timer deadlockTimer = null;
    private static boolean delayVideoLoss = false;
    private static int[] nVideoStatus = new int[5]; // For 2*2+1 image view
	private static boolean bIsTwoWayAudio = false;
    private static myMessage H1 = null;
	private static boolean bNeedCheckStatus = false;
	
	private String IP;
	private int Port;
	private String ID;
	private String PW;
	private int nNumOfChannel;
	private int nStartChannel;
	
	int[] EnableAry;
	boolean[] Access;
	
	private int nSplitNum;
	
	private ToggleButton PrtrChNumSwtich;
	private ToggleButton LscpChNumSwtich;
	private ToggleButton PrtrSnapshot;
	private ToggleButton LscpSnapshot;
	private Button PrtrPlayBackBtn;
	private Button PrtrExitBtn;
	private Button Lscpback;
	private Button Lscpplayback;
	
	private boolean[] bResetCodec;
	private boolean bclearTwoWayAudio;
	
	private ProgressDialog myDialog;
	private int freezeTime;
	
	private boolean bConnected;
	private boolean bSettingServiceStart;
	private boolean bSetRemoteDevice;
	
	//IPCam
	private String IPCamVersion;
	private String FirmwareVersion;
	
	private byte[] codecmybuffer;
	private int imageID;
	private byte[][] image_mybuffer;
	
	private Drawable disable;
	
	//NVRStatus
	private int Temperature;
	private int ReceivedBandwidth;
	private int SentBandwidth;
	private String name;
	
	//流程控制
	private GOTO_PAGE goToPage;
	private boolean bEndThread;
	private boolean endmessage;
	
	/**
	 * This is a blocking connect-and-poll loop that reports progress to H1 through message codes
	 * and then tears down the services. It sleeps between passes, so it must not run on the UI
	 * thread.
	 */
	public void getPDAStreamThread()throws InterruptedException, IOException {
		Log.d("matt",String.valueOf("getPDAStreamThread start"));
		Message msg = H1.obtainMessage();
		int tmpSplit = 1;
		int tmpChannelNum = 0;
		
		int RECONNECT_ret=aviNVRModule.aviSetRemoteDevice(IP,Port,ID,PW);
		bSetRemoteDevice=true;
		Log.d("RECONNECT_ret=",String.valueOf(RECONNECT_ret));
		
		// A first result of 4001503 skips the loop, the service teardown and the page change
		// below, so the method returns without calling finish().
		if(RECONNECT_ret != 4001503){
			
			int countWhenBacktoNVRLIST = 0;
	  		checkNVRChannleStatus();
	  		
			while(!bEndThread){		
				
				if(bEndThread){
					Log.d("actNewIshow","public void getPDAStreamThread() : bEndThread = true");
					break;
				}
				if(!bConnected){
					
					//連線建立
					msg = H1.obtainMessage();
					msg.what = 1001;
					H1.sendMessage(msg);
					
					// Only a result of 1 starts the services. Any other result releases the device
					// and connects again on the next pass, after the 2 s wait at the end of the
					// loop.
					if(RECONNECT_ret == 1){
						
						if(myDialog!=null){	
							myDialog.dismiss();}
							runmyDialog();
						
						Log.d("actNewIshow","aviPTZServiceStart");
						aviNVRModule.aviPTZServiceStart();
						
						Log.d("actNewIshow","aviToolServiceStart");
						aviNVRModule.aviToolServiceStart();
						
						Log.d("actNewIshow","aviSettingServiceStart");
						// RECONNECT_ret now holds the setting-service result, and later the
						// preview result. If either is not 1, bConnected stays false, so the next
						// pass releases and reconnects.
						RECONNECT_ret = aviNVRModule.aviSettingServiceStart();
						bSettingServiceStart=true;
						
						Log.d("actNewIshow","aviGetCameraNumber");
						nNumOfChannel = aviNVRModule.aviGetCameraNumber();
						
						Log.d("actNewIshow","aviGetCameraUserAccess");
						AccessRightList = aviNVRModule.aviGetCameraUserAccess(nNumOfChannel);
						
						Log.d("matt",String.valueOf("aviGetCameraNumber = " + nNumOfChannel));
						
						if(RECONNECT_ret == 1){
							// An out-of-range start channel falls back to 0.
							if(nStartChannel >= 0 && nStartChannel < nNumOfChannel){
								
							}
							else
							{
								nStartChannel = 0;
							}
							
							Log.d("actNewIshow","setAVIPreviewInfo");
							aviNVRModule.setAVIPreviewInfo(0, 4);
							
							Log.d("actNewIshow","aviPreviewServiceStart");
							RECONNECT_ret = aviNVRModule.aviPreviewServiceStart(nSplitNum);
							
							if(RECONNECT_ret == 1){
								if(checkSteamTimer !=null)
									checkSteamTimer.cancel();
								
								
								// The timer is static, so a stream task pending from an earlier
								// run is cancelled before a new one is scheduled.
								checkSteamTimer = new Timer();			
								
								checkSteamTimer.schedule(
				    				new TimerTask(){		      	
				    					public void run() {
				    						
				    						Log.w("actNewIshow", "case 1 : run setStream starting............");
				    						// i%4 picks the image slot and j is the 0-based
				    						// position in the current view. Both status 3 and
				    						// status 0 trigger setStream.
				    						for(int i =nStartChannel ,j=0 ; i <nStartChannel + nSplitNum ;  i++,j++){
				    							if( aviNVRModule != null)
				    							{	if(actNewIshow.nVideoStatus[i%4] == 3){
		    										Log.d("actNewIshow","setStream"+"1" + " - i(imageID): " + (i%4) + ", j(channel): " + j);
		    										aviNVRModule.setStream(j, 0);
		    									}else if(actNewIshow.nVideoStatus[i%4] == 0){
		    										Log.d("actNewIshow","setStream"+"2" + " - i(imageID): " + (i%4) + ", j(channel): " + j);
		    										
		    										aviNVRModule.setStream(j, 0);
		    									} 		
				    							} 
				    						}
				    						
				    						// A null checkSteamTimer tells the status-3 handling
				    						// below that stream setup is finished. While it is
				    						// still set, status 3 is reset to 0.
				    						checkSteamTimer = null;
				    						delayVideoLoss();
			    							myDialog.dismiss();	
				    					}
				    				},2000
				    			);
	
								msg = H1.obtainMessage();
								msg.what = 2001;						
								H1.sendMessage(msg);
								
								bConnected = true;
								
								PrtrChNumSwtich.setClickable(true);
		    		    	    PrtrSnapshot.setClickable(true);
		    		    	    LscpChNumSwtich.setClickable(true);
		    		    	    LscpSnapshot.setClickable(true);
		    		    	    PrtrPlayBackBtn.setClickable(true);
		    		    	    Lscpplayback.setClickable(true);
								
							}else{
								
								msg = H1.obtainMessage();
								msg.what = 1004;						
								H1.sendMessage(msg);
							}
						}
						else{
							
							msg = H1.obtainMessage();
							msg.what = 1003;						
							H1.sendMessage(msg);										
						}
					}
					else{
						
						aviNVRModule.aviRelease();	
						
						msg = H1.obtainMessage();
						msg.what = 1002;						
						H1.sendMessage(msg);			
						
						RECONNECT_ret=aviNVRModule.aviSetRemoteDevice(IP,Port,ID,PW);
						Log.d("RECONNECT_ret2=",String.valueOf(RECONNECT_ret));
					}						
				}
				if(bConnected){
					
					//連線OK 進行設置
					int curetChannelNum = (nStartChannel/nSplitNum)*nSplitNum;
					
					// tmpSplit starts at 1 and tmpChannelNum at 0. So the first pass with a split
					// other than 1 takes this path, while split 1 on channel 0 takes neither path.
					if(nSplitNum != tmpSplit){		
							
						if(myDialog!=null){	
							myDialog.dismiss();}
							runmyDialog();
							
		  		    	    PrtrChNumSwtich.setClickable(false);
		     		    	PrtrSnapshot.setClickable(false);
		     		    	LscpChNumSwtich.setClickable(false);
		     		    	
		     		    	if( deadlockTimer !=null )
		     		    		deadlockTimer .cancel();
		     		    	
		     		    	// This is a 40 s watchdog that re-enables the controls and shows an
		     		    	// error toast unless the stream task cancels it first. Looper.prepare
		     		    	// lets the toast run on the timer thread, and Looper.loop does not
		     		    	// return, so that timer thread stays in it.
		     		    	deadlockTimer  = new Timer();     		    	  
		     		    	deadlockTimer .schedule(
		             	    			   new TimerTask(){
		             	    		
		             	   				public void run() {
		             	   					
		             	   					for(int i = 0; i< 20 ; i++)
		             	   						Log.w("actNewIshow", "Prevent UI goin to deadlock so unlock checkStreamTimer");
		             	   					
		             	   					checkSteamTimer = null;
		             	   					PrtrChNumSwtich.setClickable(true);
		     	    		    	    	PrtrSnapshot.setClickable(true);
		     	    		    	    	LscpChNumSwtich.setClickable(true);
		             	 	    		  	myDialog.cancel();
		             	 	    		  	Looper.prepare();
		                                    Toast errorToast =Toast.makeText(getApplicationContext(), "Connection Error ! Please Wait or Try Again ...", Toast.LENGTH_LONG); 
		                                    errorToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0); 
		                                    errorToast.show();
		                                    Looper.loop();
		             	   				}
		             	   			},40000            	    		
			        		);
		
						if(nSplitNum > 1){
							freezeTime = 2000; 
						}
						else{
							freezeTime = 2000; 
						}
						
						int imageIndex = curetChannelNum%4;
						
						
						msg = H1.obtainMessage();
						msg.what = 99;						
						H1.sendMessage(msg);
						
						// Every status is set to 0 so the scheduled task calls setStream for each
						// visible slot.
						for(int i =0; i < nVideoStatus.length;i++)
							nVideoStatus[i] = 0;
						
						if(checkSteamTimer !=null)
		     		    {
							checkSteamTimer.cancel();
		     		    }
						
						checkSteamTimer = new Timer();
						
						Log.d("actNewIshow","case 3 : run setChannelChange starting@@@@@@@@@@@@@@@");
						
						Log.w("actNewIshow", "--->curetChannelNum="+curetChannelNum+" nSplitNum="+nSplitNum);
    					aviNVRModule.setChannelChange(curetChannelNum, nSplitNum, 0);
    					
    					Log.w("actNewIshow", "case 3 : run setChannelChange ending............");
    	
    					if(nSplitNum > 1){
								freezeTime = 2000; 
						}
						else{
							freezeTime = 2000; 
						}
    					
		    			if(checkSteamTimer ==null)
				 		{
				 			checkSteamTimer =  new Timer();
				 		}
		    			
		    			checkSteamTimer.schedule(
		 	    			new TimerTask(){		      	
		 	    				public void run() {
		 	    					
		 	    					Log.w("actNewIshow", "case 3 : run setStream starting............");
		 	    					for(int i =nStartChannel ,j=0 ; i <nStartChannel + nSplitNum ;  i++,j++){
		 	    						if(aviNVRModule!=null)
		 	    						{
		 	    							if(actNewIshow.nVideoStatus[i%4] == 3){
		 	    								Log.d("actNewIshow","setStream"+"5" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
		 	    								aviNVRModule.setStream(j, 0);
		 	    								Log.w("actNewIshow","setStream"+"5" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
		 	    							}else if(actNewIshow.nVideoStatus[i%4] == 0){
		 	    								Log.d("actNewIshow","setStream"+"6" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
		 	    								aviNVRModule.setStream(j, 0);
		 	    								Log.w("actNewIshow","setStream"+"6" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
		 	    							}  		
		 	    						} 
		 	    					}
		 	    					Log.w("actNewIshow", "case 3 : run setStream ending............");
		 	    					if(nSplitNum > 1)
		 	    					{
		 	    						try{
		 	    							Log.d("actNewIshow", "case 3 : run setStream ending............");
		 	    							// Views with more than one split wait a further 3 s
		 	    							// before the controls are re-enabled.
		 	    							Thread.sleep(3000);
		 	    						}catch(Exception e){
		 	    							
		 	    						}
		 	    						
		 	    					}
		 	    					for(int i = 0; i< 20 ; i++)
		 	    						Log.w("actNewIshow", "case 3 : run setStream ending............");
		 	    					checkSteamTimer = null;
		 	    			        // Stream setup is done, so the 40 s error path is stopped.
		 	    			        deadlockTimer.cancel();
		 	    					delayVideoLoss();
		 	    		    	    PrtrChNumSwtich.setClickable(true);
		 	    		    	    PrtrSnapshot.setClickable(true);
		 	    		    	    LscpChNumSwtich.setClickable(true);
		 	  		    	      	myDialog.cancel();
		 	    				}
		 	    			},freezeTime
		 	    		);
		    			
		    			tmpSplit = nSplitNum;
		    			tmpChannelNum = curetChannelNum;
					}else{

						if(tmpChannelNum != curetChannelNum){

							if(myDialog!=null){	
								myDialog.dismiss();}
								runmyDialog();
								
			  	    	    	PrtrChNumSwtich.setClickable(false);
			     		    	PrtrSnapshot.setClickable(false);
			     		    	LscpChNumSwtich.setClickable(false);
			     		    	
			     		    	if( deadlockTimer !=null )
			     		    		deadlockTimer .cancel();
			     		    	
			     		    	deadlockTimer  = new Timer();     		    	  
			     		    	deadlockTimer .schedule(
			                		new TimerTask(){
			                		
			                			public void run() {
			                				
			                				for(int i = 0; i< 20 ; i++)
			                					Log.w("actNewIshow", "Prevent UI goin to deadlock so unlock checkStreamTimer");
			                				
			                				checkSteamTimer = null;
			                				PrtrChNumSwtich.setClickable(true);
					  	    		    	PrtrSnapshot.setClickable(true);
					  	    		    	LscpChNumSwtich.setClickable(true);
			                		  		myDialog.cancel();
			                		  		Looper.prepare();
			                                Toast errorToast =Toast.makeText(getApplicationContext(), "Connecting Error ! Please Try Again ...", Toast.LENGTH_LONG); 
			                                errorToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0); 
			                                errorToast.show();
			                                Looper.loop();
			                			}
			                		},40000            	    		
				        		);			     		    	
				
							int imageIndex = curetChannelNum%4;
							
							// bResetCodec must hold at least nSplitNum entries.
							for(int i =0  ; i <nSplitNum ;  i++){
								bResetCodec[i] = true;
							}
	
							msg = H1.obtainMessage();
							msg.what = 99;						
							H1.sendMessage(msg);
							
							for(int i =0; i < nVideoStatus.length;i++){
								nVideoStatus[i] = 0;
							}
								
							if(checkSteamTimer !=null)
			     		    {
								checkSteamTimer.cancel();
			     		    }
							
							checkSteamTimer = new Timer();
							
							Log.d("actNewIshow","case 2 : run setChannelChange starting@@@@@@@@@@@@@@@@@@");
							Log.w("actNewIshow", "--->curetChannelNum="+curetChannelNum+" nSplitNum="+nSplitNum);
	    					aviNVRModule.setChannelChange(curetChannelNum, nSplitNum, 0);
	    					Log.w("actNewIshow", "case 2 : run setChannnelChange ending............");
	    					
	    					if(nSplitNum > 1){
	    						freezeTime = 2000; 
	    					}
	    					else{
	    						freezeTime = 2000; 
	    					}
	    					
	    					if(checkSteamTimer ==null)
			 		    	{
			 		    		checkSteamTimer =  new Timer();
			 		    	}
	    					
			 	    		checkSteamTimer.schedule(
			 	    			new TimerTask(){ 		      	
			 	    				public void run() {
			 	    				
			 	    					Log.w("actNewIshow", "case 2 : run setStream starting............");
			 	    					for(int i =nStartChannel ,j=0 ; i <nStartChannel + nSplitNum ;  i++,j++){
			 	    						if(aviNVRModule!=null){
			 	    							if(actNewIshow.nVideoStatus[i%4] == 3){
			 	    								Log.d("actNewIshow","setStream"+"3" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
			 	    								aviNVRModule.setStream(j, 0);
			 	    								Log.w("actNewIshow","setStream"+"3" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
			 	    							}else if(actNewIshow.nVideoStatus[i%4] == 0){
			 	    								Log.d("actNewIshow","setStream"+"4" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"starting vvvvvvv");
			 	    								aviNVRModule.setStream(j, 0);
			 	    								Log.w("actNewIshow","setStream"+"4" + " - i(imageID): " + (i%4) + ", j(channel): " + j+"ending xxxxxxx");
			 	    							}
			 	    						}
			 	    					}
			 	    					Log.d("actNewIshow", "case 2 : run setStream ending(1)............");
			 	    					if(nSplitNum > 1)
			 	    					{
			 	    						try{
			 	    							Log.d("actNewIshow", "case 2 : run setStream ending............");
			 	    							Thread.sleep(3000);
			 	    						}catch(Exception e){
			 	    							
			 	    						}
			 	    					}
			 	    					for(int i = 0; i< 20 ; i++)
			 	    						Log.w("actNewIshow", "case 2 : run setStream ending............");
			 	    					checkSteamTimer = null;
			 	    			        deadlockTimer.cancel();
			 	    					delayVideoLoss();
			 	    		    	    PrtrChNumSwtich.setClickable(true);
			 	    		    	    PrtrSnapshot.setClickable(true);
			 	    		    	    LscpChNumSwtich.setClickable(true);
			 	  		    	      	myDialog.cancel();
			 	    				}
			 	    			},freezeTime
			 	    		);

			    			tmpChannelNum = curetChannelNum;
			    			tmpSplit = nSplitNum;
						}
					}
					
					if((nSplitNum==1)){ 				
						int imageIndex = curetChannelNum%4;
					}				
					
					msg = H1.obtainMessage();
					imageID = aviNVRModule.getUserDefineData();		
					
					
					// getUserDefineData must index both nVideoStatus (5 entries) and
					// image_mybuffer. Any other value takes the idle branch, which counts toward
					// exit.
					if(imageID >= 0 && imageID < nVideoStatus.length && imageID < image_mybuffer.length)
					{
						countWhenBacktoNVRLIST=0;
					
						Bitmap ipcamBmpImageView = null;
						nVideoStatus[imageID] = aviNVRModule.aviGetPreviewStatus(imageID);
	
						// The length check runs first, so a short access list counts as no access
						// and is never indexed past its end.
						if(nVideoStatus[imageID] == 3 && (imageID >= AccessRightList.length || AccessRightList[imageID] == 0))
							nVideoStatus[imageID] = 2;
	
						
						if(nVideoStatus[imageID] == 1){
			
							codecmybuffer = aviNVRModule.getVideoFrameData(imageID);
							
							// The frame goes after a 54-byte header in the slot's buffer, and both
							// copies must fit. If they do not, no bitmap is built and msg.obj
							// stays null.
							if(codecmybuffer!=null && image_mybuffer[imageID].length >= 54
									&& codecmybuffer.length <= image_mybuffer[imageID].length - 54){
								System.arraycopy(header, 0, image_mybuffer[imageID], 0, 54);
								System.arraycopy(codecmybuffer,0,image_mybuffer[imageID],54,codecmybuffer.length);
								
								ipcamBmpImageView = BitmapFactory.decodeByteArray(image_mybuffer[imageID], 0,
										image_mybuffer[imageID].length);
							}
						}else if(nVideoStatus[imageID] == 5){ 		    				
		    				
			    			Log.d("actNewIshow","nVideoStatus["+imageID+"]: "+ nVideoStatus[imageID]);
			    			// Status 5 ends the session. Exit and playback buttons are disabled
			    			// first, then the loop stops and EXIT is chosen.
			    			nVideoStatus[imageID] = 1;
			    			bConnected = true;
			    			
					    	PrtrExitBtn.setClickable(false);
			     		    Lscpback.setClickable(false);
			     		    PrtrPlayBackBtn.setClickable(false);
			     		    Lscpplayback.setClickable(false);
			     		    
			    			if(bIsTwoWayAudio)
		    				{
		    					bIsTwoWayAudio = false;
		    				}
			    			
			    			endmessage = true;
			    			bEndThread =true;
				    		runEndThreadDialog();
			    		  	goToPage = GOTO_PAGE.EXIT;
			    		  	bEndThread = true;
						}else if(nVideoStatus[imageID] == 3){ 
							
							Log.d("actNewIshow","nVideoStatus["+imageID+"]: "+ nVideoStatus[imageID]);
		    				
		    				int Enable = aviNVRModule.getCameraEnable(imageID);
		    				
		    				// A disabled camera is marked 7 instead of retrying its stream.
		    				if(Enable == 0){
		    					nVideoStatus[imageID] = 7;
		    				}else if(checkSteamTimer != null){		    				
		    					nVideoStatus[imageID] = 0;
		    				}
						}else{
							Thread.sleep(70);
						}
						
						msg.arg1 = imageID;
						// arg2 adds the four-channel page base to the slot index. For example,
						// curetChannelNum 6 and imageID 2 give 6/4*4 + 2 = 6.
						msg.arg2 = imageID + curetChannelNum/4*4 ;
						msg.what = tmpSplit;
						msg.obj = ipcamBmpImageView;
						H1.sendMessage(msg);
						
						// Any status other than a frame adds 60 ms, which slows polling when no
						// video arrives.
						if(nVideoStatus[imageID] != 1)
							Thread.sleep(60);
							
					}else{
						
						// After more than 900 idle passes in a row the thread ends with EXIT. Each
						// pass sleeps at least 70 ms, so that is over 63 s. A valid imageID resets
						// the count.
						if(countWhenBacktoNVRLIST > 900){ 
			    		  	goToPage = GOTO_PAGE.EXIT;
			    		  	
			    		  	runEndThreadDialog();
			    		  	
							bEndThread = true;
						}
						
						countWhenBacktoNVRLIST++;
						
						if(countWhenBacktoNVRLIST%10 == 0)
			    			Log.d("actNewIshow","              countWhenBackNVRLIST="+countWhenBacktoNVRLIST);
						
						int tmp = 0;
						boolean AUTHORIZED_FAILED = false;
						boolean disable = false;
						
						// Only an access value of 1 grants access. Access and AccessRightList must
						// cover nStartChannel+nSplitNum entries.
						for (int ch = nStartChannel; ch < nStartChannel+nSplitNum; ch++, tmp++){
							Access[tmp] = true;
							if (AccessRightList[ch] != 1) {
								Access[tmp] = false;
								AUTHORIZED_FAILED = true;
								Log.d("AUTHORIZED_FAILED = true", "Access["+tmp+"]");
								Log.d("AUTHORIZED_FAILED = true", "AccessRightList["+ch+"]");
							}
						}
				
						// The flag is cleared before checking, so one request gives one enable
						// query per visible channel.
						if(bNeedCheckStatus){
							bNeedCheckStatus = false;
							for ( int i = nStartChannel; i < nSplitNum+nStartChannel; i++){
								
								EnableAry[i%4] = aviNVRModule.getCameraEnable(i);
	
								if(EnableAry[i%4] == 0){
									disable = true;
								}
							}
							
							if(AUTHORIZED_FAILED || disable){
								// One summary goes to the handler as slot 4, which is the extra
								// fifth entry, with status 2.
								msg.arg1 = 4;
								msg.arg2 = 1;
								
								msg.what = tmpSplit;						
								nVideoStatus[4] = 2;		
								H1.sendMessage(msg);
							}	
						}
						Thread.sleep(70);
					} 
				}
				
				// Waits 2 s before the next connection attempt.
				if(bConnected == false)
				{						
					Log.d("actNewIshow","bConnect==-1~~~~~~~~~~~~~~");
					Thread.sleep(2000);
					System.gc();
				}
			}
			
			// Teardown depends on the stage reached. If the setting service started, each service
			// is closed; otherwise the device is only released. The tool service is closed only
			// when bclearTwoWayAudio is set.
			if(bSettingServiceStart==true &&  bSetRemoteDevice==true)
			{
				Log.d("bSettingServiceStart && bSetRemoteDevice==","true");
				aviNVRModule.aviPTZServiceClose();
				if(bclearTwoWayAudio)
					aviNVRModule.aviToolServiceClose();
				aviNVRModule.aviSettingServiceStop();
				Log.d("aviSettingServiceStop==","aviSettingServiceStop");
				aviNVRModule.aviPreviewServiceClose();
				Log.d("aviPreviewServiceClose==","aviPreviewServiceClose");
			}
			else if(bSettingServiceStart==false &&  bSetRemoteDevice==true)
			{
				Log.d("bSetRemoteDevice==","true");
				aviNVRModule.aviRelease();
				Log.d("aviRelease==","aviRelease");
			}
			Log.d("close","close");
			// With the module null, pending timer tasks skip setStream.
			aviNVRModule=null;
			
			
			// The bundle carries the connection settings and current view to the next page.
			// NVRSTATUS also adds the status values.
			if(goToPage != GOTO_PAGE.NO_PAGE){
				Bundle bundle = new Bundle();
				bundle.putString("IP",IP);
				bundle.putInt("Port",Port);
				bundle.putString("ID", ID);
				bundle.putString("PW", PW);
				bundle.putInt("SplitNum",nSplitNum);
				bundle.putInt("StartChannel",nStartChannel);
				
	        	Intent intent = new Intent();
	        	switch(goToPage){
	        		case EXIT:
		        		break;
		        		
	        		case NVRSTATUS:
	        			bundle.putInt("ReceivedBandwidth", ReceivedBandwidth);
						bundle.putInt("SentBandwidth", SentBandwidth);
						bundle.putInt("Temperature", Temperature);
						bundle.putString("name", name);
						bundle.putString("FirmwareVersion", FirmwareVersion);
						bundle.putString("IPCamVersion", IPCamVersion);
	        			intent.setClass(this, NVRStatus.class);
	        			break;
	        			
	        		case EVENTLOGPLAYBACK:
	        			intent.setClass(this, EventLogPlayback.class);
	        			break;
	        			
	        		case DVRLIST:
	        			intent.setClass(this, DVRList.class);
	        			break;
	        			
	        		case PLAYBACK:
	        			intent.setClass(this, actPlaybackController.class);
	        			break;
  			
	        		case VSATAS:
	        			intent.setClass(this, actAVIfSensorRelayIOController.class);
	        			Log.d("start actAVIfSensorRelayIOController","!!!");
	        			break;
	        		
	        		default:
	        			break;
	        	}
	        	intent.putExtras( bundle );
        		startActivity( intent );
			}
			finish();
			// Interrupts the calling thread after the activity is finished.
			Thread.currentThread().interrupt();
			System.gc();
			
		}
		
	}
		
}
