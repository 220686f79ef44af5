package com.brilatro.iviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.AVerFeaturesInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Live-view screen. One set of listeners drives both the portrait (Prtr) and landscape (Lscp)
 * control sets, so every visual change is applied to both.
 */
public class actNewIshow extends Activity implements avsDefine,TCPTools_h, AVerFeaturesInterface
{
	//Audio
	private AudioRecord recorder=null;
	private AudioManager audioSpeaker = null;
	/**
	 * Minimum capture buffer for 8000 Hz mono 16-bit PCM, computed once per instance and passed to
	 * the AudioRecord built when two-way audio starts.
	 */
	private int  	bufferSize    = AudioRecord.getMinBufferSize(8000,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Playback buffer in bytes. At 8000 samples/s and 2 bytes per mono sample the stream is 16000
	 * bytes/s, so 3840 bytes hold 240 ms of audio.
	 */
	private int		listenBufferSize = 3840;
	private static AudioTrack trackplayer = null;
	private Thread  recordingThread			= null;			//recording Thread, off UI thread
	

	/**
	 * Static, so this value outlives the activity and a new instance starts with the previous
	 * one's view and audio state.
	 */
	private static boolean bIsSigleCh     = true;           //flag to indicate the views is :split in 4 windows or fullscreen    
	private static boolean bIsTwoWayAudio = false;
	private static boolean bPOS           = false;			//for POS function
	

	private AVerSDK_Module aviNVRModule = new AVerSDK_Module();

	private static Drawable Image0 = null;


	/**
	 * Index 0-3 are the quad tiles and index 4 is the single view. Channel_bar uses the same
	 * layout.
	 */
	private ImageView Image[] 	       = new ImageView[5];
	/**
	 * One frame buffer per quad tile, 4 x 921654 = 3686616 bytes, allocated with every instance.
	 */
	private byte[][]  image_mybuffer   = new byte[4][921654];

	private TextView Channel_bar[]	   	= new TextView[5];
	private Button   PrvPageBtn         = null;
	private Button   NextPageBtn        = null;
	private String   IP                 = null;
	private String   ID                 = null;
	private String   PW                 = null;
	private int      Port               = 0;
	private int      nNumOfChannel      = 0;
	private int      nRecordSocketID    = 0;
	private int      nPlayerSocketID    = 0;
	private int      nChannelPage       = 0;
	private int      nChannelBtnId      = 0;
	private int      imageID            = 0;
	private ToggleButton ChNumBtn 	    = null; 
	private ToggleButton Snapshot 		= null;    
	private ToggleButton IOBtn          = null; 
	private ToggleButton MicrophoneBtn  = null; 
	private ToggleButton PrtrMicrophone  = null;
	private ToggleButton LscpMicrophone  = null;
	private ToggleButton PrtrChNumSwtich      = null;
	private ToggleButton LscpChNumSwtich      = null;
	private ToggleButton PrtrSnapshot    = null;
	private ToggleButton LscpSnapshot    = null;
	private ToggleButton PrtrOther       = null;
	private ToggleButton LscpOther       = null;
	private ToggleButton PrtrIO          = null;
	private ToggleButton LscpIO          = null;
	private ToggleButton PrtrTwoWayAudio = null;
	private ToggleButton LscpTwoWayAudio = null;
	private Button       PrtrTime           = null;
	private Button       PrtrEvent          = null;
	private Button       PrtrNVRStatus      = null;
	private Button       PrtrPosSwtich       = null;
	private Button       PrtrPtzSwtich      = null;
	private Button       PtzSpeedDownBtn    = null;
	private Button       PtzSpeedUpBtn      = null;
	private Button       PrtrPlayBackBtn    = null;

	private Button       PrtrExitBtn        = null;
	private Button       PrtrNextPage       = null;
	private Button       PrtrPreviousPage      = null;
	private Button       PrtrSpeedDownBtn   = null;
	private Button       PrtrSpeedUpBtn     = null;
	private Button       PrtrPresetBtn      = null;
	private Button       PrtrPresetExitBtn  = null;
	private Button       PrtrPresetGoBtn    = null;
	private Spinner      PrtrPresetSpinner  = null;
	private ImageView    PrtrPopMenuArrow     = null;
	private ImageView    PrtrPlaybackMenuArrow= null;
	private ImageView    LscpPlaybackMenuArrow= null;
	private ImageView    LscpPopMenuArrow  = null;
	private ImageView    PopMenuArrow      = null;
	private Button       LscpTime           = null;
	private Button       LscpEvent          = null;
	private Button       LscpNVRStatus      = null;
	private Button       LscpPosSwtich       = null;
	private Button       LscpPtzSwtich      = null;
	private Button       Lscpback            = null;//lscpback--->exit
	private Button       Lscpplayback       = null;
	private Button       LscpNextPage       = null;
	private Button       LscpPreviousPage      = null;
	private Button       LscpSpeedDownBtn   = null;
	private Button       LscpSpeedUpBtn     = null;
	private Button       LscpPresetBtn      = null;
	private Button       LscpPresetExitBtn  = null;
	private Button       LscpPresetGoBtn    = null;
	private Spinner      LscpPresetSpinner  = null;
	private TextView     PrtrSpeedBtn       = null;
	private TextView     LscpSpeedBtn       = null;
	private TextView     LscpBottomBar      = null;
	private TextView     SpeedBtn           = null;
	private TextView     PrtrPOS             = null; // pos function
	private TextView     LscpPOS            = null;  // pos function

    private RelativeLayout LscpLiveLayout     = null;
    private RelativeLayout LscpSingleScreenLayout = null;
	private RelativeLayout Lscp4ScreenLayout     = null;
	private RelativeLayout LscpControlLayout     = null;
	private RelativeLayout LscpPtzLayout     = null;
	private RelativeLayout LscpChannelLayout = null;
	private RelativeLayout LscpPtzPresetLayout = null;
	private RelativeLayout LscpAllControlLayout = null;
	private RelativeLayout LscpPopupLayout = null;
	private RelativeLayout LscpPlayMenuLayout = null;
	private RelativeLayout LscpPtzArrowBox = null;
	private RelativeLayout PopPuLayout     = null;
	private RelativeLayout PrtrPtzArrowBox   = null;
	private RelativeLayout Touchlayout         = null;

    /**
     * Touch coordinates keep these values until the first touch event replaces them.
     */
    private int  gDOWNX   = 160;
    private int  gDOWNY   = 240;
    private int  gUPX     = 160;
    private int  gUPY     = 240;

	private boolean bRecordTouchTime = false;
	private boolean bmove = false;			//record if fingers move when touches pannel
	private int		nNoDoubleTap = 0;

	private boolean bLoseView   		= false;
	
	private boolean bSetImage = false;
	private static	ArrayList<String> POSList = new ArrayList<String>();
	private static String POSString ="";

	private int g_ch4Group = 0;
	private int currentvolume=0;//when click on microphone it will return current volume and set maximum volume
	                             //when click microphone again will go back
	private int maxVolume =0;
	private int ChannelNum = 16;
	
	boolean[]   Access    	   = new boolean[5];
	int[]       EnableAry      = new int[5];
	
	private boolean endmessage=false;
	private boolean bEndThread         = false;
	private boolean bConnected            = false;
	private boolean bSetRemoteDevice	  = false;
	private boolean bSettingServiceStart  = false;

	private avsDefine.GOTO_PAGE goToPage = avsDefine.GOTO_PAGE.NO_PAGE;

	private int nImageViewNum = 0;
	private int nStartChannel = 0;

	/**
	 * Builds every listener up front. They dereference view fields that are still null here, so
	 * none of them may run before those fields are assigned.
	 */
	public actNewIshow()
	{
		PrtrPlayMenuLayout = null;
		PrtrPopupLayout = null;
		PrtrLiveLayout = null;
		PrtrChannelLayout = null;
		PrtrSingleScreenLayout = null;
		Prtr4ScreenLayout = null;
		PrtrPtzLayout = null;
		PrtrPtzPresetLayout = null;
		PrtrSingleImageLayout = null;
		LscpSingleImageLayout = null;
		PrtrControllerLayout = null;
		bIsChannel = true;
		bIsPtz = false;
		bIsPreset = false;
		bIsLayoutShow = true;
		bIsMicrophone = false;
		// One reset flag per quad tile.
		bResetCodec = new boolean[]{true,true,true,true};
		bIsPtzEnable = false;
		bIsPortraitMode = true;
		bclearTwoWayAudio = true;
		MODE_1 = 1;
		MODE_4 = 4;
		nSplitNum = MODE_1;
		nSpeedLevel = 1;
		PresetPoint = 0;
		nCurrentMode = LIVE_LAYOUT_MODE.CHANNEL_BTN;
		lockA = new Object();
		nTouchTime = 0L;
		nCurrentSel = 0;
		mBitmap = null;
		microphone_dw = null;
		microphone_up = null;
		audio_dw = null;
		audio_up = null;
		audio_un = null;
		videoloss = null;
		unvisable = null;
		disable = null;
		failed = null;
		four_ch_up = null;
		four_ch_un = null;
		one_ch_up = null;
		one_ch_un = null;
		ptz_dw = null;
		ptz_up = null;
		button_dw = null;
		page_up_un = null;
		page_down_un = null;
		ptz_speeddown_un = null;
		ptz_speedup_un = null;
		page_up_btn = null;
		page_down_btn = null;
		io_un = null;
		snapshot_un = null;
		io_up = null;
		snapshot_up = null;
		pos_up = null;
		pos_dw = null;
		pos_dn = null;
		pos_un = null;
		playback_up = null;
		playback_dw = null;
		Info_dw = null;   //NVR STatus
		Info_un = null;
		Info_up = null;
		other_up = null;
		other_dw = null;
		time_dw = null;
		time_up = null;
		event_dw = null;
		event_up = null;
		Prtr4Image01 = null;
		Prtr4Image02 = null;
		Prtr4Image03 = null;
		Prtr4Image04 = null;
		PrtrSingleImage = null;
		LscpPlayBackScreenBox = null;
		Lscp4Image02 = null;
		Lscp4Image03 = null;
		Lscp4Image04 = null;
		LscpSingleImage = null;
		bmOverlay = null;
		codecmybuffer = null;
		ReceivedBandwidth = 0;
		SentBandwidth = 0;
		Temperature = 0;
		name = null;
		FirmwareVersion = null;
		IPCamVersion = null;
		AccessRightList = new int[37];
		CameraEnableList = new int[37];
		statusbarHieght = 0;
		Prtrparams = null;
		Lscpparams = null;
		NetworkStatusHeight = 0;

		PresetSpinner = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, 
					View arg1, int position, long arg3) 
			{	
				//as each preset start at count 0, so PresetPoint is position + 1
				PresetPoint = position +1;
			}
			
			public void onNothingSelected(AdapterView<?> arg0) 
			{	
				
			}
		};

		//show or hide the POS text
		POSBtnListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrtrPopupLayout.setVisibility(View.GONE);
				PrtrPopMenuArrow.setVisibility(View.GONE);
				LscpPopupLayout.setVisibility(View.GONE);
				LscpPopMenuArrow.setVisibility(View.GONE);
				PrtrOther.setBackgroundDrawable(other_up);
				LscpOther.setBackgroundDrawable(other_up);
				if(PrtrPOS.getVisibility() == View.GONE)
				{
					PrtrPOS.setVisibility(View.VISIBLE);
					LscpPOS.setVisibility(View.VISIBLE);
					PrtrPosSwtich.setBackgroundDrawable(pos_dw);
					LscpPosSwtich.setBackgroundDrawable(pos_dw);
					bPOS = true;
				}else
				{
					PrtrPOS.setVisibility(View.GONE);
					LscpPOS.setVisibility(View.GONE);
					PrtrPOS.setText("");
					LscpPOS.setText("");
					PrtrPosSwtich.setBackgroundDrawable(pos_up);
					LscpPosSwtich.setBackgroundDrawable(pos_up);
					bPOS = false;
					// Hiding POS also empties the text, list and string, so the next show starts
					// blank.
					POSList.clear();
					POSString = "";
				}
			}
		};

		//read the server info and go to the status page
		NVRStatusBtnListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PrtrPopupLayout.setVisibility(View.GONE);
				PrtrPopMenuArrow.setVisibility(View.GONE);
				LscpPopupLayout.setVisibility(View.GONE);
				LscpPopMenuArrow.setVisibility(View.GONE);
				PrtrOther.setBackgroundDrawable(other_up);
				LscpOther.setBackgroundDrawable(other_up);
				// The status button is shown pressed and made unclickable before the query. It is
				// re-enabled only outside this listener.
				LscpNVRStatus.setBackgroundDrawable(Info_dw);
				LscpNVRStatus.setClickable(false);
				PrtrNVRStatus.setBackgroundDrawable(Info_dw);
				PrtrNVRStatus.setClickable(false);
				Log.d("getServerPort1~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				int ret = aviNVRModule.getServerInfo();
				Log.d("getServerPort2~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				if(ret == 1)
				{
					ReceivedBandwidth = aviNVRModule.getReceivedBandwidth();
					SentBandwidth = aviNVRModule.getSentBandwidth();
					Temperature = aviNVRModule.getSystemTemperature();
					name = aviNVRModule.getServerName();
					FirmwareVersion = aviNVRModule.getFirmwareVersion();
					IPCamVersion = aviNVRModule.getIPCamModule();
					// After a successful query, exit and playback are disabled so no second page
					// switch can start, then bEndThread and goToPage request the STATUS page.
					PrtrExitBtn.setClickable(false);
					Lscpback.setClickable(false);
					PrtrPlayBackBtn.setClickable(false);
					Lscpplayback.setClickable(false);
					endmessage = true;
					bEndThread = true;
					goToPage = avsDefine.GOTO_PAGE.STATUS;
				}
			}
		};

		PtzBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				PrtrPopupLayout.setVisibility(View.GONE);
				PrtrPopMenuArrow.setVisibility(View.GONE);
				
				LscpPopupLayout.setVisibility(View.GONE);
				LscpPopMenuArrow.setVisibility(View.GONE);
				
				PrtrOther.setBackgroundDrawable(other_up);
				LscpOther.setBackgroundDrawable(other_up);
				
				Log.d("bIsPtzEnable", String.valueOf(bIsPtzEnable));

				SetPtzControlBtn();
				SetPtzSpeedBt_isClickable();
				//open ptz if it is not enabled yet
				if(!bIsPtzEnable)
				{ try {
					btPTZOpenPressed();
				} catch (IOException e) {
					e.printStackTrace();
				}}
			    
				if(bIsPtzEnable)
				{	
					bIsPtz = !bIsPtz;
					ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PTZ_BTN,bIsPtz);
					bIsLayoutShow = bIsPtz;
					nCurrentMode = LIVE_LAYOUT_MODE.PTZ_BTN;
				}
				
				PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bSetImage = false;
			}
		};

		SnapshotListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
			// The drawing cache must be on before getDrawingCache returns a bitmap. It is switched
			// off again at the end of the listener.
			Prtr4ScreenLayout.setDrawingCacheEnabled(true);
			PrtrSingleScreenLayout.setDrawingCacheEnabled(true);
			LscpSingleScreenLayout.setDrawingCacheEnabled(true);
			Lscp4ScreenLayout.setDrawingCacheEnabled(true);
			
			
			Bitmap bm = null;
			
			// Layouts are checked in this order and the first visible one is captured.
			if(Prtr4ScreenLayout.getVisibility() == View.VISIBLE)
			 bm = Prtr4ScreenLayout.getDrawingCache();
			else if(PrtrSingleScreenLayout.getVisibility() == View.VISIBLE)
			 bm = PrtrSingleScreenLayout.getDrawingCache();
			else if(LscpSingleScreenLayout.getVisibility() == View.VISIBLE)
			 bm = LscpSingleScreenLayout.getDrawingCache();
			else if(Lscp4ScreenLayout.getVisibility() == View.VISIBLE) 
			 bm = Lscp4ScreenLayout.getDrawingCache();
			
			 Button button = new Button(actNewIshow.this);
			 LinearLayout mylayout = new LinearLayout(actNewIshow.this);
			 final Dialog dialog = new Dialog(actNewIshow.this, R.style.SnapshotDialog);
			 // 1 is LinearLayout.VERTICAL.
			 mylayout.setOrientation(1);
			 mylayout.addView(button); 
			 button.setText("OK");   
			    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		        {
		          File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/Aver/Snapshot/");
		          if (!file1.exists()) {
		            file1.mkdirs();
		          }
		          
		          //file name from current time in milliseconds
		          String  StrFileName = String.valueOf(System.currentTimeMillis());
		          
		          final File Takephoto = new File(Environment.getExternalStorageDirectory().getPath() + 
		            "/Aver/Snapshot/" + 
		            StrFileName + ".jpg");
		          try
		          {
		            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(Takephoto));
		            if(bm==null)
		            	return;
		            // Quality 100 is the highest JPEG setting.
		            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		            bos.flush();
		            bos.close();
		          }
		          catch (FileNotFoundException e)
		          {
		            e.printStackTrace();
		          }
		          catch (IOException e)
		          {
		            e.printStackTrace();
		          }
		          dialog.setTitle(R.string.dialog_title);
		        }
		        else
		        {
		          // Without mounted external storage no file is written and the dialog only
		          // reports that.
		          dialog.setTitle(" No SD CARD! ");
		        } 
		        dialog.setContentView(mylayout);
		        dialog.show();
		        button.setOnClickListener(new OnClickListener() 
		        {
					
					@Override
					public void onClick(View arg0) 
					{
						  	dialog.dismiss();	
					
					}
				});
		        
			RecordTouchTime();
			PrtrSingleScreenLayout.setDrawingCacheEnabled(false);
			LscpSingleScreenLayout.setDrawingCacheEnabled(false);
			Lscp4ScreenLayout.setDrawingCacheEnabled(false);
			Prtr4ScreenLayout.setDrawingCacheEnabled(false);
			}
		};

		IOListener = new OnClickListener()
		{
			public void onClick(View v) 
			{
		      Log.d("IO","IOListener onClick");
		      goToPage = avsDefine.GOTO_PAGE.SENSOR_RELAY_IO;
		      bEndThread = true;
			}
		};

		//Set Preset
		PresetBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Log.d("PresetBtnListener","!!!");
				bIsPreset = true;
				ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PRESET_BTN,bIsPreset);
				PrtrControllerLayout.setVisibility(View.GONE);
				LscpControlLayout.setVisibility(View.GONE);
				LscpChannelLayout.setVisibility(View.GONE);
				bIsLayoutShow = bIsPreset;
				nCurrentMode = LIVE_LAYOUT_MODE.PRESET_BTN;
				PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				bSetImage = false;
			}
		};
		
		//SELECT LAYOUT :Exit Preset 
		PresetExitBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				bIsPreset = false;   //set preset disable
				// Leaving preset returns to the PTZ layout, not the channel layout, and restores
				// the portrait controller bar that entering preset hid.
				ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PRESET_BTN,bIsPreset);
				bIsPtz = true;  //open ptz
				ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.PTZ_BTN,bIsPtz);			
				bIsLayoutShow = bIsPtz;
				nCurrentMode = LIVE_LAYOUT_MODE.PTZ_BTN;
				
				PrtrControllerLayout.setVisibility(View.VISIBLE);
			}
		};
		
		//SELECT LAYOUT :Move to preset point
		PresetGoBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The preset is sent for nStartChannel and ignored while PTZ is not enabled.
				if(bIsPtzEnable){
		          aviNVRModule.aviMovePresetNumber(nStartChannel,PresetPoint);
				}
			}
		};
		
		InfoBtnListener = new OnClickListener() 
		{
			public void onClick(final View V) 
			{
				Log.d("getServerPort1~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				int ret = aviNVRModule.getServerInfo();
			    Log.d("getServerPort2~~~~~~~~~~~~~~~~~~","~~~~~~~~~~~~~~~~~~~~~~~~");
				if(ret == 1)
				{
	            	// These locals shadow the fields of the same names, so this path only fills
	            	// the dialog and leaves the stored status fields unchanged.
	            	int ReceivedBandwidth = aviNVRModule.getReceivedBandwidth();
	            	int SentrBandwidth = aviNVRModule.getSentBandwidth();
	            	int Temperature = aviNVRModule.getSystemTemperature();
	    			String name = aviNVRModule.getServerName();
	    			String FirmwareVersion = aviNVRModule.getFirmwareVersion();   
	    			String IPCamVersion = aviNVRModule.getIPCamModule();
	    	         		
	    			new AlertDialog.Builder(actNewIshow.this)
	    			.setTitle("NVR Status")
	    			.setItems(new String[] {
	    					    "ReceivedBandwidth"+":  "+ String.valueOf(ReceivedBandwidth),
	    						"SentBandwidth"+":   "+String.valueOf(SentrBandwidth),
	    						"Temperature"+":   "+Temperature,
	    						"name"+":  "+name,
	    						"FirmwareVersion"+":"+FirmwareVersion,
	                            "IPCamVersion"+": "+IPCamVersion,
	                        }, null)
	                .setNegativeButton("OK",null)
	                .show();
				}
			}
		};
		
		TwoWayAudioListener = new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// All two-way audio state changes run under lockA, so the flag, recordingThread
				// and bclearTwoWayAudio are always read and written as one unit.
				synchronized(lockA)
				{
					bIsTwoWayAudio = !bIsTwoWayAudio;

					Log.d("Ishow", "bIsTwoWayAudio="+bIsTwoWayAudio);
					//start two-way audio only when no recording thread is running
					if (bIsTwoWayAudio && recordingThread==null && bclearTwoWayAudio)
					{
						Log.d("TwoWayAudioStart", "TwoWayAudioStart");
						int ret = aviNVRModule.TwoWayAudioStart();
		    		    Log.d("TwoWayAudioStart", "TwoWayAudioStart end");
						bclearTwoWayAudio = false;
						//4001503: server busy
						if(ret == 4001503)
						{
							AlertDialog.Builder alertDialogBuilder = 
			     	        		new AlertDialog.Builder(actNewIshow.this)

			      	        			   .setTitle("Server Busy")
			      	        			   .setMessage("")
			      	        			.setPositiveButton(R.string.DELETE_OK,new DialogInterface.OnClickListener() 
										     {						
													@Override
													public void onClick(DialogInterface dialoginterface, int i){}
			      	         		     });

							// On busy or failure the toggle is undone and the session closed
							// before the dialog shows, so the button state matches a stopped
							// session.
							bIsTwoWayAudio = !bIsTwoWayAudio;//refresh the twowayaudio button 
							aviNVRModule.TwoWayAudioClose();
			 				bclearTwoWayAudio = true;
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}else if(ret != 1)
						{
							AlertDialog.Builder alertDialogBuilder = 
			     	        		new AlertDialog.Builder(actNewIshow.this)

			      	        			   .setTitle("Server Fail")
			      	        			   .setMessage("")
			      	        			.setPositiveButton(R.string.DELETE_OK,new DialogInterface.OnClickListener() 
										     {						
													@Override
													public void onClick(DialogInterface dialoginterface, int i){}
			      	         		     });

							bIsTwoWayAudio = !bIsTwoWayAudio;
							aviNVRModule.TwoWayAudioClose();
			 				bclearTwoWayAudio = true;
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.show();
						}else
						{
							//started successfully, show the microphone icon
							PrtrMicrophone.setVisibility(View.VISIBLE);
				    	    LscpMicrophone.setVisibility(View.VISIBLE);
				    	    PrtrTwoWayAudio.setBackgroundDrawable(audio_dw);
				    	    LscpTwoWayAudio.setBackgroundDrawable(audio_dw);
				    	    
				    	    Log.d("iViewer", "startRecording()");
							recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
									8000,
									AudioFormat.CHANNEL_IN_DEFAULT,
									AudioFormat.ENCODING_PCM_16BIT,
									bufferSize);
							trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC,8000, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,listenBufferSize,AudioTrack.MODE_STREAM) ;
							
							//deal with start recording in the new thread
							recorder.startRecording();
							recordingThread=new Thread(new Runnable(){
								public void run() {
								writeAudioDataToBuffer();
								}
								}, "AudioRecorder Thread");
							
							recordingThread.start();
							
							trackplayer.play();
						}
					}else
					{
						// The two-way audio buttons stay unclickable for the one-second wait. The
						// wait runs on the click thread while lockA is held.
						PrtrTwoWayAudio.setClickable(false);
			    	    LscpTwoWayAudio.setClickable(false);
			    	    
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						bIsMicrophone = false;
						PrtrMicrophone.setVisibility(View.GONE);
						LscpMicrophone.setVisibility(View.GONE);
						if(bIsMicrophone)
						{
							audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC,currentvolume, 0);
							PrtrMicrophone.setBackgroundDrawable(microphone_up);
				    	    LscpMicrophone.setBackgroundDrawable(microphone_up);
						}
						PrtrTwoWayAudio.setBackgroundDrawable(audio_up);  
						LscpTwoWayAudio.setBackgroundDrawable(audio_up);  
						PrtrTwoWayAudio.setClickable(true);
						LscpTwoWayAudio.setClickable(true);
					}
				}//synchronized
			}
		};
		
		MicrophoneListener = new OnClickListener()
		{

				@Override
				public void onClick(View arg0) 
				{
					bIsMicrophone = !bIsMicrophone;
					if(bIsMicrophone)
					{
						PrtrMicrophone.setBackgroundDrawable(microphone_dw);
						LscpMicrophone.setBackgroundDrawable(microphone_dw);
						// The volume in use is saved before forcing maxVolume, and the second
						// press restores it. Two presses in a row therefore return to the original
						// level.
						currentvolume = audioSpeaker.getStreamVolume(AudioManager.STREAM_MUSIC);
						audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
					}else
					{
						PrtrMicrophone.setBackgroundDrawable(microphone_up);
						LscpMicrophone.setBackgroundDrawable(microphone_up);
						Log.d("currentvolume", String.valueOf(currentvolume));
						audioSpeaker.setStreamVolume(AudioManager.STREAM_MUSIC, currentvolume, 0);
					}
			}

		};
		myDialog = null;
		freezeTime = 1000;

		//Exit Screen
		ExitBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View V) 
			{
				// Navigation buttons are disabled first so a second tap cannot start another page
				// switch while the loop ends.
				PrtrExitBtn.setClickable(false);
				Lscpback.setClickable(false);
				PrtrPlayBackBtn.setClickable(false);
		        Lscpplayback.setClickable(false);
		        // Only the flag is cleared here. The recorder and player are not stopped in this
		        // listener.
		        if(bIsTwoWayAudio){
		        	bIsTwoWayAudio = false;
		        }
		        endmessage = true;
				bEndThread = true;
				
				runEndThreadDialog();
				goToPage = avsDefine.GOTO_PAGE.EXIT;
			}
		};
		
		TimeBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View V) 
			{

				// Same guard as exit. Playback and exit are locked before bEndThread ends the loop
				// for the new page.
				PrtrPlayBackBtn.setClickable(false);
				Lscpplayback.setClickable(false);
				PrtrExitBtn.setClickable(false);
				Lscpback.setClickable(false);
				PrtrTime.setBackgroundDrawable(time_dw);
				LscpTime.setBackgroundDrawable(time_dw);
				bEndThread = true;
				goToPage = avsDefine.GOTO_PAGE.PLAYBACK;
			
			}
		};
		
		EventBtnListener = new OnClickListener() 
		{
			
			@Override
			public void onClick(View V) 
			{	
				PrtrPlayBackBtn.setClickable(false);
				Lscpplayback.setClickable(false);
				PrtrExitBtn.setClickable(false);
				Lscpback.setClickable(false);
				
				
				PrtrEvent.setBackgroundDrawable(event_dw);
				LscpEvent.setBackgroundDrawable(event_dw);
				bEndThread = true;
				goToPage = avsDefine.GOTO_PAGE.EVENT;
			}
		};

		btPTZSpeedUpPressed = new OnClickListener()
		{			
			@Override
			public void onClick(View V) 
			{
			if(bIsPtzEnable){
			int nSpeed = nSpeedLevel;
	        // Speed is clamped to 1..4, so pressing up at level 4 sends 4 again. nSpeedLevel
	        // changes only while PTZ is enabled, and the return value is only logged.
	        if(++nSpeed < 1) nSpeed = 1;
	        else if(nSpeed > 4) nSpeed = 4;
	        
	        int ret = aviNVRModule.aviSetSpeedNumber(nStartChannel, nSpeed );
	        Log.e("Speed ret = "+ret ,"!!!!!!!!!!!!");
	        nSpeedLevel = nSpeed;
	        SpeedBtn.setText("Speed "+String.valueOf(nSpeed));
			}
	        RecordTouchTime();
			}
		};
		
		btPTZSpeedDownPressed = new OnClickListener()
		{		
			@Override
			public void onClick(View V)
			{
				if(bIsPtzEnable){
				int nSpeed = nSpeedLevel;
			 	        // Clamped to 1..4, so pressing down at level 1 sends 1 again.
			 	        if(--nSpeed < 1) nSpeed = 1;
			 	        else if(nSpeed > 4) nSpeed = 4;
			 	        
	        int ret = aviNVRModule.aviSetSpeedNumber(nStartChannel, nSpeed );
	        Log.e("Speed ret = "+ret,"!!!!!!!!!!!!");
	        nSpeedLevel = nSpeed;
	        SpeedBtn.setText("Speed "+String.valueOf(nSpeed));
				}
		 	        RecordTouchTime();
			}
		};

		PrvPageBtnListener = new OnClickListener() 
		{		
	  		@Override
	  		public void onClick(View V) 
	  		{
	  			change16Channel(0);//0: backward
			}
		};
		
		NextPageBtnListener = new OnClickListener() 
		{		
	  		@Override
	  		public void onClick(View V) 
	  		{
	  			change16Channel(1);
	  			 //1:Forward
	  		}
		};
		
		ChNumBtnListener = new OnClickListener()
		{
			public void onClick(View v)
			{  
					  
			Log.d("++++++++++++++++++","--------------------" ); 
				 bIsSigleCh = !bIsSigleCh;
				 bLoseView  = true;
				 if(bIsSigleCh)
				 { 
				    // Entering single view copies quad tile 0's picture into the single view, so
				    // it is not blank until the next frame.
				    Image0 = Image[0].getDrawable();
				    Image[4].setImageDrawable(Image0);
				    PrtrSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					LscpSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    bSetImage = false;
				 }
				
		    	 ModeSwitch(bIsPortraitMode,LIVE_LAYOUT_MODE.SCREEN_SPLIT_BTN,bIsSigleCh);
		    	 if(!bIsSigleCh)
		    	 {
		    		// Leaving single view from PTZ or preset copies the single view's label and
		    		// picture back into tile nImageViewNum and drops back to channel mode with PTZ
		    		// off.
		    		if(nCurrentMode == LIVE_LAYOUT_MODE.PTZ_BTN || nCurrentMode == LIVE_LAYOUT_MODE.PRESET_BTN)
		    		{
		    		  Channel_bar[nImageViewNum].setText(Channel_bar[4].getText()); //get channel bar to four image view
		  			  Image[nImageViewNum].setImageDrawable(Image[4].getDrawable());//get display bmp
		    		  nCurrentMode = LIVE_LAYOUT_MODE.CHANNEL_BTN;
		    		  bIsPtz = false;
		    		}
		    	 }
		        
			    RecordTouchTime();
			}

		};
	  
		PopUpMenuListener = new OnClickListener()
		{
			public void onClick(View v)
			{	

				if(PrtrPopupLayout.getVisibility() == View.VISIBLE)
				{
	    			PrtrPopupLayout.setVisibility(View.GONE);
	    			PrtrPopMenuArrow.setVisibility(View.GONE);
	    			
	            	LscpPopupLayout.setVisibility(View.GONE);
	            	LscpPopMenuArrow.setVisibility(View.GONE);
	    			
	            	PrtrOther.setBackgroundDrawable(other_up);
	    			LscpOther.setBackgroundDrawable(other_up);
				}else
				{   
	    			PrtrPopupLayout.setVisibility(View.VISIBLE);
	    			PrtrPopMenuArrow.setVisibility(View.VISIBLE);
	    			
	            	LscpPopupLayout.setVisibility(View.VISIBLE);
	            	LscpPopMenuArrow.setVisibility(View.VISIBLE);
	    			
	            	PrtrOther.setBackgroundDrawable(other_dw);
	    			LscpOther.setBackgroundDrawable(other_dw);


				}
				// Opening or closing the popup menu always closes the playback menu, so at most
				// one menu is shown.
				if(PrtrPlayMenuLayout.getVisibility() == View.VISIBLE)
				{
					PrtrPlayBackBtn.setBackgroundDrawable(playback_up);
					Lscpplayback.setBackgroundDrawable(playback_up);
					PrtrPlayMenuLayout.setVisibility(View.GONE);
					PrtrPlaybackMenuArrow.setVisibility(View.GONE);
					LscpPlayMenuLayout.setVisibility(View.GONE);
					LscpPlaybackMenuArrow.setVisibility(View.GONE);
				}			
			}
		};

		
		PlaybackMenuListener = new OnClickListener()
		{
			public void onClick(View v)
			{	
				if(PrtrPlayMenuLayout.getVisibility() == View.GONE)
				{
					PrtrPlayBackBtn.setBackgroundDrawable(playback_dw);
					Lscpplayback.setBackgroundDrawable(playback_dw);
					PrtrPlayMenuLayout.setVisibility(View.VISIBLE);
					PrtrPlaybackMenuArrow.setVisibility(View.VISIBLE);
					LscpPlayMenuLayout.setVisibility(View.VISIBLE);
					LscpPlaybackMenuArrow.setVisibility(View.VISIBLE);
				}else
				{
					PrtrPlayBackBtn.setBackgroundDrawable(playback_up);
					Lscpplayback.setBackgroundDrawable(playback_up);
					PrtrPlayMenuLayout.setVisibility(View.GONE);
					PrtrPlaybackMenuArrow.setVisibility(View.GONE);
					LscpPlayMenuLayout.setVisibility(View.GONE);
					LscpPlaybackMenuArrow.setVisibility(View.GONE);
				}
				// The reverse rule applies here: toggling the playback menu always closes the
				// popup menu.
				if(PrtrPopupLayout.getVisibility() == View.VISIBLE){
					PrtrPopupLayout.setVisibility(View.GONE);
	    			PrtrPopMenuArrow.setVisibility(View.GONE);
	    			
	            	LscpPopupLayout.setVisibility(View.GONE);
	            	LscpPopMenuArrow.setVisibility(View.GONE);
	    			
	            	PrtrOther.setBackgroundDrawable(other_up);
	    			LscpOther.setBackgroundDrawable(other_up);
				}
			}
		};
		
		
		touchListener = new OnTouchListener()
		{	
			public boolean onTouch(View arg0, MotionEvent event)
			{
			switch (event.getAction())
		    {

		        case MotionEvent.ACTION_DOWN:
		        bRecordTouchTime = true;
		        
			    // In landscape each touch-down toggles the whole control layer between shown and
			    // hidden.
			    if(!bIsPortraitMode)
			    {
			    	if(LscpAllControlLayout.getVisibility() == View.GONE){
			    		Log.e("sHOW", "!!");
			    		
			    		LscpAllControlLayout.setVisibility(View.VISIBLE);
			    		if(LscpChannelLayout.getVisibility() == View.GONE){
			    			Log.e("LscpChannelLayout GONE ", "!!");
			    		}
			    	}
			    	else
					{
						Log.e("Hide", "!!");
						LscpAllControlLayout.setVisibility(View.GONE);
						Log.e("LscpChannelLayout GONE ", "!!");
					}
	    	    }
		    	if(!bIsSigleCh){
		    		// In quad view the first tap lifts the counter from zero or less to 2 and
		    		// later taps add 1. Each handler message removes 1, so a tile opens only once
		    		// the taps have been used up.
		    		if(nNoDoubleTap <= 0)
				      nNoDoubleTap +=2;
			    	else 
				          nNoDoubleTap +=1; 
		    	}
		            
				RecordTouchTime();
				gDOWNX = (int)event.getX();//x coots
				gDOWNY = (int)event.getY();//y coots
				break;//DOWN END
				
			case MotionEvent.ACTION_UP:

				// Any finger lift closes both menus and resets their buttons, whether or not it
				// was a swipe.
				PrtrPopupLayout.setVisibility(View.GONE);
    			PrtrPopMenuArrow.setVisibility(View.GONE);
    			
            	LscpPopupLayout.setVisibility(View.GONE);
            	LscpPopMenuArrow.setVisibility(View.GONE);
    			
            	PrtrOther.setBackgroundDrawable(other_up);
    			LscpOther.setBackgroundDrawable(other_up);
    			
    			PrtrPlayBackBtn.setBackgroundDrawable(playback_up);
    			Lscpplayback.setBackgroundDrawable(playback_up);
				PrtrPlayMenuLayout.setVisibility(View.GONE);
				PrtrPlaybackMenuArrow.setVisibility(View.GONE);
				LscpPlayMenuLayout.setVisibility(View.GONE);
				LscpPlaybackMenuArrow.setVisibility(View.GONE);

			    gUPX = (int)event.getX();
			    gUPY = (int)event.getY();
            	if(bmove)
            	{
            		// Swipes only change channel in single view. In quad view a swipe just clears
            		// bmove.
            		if(nSplitNum != 4)//if 1 split,slide channel
            		{
            			// A finger moving toward smaller x selects the next channel, capped at
            			// nNumOfChannel-1. The other direction selects the previous one, floored
            			// at 0.
            			if(gDOWNX > gUPX)//Right Slide
        	    		{
        	    			nStartChannel = ++nStartChannel;
        	    			if(nStartChannel>=nNumOfChannel)
        	    				nStartChannel = nNumOfChannel-1;
        	    		}else
        	    		{
        	    			nStartChannel = --nStartChannel;
        	    			if(nStartChannel<0)
        	    				nStartChannel = 0;        
        	    		}
            			     	    		
            			// Page change after a swipe. On page 0, reaching channel 16 moves forward.
            			// On page 1, dropping to channel 15 (below 1*16) moves back.
            			if(nStartChannel>(nChannelPage+1)*15)
            			{
        	    			change16Channel(1);
            			}else if(nStartChannel<nChannelPage*ChannelNum)
            			{
        	    			change16Channel(0);
            			}
        	    		SetSelectChannelBtn(nStartChannel);
        	    		nCurrentSel = nStartChannel;
            		}
		    		
            		bmove = false;
            		break;
            	}
            	// A tap counts when either axis moved 5 px or less, since the test uses ||, and
            	// only in quad view while connected.
            	if(bConnected && !bmove && !bIsSigleCh
            			&& (Math.abs(gUPX-gDOWNX)<=5 || Math.abs(gUPY-gDOWNY)<=5))
            	{
            		new Thread(new Runnable() 
					{
						public void run() 
						{
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
					    }
				  }).start();
            	}
			   break;
			default:
				break;
		    }
			   // Every touch event is consumed, so views under this listener never receive it.
			   return true;
			}
		}; 

		// This handler opens a tile only when the tap counter has fallen to zero or below, the
		// channel bar is hidden and the quad view is shown. In every other case it only lowers the
		// counter by one.
		mTouchEventHandler = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				if(nNoDoubleTap <= 0 && LscpChannelLayout.getVisibility() == View.GONE && !bIsSigleCh)
				{
					int ifinRange = touchView(Touchlayout
							.getTop(),Touchlayout.getBottom(),
							Touchlayout.getLeft(),Touchlayout.getRight(),gDOWNY,gDOWNX);

					// A result of 4 leaves the layout unchanged. Any other value switches to
					// single view (nSplitNum 1) showing that tile.
					if(ifinRange == 4)
			        	return;
					nSplitNum = 1;
			        touchToShowSingleView(ifinRange);
				}else
					nNoDoubleTap --;
			}
		};
	}
}
