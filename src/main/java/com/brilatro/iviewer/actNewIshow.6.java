package com.brilatro.iviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.AVerFeaturesInterface;
import java.io.IOException;

public class actNewIshow extends Activity implements avsDefine,TCPTools_h,AVerFeaturesInterface { // live view activity: layouts, PTZ, POS and two way audio
	
	/**
	 * Holds the mode mapping that ModeSwitch switches on.
	 */
	private static int[] $SWITCH_TABLE$com$brilatro$iviewer$avsDefine$LIVE_LAYOUT_MODE;
	
	private ProgressDialog myDialog;

	/**
	 * These fields are static so that the static playListenDataFromBuffer and the audio thread can
	 * read them. They are shared by every instance of this activity.
	 */
	private static AudioTrack trackplayer = null;

	private static boolean delayVideoLoss; //true during the video loss delay
	
	private static boolean bIsTwoWayAudio = false;//two way is enable or not

	private static boolean bPOS = false; //POS enable flag
	
	private static boolean bNeedCheckStatus = false;

	private Drawable ptz_un; //disabled PTZ icon

	private AudioRecord recorder = null;
	/**
	 * Minimum record buffer for 8000 Hz mono 16-bit PCM. This value caps the chunk size used in
	 * writeAudioDataToBuffer.
	 */
	private int bufferSize = AudioRecord.getMinBufferSize(8000,
			AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	private Thread recordingThread = null;

	private AVerSDK_Module aviNVRModule = new AVerSDK_Module(); //AVerSDK_Module instance

	private int nStartChannel;
	private int nRecordSocketID;

	private int nChannelPage;
	private int ChannelNum;
	
	private boolean bEndThread;
	private boolean bConnected;

	private ToggleButton ChNumBtn; //control Channel number like 1CH 4CH ToggleButton
	private ToggleButton PrtrChNumSwtich; //1CH / 4CH switch in portrait layout
	private ToggleButton LscpChNumSwtich;
	private ToggleButton PrtrTwoWayAudio; //two way audio buttons
	private ToggleButton LscpTwoWayAudio;
	private Button PrtrPosSwtich;
	private Button PrtrPtzSwtich;
	private Button LscpPosSwtich;
	private Button LscpPtzSwtich;
	private TextView SpeedBtn;

	private TextView PrtrPOS;
	private TextView LscpPOS;
	private RelativeLayout LscpLiveLayout;//landscape layouts
	private RelativeLayout LscpSingleScreenLayout;
	private RelativeLayout Lscp4ScreenLayout;
	private RelativeLayout LscpControlLayout;
	private RelativeLayout LscpPtzLayout;
	private RelativeLayout LscpChannelLayout;
	private RelativeLayout LscpPtzPresetLayout;

	private RelativeLayout PrtrLiveLayout;//portrait layouts
	private RelativeLayout PrtrChannelLayout;
	private RelativeLayout PrtrSingleScreenLayout;
	private RelativeLayout Prtr4ScreenLayout;
	private RelativeLayout PrtrPtzLayout;
	private RelativeLayout PrtrPtzPresetLayout;
	
	private boolean bIsPtz; //check ptz button is pressed
	private boolean bIsPtzEnable;
	private boolean bclearTwoWayAudio;

	private int MODE_1; //split numbers of 1CH and 4CH mode
	private int MODE_4;
	private int nSplitNum;

	int nSpeedLevel; //PTZ speed level
	private int nCurrentSel; //selected channel number
	private Drawable four_ch_up;
	private Drawable four_ch_un;
	private Drawable one_ch_up;
	private Drawable one_ch_un;

	private Drawable ptz_dw;
	private Drawable ptz_up;
	private Drawable pos_up;
	private Drawable pos_un;

	private void ModeSwitch(boolean ScreenDirect,LIVE_LAYOUT_MODE ModeId, //ScreenDirect: true for portrait, false for landscape
			boolean isOpen)
	{
		if (ScreenDirect) {
			// The case labels are the numbers the table method returns for ModeId.ordinal(), not
			// the ordinal itself, so a label only matches a mode through that table. In
			// setVisibility, 8 is View.GONE and 0 is View.VISIBLE.
			switch ($SWITCH_TABLE$com$brilatro$iviewer$avsDefine$LIVE_LAYOUT_MODE()[ModeId.ordinal()]) {
			case 1:
				PrtrPtzLayout.setVisibility(8);						
				PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
				LscpPtzSwtich.setBackgroundDrawable(ptz_up);
				PrtrPtzPresetLayout.setVisibility(8);
				if (isOpen)
					PrtrChannelLayout.setVisibility(0);
				SetSelectChannelBtn(nCurrentSel);
				// This is the 1-based first channel of the current page. For example, ChannelNum 4
				// and nChannelPage 2 give channel 9.
				SetChannelButtonText(ChannelNum * nChannelPage + 1);
				break;
			case 2:
				if (isOpen) {
					nSplitNum = MODE_1;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(8);
					PrtrSingleScreenLayout.setVisibility(0);
					Lscp4ScreenLayout.setVisibility(8);
					LscpSingleScreenLayout.setVisibility(0);
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_up);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_up);						
					} else {
						// While disconnected, the channel-number buttons show the disabled icon
						// and ignore clicks in both orientations.
						ChNumBtn.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_un);
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
					}
					// POS is enabled only in single screen when the SDK reports exactly 1. PTZ is
					// enabled when the value is any positive number.
					int nPtzEnable = aviNVRModule.aviGetPtzGeneral(nStartChannel);
					int nPosEnable = aviNVRModule.getPOSEnable(nStartChannel);
					if (nSplitNum == MODE_1) {
						if (nPosEnable == 1) {
							Log.d("nPosEnable",nPosEnable+"");
							PrtrPosSwtich.setBackgroundDrawable(pos_up);
							PrtrPosSwtich.setClickable(true);
							LscpPosSwtich.setBackgroundDrawable(pos_up);
							LscpPosSwtich.setClickable(true);
						} 
						else{
							PrtrPosSwtich.setBackgroundDrawable(pos_un);
							PrtrPosSwtich.setClickable(false);
							LscpPosSwtich.setBackgroundDrawable(pos_un);
							LscpPosSwtich.setClickable(false);
						}
					} else {
						PrtrPosSwtich.setBackgroundDrawable(pos_un);
						PrtrPosSwtich.setClickable(false);
						LscpPosSwtich.setBackgroundDrawable(pos_un);
						LscpPosSwtich.setClickable(false);
					} 
					if (nSplitNum == MODE_1) {
						if (nPtzEnable > 0) {
							PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
							PrtrPtzSwtich.setClickable(true);							
							LscpPtzSwtich.setBackgroundDrawable(ptz_up);
							LscpPtzSwtich.setClickable(true);
							if (bIsPtz) {
								PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
								LscpPtzSwtich.setBackgroundDrawable(ptz_dw);																
							}
						}
					}
				} else {
					nSplitNum = MODE_4;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(0);
					PrtrSingleScreenLayout.setVisibility(8);
					Lscp4ScreenLayout.setVisibility(0);
					LscpSingleScreenLayout.setVisibility(8);
					PrtrPOS.setVisibility(View.GONE);
					LscpPOS.setVisibility(View.GONE);
					PrtrPOS.setText("");
					LscpPOS.setText("");
					PrtrPosSwtich.setBackgroundDrawable(pos_un);
					LscpPosSwtich.setBackgroundDrawable(pos_un);
					PrtrPosSwtich.setClickable(false);
					LscpPosSwtich.setClickable(false);
					// Leaving single screen clears the POS text and the bPOS flag, so POS data is
					// never shown in 4CH mode.
					bPOS = false;
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_up);
						LscpChNumSwtich.setBackgroundDrawable(one_ch_up);
					} else {
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(one_ch_un);
					}
					PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
					PrtrPtzSwtich.setClickable(false);
					LscpPtzSwtich.setBackgroundDrawable(ptz_un);
					LscpPtzSwtich.setClickable(false);
					PrtrPtzLayout.setVisibility(8);
					PrtrPtzPresetLayout.setVisibility(8);

					// The PTZ switches were just made unclickable, so an open PTZ session is
					// passed to btPTZOpenPressed while switching to 4CH. An IOException from it is
					// printed, and the layout change still completes.
					if (bIsPtzEnable) {
						try {
							btPTZOpenPressed();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				PrtrChannelLayout.setVisibility(0);
				break;
			case 3:
				PrtrPtzPresetLayout.setVisibility(8);
				if (isOpen) {
					PrtrChannelLayout.setVisibility(8);
					PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);	
					LscpPtzSwtich.setBackgroundDrawable(ptz_dw);	
					PrtrPtzLayout.setVisibility(0);
					SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));
				} else {
					PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
					LscpPtzSwtich.setBackgroundDrawable(ptz_up);
					PrtrPtzLayout.setVisibility(8);
					PrtrChannelLayout.setVisibility(0);
				}
				SetSelectChannelBtn(nCurrentSel);

				break;
			case 4:
				PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
				LscpPtzSwtich.setBackgroundDrawable(ptz_dw);	
				if (isOpen) {
					PrtrPtzLayout.setVisibility(8);
					PrtrPtzPresetLayout.setVisibility(0);
				} else {
					PrtrPtzLayout.setVisibility(0);
					PrtrPtzPresetLayout.setVisibility(8);
				}
				SetSelectChannelBtn(nCurrentSel);
				break;
			case 7:
				LscpLiveLayout.setVisibility(8);

				PrtrLiveLayout.setVisibility(0);
				PrtrPtzLayout.setVisibility(8);
				PrtrPtzPresetLayout.setVisibility(8);
				PrtrChannelLayout.setVisibility(0);

				// This tests the literal 1. Single-screen restore after rotation only matches if
				// case 2 stored 1 in nSplitNum, which the portrait branch does through MODE_1.
				if (nSplitNum==1) {
					Prtr4ScreenLayout.setVisibility(8);
					PrtrSingleScreenLayout.setVisibility(0);
				}else {
					Prtr4ScreenLayout.setVisibility(0);
					PrtrSingleScreenLayout.setVisibility(8);
				}
				// After a rotation, PTZ and two way audio buttons are left unclickable in both
				// layouts until another mode switch enables them.
				PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
				PrtrPtzSwtich.setClickable(false);
				LscpPtzSwtich.setBackgroundDrawable(ptz_un);
				LscpPtzSwtich.setClickable(false);
				PrtrTwoWayAudio.setClickable(false);
				LscpTwoWayAudio.setClickable(false);
				break;
			default:
				break;
			}
		} else {

			switch ($SWITCH_TABLE$com$brilatro$iviewer$avsDefine$LIVE_LAYOUT_MODE()[ModeId.ordinal()]) {
			case 1:
				LscpPtzLayout.setVisibility(8);			
				PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
				LscpPtzSwtich.setBackgroundDrawable(ptz_up);
				LscpPtzPresetLayout.setVisibility(8);
				if (isOpen)
					LscpChannelLayout.setVisibility(0);
				SetSelectChannelBtn(nCurrentSel);
				SetChannelButtonText(ChannelNum * nChannelPage + 1);
				break;
			case 2:
				if (isOpen) {
					// Landscape stores the literals 1 and 4 here, while portrait stores MODE_1 and
					// MODE_4. Case 7 in both branches compares against 1.
					nSplitNum = 1;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(8);
					PrtrSingleScreenLayout.setVisibility(0);
					Lscp4ScreenLayout.setVisibility(8);
					LscpSingleScreenLayout.setVisibility(0);
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_up);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_up);						
					} else {
						ChNumBtn.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(four_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(four_ch_un);
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
					}
					int nPtzEnable = aviNVRModule.aviGetPtzGeneral(nStartChannel);
					int nPosEnable = aviNVRModule.getPOSEnable(nStartChannel);
					Log.d("nPosEnable",nPosEnable+"");
					if (nSplitNum == MODE_1) {
						if (nPosEnable == 1) {
							Log.d("nPosEnable",nPosEnable+"");
							PrtrPosSwtich.setBackgroundDrawable(pos_up);
							PrtrPosSwtich.setClickable(true);
							LscpPosSwtich.setBackgroundDrawable(pos_up);
							LscpPosSwtich.setClickable(true);
						} 
						else{
							PrtrPosSwtich.setBackgroundDrawable(pos_un);
							PrtrPosSwtich.setClickable(false);
							LscpPosSwtich.setBackgroundDrawable(pos_un);
							LscpPosSwtich.setClickable(false);
						}
					} else {
						PrtrPosSwtich.setBackgroundDrawable(pos_un);
						PrtrPosSwtich.setClickable(false);
						LscpPosSwtich.setBackgroundDrawable(pos_un);
						LscpPosSwtich.setClickable(false);
					} 
					if (nSplitNum == MODE_1) {
						if (nPtzEnable > 0) {
							PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
							PrtrPtzSwtich.setClickable(true);
							LscpPtzSwtich.setBackgroundDrawable(ptz_up);
							LscpPtzSwtich.setClickable(true);
						}
					}

				} else {
					nSplitNum = 4;
					UpdateChannelButtonStatus(nStartChannel);
					Prtr4ScreenLayout.setVisibility(0);
					PrtrSingleScreenLayout.setVisibility(8);
					Lscp4ScreenLayout.setVisibility(0);
					LscpSingleScreenLayout.setVisibility(8);
					PrtrPOS.setVisibility(View.GONE);
					LscpPOS.setVisibility(View.GONE);
					PrtrPOS.setText("");
					LscpPOS.setText("");
					PrtrPosSwtich.setBackgroundDrawable(pos_un);
					LscpPosSwtich.setBackgroundDrawable(pos_un);
					PrtrPosSwtich.setClickable(false);
					LscpPosSwtich.setClickable(false);
					bPOS = false;
					if (bConnected) {
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_up);	
						LscpChNumSwtich.setBackgroundDrawable(one_ch_up);
					} else {
						PrtrChNumSwtich.setClickable(false);
						LscpChNumSwtich.setClickable(false);
						PrtrChNumSwtich.setBackgroundDrawable(one_ch_un);
						LscpChNumSwtich.setBackgroundDrawable(one_ch_un);
					}

					//No PTZ button here
					PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
					PrtrPtzSwtich.setClickable(false);
					LscpPtzSwtich.setBackgroundDrawable(ptz_un);
					LscpPtzSwtich.setClickable(false);
					LscpPtzLayout.setVisibility(8);
					LscpPtzPresetLayout.setVisibility(8);
					if (bIsPtzEnable) {
						try {
							btPTZOpenPressed();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
				LscpChannelLayout.setVisibility(0);
				break;
			case 3:
				LscpChannelLayout.setVisibility(8);
				LscpPtzPresetLayout.setVisibility(8);

				if (isOpen) {
					PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
					LscpPtzSwtich.setBackgroundDrawable(ptz_dw);
					LscpControlLayout.setVisibility(0);
					PrtrPtzLayout.setVisibility(0);
					LscpPtzLayout.setVisibility(0);
					PrtrChannelLayout.setVisibility(8);
					SpeedBtn.setText("Speed " + String.valueOf(nSpeedLevel));
				} else {
					PrtrPtzSwtich.setBackgroundDrawable(ptz_up);
					// Closing PTZ in landscape also makes the PTZ switches unclickable. Portrait
					// case 3 leaves them clickable.
					PrtrPtzSwtich.setClickable(false);
					LscpPtzSwtich.setBackgroundDrawable(ptz_up);
					LscpPtzSwtich.setClickable(false);
					LscpPtzLayout.setVisibility(8);
					PrtrPtzLayout.setVisibility(8);
					LscpChannelLayout.setVisibility(0);
					PrtrChannelLayout.setVisibility(0);

				}
				SetSelectChannelBtn(nCurrentSel);
				break;
			case 4:
				LscpChannelLayout.setVisibility(8);
				PrtrPtzSwtich.setBackgroundDrawable(ptz_dw);
				LscpPtzSwtich.setBackgroundDrawable(ptz_dw);
				if (isOpen) {
					LscpControlLayout.setVisibility(8);
					LscpPtzPresetLayout.setVisibility(0);
				} else {
					LscpControlLayout.setVisibility(0);
					LscpPtzPresetLayout.setVisibility(8);
				}
				SetSelectChannelBtn(nCurrentSel);
				break;
			case 7:
				PrtrLiveLayout.setVisibility(8);
				LscpLiveLayout.setVisibility(0);
				LscpControlLayout.setVisibility(0);
				LscpPtzLayout.setVisibility(8);

				LscpPtzPresetLayout.setVisibility(8);
				LscpChannelLayout.setVisibility(0);
				if (nSplitNum==1) {
					Lscp4ScreenLayout.setVisibility(8);
					LscpSingleScreenLayout.setVisibility(0);
				}else {
					Lscp4ScreenLayout.setVisibility(0);
					LscpSingleScreenLayout.setVisibility(8);
				}
				PrtrPtzSwtich.setBackgroundDrawable(ptz_un);
				PrtrPtzSwtich.setClickable(false);
				LscpPtzSwtich.setBackgroundDrawable(ptz_un);
				LscpPtzSwtich.setClickable(false);
				PrtrTwoWayAudio.setClickable(false);
				LscpTwoWayAudio.setClickable(false);
				break;
			default:
				break;
			}

		}
	}


	// two way audio
	
	private void clearTwoWayAudioThread() { //clear two way audio thread
		// The static trackplayer must be non-null here. It is stopped, released and then nulled,
		// so that playListenDataFromBuffer skips writes from then on.
		trackplayer.stop();
		trackplayer.release();
		recordingThread = null;
		trackplayer = null;
		Log.d("iViewer","TwoWayAudioStart TwoWayAudioClose()1");
		aviNVRModule.TwoWayAudioClose();
		Log.d("iViewer","TwoWayAudioStart TwoWayAudioClose()2");
	}
	
	private void writeAudioDataToBuffer() {//push recorded microphone data to the SDK while two way audio is on
		Log.d("iViewer", "writeAudioDataToFile()");
		// The push chunk is at most 2048 bytes and never larger than the recorder's minimum
		// buffer. For example, a minimum of 640 gives 640-byte chunks, and a minimum of 4096 gives
		// 2048.
		int tmpBuffersize = 2048;

		if (bufferSize < tmpBuffersize) {
			tmpBuffersize = bufferSize;
		}

		byte data[] = new byte[tmpBuffersize];

		Log.d("iViewer", Integer.toString(nRecordSocketID));
	
		// bIsTwoWayAudio is static and is cleared outside this loop. Each pass reads one chunk
		// from the microphone and pushes the full tmpBuffersize bytes to the SDK.
		while (bIsTwoWayAudio == true) {
			Log.d("iViewer", "start recording");
			// gets the voice output from microphone to byte format
			recorder.read(data, 0, tmpBuffersize);
			String s = new String(data);
			Log.d("TwoWayAudioPushdata","TwoWayAudioPushdata");
			aviNVRModule.TwoWayAudioPushdata(data,tmpBuffersize);
			Log.d("TwoWayAudioPushdata","TwoWayAudioPushdata End");
			
		}
		
		// Waits 500 ms after the loop ends before tearing down. Then the playback track and the
		// SDK audio channel close first, and the recorder stops and is released after them.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		clearTwoWayAudioThread();
		recorder.stop();
		recorder.release();
		recorder = null;
		// When the stream is ending, the tool service is closed here. Otherwise bclearTwoWayAudio
		// records that two way audio teardown has finished.
		if (bEndThread)
			aviNVRModule.aviToolServiceClose();
		else {
			bclearTwoWayAudio = true;
			Log.d("TwoWayAudioStart","TwoWayAudioStart bclearTwoWayAudio");
		}
			
		Log.d("Ishow", "writeAudioDataToBuffer(), stop release recorder");
	}
	
	public static void playListenDataFromBuffer(byte[] Playdata,int size) { //played two way audio from remote side
	 	byte[] bs= new byte[size];		 				
		bs=Playdata;
		// This method is static because it is fed remote audio. It writes only while two way audio
		// is on and trackplayer exists. size must not exceed Playdata's length, because the
		// caller's array is written directly.
		if (bIsTwoWayAudio)
		{
			Log.d("size","buffet size = " + size);
			Log.d("playListenDataFromBuffer","playListenDataFromBuffer");
			if (bs !=null)
			{
				if (trackplayer!=null)
					trackplayer.write(bs, 0, size);
			}
				
		}
		else
			Log.d("Ishow", "playListenDataFromBuffer(), stop release trackplayer");

	}
	
	//opens the PDA stream and starts the stream thread
	public void openPDAStream(String ip,int port, String user, String password) throws IOException{
		
		Log.d("matt", String.valueOf("openPDAStream start"));
		// bEndThread is cleared before the stream thread starts. The status polling loop and the
		// audio teardown both read this flag.
		bEndThread = false;
		// Both SDK settings are applied before the stream thread is started.
		aviNVRModule.setUserDefineData(1);
		aviNVRModule.setAVIPreviewInfo(0, 1);
		
		new Thread(new Runnable() {
			
			public void run() {
				try {
					// An IOException or InterruptedException from the stream thread is only
					// printed, so the activity gets no failure signal from here.
					getPDAStreamThread();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//progress dialogs
	public void runmyDialog() {//Run "Connecting" Dialog in the thread run
		// Call progressDialog
		new Thread(new Runnable() {
			public void run() {
				// The background thread needs its own Looper before it can build the dialog.
				// Looper.loop() then blocks this thread for as long as the dialog lives. Each call
				// replaces myDialog, so only the latest dialog stays reachable through the field.
				Looper.prepare();
				CharSequence strBody = "Connecting";
				myDialog = new ProgressDialog(actNewIshow.this);
				myDialog.setMessage(strBody);
				myDialog.setIndeterminate(false);
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setCancelable(false); // disable cancel
				myDialog.show();
				Looper.loop();
			}
		}).start();
	}
	
	public void runEndThreadDialog() {//Run "Back to NVR List" Dialog in the thread run
		// Call progressDialog
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				CharSequence strBody = "Back to NVR List";
				myDialog = new ProgressDialog(actNewIshow.this);
				myDialog.setMessage(strBody);
				myDialog.setIndeterminate(false);
				myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				myDialog.setCancelable(false); // disable cancel
				myDialog.show();
				Looper.loop();
			}
		}).start();
	}
	
	public void delayVideoLoss() {
		new Thread(new Runnable() {
			public void run() {
			new Thread(new Runnable() 
			{ 
				public void run() 
				{ 					
					// delayVideoLoss stays true for 6000 ms. If calls overlap, the first thread to
					// wake clears the flag even though a later delay is still running.
					delayVideoLoss = true;
					try {
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					delayVideoLoss = false;
				} 
			}).start();
				
			}
		}).start();
	}
	
	public void checkNVRChannleStatus() {
		new Thread(new Runnable() {
			public void run() {
				// Every 3000 ms this sets bNeedCheckStatus and starts a fresh thread for the next
				// round. Polling stops within one sleep after bEndThread becomes true, and it
				// never starts if bEndThread is already true.
				if (!bEndThread) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bNeedCheckStatus = true;
					if (!bEndThread)
						checkNVRChannleStatus();
				}
				
		
			}
		}).start();
	}

}
