/*
 * Plays back recorded video from a remote recorder, using a portrait layout and a landscape layout
 * that share one set of state. Choosing a start time and pressing play runs playBackStart, which
 * starts the playback service and then getDownloadFileThread. That thread requests a 180-second
 * window and tracks how far the download has got on the seek bar's secondary progress, and it also
 * starts runPlaybackThread. runPlaybackThread reads or seeks frames, decodes them, and posts
 * messages to myMessage, which draws the image, time text and POS lines on the UI thread;
 * TimeTextMessage shows error dialogs and builds the window's start and end labels. UI listeners
 * and worker threads coordinate through shared flag fields such as bIsRunning, bIsPlay, bIsSeeking
 * and bIsDownLoad, so clearing a flag is how a listener stops a worker loop.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.POSFrame;
import com.veltazo.model.SYSTEMTIME;
import com.veltazo.model.TimeOperation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Implements avsDefine, whose GOTO_PAGE values decide which activity runPlaybackThread opens after
 * its loop ends.
 */
public class actPlaybackController extends Activity implements avsDefine
{	
	CONFIG config = new CONFIG();
	DisplayMetrics dm;
	/**
	 * POSHandler is static, so the frame it builds and the list it appends to must also be static;
	 * the list outlives any single activity instance.
	 */
	static POSFrame tmpFrame;
	/**
	 * Every POS line received, in arrival order; myMessage scans it from PosStart, and
	 * playBackStart clears it.
	 */
	static ArrayList<POSFrame> POSArrayList = new ArrayList<POSFrame>();
	static ArrayList<POSFrame> POStmpArray = new ArrayList<POSFrame>();
	/**
	 * Start time of the current window; after playBackStart its wMonth is zero-based, which is why
	 * onStopTrackingTouch adds 1 when printing it.
	 */
	SYSTEMTIME systemtime = new SYSTEMTIME();
	/**
	 * Scratch target for TimevalueToSystemTime conversions that feed the on-screen clock;
	 * PlayBtnListener also reads it to compare against strEndTime.
	 */
	SYSTEMTIME stCurrentTime = new SYSTEMTIME();
	SYSTEMTIME stPOSTime = new SYSTEMTIME();
    J2C_codec j2c = new J2C_codec();
	
	//Intent 帶進來的參數
	String IP;
    int Port;
    String ID;
    String PW;
    int ChannelNum;
    //最後一個LiveView 的 SplitNum
    int nSplitNum;
    //最後一個LiveView 的 開始頻道
    int nStartChannel;
	
    /**
     * Holds the squared screen width in inches, set in onCreate; myMessage caps the POS line list
     * at (LineLength+10)*3/4 entries.
     */
    private static double LineLength;
    
    Drawable pos_up = null;
	Drawable pos_dw = null;
	int nLastValue = 0;  //server drawing progress
	int gProgressValue =0 ;  //local drawing progress
	int SpinnerPosition;
	int nNumOfChannel = 0;
	/**
	 * Slider position in seconds where the current run of frames began; myMessage adds it to each
	 * thread-reported offset in arg1.
	 */
	int gSiliderProgress = 0;
	/**
	 * Length of the playback window in seconds, set to 180 when a download starts; also used as
	 * the seek bar's maximum.
	 */
	int nMaxLength = 0;  //totle time length(sec)
	/**
	 * Status written by runPlaybackThread and read by myMessage's switch: 1 shows the decoded
	 * frame, 2 to 6 show fixed pictures or texts, and anything else shows the disable picture.
	 */
	int nVideoStatus = 0;
	int Framesizewidth = 0;
	int Framesizeheight = 0;
	int tmpTimediff =0;
	int PosStart=0;
    /**
     * Times in seconds: ftBeginTime is the window start, ftCurrentTime is the slider position
     * added to it, and ftEndTime is ftBeginTime + nMaxLength.
     */
    long ftBeginTime, ftCurrentTime, ftEndTime, ftEndTimeTemp;
    short g_EndMinute, g_EndHour, g_EndSecond ;

    //Playback WidgetsPortrait
    int mYear, mMonth, mDay, mHour, mMinute, mSecond;
    String strEndTime, strCurrentTime, strStartTime;  
    ImageView mImage;
    /**
     * Wall-clock milliseconds recorded on pause, on a seek reset and on end of data;
     * runPlaybackThread sets it back to 0 when it re-bases its offset.
     */
    long ftPauseStartTime = 0;
	long ftDownlodaCurrentTime = 0; 
    TextView mCurrentTime;
	TextView mCamTxt;
    Button mStartAndPuase;
    SeekBar mSeekBar;
    Spinner mChannelSpnr;
    Button mDatePickerBtn, mTimePickerBtn;
    Message g_mTimeAndStatu;
    byte[] mybuffer;
    byte[] codecmybuffer;
    /**
     * Replaced by a new array sized to each decoded frame in runPlaybackThread; myMessage decodes
     * the whole array as one bitmap.
     */
    byte[] image_mybuffer = new byte[921654];
	
	//Playback WidgetsLandscape
    Button LscpStartAndPuase, LscpDatePickerBtn, LscpTimePickerBtn, LscpPlayBackNextBtn, LscpPlayBackPreviousBtn, LscpPlayBackSnapshot, LcsPlayBackLivebtn, LscpPOSBtn;
    Button LscpPlayBackExitBtn;
    RelativeLayout LscpPlayBackButBox, LscpPlayBackScreenBox, LscpPlayBackLayout, PrtrPlayBackLayout;
    FrameLayout PrtrSingleImageLayout = null, LscpSingleImageLayout = null;
    SeekBar LscpSeekBar;
    Spinner LscpPlayBackChannelSpnr;
    ImageView  LscpImage;
    TextView LscpPlayBackButtonBar, LscpPlayBackCurrentTime, LscpPlayBackCamTxt;
    
    //PlayBack WidgetsCombined
    Drawable unvisable, disable, failed, videoloss;
    Button PlayBackStartAndPuase, PlayBackDatePickerBtn, PlayBackExitBtn, PlayBackTimePickerBtn, PlayBackNextBtn, PlayBackPreviousBtn, PlayBackSnapshot, PlayBackLivebtn, PrtrPOSBtn;
    SeekBar PlayBackSeekBar;
    Spinner PlayBackChannelSpnr;
    ImageView PlayBackImage;
    TextView PlayBackCurrentTime, PlayBackCamTxt;
    RelativeLayout PlayBackScreenBox;
    
    //Thread
    Drawable  pause_up, play_up;
    Runnable dayRangeCheck;
    
    /**
     * Last decoded frame, shared with ImageViewHelper when the image is first laid out.
     */
    static Bitmap BmpImageView;
    
	Intent intentshow = new Intent();
    /**
     * Runs DayRangeCheck every 300 ms while the date dialog is open.
     */
    public Handler mHandler = new Handler();
    TimeOperation timeOperation = new TimeOperation();
    AVerSDK_Module aviNVRModule = new AVerSDK_Module();
    
    //bool
    boolean bSetImage = false;
    /**
     * Chooses which widget set the m* aliases point to; set by DetectScreenDirect and used by
     * processControllers and ChangeResource.
     */
    boolean bIsPortraitMode = true;
    /**
     * True while a download session is active; getDownloadFileThread's loop ends as soon as this
     * is false.
     */
    boolean bIsDownLoad = false;
    /**
     * Loop condition of runPlaybackThread; clearing it ends playback within one 25 ms pass.
     */
    boolean bIsRunning = false;
    /**
     * When true, the next frame read in runPlaybackThread is a seek to ftCurrentTime rather than a
     * sequential read.
     */
    boolean bIsSeeking = false;
    /**
     * When true, runPlaybackThread takes the next frame's timestamp as the new zero for nTimeDiff.
     */
    boolean bResetOffsetTime = false;
    boolean bIsSuccess = false;
    /**
     * Passed to the decoder with each frame and then replaced by the decoder's own value; set true
     * again when the playback loop ends.
     */
    boolean bResetCodec = true;
    boolean bEndThread = true;
    /**
     * True while a decoded frame is waiting to be posted to myMessage; no new frame is read until
     * it is cleared.
     */
    boolean bIsWaiting = false;
    /**
     * runPlaybackThread reads frames only while this is true; pause, dragging the slider and end
     * of data clear it.
     */
    boolean bIsPlay = false;
    boolean bIsSeekbarSetAlpha = false;
 	boolean isChildLayout = true;
 	boolean bIsRecord = false;
 	boolean live = false;
 	boolean changedirect = false;
 	
	/**
	 * Set by LiveBtnListener; when it is not NO_PAGE, runPlaybackThread releases playback and
	 * opens that page after its loop ends.
	 */
	avsDefine.GOTO_PAGE gotoPage = avsDefine.GOTO_PAGE.NO_PAGE;
	
	boolean bIsPlayBtnThread = false;
	int nPlayBtnState=0;

	/**
	 * Short side of the screen in pixels, measured in setImageSize: heightPixels in landscape,
	 * widthPixels in portrait.
	 */
	int width=0;
	
	TextView PrtrPOS = null;
	TextView POSText = null;
	TextView LscpPOS = null;
	
	byte[] frame_Buffer = null;
	/**
	 * Text shown in the POS overlay, rebuilt from POSList on every myMessage call.
	 */
	static String POSString = "";
	/**
	 * Sliding window of POS lines for the overlay; cleared on seek and on a new start.
	 */
	ArrayList<String> POSList = new ArrayList<String>();
	
	protected boolean bEventLog = false;

    /**
     * Receives status from onCreate, onActivityResult, playBackStart and getDownloadFileThread:
     * what 0 carries an error text in obj, and any other value means a download has begun.
     */
    Handler TimeTextMessage = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		Log.d("TimeTextMessage","TimeTextMessage");
    		// An error disables the play buttons and both seek bars, so nothing can start until a
    		// new time or channel re-enables them.
    		if(msg.what == 0)
    		{
    			// Only the active layout's button gets the greyed background; the other layout's
    			// button keeps its picture but is still made unclickable.
    			mStartAndPuase.setBackgroundResource(R.drawable.play_un);
    			PlayBackStartAndPuase.setClickable(false);
    			LscpStartAndPuase.setClickable(false);
    			
    			PlayBackSeekBar.setEnabled(false);
    			LscpSeekBar.setEnabled(false);
    			
		    	Button button = new Button(actPlaybackController.this); 
		    	TextView textview = new TextView(actPlaybackController.this); 
		    	LinearLayout layout01 = new LinearLayout(actPlaybackController.this); 
		    	final Dialog dialog = new Dialog(actPlaybackController.this);
		    	layout01.setOrientation(LinearLayout.VERTICAL); 
		    	String str = "";
		    	String titlestr = "";
		    	str = (String)msg.obj;
		    	titlestr = str;
		    	// Only the low-space warning gets its text as the body with the title "SD CARD
		    	// Failed!"; every other error text becomes the dialog title and the dialog has
		    	// just the OK button.
		    	if( -1 != str.indexOf("600MB") )
		    	{
		    		layout01.addView(textview); 
		    		titlestr = "SD CARD Failed!";
		    		textview.setText(str);
		    	}
		    	layout01.addView(button); 
		       	button.setText("OK");
		       	dialog.setTitle(titlestr);
		       	dialog.setContentView(layout01);
		       	dialog.show();
		       	button.setOnClickListener(new View.OnClickListener()
		    	{
					public void onClick(View view) 
					{
						dialog.dismiss(); 
					}
				});
    		}
    		else
    		{
    			
    	    	// what 1 comes from getDownloadFileThread after the server accepts the window, so
    	    	// systemtime already holds the chosen start.
    	    	strStartTime = String.format("%02d",systemtime.wHour)+":"+String.format("%02d",systemtime.wMinute)+":"+String.format("%02d",systemtime.wSecond);
	    		// Shows the window start in the clock text before any frame arrives.
	    		timeOperation.TimevalueToSystemTime(ftBeginTime, stCurrentTime);
	    		mCurrentTime.setText(String.valueOf(stCurrentTime.wYear) + "/" + String.format("%02d",stCurrentTime.wMonth) + "/" + String.format("%02d",stCurrentTime.wDay)+"  "+String.format("%02d",stCurrentTime.wHour)+":"+String.format("%02d",stCurrentTime.wMinute)+":"+String.format("%02d",stCurrentTime.wSecond));
	    		
	    		// The end label is three minutes after the start. Example: 23:58:30 gives minute
	    		// 61, so minute 1 and hour 24, which wraps to 0, giving "00:01:30"; the date is
	    		// not changed. PlayBtnListener compares the current time text against this label.
	    		short w_EndMinute = (short)(systemtime.wMinute + 3);
	    		short w_EndHour = systemtime.wHour;
	    		short w_EndSecond = systemtime.wSecond;
	    		if(w_EndMinute >= 60)
	    		{
	    			w_EndMinute = (short)(w_EndMinute%60);
	    			w_EndHour++;
	    			if(w_EndHour == 24)
	    				w_EndHour = 0;
	    		}
    			strEndTime = String.format("%02d",w_EndHour)+":"+String.format("%02d",w_EndMinute)+":"+String.format("%02d",w_EndSecond);
    		}
    	}
    };
    
    int defProgressValue = 0;
    
    Handler myMessage = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		Log.d("myMessage","myMessage");
    		// arg1 is seconds since the last re-base in runPlaybackThread. Example: slider
    		// released at 60 and the thread reports 15, so the bar shows 75.
    		gProgressValue = msg.arg1+gSiliderProgress;
    		
    		// arg2 == 0 means the playback thread has stopped or paused, so the play button and
    		// nPlayBtnState go back to the idle state.
    		if(msg.arg2 == 0)
    		{
    			// Only the active layout's button is reset here; the other one is set again in
    			// ChangeResource on rotation.
    			nPlayBtnState = 0;
    			mStartAndPuase.setBackgroundResource(R.drawable.play_up);
    		}
    		
    		if(bIsPortraitMode == false && bIsSeekbarSetAlpha == false)
    		{
    			// In landscape the progress drawable is made partly transparent once;
    			// onStopTrackingTouch clears the flag, so it is applied again after each seek.
    			mSeekBar.getProgressDrawable().setAlpha(178);
    	    	bIsSeekbarSetAlpha = true;
    		}
    		
    		Log.d("gProgressValue getProgress!!!!!!!!!!!!!",String.valueOf(mSeekBar.getProgress()));
    		Log.d("gProgressValue!!!!!!!!!!!!!",String.valueOf(gProgressValue));
    		// setProgress calls SeekBarListener.onProgressChanged when the value changes, and that
    		// sets ftCurrentTime = ftBeginTime + progress, so the conversion and POS match below
    		// see the new second.
    		mSeekBar.setProgress(gProgressValue);
    		
    		timeOperation.TimevalueToSystemTime(ftCurrentTime, stCurrentTime);
    		
            // Each POS line whose TimeHigh equals the current second is appended, and PosStart
            // moves past the last match so later calls skip lines already shown.
            for(int i = PosStart; i < POSArrayList.size(); i++)
            {
            	String tmpPOS = POSArrayList.get(i).POSString+"\n";
            	long tmptime = POSArrayList.get(i).TimeHigh;
            	if(tmptime == ftCurrentTime)
            	{
            		Log.d("tmptime == ftCurrentTime","");
            		POSList.add(tmpPOS);
            		// When the list grows past the cap, index 1 is dropped, so the first entry
            		// stays and the second-oldest goes. Example: LineLength 6.25 gives a cap of
            		// 12.19, so a 13th line triggers removal.
            		if(POSList.size() > (LineLength+10)*3/4)
            			POSList.remove(1);
	                PosStart = i+1;
            	}
            }
            
            // The overlay text is rebuilt from scratch so that removals from POSList show up.
            POSString = "";
            
            for(int j = 0;j < POSList.size();j++)
            {
        		POSString += POSList.get(j);
            }
            
    		mCurrentTime.setText(String.valueOf(stCurrentTime.wYear) + "/" + String.format("%02d",stCurrentTime.wMonth) + "/" + String.format("%02d",stCurrentTime.wDay)+"  "+String.format("%02d",stCurrentTime.wHour)+":"+String.format("%02d",stCurrentTime.wMinute)+":"+String.format("%02d",stCurrentTime.wSecond));
    		
    		switch (nVideoStatus)
    		{
    		
    		case  1:
    			mCamTxt.setText ( "Camera "+ String.format("%02d",(ChannelNum+1)));
    			
    			// image_mybuffer holds the header and the decoded data for the latest frame and is
    			// decoded here on the UI thread.
    			BmpImageView = BitmapFactory.decodeByteArray(image_mybuffer, 0, (image_mybuffer.length));
    			
    			POSText.setText(POSString);
    			
    			mImage.setImageBitmap(BmpImageView);
    			
    			// bSetImage is cleared on channel change, Next, Previous and rotation, so the
    			// first frame after any of them sets the black background, matrix scaling and view
    			// sizes again.
    			if(bSetImage == false)
    			{
    				bSetImage = true;
    				PlayBackImage.setBackgroundColor(Color.BLACK);
			    	LscpImage.setBackgroundColor(Color.BLACK);
			    	PlayBackImage.setScaleType(ScaleType.MATRIX);
			    	LscpImage.setScaleType(ScaleType.MATRIX);
			    	
			    	//横縮放比例
			    	new ImageViewHelper(dm,PlayBackImage,BmpImageView,(width/4*3),width,null);
			    	// For width 720 this passes 540 and 720 for portrait, and 670 and 892 for
			    	// landscape, because (width-50)/3 is truncated to 223 before being multiplied
			    	// by 4.
			    	new ImageViewHelper(dm,LscpImage,BmpImageView,(width - 50),(width - 50)/3*4,LscpPlayBackButBox);
    			}
                break;
            case 2:
            	((TextView)findViewById(R.id.PlayBackCamTxt)).setText(R.string.IDS_NO_AUTHORIZED_FAILED);
            	// Case 2 writes the text through the portrait view id, whatever the orientation.
            	mImage.setImageDrawable(unvisable);
            	break;
            case 3:
            	mCamTxt.setText(R.string.IDS_VIDEOLOSS);
            	mImage.setImageDrawable(videoloss);
            	// After video loss, play is disabled until a channel, date or time change makes
            	// the buttons clickable again.
            	mStartAndPuase.setClickable(false);
            	mStartAndPuase.setBackgroundResource(R.drawable.play_un);
            	LscpStartAndPuase.setClickable(false);
            	break;
            case 4:
            	((TextView)findViewById(R.id.PlayBackCamTxt)).setText("decode failed or over of frame size (2048*1536)!");
            	mImage.setImageDrawable(failed);
            	break;
            case 5:
            	((TextView)findViewById(R.id.PlayBackCamTxt)).setText(R.string.IDS_CONNECT_FAILED);
            	mImage.setImageDrawable(disable);
            	break;
            case 6:
            	mImage.setImageDrawable(unvisable);
            	break;
            default:
            	Log.d("disable!!!!!!!!!!!","!!!");
            	mImage.setImageDrawable(disable);	            
                break;
            }
    		
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Sets up the layout, widgets and listeners, checks free external storage, connects to the
     * recorder and fills the camera spinners.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);

 		// bEventLog starts false; if it is true, the method returns before any layout is set.
 		if(bEventLog)
 		{
 			return;
 		}
 		
    	dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// dm.widthPixels/dm.xdpi is the width in inches. Example: 1080 px at 432 dpi gives 2.5 in,
		// squared 6.25; 1920 px gives 4.44 in, squared 19.75; sqrt(26.0) is about 5.1, so the
		// phone layout is used.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		LineLength = x;
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		double screenInches = Math.sqrt(x+y);
		Log.d("debug", "Screen inches : " + screenInches);
		// Screens of 7 inches or more on the diagonal get the larger layout and a ChannelNum of
		// 32.
		if (screenInches >=7) 
		{
			setContentView(R.layout.hdnewplaybackcontroller);
			ChannelNum = 32;
		} 
		else 
		{
			setContentView(R.layout.newplaybackcontroller);
			ChannelNum = 16;
		}
    	
    	//取得 所有 Layout 跟 Views
    	processViews();
    	
    	//判別 直式 橫式
    	DetectScreenDirect();
    	
    	//各個Button動作的觸發事件
    	processControllers();
		
    	setImageSize();
    	
    	tmpFrame = new POSFrame();
    	
    	//取得系統時間
    	final Calendar calendar = Calendar.getInstance();
    	// The default start time is three minutes before now, so one full 180 s window has already
    	// been recorded. calendar.add borrows from the hour and, after midnight, from the date.
    	calendar.add(Calendar.MINUTE, -3);
        // Calendar months are zero-based, so mMonth gets 1 added for display and picker use.
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH)+1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    	mHour = calendar.get(Calendar.HOUR_OF_DAY);
    	mMinute = calendar.get(Calendar.MINUTE);
    	mSecond = calendar.get(Calendar.SECOND);
        
    	g_mTimeAndStatu = new Message();
    	
    	//UpdateData
    	mDatePickerBtn.setText(" "+String.format("%02d",mMonth)+"/"+String.format("%02d",mDay)+"/"+String.format("%02d",mYear));
    	mTimePickerBtn.setText(" "+String.format("%02d",mHour)+":"+String.format("%02d",mMinute)+":"+String.format("%02d",mSecond));
    	mCurrentTime.setText(" "+String.format("%02d",mMonth)+"/"+String.format("%02d",mDay)+"/"+String.format("%02d",mYear)+" "+String.format("%02d",mHour)+":"+String.format("%02d",mMinute)+":"+String.format("%02d",mSecond));
    	
    	// Downloads go to external storage, so without a mounted card only the "No SD CARD!"
    	// dialog is shown and nothing connects.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{  
    		File path = Environment.getExternalStorageDirectory();  
    		StatFs statfs = new StatFs(path.getPath());  
    		long blockSize = statfs.getBlockSize();  
    		long blocks = statfs.getAvailableBlocks();  
    		// Free space in MB is free blocks times block size, divided by 1024 twice.
    		long availableSpare = (blocks*blockSize)/1024/1024;  
	    	// 160 MB is subtracted before comparing with 600. Example: 700 MB free gives 540, so
	    	// the warning is shown; 800 MB gives 640, so the connection goes ahead.
	    	if(availableSpare - 160 < 600)
	    	{
				g_mTimeAndStatu.what = 0;	
				g_mTimeAndStatu.obj = " Data cannot be downloaded because hard disk space is less than 600MB! ";
				TimeTextMessage.sendMessage(g_mTimeAndStatu);
	    	}
	    	else
	    	{
	    		bIsSuccess = true;
	    		
	    		//接受 LiiveView 的 Channel值
	    		Bundle getbun = this.getIntent().getExtras();
	    		TCPTools tcpTool = new TCPTools();
				
	    		IP = getbun.getString("IP");
	    		Port = getbun.getInt("Port");
	    		ID = getbun.getString("ID");
	    		PW = getbun.getString("PW");
	    		// The address given by the live view is replaced with the result of
	    		// TCPTools.getAddrFromIP before connecting.
	    		IP = tcpTool.getAddrFromIP(IP);
	    		
	    		//接受 LiiveView 的 SplitNum值
	    		nSplitNum = getbun.getInt("SplitNum");
	    		nStartChannel = getbun.getInt("StartChannel");
	    		// The spinner starts on the channel the live view began with, and playBackStart
	    		// later copies SpinnerPosition into ChannelNum.
	    		SpinnerPosition = nStartChannel;
	    		
	    		
	    		mCamTxt.setText ( "Camera "+ String.format("%02d",(SpinnerPosition+1)));
	    		
    			Log.d("playback", "playback");
    			// Sets the remote device and starts the playback service; the setting service is
    			// opened only long enough to read the camera count and is stopped again straight
    			// away.
    			int RECONNECT_ret = aviNVRModule.aviSetRemoteDevice(IP, Port, ID, PW);
    			Log.d("playback", "aviSetRemoteDevice_RECONNECT_ret = "+String.valueOf(RECONNECT_ret));
    			RECONNECT_ret = aviNVRModule.aviPlaybackServiceStart();
    			Log.d("playback", "aviPlaybackServiceStart_RECONNECT_ret = "+String.valueOf(RECONNECT_ret));
    			
    			RECONNECT_ret = aviNVRModule.aviSettingServiceStart();
    			nNumOfChannel = aviNVRModule.aviGetCameraNumber();
    			aviNVRModule.aviSettingServiceStop();
    			Log.d("aviGetCameraNumber = ",String.valueOf(RECONNECT_ret));
    				
    		    // All window times start at zero; playBackStart works out the real ftBeginTime.
    		    ftBeginTime = 0;
    			ftCurrentTime = 0;
    			ftEndTime = 0;
                
                // The same thumb drawable object, with alpha 150, is given to both seek bars.
                Drawable SeekThumb = this.getResources().getDrawable(R.drawable.slider);
                SeekThumb.setAlpha(150);
                PlayBackSeekBar.setThumb(SeekThumb);
                LscpSeekBar.setThumb(SeekThumb);
	    	}
    	}
    	else
    	{
    		g_mTimeAndStatu.what = 0;	
			g_mTimeAndStatu.obj = "  No SD CARD!  ";
			TimeTextMessage.sendMessage(g_mTimeAndStatu);
    	}

    	//設定 Spinner 內容
    	String[] channelNames = new String[nNumOfChannel];
    	for (int i = 0; i < nNumOfChannel; i++) 
    	{
    		channelNames[i] = "Camera "+String.format("%02d",i+1)+"     ";
		}
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerstyle, channelNames);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		// Both spinners share one adapter, so they always list the same cameras.
		PlayBackChannelSpnr.setAdapter(adapter);
		PlayBackChannelSpnr.setSelection(SpinnerPosition, true);
		LscpPlayBackChannelSpnr.setAdapter(adapter);
		LscpPlayBackChannelSpnr.setSelection(SpinnerPosition, true);
    }
	
    
    /**
     * Sizes the image views, frame layouts and POS overlays to a 4:3 shape based on the screen's
     * short side.
     */
    void setImageSize() 
    {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// In landscape the height is the short side and in portrait the width is; any other
		// orientation leaves width unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			width = metrics.heightPixels;
			Log.d("INITwidth",String.valueOf(metrics.heightPixels));
		} 
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			width = metrics.widthPixels;
			Log.d("INITwidth",String.valueOf(metrics.widthPixels));
		}
		
		ViewGroup.LayoutParams params = PlayBackImage.getLayoutParams();
		
		params.width = width;
    	// Portrait is width by width*3/4. Example: 720 gives 720 by 540.
    	params.height = width/4*3;
    	
    	PlayBackImage.setLayoutParams(params);
    	// PlayBackImage and PrtrPOS now share one LayoutParams instance, so the overlay always
    	// matches the image and a later change to it resizes both.
    	PrtrPOS.setLayoutParams(params);
    	
    	params = PrtrSingleImageLayout.getLayoutParams();
    	params.width = width;
    	params.height = width/4*3;
    	
    	PrtrSingleImageLayout.setLayoutParams(params);

    	params = LscpSingleImageLayout.getLayoutParams();
    	// Landscape leaves 50 px of the short side unused. Example: 720 gives a height of 670 and
    	// a width of 670*4/3 = 893.
    	params.width = (width - 50)*4/3;
    	params.height = width - 50;
    	
    	LscpSingleImageLayout.setLayoutParams(params);
    	
    	params = LscpImage.getLayoutParams();
    	
    	params.width = (width - 50)*4/3;
    	params.height = width - 50;
    	LscpImage.setLayoutParams(params);
    	// LscpImage and LscpPOS share one LayoutParams instance, as in portrait.
    	LscpPOS.setLayoutParams(params);
    }
    
	//取得 所有 Layout 跟 Views
    void processViews()
    {
    	// Looks up every view of both layouts once; the rest of the class uses these fields and
    	// never calls findViewById again, except for PlayBackCamTxt in myMessage.
    	PrtrSingleImageLayout = (FrameLayout)findViewById(R.id.PrtrPlaybackImageLayout);
        PlayBackCurrentTime = (TextView) findViewById(R.id.PlayBackCurrentTime);
        PlayBackCamTxt = (TextView) findViewById(R.id.PlayBackCamTxt);
        
        LscpPlayBackButtonBar = (TextView) findViewById(R.id.LscpPlayBackButtonBar);
        LscpPlayBackCurrentTime = (TextView) findViewById(R.id.LscpPlayBackCurrentTime);
        LscpPlayBackCamTxt = (TextView) findViewById(R.id.LscpPlayBackCamTxt);
        
        PrtrPOS = (TextView) findViewById(R.id.PrtrPlaybackPOSTextView);
        LscpPOS = (TextView) findViewById(R.id.LscpPlaybackPOSTextView);
        
        PlayBackScreenBox = (RelativeLayout) findViewById(R.id.PlayBackScreenBox);
        LscpPlayBackScreenBox = (RelativeLayout) findViewById(R.id.LscpPlayBackScreenBox);
        
        LscpPlayBackButBox = (RelativeLayout)findViewById(R.id.LscpPlayBackBntBox);
        PrtrPlayBackLayout = (RelativeLayout)findViewById(R.id.PrtrPlayBack);
        LscpPlayBackLayout = (RelativeLayout)findViewById(R.id.LscpPlayBack);
        
        PlayBackImage = (ImageView) findViewById(R.id.PlayBackImage);
        LscpImage = (ImageView)findViewById(R.id.LscpPlayBackImage);
        
        PlayBackStartAndPuase = (Button)findViewById(R.id.PlayBackStartAndPuase);
        PlayBackExitBtn  = (Button)findViewById(R.id.PlayBackExitBtn);
        PlayBackDatePickerBtn = (Button)findViewById(R.id.DatePickerBtn);
        PlayBackTimePickerBtn = (Button)findViewById(R.id.TimePickerBtn);
        PlayBackNextBtn = (Button)findViewById(R.id.PlayBackNextBtn);
        PlayBackPreviousBtn = (Button)findViewById(R.id.PlayBackPreviousBtn);
        PlayBackSnapshot = (Button)findViewById(R.id.PlayBackSnapshot);
        PlayBackLivebtn = (Button)findViewById(R.id.PlayBackLiveBtn);
        PrtrPOSBtn = (Button)findViewById(R.id.PlayBackPOS);
        LscpPOSBtn = (Button)findViewById(R.id.LscpPlayBackPOS);
        
        LscpSingleImageLayout = (FrameLayout)findViewById(R.id.LscpPlaybackImageLayout);
        
        LscpStartAndPuase = (Button)findViewById(R.id.LscpStartAndPuase);
        LscpDatePickerBtn = (Button)findViewById(R.id.LscpDatePickerBtn);
        LscpTimePickerBtn = (Button)findViewById(R.id.LscpTimePickerBtn);
        LscpPlayBackNextBtn = (Button)findViewById(R.id.LscpPlayBackNextBtn);
        LscpPlayBackPreviousBtn = (Button)findViewById(R.id.LscpPlayBackPreviousBtn);
        LscpPlayBackSnapshot = (Button)findViewById(R.id.LscpPlayBackSnapshot);
        LcsPlayBackLivebtn = (Button)findViewById(R.id.LcsPlayBackELiveBtn);
        
        PlayBackSeekBar = (SeekBar) findViewById(R.id.seek);
        LscpSeekBar = (SeekBar)findViewById(R.id.Lscpseek);
        
        PlayBackChannelSpnr = (Spinner)findViewById(R.id.PlaybackChannelSpnr);
        LscpPlayBackChannelSpnr = (Spinner)findViewById(R.id.LscpPlaybackChannelSpnr);
        
        //Resources
        pos_up = this.getResources().getDrawable(R.drawable.pos_up);
		// Drawables are loaded once and reused for status pictures and button states.
		pos_dw = this.getResources().getDrawable(R.drawable.pos_dw);
    	unvisable = this.getResources().getDrawable(R.drawable.unvisable);
    	disable = this.getResources().getDrawable(R.drawable.disable);
    	failed = this.getResources().getDrawable(R.drawable.failed);
    	videoloss = this.getResources().getDrawable(R.drawable.videoloss);
    	play_up = this.getResources().getDrawable(R.drawable.play_up);
    	pause_up = this.getResources().getDrawable(R.drawable.pause_up);
    	
    }
    
    //各個Button動作的觸發事件
    void processControllers()
    {	
        // Each layout gets its own listener instances, but they all act on the same activity
        // fields, so either layout's controls drive one playback session.
        PlayBackSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        PlayBackStartAndPuase.setOnClickListener(new PlayBtnListener());
        PlayBackChannelSpnr.setOnItemSelectedListener(new PlaybackChannelSpnrListener());
        PlayBackDatePickerBtn.setOnClickListener(new DatePickerBtnListener()); 
        PlayBackTimePickerBtn.setOnClickListener(new TimePickerBtnListener());
        PlayBackNextBtn.setOnClickListener(new NextBtnListener());
        PlayBackPreviousBtn.setOnClickListener(new PreviousBtnListener());
        PlayBackSnapshot.setOnClickListener(new SnapshotListener() );
        PlayBackLivebtn.setOnClickListener(new LiveBtnListener());
        PrtrPOSBtn.setOnClickListener(new POSBtnListener());
        PlayBackExitBtn.setOnClickListener(new ExitBtnListener());
        
        
        LscpSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        LscpStartAndPuase.setOnClickListener(new PlayBtnListener());        
        LscpPlayBackChannelSpnr.setOnItemSelectedListener(new PlaybackChannelSpnrListener()); 
        LscpDatePickerBtn.setOnClickListener(new DatePickerBtnListener()); 
        LscpTimePickerBtn.setOnClickListener(new TimePickerBtnListener());
        LscpPlayBackNextBtn.setOnClickListener(new NextBtnListener());
        LscpPlayBackPreviousBtn.setOnClickListener(new PreviousBtnListener());
        LscpPlayBackSnapshot.setOnClickListener(new SnapshotListener());
        LcsPlayBackLivebtn.setOnClickListener(new LiveBtnListener());
        LscpPOSBtn.setOnClickListener(new POSBtnListener());
        
        // The m* aliases point at whichever layout is visible; ChangeResource repeats this mapping
        // on rotation, so the two must be kept in step.
        if(bIsPortraitMode)
        {
        	mChannelSpnr = PlayBackChannelSpnr;
        	mDatePickerBtn = PlayBackDatePickerBtn;
        	mTimePickerBtn = PlayBackTimePickerBtn;
            mImage = PlayBackImage;
         	mCamTxt = PlayBackCamTxt;
         	mCurrentTime = PlayBackCurrentTime;
         	mStartAndPuase = PlayBackStartAndPuase;
         	mSeekBar = PlayBackSeekBar;
         	POSText = PrtrPOS;
        }
        else
        {
        	mChannelSpnr = LscpPlayBackChannelSpnr;
        	mDatePickerBtn = LscpDatePickerBtn;
        	mTimePickerBtn = LscpTimePickerBtn;
            mImage = LscpImage;
         	mCamTxt = LscpPlayBackCamTxt;
         	mCurrentTime = LscpPlayBackCurrentTime;
         	mStartAndPuase = LscpStartAndPuase;
         	mSeekBar = LscpSeekBar;
         	POSText = LscpPOS;
        }
    }

    /**
     * Takes a start time returned by another activity and starts a download for it when the result
     * is OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{
    		// Resets the session the same way playBackStart does before the new window is read.
    		mImage.setImageDrawable(disable);
    		isChildLayout = false;
    		bIsDownLoad = true;
    		bIsRunning = true;
    		bIsWaiting = false;
			bIsPlay = false;
			
			mSeekBar.setSecondaryProgress(0);
			mSeekBar.setProgress(0);
			gSiliderProgress = 0;
			nLastValue = 0;
			gProgressValue = 0;
			
			if(resultCode == RESULT_OK)
			{
				PlayBackSeekBar.setEnabled(true);
		        LscpSeekBar.setEnabled(true);
				PlayBackStartAndPuase.setClickable(true);
				LscpStartAndPuase.setClickable(true);
				
				Bundle getbun = data.getExtras();
				// The result extras carry the start time as separate Year to Second ints.
				systemtime.wYear = (short)getbun.getInt("Year");
			    systemtime.wMonth = (short)getbun.getInt("Month");
			    systemtime.wDay = (short)getbun.getInt("Day");
			    systemtime.wHour = (short)getbun.getInt("Hour");
			    systemtime.wMinute = (short)getbun.getInt("Minute");
			    systemtime.wSecond = (short)getbun.getInt("Second");
			    
			    g_EndMinute = systemtime.wMinute ;
	            g_EndHour = systemtime.wHour;
	            g_EndSecond = systemtime.wSecond ;
	            
	            // Time.set takes a zero-based month, so one is subtracted here.
	            systemtime.wMonth -= 1;
	            Time t = new Time();
	            t.set(systemtime.wSecond ,systemtime.wMinute ,systemtime.wHour, systemtime.wDay,systemtime.wMonth, systemtime.wYear);
	            Log.d("t.toMillis(false)", String.valueOf(t.toMillis(false)));
			    
			    ChannelNum = SpinnerPosition;
			    mCamTxt.setText ( "Camera "+ String.format("%02d",(ChannelNum+1)));
			    
			    // Unlike playBackStart, which adds t1.gmtoff, this path adds the fixed constant
			    // 28800 to the seconds value.
			    ftBeginTime = t.toMillis(false)/1000 + 28800;
			    Log.d("ftBeginTime", String.valueOf(ftBeginTime));
			    
			    // RECONNECT_ret is set to 1 directly, so the branch below always starts the
			    // download thread.
			    int RECONNECT_ret = 1;
			    Log.d("aviPlaybackServiceStart_RECONNECT_ret = ", String.valueOf(RECONNECT_ret));
			    if(RECONNECT_ret == 1)
			    {
			    	// The download runs on its own thread because it sleeps and polls for up to
			    	// 180 seconds.
			    	new Thread( new Runnable()
		        	{
		        		public void run()
		        		{
		        			try {
								getDownloadFileThread();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		        		}
		        	}).start();
			    }
			}
			else
			{
				// Any result other than OK leaves play and seeking disabled until a new time or
				// channel is chosen.
				bIsRecord = false;
				mStartAndPuase.setBackgroundResource(R.drawable.play_un);
				PlayBackStartAndPuase.setClickable(false);
				LscpStartAndPuase.setClickable(false);
				PlayBackSeekBar.setEnabled(false);
				LscpSeekBar.setEnabled(false);
			}
    	}
    	else
    	{
    		g_mTimeAndStatu = new Message();
    		g_mTimeAndStatu.what = 0;	
			g_mTimeAndStatu.obj = " No SD CARD! ";
			TimeTextMessage.sendMessage(g_mTimeAndStatu);
    	}
    }

    //PlayBack 開始
    class PlayBtnListener implements View.OnClickListener 
    {
        /**
         * Starts, resumes or pauses playback depending on nPlayBtnState and whether a download is
         * running.
         */
        public void onClick(View view) 
        {
        	// nPlayBtnState 0 means stopped or paused and 1 means playing; this button flips it.
        	if(nPlayBtnState == 0)
        	{
        		// A current time equal to strEndTime means the window has played to its end, so
        		// play restarts from 0. Example: start 10:00:00 gives the label "10:03:00";
        		// pressing play at that time rewinds the slider and re-bases the offset.
        		strCurrentTime =  String.format("%02d",stCurrentTime.wHour)+":"+String.format("%02d",stCurrentTime.wMinute)+":"+String.format("%02d",stCurrentTime.wSecond);
        		if(strCurrentTime.equals(strEndTime))
        		{
        			bResetOffsetTime = true;
        			ftPauseStartTime = System.currentTimeMillis(); 
    				gSiliderProgress = 0;
    				mSeekBar.setProgress(0);
	        		bIsPlay = true;
	        		
	        		mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
	        		nPlayBtnState = 1;
        		}
        		else
        		{
                	// A running download means the threads already exist, so setting bIsPlay is
                	// enough for runPlaybackThread to read frames again.
                	if(bIsDownLoad)
                	{
                		bIsPlay = true;
                		
                		mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
                		nPlayBtnState = 1;
                	}
                	else
                	{
                		// With no download running, a full start is made; playBackStart leaves
                		// bIsPlay false.
                		mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
                		nPlayBtnState = 1;
                		playBackStart();
                		
            	        try
            	        {
            				// The UI thread is blocked for 500 ms before bIsPlay is set;
            				// runPlaybackThread reads frames only once bIsPlay is true.
            				Thread.sleep(500);
            			} 
            	        catch (InterruptedException e1) 
            			{
            				e1.printStackTrace();
            			}	        					    			
	        			
            			bIsPlay = true;
                	}
        		}
        	}
        	else
        	{
        		nPlayBtnState = 0;
        		// With bIsPlay false, runPlaybackThread keeps looping every 25 ms without reading
        		// frames, so pressing play again resumes from the same place.
        		bIsPlay = false;
        		mStartAndPuase.setBackgroundResource(R.drawable.play_up);
        		// The pause moment is recorded in ftPauseStartTime.
        		ftPauseStartTime = System.currentTimeMillis(); 
        	}
        }
    }
    
    /**
     * Shows or hides the POS overlays of both layouts together and keeps both toggle buttons in
     * step.
     */
    class POSBtnListener implements View.OnClickListener 
    {
        public void onClick(View view) 
        {
        	if(PrtrPOS.getVisibility() == View.GONE)
        	{
        		PrtrPOSBtn.setBackgroundDrawable(pos_dw);
        		LscpPOSBtn.setBackgroundDrawable(pos_dw);
        		PrtrPOS.setVisibility(View.VISIBLE);
        		LscpPOS.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		PrtrPOSBtn.setBackgroundDrawable(pos_up);
        		LscpPOSBtn.setBackgroundDrawable(pos_up);
        		PrtrPOS.setVisibility(View.GONE);
        		LscpPOS.setVisibility(View.GONE);
        		
        		// POSString and the texts are cleared, but POSList is kept, so the next myMessage
        		// call rebuilds the text from it.
        		POSString = "";
        		
        		PrtrPOS.setText("");
        		LscpPOS.setText("");
        	}
        }
    }
    
  //Seek Bar 
    class SeekBarListener implements OnSeekBarChangeListener 
    {
        /**
         * Runs both for user drags and for myMessage's setProgress calls, so ftCurrentTime always
         * follows the bar. Example: progress 45 gives ftCurrentTime = ftBeginTime + 45.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {
            ftCurrentTime = ftBeginTime + progress;
            // g_EndSecond is the start second plus progress and may go past 59.
            g_EndSecond = (short) (systemtime.wSecond+progress);
            defProgressValue = progress;
            
            timeOperation.TimevalueToSystemTime(ftCurrentTime, stCurrentTime);
    		mCurrentTime.setText(String.valueOf(stCurrentTime.wYear) + "/" + String.format("%02d",stCurrentTime.wMonth) + "/" + String.format("%02d",stCurrentTime.wDay)+"  "+String.format("%02d",stCurrentTime.wHour)+":"+String.format("%02d",stCurrentTime.wMinute)+":"+String.format("%02d",stCurrentTime.wSecond));
            
        }

        public void onStartTrackingTouch(SeekBar seekBar) 
        { 
        	// bIsSeeking makes the next frame read a seek to ftCurrentTime, and clearing bIsPlay
        	// stops frame reads while the thumb is dragged.
        	bIsSeeking = true;
        	bIsPlay = false;
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	bIsSeekbarSetAlpha = false;
        	// Releasing the thumb always resumes playback, and the next frame's timestamp becomes
        	// the new zero for nTimeDiff.
        	bResetOffsetTime = true;
        	bIsPlay = true;
        	nPlayBtnState = 1;
    		mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
    		// POS lines are gathered again from the start of POSArrayList for the new position.
    		PosStart=0;
    		POSList.clear();
        	
			// The released position becomes the base that myMessage adds to each offset.
			gSiliderProgress = seekBar.getProgress();
			int nDownloadProgress = seekBar.getSecondaryProgress();
			
			// A seek is only allowed inside the part already downloaded. Example: 90 s downloaded
			// and the thumb dropped at 120, so the bar goes back to 0 and the clock shows the
			// window start.
			if(nDownloadProgress <= gSiliderProgress)
			{
				// systemtime.wMonth is zero-based after playBackStart, so 1 is added for display.
				mCurrentTime.setText(String.valueOf(systemtime.wYear) + "/" + String.format("%02d",(systemtime.wMonth+1)) + "/" + String.format("%02d",systemtime.wDay)+"  "+String.format("%02d",systemtime.wHour)+":"+String.format("%02d",systemtime.wMinute)+":"+String.format("%02d",systemtime.wSecond));
				ftCurrentTime = ftBeginTime;
				gSiliderProgress = 0;
				seekBar.setProgress(0);
			}
			
			if(!bIsPlayBtnThread)
            	bIsPlayBtnThread = true;
        }
    }
    
    /**
     * Changing the camera resets the session to idle; the new channel is used the next time play
     * is pressed.
     */
    class PlaybackChannelSpnrListener implements OnItemSelectedListener
    {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// Rotation re-selects the spinner in ChangeResource. changedirect makes that callback,
			// which repeats SpinnerPosition, be skipped, so the running playback is not reset. A
			// spinner already showing SpinnerPosition makes none and leaves the flag set, so a
			// new channel is always taken.
			if(changedirect && position == SpinnerPosition)
			{
				changedirect = false;
			}
			else
			{
				// Clearing bIsDownLoad and bIsRunning ends the download loop and the playback loop
				// if they are running.
				Log.d("PlaybackChannelSpnrListener","!!!!");
				PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
				LscpImage.setScaleType(ScaleType.CENTER_CROP);
				PlayBackImage.setImageDrawable(disable);
				LscpImage.setImageDrawable(disable);
				POSString = "";
		    	PrtrPOS.setText("");
		    	LscpPOS.setText("");
	    		// playBackStart copies SpinnerPosition into ChannelNum, so the change takes effect
	    		// only on the next start.
	    		SpinnerPosition = position;
	    		bIsDownLoad = false;
	    		bIsRunning = false;
	    		nPlayBtnState = 0;
	    		
	    		gSiliderProgress = 0;
	    		
	    		PlayBackStartAndPuase.setClickable(true);
	    		mStartAndPuase.setBackgroundResource(R.drawable.play_up);
	    		LscpStartAndPuase.setClickable(true);
	    		
	    		mCamTxt.setText ( "Camera "+ String.format("%02d",(SpinnerPosition+1)));
	    		PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
	    		LscpImage.setScaleType(ScaleType.CENTER_CROP);
				PlayBackImage.setImageDrawable(disable);
				LscpImage.setImageDrawable(disable);			
	    		// Cleared so the first frame of the next session sets the image sizing again.
	    		bSetImage = false;
			}

		}

		public void onNothingSelected(AdapterView<?> parent) 
		{

		}
    }
    
  //DatePickerDlg Button
    class DatePickerBtnListener implements View.OnClickListener 
    {
    	/**
    	 * The dialog and its pickers are built again on every click; these fields let the inner
    	 * listeners reach them.
    	 */
    	Button CancelBtn;
    	Dialog DatePickerDlg;
    	TextView Datetittle;
    	Button SetBtn;
    	TowNumberPicker day;
    	TowNumberPicker month;
    	FourNumberPicker year;
    	
        public void onClick(View view) 
        {
        	DatePickerDlg = new Dialog(actPlaybackController.this, R.style.FullHeightDialog);
            DatePickerDlg.setContentView(R.layout.newdatepicker);
            
          	SetBtn = (Button)DatePickerDlg.findViewById(R.id.DateSetBtn);     	
        	CancelBtn = (Button)DatePickerDlg.findViewById(R.id.DateCancelBtn); 
        	Datetittle = (TextView)DatePickerDlg.findViewById(R.id.newdatePicker_title); 
        	year = (FourNumberPicker)DatePickerDlg.findViewById(R.id.newdatePicker_year);
        	month = (TowNumberPicker)DatePickerDlg.findViewById(R.id.newdatePicker_month);
        	day = (TowNumberPicker)DatePickerDlg.findViewById(R.id.newdatePicker_day);
        	
        	DatePickerDlg.setOnKeyListener(new DatePickerDlgListener());
        	SetBtn.setOnClickListener(new SetBtnListener());
        	CancelBtn.setOnClickListener(new CancelBtnListener());
        	
            
    		// The title shows today's date, while the pickers start at the chosen mYear, mMonth
    		// and mDay.
    		Date   curDate   =   new   Date(System.currentTimeMillis());
    		SimpleDateFormat   formatter   =   new   SimpleDateFormat("MM/dd/yyyy"); 
    		String     str   =   formatter.format(curDate); 
    		Datetittle.setText   (str); 
    		
    		year.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
    		month.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
    		day.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
    		
    		year.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
    		month.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
    		day.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
    		
    		year.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
    		month.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
    		day.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
    		
    		year.value = mYear;
    		month.value = mMonth;
    		day.value = mDay;
    		
    		// The year can be picked up to 10 years on either side of the chosen year.
    		year.Set_Date_Max = mYear + 10; 
    		year.Set_Date_Min = mYear - 10;
    		
    		month.Set_Date_Max = 12; 
    		month.Set_Date_Min = 1;
    		
    		// Sets the day limit for the starting month; after that DayRangeCheck repeats it every
    		// 300 ms, and each of the three close handlers removes that callback.
    		ComputeDay();    
    		
        	dayRangeCheck = new DayRangeCheck();
        	mHandler.post(dayRangeCheck);			
    		
    		year.valueText.setText(String.valueOf(year.value));
        	month.valueText.setText(String.valueOf(month.value));
        	day.valueText.setText(String.valueOf(day.value));
        	
            DatePickerDlg.show();
        }
        
        //依年月限制日的上限
    	void ComputeDay()
        {
        	// Works out the last day of the picked month and clamps the day picker to it.
        	int nMaxDay;
        	
        	if(month.value == 2)
        	{
        		nMaxDay = 28;
        		// A year divisible by 4 gives February 29 days. Example: 2024 gives 29 and 2023
        		// gives 28.
        		if((year.value&3)== 0)
        		{
        			nMaxDay = 29;
        		}
        	}
        	else
        	{
        	    byte byMon[] = {31,28,31,30,31,30,31,31,30,31,30,31};
        	    // month.value is held between 1 and 12 by the picker limits, so value-1 indexes
        	    // the table. Example: April gives index 3, which is 30.
        	    nMaxDay = byMon[month.value-1];
        	}
        	
        	day.Set_Date_Max = nMaxDay;
        	day.Set_Date_Min = 1;
        	// A day past the new limit is pulled down to it. Example: 31 chosen, then the month
        	// set to June, so the day becomes 30.
        	if(day.value > nMaxDay)
        	{
        		day.valueText.setText(String.valueOf(nMaxDay));
        		day.value = nMaxDay;
        	}
        }   
            
        class DatePickerDlgListener implements DialogInterface.OnKeyListener
        {
        	/**
        	 * Only the back key is handled, by stopping the polling and closing the dialog; every
        	 * other key returns false and passes on.
        	 */
        	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    		{
        		boolean bFlag = false; 
	    		if( keyCode == KeyEvent.KEYCODE_BACK)
	    		{
	    			mHandler.removeCallbacks(dayRangeCheck);
	    			DatePickerDlg.dismiss();
	    			bFlag = true;
	    		}
    		  	return bFlag;  
    		} 
        }
        
        class SetBtnListener implements View.OnClickListener 
        {
            public void onClick(View view) 
            { 
            	Log.d("SetBtnListener","!!!");
            	
        		// Choosing a new date resets the session to idle just as a channel change does;
        		// the date is used on the next playBackStart.
        		bIsDownLoad = false;
        		bIsRunning = false;
        		nPlayBtnState = 0;
        		
        		gSiliderProgress = 0;
        		
        		PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
        		LscpImage.setScaleType(ScaleType.CENTER_CROP);
        		PlayBackImage.setImageDrawable(disable);
        		LscpImage.setImageDrawable(disable);
        		POSString = "";
    	    	PrtrPOS.setText("");
    	    	LscpPOS.setText("");
        		
            	// The polling must stop before dismissing, or DayRangeCheck would keep running
            	// against a closed dialog.
            	mHandler.removeCallbacks(dayRangeCheck);
            	
            	mYear = year.value;
            	mMonth = month.value;
            	mDay = day.value;
            	
            	// Only the active layout's date button gets the new text; ChangeResource copies it
            	// across on rotation.
            	mDatePickerBtn.setText(" "+String.format("%02d",mMonth)+"/"+String.format("%02d",mDay)+"/"+mYear);
            	
            	PlayBackStartAndPuase.setClickable(true);
    	    	mStartAndPuase.setBackgroundResource(R.drawable.play_up);
    	    	LscpStartAndPuase.setClickable(true);
            	
            	DatePickerDlg.dismiss();    
            }
        }
        
        class CancelBtnListener implements View.OnClickListener 
        {
            public void onClick(View view) 
            {
            	mHandler.removeCallbacks(dayRangeCheck);
            	DatePickerDlg.dismiss();
            }
        }
        
        //每 300ms 重新計算日的上限
        class DayRangeCheck implements Runnable 
        {
            /**
             * Recomputes the day limit and posts itself again, so it repeats until a close handler
             * removes it from mHandler.
             */
            public void run() 
            {
            	ComputeDay(); 
            	mHandler.postDelayed(dayRangeCheck, 300);
            }
        }
    }
  
    //Time Picker
    class TimePickerBtnListener implements View.OnClickListener 
    {
    	Button CancelBtn;
    	Button SetBtn;
    	Dialog TimePickerDlg;
    	TextView Timetittle;
    	TowNumberPicker hour;
    	TowNumberPicker minute;
    	TowNumberPicker second;
    	
        public void onClick(View view) 
        {
        	TimePickerDlg = new Dialog(actPlaybackController.this, R.style.FullHeightDialog);
        	TimePickerDlg.setContentView(R.layout.linearlayout01);
            
        	SetBtn = (Button)TimePickerDlg.findViewById(R.id.TimeSetBtn);     	
        	CancelBtn = (Button)TimePickerDlg.findViewById(R.id.TimeCancelBtn); 
        	Timetittle = (TextView)TimePickerDlg.findViewById(R.id.newtimePicker_title); 
            hour = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_hour);	
            minute = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_minute);
            second = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_second);
            
            SetBtn.setOnClickListener(new SetBtnListener());
        	CancelBtn.setOnClickListener(new CancelBtnListener());
        	   
            
        	Date curDate = new Date(System.currentTimeMillis());
    		SimpleDateFormat formatter= new SimpleDateFormat("HH:mm:ss"); 
    		String str = formatter.format(curDate); 
    		Timetittle.setText(str); 
        	
        	// The title ends up showing the chosen start time rather than the current clock.
        	Timetittle.setText(String.format("%02d",mHour)+":"+String.format("%02d",mMinute)+":"+String.format("%02d",mSecond));

        	hour.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
    		minute.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
    		second.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
    		
    		hour.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
    		minute.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
    		second.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
    		
    		hour.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
    		minute.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
    		second.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
    		
    		hour.value = mHour;
    		minute.value = mMinute;
    		second.value = mSecond;
    		
    		// Hours range from 0 to 23, and minutes and seconds from 0 to 59.
    		hour.Set_Date_Max = 23;
    		hour.Set_Date_Min = 0;
    		
    		minute.Set_Date_Max = 59;
    		minute.Set_Date_Min = 0;
    		
    		second.Set_Date_Max = 59;
    		second.Set_Date_Min = 0;
    		
            hour.valueText.setText(String.valueOf(mHour));
            minute.valueText.setText(String.valueOf(mMinute));
            second.valueText.setText(String.valueOf(mSecond));
            
        	TimePickerDlg.show();
        }
        	
    	class SetBtnListener implements View.OnClickListener 
        {
            public void onClick(View view) 
            { 
            	Log.d("Playback","SetBtnListener onClick");
            	
        		// A new time resets the session to idle; mHour, mMinute and mSecond are read by
        		// the next playBackStart.
        		bIsDownLoad = false;
        		bIsRunning = false;
        		nPlayBtnState = 0;
        		
        		gSiliderProgress = 0;
        		
        		PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
        		LscpImage.setScaleType(ScaleType.CENTER_CROP);
        		PlayBackImage.setImageDrawable(disable);
        		LscpImage.setImageDrawable(disable);
        		POSString = "";
    	    	PrtrPOS.setText("");
    	    	LscpPOS.setText("");
	    		
            	mHour = hour.value;
            	mMinute = minute.value;
            	mSecond = second.value;
            	
            	mTimePickerBtn.setText("  "+String.format("%02d",mHour)+":"+String.format("%02d",mMinute)+":"+String.format("%02d",mSecond));
        		
            	PlayBackStartAndPuase.setClickable(true);
    	    	mStartAndPuase.setBackgroundResource(R.drawable.play_up);
    	    	LscpStartAndPuase.setClickable(true);
            	
            	TimePickerDlg.dismiss();  
            }
        }
    	
    	class CancelBtnListener implements View.OnClickListener 
        {
            public void onClick(View view) 
            {
            	// No polling is started for the time dialog, so closing it needs no callback
            	// removal.
            	TimePickerDlg.dismiss();
            }
        }
    }
    
    //Next
    class NextBtnListener implements View.OnClickListener 
    {
        public void onClick(View view) 
        {
        	Log.d("playback","NextBtnListener");
        	// Moves the window forward by its own 3-minute length. Past midnight the hour wraps
        	// and the date moves to the next day.
        	mMinute = mMinute+3;
        	// Example: 23:58 gives minute 61, so minute 1 and hour 24, which wraps to 0, and the
        	// date moves one day on.
        	if(mMinute>=60)
        	{
        		mHour= mHour+1;
        		mMinute = mMinute-60;
        	}
        	if(mHour>=24)
        	{
        		mHour= mHour-24;
        		// The date moves with it.
        		Calendar day = new GregorianCalendar(mYear, mMonth-1, mDay+1);
        		// GregorianCalendar is lenient, so day 32 is normalized. Example: 01/31 becomes
        		// 02/01, and 12/31 becomes 01/01 of the next year.
        		mYear = day.get(Calendar.YEAR);
        		mMonth = day.get(Calendar.MONTH)+1;
        		mDay = day.get(Calendar.DAY_OF_MONTH);
        		mDatePickerBtn.setText(" "+String.format("%02d",mMonth)+"/"+String.format("%02d",mDay)+"/"+String.format("%02d",mYear));
        	}
        	mTimePickerBtn.setText("  "+String.format("%02d",mHour)+":"+String.format("%02d",mMinute)+":"+String.format("%02d",mSecond));
        	// Cleared so the first frame of the next window sets the image sizing again.
        	bSetImage = false;
        	PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
    		LscpImage.setScaleType(ScaleType.CENTER_CROP);
    		PlayBackImage.setImageDrawable(disable);
    		LscpImage.setImageDrawable(disable);
    		POSString = "";
	    	PrtrPOS.setText("");
	    	LscpPOS.setText("");
        	
        	// A running download is stopped by clearing its flags, and every control is disabled
        	// until the wait below is over.
        	if(bIsDownLoad)
        	{
        		bIsDownLoad = false;
        		bIsRunning = false;
        		
        		gSiliderProgress = 0;
        		nLastValue = 0;
        		gProgressValue = 0;
        		
        		PlayBackSeekBar.setEnabled(false);
        		LscpSeekBar.setEnabled(false);
        		
        		PlayBackStartAndPuase.setClickable(false);
        		LscpStartAndPuase.setClickable(false);
        		PlayBackNextBtn.setClickable(false);
        		PlayBackPreviousBtn.setClickable(false);
        		LscpPlayBackNextBtn.setClickable(false);
        		LscpPlayBackPreviousBtn.setClickable(false);
        		
        		boolean bFlag = bIsPlay;
        		try
        		{
					// The two sleeps block the UI thread for 2 seconds in total; in that time
					// runPlaybackThread, which checks bIsRunning every 25 ms, and the download
					// loop, which checks bIsDownLoad every 300 ms, see the cleared flags.
					Thread.sleep(1500);
				} 
        		catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
        		nPlayBtnState = 0;
        		mStartAndPuase.setBackgroundResource(R.drawable.play_up);
        		try 
        		{
					Thread.sleep(500);
				} 
        		catch (InterruptedException e) 
				{
					e.printStackTrace();
				} 	
            	bIsPlay = false;

        		PlayBackStartAndPuase.setClickable(true);
        		LscpStartAndPuase.setClickable(true);
        		PlayBackNextBtn.setClickable(true);
        		PlayBackPreviousBtn.setClickable(true);
        		LscpPlayBackNextBtn.setClickable(true);
        		LscpPlayBackPreviousBtn.setClickable(true);
        	}
        	else
        	{
        		// Nothing was downloading, so only the play button is reset; the new window is
        		// read when play is pressed.
        		PlayBackStartAndPuase.setClickable(true);
        		LscpStartAndPuase.setClickable(true);
        		mStartAndPuase.setBackgroundResource(R.drawable.play_up);
        		nPlayBtnState = 0;
        	}
        }
    }
    
    //Previous
    class PreviousBtnListener implements View.OnClickListener 
    {
        public void onClick(View view) 
        {
        	Log.d("playback","PreviousBtnListener");
        	// Moves the window back 3 minutes. Below 0 the minute borrows from the hour, and the
        	// hour wraps from 0 to 23 of the day before.
        	mMinute = mMinute-3;
        	// Example: 00:01 gives minute -2, so minute 58 and hour -1, which wraps to 23, and the
        	// date moves one day back.
        	if(mMinute<0)
        	{
        		mHour= mHour-1;
        		mMinute +=60;
        	}
        	if(mHour<0)
        	{
        		mHour+= 24;
        		// The date moves with it.
        		Calendar day = new GregorianCalendar(mYear, mMonth-1, mDay-1);
        		// The lenient calendar normalizes day 0. Example: 03/01 becomes the last day of
        		// February, 28 or 29.
        		mYear = day.get(Calendar.YEAR);
        		mMonth = day.get(Calendar.MONTH)+1;
        		mDay = day.get(Calendar.DAY_OF_MONTH);
        		mDatePickerBtn.setText(" "+String.format("%02d",mMonth)+"/"+String.format("%02d",mDay)+"/"+String.format("%02d",mYear));
        	}
        	mTimePickerBtn.setText("  "+String.format("%02d",mHour)+":"+String.format("%02d",mMinute)+":"+String.format("%02d",mSecond));
        	bSetImage = false;
        	PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
        	LscpImage.setScaleType(ScaleType.CENTER_CROP);
        	PlayBackImage.setImageDrawable(disable);
    		LscpImage.setImageDrawable(disable);
    		POSString = "";
	    	PrtrPOS.setText("");
	    	LscpPOS.setText("");
        	
        	// This listener tests bIsRunning where NextBtnListener tests bIsDownLoad; otherwise
        	// the stop sequence is the same.
        	if(bIsRunning)
        	{
        		bIsDownLoad = false;
        		bIsRunning = false;
        		
        		gSiliderProgress = 0;
        		nLastValue = 0;
        		gProgressValue = 0;
        		
        		PlayBackSeekBar.setEnabled(false);
        		LscpSeekBar.setEnabled(false);
        		
        		PlayBackStartAndPuase.setClickable(false);
        		LscpStartAndPuase.setClickable(false);
        		PlayBackNextBtn.setClickable(false);
        		PlayBackPreviousBtn.setClickable(false);
        		LscpPlayBackNextBtn.setClickable(false);
        		LscpPlayBackPreviousBtn.setClickable(false);
        		
        		boolean bFlag = bIsPlay;
        		try
        		{
					Thread.sleep(1500);
				} 
        		catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
        		nPlayBtnState = 0;
        		mStartAndPuase.setBackgroundResource(R.drawable.play_up);
        		try 
        		{
					Thread.sleep(500);
				} 
        		catch (InterruptedException e) 
				{
					e.printStackTrace();
				} 	
            	bIsPlay = false;

        		PlayBackStartAndPuase.setClickable(true);
        		LscpStartAndPuase.setClickable(true);
        		PlayBackNextBtn.setClickable(true);
        		PlayBackPreviousBtn.setClickable(true);
        		LscpPlayBackNextBtn.setClickable(true);
        		LscpPlayBackPreviousBtn.setClickable(true);
        	}
        	else
        	{
        		PlayBackStartAndPuase.setClickable(true);
        		LscpStartAndPuase.setClickable(true);
        		mStartAndPuase.setBackgroundResource(R.drawable.play_up);
        		nPlayBtnState = 0;
        	}
        }
    }

  //Snapshot
    class SnapshotListener implements View.OnClickListener 
    {
		/**
		 * Saves the visible layout's screen box as a JPEG on external storage and shows a dialog
		 * either way.
		 */
		public void onClick(View v) 
		{
			Bitmap bm = null;
			
			PlayBackScreenBox.setDrawingCacheEnabled(true);
			LscpPlayBackScreenBox.setDrawingCacheEnabled(true);
			
			// Only the visible layout's drawing cache is captured, so the snapshot matches what is
			// on screen, overlays included.
			if(PrtrPlayBackLayout.getVisibility() == View.VISIBLE)
				bm = PlayBackScreenBox.getDrawingCache();
			else if(LscpPlayBackLayout.getVisibility() == View.VISIBLE)
				bm = LscpPlayBackScreenBox.getDrawingCache();
        	
	    	Button button = new Button(actPlaybackController.this); 
	    	LinearLayout layout01 = new LinearLayout(actPlaybackController.this); 
	    	final Dialog dialog = new Dialog(actPlaybackController.this, R.style.SnapshotDialog);
	    	layout01.setOrientation(LinearLayout.VERTICAL); 
	    	layout01.addView(button); 
	       	button.setText("OK");
	       	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    	{  
				File snapshotDir = new File("/sdcard/Aver/Snapshot/");
				// The folder is created on first use.
				if(!snapshotDir.exists() && !snapshotDir.isDirectory()) 
				{
				    snapshotDir.mkdirs();
				}				
				// The file is named after the current time in milliseconds, so snapshots taken in
				// different milliseconds never overwrite each other.
				String StrFileName = String.valueOf(System.currentTimeMillis());
		        File Takephoto =  new File("/sdcard/Aver/Snapshot/"+StrFileName+".jpg");        				 
	    		try 
		    	{
	    			 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(Takephoto));
	    			 // Quality 100 is the highest JPEG quality Bitmap.compress accepts.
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
	    		dialog.setTitle(" No SD CARD! ");
	    	}

	       	dialog.setContentView(layout01);
	       	dialog.show();
	       	button.setOnClickListener(new View.OnClickListener()
	    	{
				public void onClick(View view) 
				{
					dialog.dismiss(); 
				}
			});
		}        	
    }
    
    //Exit
    class ExitBtnListener implements View.OnClickListener 
    {
        /**
         * Leaves playback through playBackExit, which closes the service, deletes the download
         * files and finishes the activity.
         */
        public void onClick(View view) 
        {
            playBackExit();
        }
    }
    
    //Live
    class LiveBtnListener implements View.OnClickListener 
    {
        /**
         * Goes back to the live view with the same connection and split settings that playback was
         * started with.
         */
        public void onClick(View view) 
        {
            // Both Live buttons are disabled at once, so a second tap cannot start a second
            // switch.
            PlayBackLivebtn.setClickable(false);
            LcsPlayBackLivebtn.setClickable(false);
            gotoPage = avsDefine.GOTO_PAGE.LIVE_VIEW;
            
            // While a session runs, only the flags are cleared; runPlaybackThread sees gotoPage
            // set to LIVE_VIEW after its loop ends and opens the live view itself.
            if(bIsDownLoad && bIsRunning)
            {
            	bEndThread = true;
        		bIsRunning = false;
        		bIsDownLoad = false;
        		PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
        		LscpImage.setScaleType(ScaleType.CENTER_CROP);
        		PlayBackImage.setImageDrawable(disable);
        		LscpImage.setImageDrawable(disable);
            }
            else
            {
                // The bundle repeats the keys onCreate read from the live view's intent.
                Bundle bundle = new Bundle();  
                bundle.putString("IP",IP);
                bundle.putInt("Port",Port);
                bundle.putString("ID",ID);
                bundle.putString("PW",PW);
                bundle.putInt("SplitNum", nSplitNum);   
                bundle.putInt("StartChannel", nStartChannel);    
                
                playBackExit();  	
    			Intent intent = new Intent();
                intent.setClass(actPlaybackController.this, actNewIshow.class); 
                intent.putExtras(bundle);  
                startActivity(intent); 
                actPlaybackController.this.finish();
            }
        }
    }
    
    /**
     * Runs on its own thread: asks the server for the window at ftBeginTime, starts the playback
     * thread on success, then polls download progress until 180 seconds are in or the session is
     * cancelled.
     */
    void getDownloadFileThread() throws IOException, InterruptedException
    {
    	Log.d("getDownloadFileThread","getDownloadFileThread");
    	int nTimeDiff = 0;
    	g_mTimeAndStatu = new Message();    
		aviNVRModule.setAVIPlaybackInfo(ChannelNum, ftBeginTime, 0);
		File externalDir = Environment.getExternalStorageDirectory();
		// Parent plus name is the external storage directory itself; playBackExit deletes
		// Download.dvr and Download.idx from that same directory.
		String path = externalDir.getParent() + "/" + externalDir.getName();
		aviNVRModule.openFile(path);
		Log.d("path","aviNVRModule.openFile(path) = " + path);
		int ret = aviNVRModule.aviPlaybackAction(1);
		Log.d("setAVIPlaybackInfo_RECONNECT_ret = ", String.valueOf(ret));
		
		// Any result other than 1 is shown as "No record data!" and leaves the session idle.
		if(ret != 1)
		{
			Thread.sleep(300);
			
			aviNVRModule.aviPlaybackServiceClose();

    		bIsRecord = false;
    		bIsDownLoad = false;
    		nPlayBtnState = 0;
    		g_mTimeAndStatu.what = 0;	
			g_mTimeAndStatu.obj = " No record data! ";
			TimeTextMessage.sendMessage(g_mTimeAndStatu);
		}
		else if(ret == 1)
		{
	    	// The window is always 180 seconds. Example: ftBeginTime B gives ftEndTime B+180, and
	    	// a bar maximum of 180, which is one step per second.
	    	ftCurrentTime = ftBeginTime;
	    	
	    	nMaxLength = 180;
	    	ftEndTime = nMaxLength + ftBeginTime;
	    	bIsRecord = true;		
	    	bIsRunning = true; 
	    	PlayBackSeekBar.setMax(nMaxLength);
	    	LscpSeekBar.setMax(nMaxLength);
	    	
	    	// what 1 makes TimeTextMessage show the start time and build strEndTime.
	    	g_mTimeAndStatu.what = 1;	
			TimeTextMessage.sendMessage(g_mTimeAndStatu);
				
	    	// Frames are read on a second thread while this one keeps polling download progress.
	    	new Thread( new Runnable()
	    	{
	    		public void run()
	        	{
	        		try
					{
						runPlaybackThread();
					} 
	        		catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
	        	}
	    	}).start();
	    	
	    	bIsPlayBtnThread = true;
	    	
	        if(ret >= 0)
	        {
    	    	// Polls every 300 ms until 180 seconds have been downloaded or a listener clears
    	    	// bIsDownLoad.
    	    	while((nTimeDiff < 180)&&(bIsDownLoad == true))
    	    	{
    	    		long ftTempTime = aviNVRModule.getPbTimeStamp();
    	    		ftDownlodaCurrentTime = ftTempTime;
    	    		// A timestamp of 0 means none is available yet, so progress is left as it is.
    	    		if (ftTempTime != 0)
    	    		{
    		    		// Example: timestamp B+42 gives 42, shown as the bar's secondary progress;
    		    		// onStopTrackingTouch refuses seeks at or beyond it.
    		    		nTimeDiff = (int)(ftTempTime - ftBeginTime);
    		    		Log.d("nTimeDiff",String.valueOf(nTimeDiff));
    					
    		    		if(nMaxLength > 0)
    		            {  	            	
    		            	int nProgressValue = nTimeDiff;			
    		                Log.d("nProgressValue",String.valueOf(nProgressValue));
    		                // The bar is updated only when the value changes.
    		                if(nLastValue != nProgressValue)
    		                {
    		                	nLastValue = nProgressValue;	                	
    		    				mSeekBar.setSecondaryProgress(nLastValue);
    		                }
    		           }
    		            else
    		            {
    		            	mSeekBar.setSecondaryProgress(nLastValue);
    		            }
    	    		}
    	    		if(bIsDownLoad == false)
    	    		{
    	    			break;
    	    		}
    	    		ftEndTimeTemp = ftTempTime;

    				Thread.sleep(300);
    	    	}
	        }
		}
		else
		{
			g_mTimeAndStatu.what = 0;	
			g_mTimeAndStatu.obj = "Network Disconnected!";
			TimeTextMessage.sendMessage(g_mTimeAndStatu);
		}
		
		// The service is closed once the loop ends, whether the window finished downloading or was
		// cancelled.
		aviNVRModule.aviPlaybackServiceClose();	
		Log.d("getDownloadFileThread","closed~~~");
    }

	/**
	 * Runs on its own thread until bIsRunning is cleared or video loss is reported, pacing itself
	 * with a 25 ms sleep per pass.
	 */
	public void runPlaybackThread() throws InterruptedException
    {
    	Log.d("runPlaybackThread","runPlaybackThread");
    	
		// Seconds of recording played since the last re-base; sent to myMessage in arg1.
		int nTimeDiff = 0;
		long ftPlayStartTime = 0;
		
		// The first frame read always sets the zero point for nTimeDiff.
		bResetOffsetTime = true;
		
		while (bIsRunning)
		{
			int playBackStatus = aviNVRModule.getPlayBackStatus();
			
			// Status 3 ends the loop and marks video loss, and arg2 0 resets the play button.
			if(playBackStatus == 3)
			{
				Log.d("myMessage nviedostate=3!!!!!!!!!","!!!");
				Log.d("myMessage mViewshow.arg1 ",String.valueOf(nTimeDiff));
				nVideoStatus = 3;
				bIsRunning = false;
				Message mViewshow = new Message();
		        mViewshow.arg1 = nTimeDiff;
		        mViewshow.arg2 = 0;
		        myMessage.sendMessage(mViewshow);
			}
			else if(bIsPlay)
			{
				Message mViewshow = new Message();
				// A pending seek overrides a waiting frame, so the seek is carried out on this
				// pass.
				if(bIsSeeking == true)
				{
					bIsWaiting = false;
				}
				if(bIsWaiting == false)
	    		{
	    			if(bIsSeeking == false)
	    			{
	    				frame_Buffer = aviNVRModule.readVideoFrame();
	    				Log.d("+++++++++++++++++++++", "aviNVRModule.readVideoFrame()");
	    			}
	    			else
	    			{
	    				// ftCurrentTime was set by onProgressChanged from the slider, so this is
	    				// the frame at the released position.
	    				frame_Buffer = aviNVRModule.seekVideoFrame(ftCurrentTime);
	    				bIsSeeking = false;
	    				Log.d("+++++++++++++++++++++", "aviNVRModule.seekVideoFrame(ftCurrentTime)");
	    			}
	
					if(bIsRunning == false)
					{
					    break;
					}
	
					if(bResetOffsetTime == true)
					{
					    bResetOffsetTime = false;
					    // The recording time of this frame becomes zero. Example: seek to 60 with
					    // timestamp S, then a later timestamp S+5 gives nTimeDiff 5 and a bar
					    // value of 65.
					    ftPlayStartTime = aviNVRModule.getPbCurrentTimeStamp();
					    
					    long curTime = System.currentTimeMillis();
					    
					    ftPauseStartTime = 0;
					}
	
	    			if(frame_Buffer != null)
	    			{
						long getCurRecordTime = aviNVRModule.getPbCurrentTimeStamp();
						// A zero timestamp keeps the previous nTimeDiff.
						if(getCurRecordTime != 0)
						{
						    nTimeDiff = (int)(getCurRecordTime - ftPlayStartTime);
						}
						tmpTimediff = nTimeDiff;
						Log.d("time getCurRecordTime = ",String.valueOf(getCurRecordTime));
						Log.d("time ftPlayStartTime = ",String.valueOf(ftPlayStartTime));
						Log.d("time nTimeDiff = ",String.valueOf(nTimeDiff));
	
						if(bIsRunning == false)
						{
						    break;
						}
	
						Log.d("frame_Buffer.length = ",String.valueOf(frame_Buffer.length));
	    				//codec
		        		int codecType = aviNVRModule.getVideoCodecType();
		        		Log.d("codecType = ",String.valueOf(codecType));		        		
		        		
		        		// Frames with codec type 0 are not decoded; bIsWaiting stays false, so the
		        		// next pass reads another frame.
		        		if(codecType != 0)
		        		{
					        codecmybuffer = j2c.getVideoDecodeData(frame_Buffer, aviNVRModule.getVideoFramesize(), codecType, bResetCodec,0);
					        // image_mybuffer holds the 54-byte header followed by the decoded
					        // data. Each frame gets a new buffer of its own length, so a frame
					        // of any size fits. myMessage decodes the whole array as one bitmap.
					        byte[] slot = new byte[54 + codecmybuffer.length];
					        // The header is copied first and the decoded data after it at offset
					        // 54.
					        System.arraycopy(header, 0, slot, 0, 54);
					        System.arraycopy(codecmybuffer, 0, slot, 54, codecmybuffer.length);
					        image_mybuffer = slot;
					        nVideoStatus = j2c.getnVideoStatus();
					        Log.d("nVideoStatus", String.valueOf(nVideoStatus));
					        
					        // Status 4 is turned into 1, so myMessage takes its display branch
					        // rather than case 4.
					        if(nVideoStatus == 4)
					        {
					        	nVideoStatus = 1;
					        }
					        
					        Log.d("bIsRunning", String.valueOf(bIsRunning));
					        // The decoder's flag is kept and passed back with the next frame.
					        bResetCodec = j2c.getbResetCodec();
					        bIsWaiting = true;
		        		}
	    			}
	    			else
	    			{
	    				// A null frame means no more data: playback pauses, and bIsSeeking makes
	    				// the next play re-seek to ftCurrentTime.
	    				Log.d("myMessage buffer=null","!!");
	    				Log.d("mViewshow.arg1 ",String.valueOf(nTimeDiff));
	    				bIsPlay = false;
	    				bIsWaiting = false;
	    				bIsSeeking = true;
	    				nPlayBtnState = 0;
		    			ftPauseStartTime = System.currentTimeMillis(); 
		    			mViewshow.arg1 = nTimeDiff;
		    			mViewshow.arg2 = 0;
		    			myMessage.sendMessage(mViewshow);
	    			}
	    		}
	
	    		if(bIsRunning == false)
				{
					break;
				}
	
				// A decoded frame is posted with arg2 1, which leaves the play button as it is;
				// clearing bIsWaiting lets the next pass read another frame.
				if(bIsWaiting == true)
				{
								
		    		boolean bIsShowing = true;
	
					if(bIsRunning == false)
					{
						break;
					}
	
					if(bIsShowing)
					{
						Log.d("myMessage bIsWaiting = ",String.valueOf(bIsWaiting));
						Log.d("mViewshow.arg1 ",String.valueOf(nTimeDiff));
				        mViewshow.arg1 = nTimeDiff;
				        mViewshow.arg2 = 1;
				        myMessage.sendMessage(mViewshow);
						bIsWaiting = false;
					}	
				}
			}

   			// The 25 ms sleep paces the loop whether or not a frame was read, and also stops it
   			// from spinning while paused.
   			Thread.sleep(25);			
		} 
		
		// The bars are reset once the loop ends.
		mSeekBar.setSecondaryProgress(0);           
		mSeekBar.setProgress(0);
		// Status 3 is kept so the last message shows video loss; any other status becomes 0, which
		// makes myMessage show the disable picture.
		if(nVideoStatus != 3)
        {
        	Log.d("nVideoStatus != 3","!!!!!!!!!!");
        	nVideoStatus = 0;
        }
		Log.d("myMessage ","!!!!!!!!!!");
		Log.d("myMessage mViewshow.arg1 ",String.valueOf(nTimeDiff));
		
		// Final message with arg2 = 0 resets the play button and nPlayBtnState on the UI side.
		Message mViewshow = new Message();
        mViewshow.arg1 = nTimeDiff;
        mViewshow.arg2 = 0;
        myMessage.sendMessage(mViewshow);		
        
		bResetCodec = true;
		
    	// Only LiveBtnListener sets gotoPage, so this switch happens only after the user asked for
    	// the live view during a session.
    	if(gotoPage != avsDefine.GOTO_PAGE.NO_PAGE)
    	{
    		playBackExit();
    		
    		Bundle bundle = new Bundle();  
            bundle.putString("IP",IP);
            bundle.putInt("Port",Port);
            bundle.putString("ID",ID);
            bundle.putString("PW",PW);
            bundle.putInt("SplitNum", nSplitNum);   
            bundle.putInt("StartChannel", nStartChannel);    
            Intent intent = new Intent();
            switch (gotoPage) 
            {
			case LIVE_VIEW:
				intent.setClass(actPlaybackController.this, actNewIshow.class); 
				break;
			default:
				break;
            }
            intent.putExtras(bundle);     
            startActivity(intent);
            finish();
    	}
        
		Log.d("runPlaybackThread","closed~~~");
		// The thread interrupts itself and then returns, so it ends here.
		Thread.currentThread().interrupt();
		System.gc();
    }
    
    /**
     * Back presses with a repeat count of 0 are swallowed, so playback is left only through the
     * Exit and Live buttons; repeated back events go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// 攔截返回鍵
    	if(keyCode==KeyEvent.KEYCODE_BACK && 0 == event.getRepeatCount())
    	{
    		return true;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onUserLeaveHint()
	{
	}
	
	/**
	 * Starts a new session at the chosen date and time on the chosen channel; the download thread
	 * starts only if the service starts.
	 */
	void playBackStart()
	{
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{  
    		mImage.setImageDrawable(disable);
    		isChildLayout = false;
    		// The flags are set before any thread starts, because the download loop needs
    		// bIsDownLoad and the playback loop needs bIsRunning; bIsPlay stays false until
    		// PlayBtnListener sets it.
    		bIsDownLoad = true;
    		bIsRunning = true;
    		bIsWaiting = false;
			bIsPlay = false;
			
			// POS state from earlier windows is cleared, including the shared static list.
			PosStart = 0;
			POSList.clear();
			POSArrayList.clear();
			
			mSeekBar.setSecondaryProgress(0);           
			mSeekBar.setProgress(0);
			gSiliderProgress = 0;
			nLastValue = 0;
			gProgressValue = 0;
	        
	        PlayBackSeekBar.setEnabled(true);
	        LscpSeekBar.setEnabled(true);
			PlayBackStartAndPuase.setClickable(true);
			LscpStartAndPuase.setClickable(true);
			PlayBackNextBtn.setClickable(true);
    		PlayBackPreviousBtn.setClickable(true);
    		LscpPlayBackNextBtn.setClickable(true);
    		LscpPlayBackPreviousBtn.setClickable(true);
			
			systemtime.wYear = (short) mYear;
		    systemtime.wMonth = (short)mMonth;
		    systemtime.wDay = (short)mDay;
		    systemtime.wHour = (short)mHour;
		    systemtime.wMinute = (short)mMinute;
		    systemtime.wSecond = (short)mSecond;
		    
		    g_EndMinute = systemtime.wMinute ;
            g_EndHour = systemtime.wHour;
            g_EndSecond = systemtime.wSecond ;
            
            // Time.set takes a zero-based month; systemtime keeps that value, which is why
            // onStopTrackingTouch adds 1.
            systemtime.wMonth -= 1;
            Time t = new Time();
            t.set(systemtime.wSecond ,systemtime.wMinute ,systemtime.wHour, systemtime.wDay,systemtime.wMonth, systemtime.wYear);
            Log.d("t.toMillis(false)", String.valueOf(t.toMillis(false)));
		    
		    ChannelNum = SpinnerPosition;
		    mCamTxt.setText ( "Camera "+ String.format("%02d",(ChannelNum+1)));
		    
		    Time t1 = new Time();
		    // t1 is set from the previous ftBeginTime (0 before the first start) and is used only
		    // for its gmtoff, the zone's UTC offset in seconds at that instant.
		    t1.set(ftBeginTime*1000);
		    
		    // The local wall-clock time is turned into UTC seconds and the offset is added back.
		    // Example: gmtoff 3600 and local 10:00 give the UTC seconds of 09:00 plus 3600.
		    ftBeginTime = t.toMillis(false)/1000 +t1.gmtoff;
		    
		    Log.d("ftBeginTime", String.valueOf(ftBeginTime));
			// ChannelNum and ftBeginTime must be set before this, because getDownloadFileThread
			// passes them to setAVIPlaybackInfo.
			int RECONNECT_ret = aviNVRModule.aviPlaybackServiceStart();
			Log.d("aviPlaybackServiceStart_RECONNECT_ret = ", String.valueOf(RECONNECT_ret));
	    	if(RECONNECT_ret == 1)
	    	{
	    		new Thread( new Runnable()
	        	{
	        		public void run()
	        		{
	        			try {
							getDownloadFileThread();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	        		}
	        		
	        	}).start();	    		
	    	}	    	
		}
    	else
    	{
    		g_mTimeAndStatu = new Message();
    		g_mTimeAndStatu.what = 0;	
			g_mTimeAndStatu.obj = " No SD CARD! ";
			TimeTextMessage.sendMessage(g_mTimeAndStatu);
    	}
	}
    
    /**
     * Shuts down the playback service and removes the downloaded files, then finishes the
     * activity, or shows an error dialog that finishes it when OK is pressed.
     */
    void playBackExit()
    {
    	Log.d("palybackexit","!!!!!!!!!!");
    	
		boolean mbFileError = false;

    	Log.d("","aviNVRModule.aviPlaybackServiceClose_1");
    	aviNVRModule.aviPlaybackServiceClose();
    	Log.d("","aviNVRModule.aviPlaybackServiceClose_2");
    	
		aviNVRModule.aviRelease();
    	
        TimeTextMessage.removeCallbacksAndMessages(this);
        myMessage.removeCallbacksAndMessages(this);
		    	
    	// Both file paths are built from the same external storage directory that
    	// getDownloadFileThread passes to openFile.
    	String path=Environment.getExternalStorageDirectory().getParent() + "/" + Environment.getExternalStorageDirectory().getName() + "/Download.dvr";

		File dvrFile = new File(path);

		boolean mbFileHavdvr = false;
		boolean mbFileDeldvr = false;
		boolean mbFileHavidx = false;
		boolean mbFileDelidx = false;

		if(dvrFile.isFile())
			mbFileHavdvr = true;
		mbFileDeldvr = dvrFile.delete();
		
		path=Environment.getExternalStorageDirectory().getParent() + "/" + Environment.getExternalStorageDirectory().getName() + "/Download.idx";

		File idxFile = new File(path);

		if(idxFile.isFile())
			mbFileHavidx = true;

		mbFileDelidx = idxFile.delete();

		// An error occurs when existence and deletion disagree. Example: a file present but not
		// deleted gives true^false; a missing file gives false^false, which is no error.
		if(mbFileDeldvr ^ mbFileHavdvr || mbFileDelidx ^ mbFileHavidx)
		{
	    	mbFileError = true;
			// playBackExit also runs on the playback thread (Live), so the dialog is built on the
			// UI thread.
			runOnUiThread(new Runnable()
			{
				// The dialog's OK button finishes the activity, because finish is skipped below
				// when there is an error.
				public void run()
				{
			//Alert your SDCARD failed
	    	Button button = new Button(actPlaybackController.this); 
	    	LinearLayout layout01 = new LinearLayout(actPlaybackController.this); 
	    	final Dialog dialog = new Dialog(actPlaybackController.this);
	    	layout01.setOrientation(LinearLayout.VERTICAL); 
	    	String str = " Your SD-CARD failed! ";
	    	layout01.addView(button); 
	       	button.setText("OK");
	       	dialog.setTitle(str);
	       	dialog.setContentView(layout01);
	       	dialog.show();
	       	button.setOnClickListener(new View.OnClickListener()
	    	{
				public void onClick(View view) 
				{
					dialog.dismiss(); 
					finish();
				}
			});
				}
			});
		}
		Log.d("palybackexitEND","!!!!!!!!!!");
		
		if(!mbFileError)
			finish();
    }
    
    /**
     * Adds one POS text line with its time to the shared static list; myMessage shows it when
     * TimeHigh equals the current playback second, and TimeLow is stored but never compared.
     */
    public static void POSHandler(String POS,int Timehigh,int Timelow)
	{
	    Log.d("","POS POSHandler~~~~~~~~");
	    Log.d("POS!!!!!!!","POS JNI POS!!:"+POS);
	    
		tmpFrame = new POSFrame();
		tmpFrame.POSString = POS;
		tmpFrame.TimeHigh = Timehigh;
		tmpFrame.TimeLow = Timelow;
		POSArrayList.add(tmpFrame);
	}
    
    //橫式時點一下切換按鈕列的顯示
    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// In landscape each touch-down shows or hides the button bar; every touch event is
		// consumed because the method returns true.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN: 
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					if(LscpPlayBackButBox.getVisibility() == View.GONE)
					{
						LscpPlayBackButBox.setVisibility(View.VISIBLE);
					}
					else
					{
						LscpPlayBackButBox.setVisibility(View.GONE);
	    			}
				}
				break;
				
		}
		return true;
	}
    
    //Direct Mode
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	// Marks the next spinner callback as caused by rotation, so PlaybackChannelSpnrListener
    	// skips it instead of resetting playback.
    	changedirect = true;
    	
    	// bIsPortraitMode must be updated before ChangeResource picks the new alias set.
    	DetectScreenDirect();
		Log.d("onConfigurationChanged","bIsPortraitMode = "+String.valueOf(bIsPortraitMode));		
		
		// The first frame after rotation sets the image sizing for the newly visible layout.
		bSetImage = false;
		PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
		LscpImage.setScaleType(ScaleType.CENTER_CROP);
		PlayBackImage.setImageDrawable(disable);
		LscpImage.setImageDrawable(disable);
    	ChangeResource();
    }
    
    /**
     * Shows one layout and hides the other by orientation; any other orientation leaves visibility
     * and bIsPortraitMode as they are.
     */
    void DetectScreenDirect()
    {
		Log.d("DetectScreenDirect","DetectScreenDirect");
		
    	//直判
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
    		//橫
    		PrtrPlayBackLayout.setVisibility(View.GONE);
    		// The landscape button bar starts hidden and is toggled by onTouchEvent.
    		LscpPlayBackLayout.setVisibility(View.VISIBLE);
    		LscpPlayBackButBox.setVisibility(View.GONE);
    		bIsPortraitMode = false;
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	//直
        	PrtrPlayBackLayout.setVisibility(View.VISIBLE);
    		LscpPlayBackLayout.setVisibility(View.GONE);
    		bIsPortraitMode = true;
        }
    }
    
    /**
     * Moves the visible state from the old layout's widgets to the new one's after rotation.
     */
    void ChangeResource()
    {
		Log.d("ChangeResource","ChangeResource");
		
    	// State is read through the old aliases before they are switched, so this must come before
    	// the mapping below.
    	Drawable TmpStartAndPuase = mStartAndPuase.getBackground();
    	String StrCurrentTime = (String) mCurrentTime.getText();
    	String StrCamTxt = (String) mCamTxt.getText();
    	String StrDatePicker = (String) mDatePickerBtn.getText();
    	String StrTimePicker = (String) mTimePickerBtn.getText();
    	Drawable TmpImageView = mImage.getDrawable();
    	
    	if(bIsPortraitMode)
        {
        	mChannelSpnr = PlayBackChannelSpnr;
        	mDatePickerBtn = PlayBackDatePickerBtn;
        	mTimePickerBtn = PlayBackTimePickerBtn;
            mImage = PlayBackImage;
         	mCamTxt = PlayBackCamTxt;
         	mCurrentTime = PlayBackCurrentTime;
         	mStartAndPuase = PlayBackStartAndPuase;
         	mSeekBar = PlayBackSeekBar;
         	POSText = PrtrPOS;
        }
        else
        {
        	mChannelSpnr = LscpPlayBackChannelSpnr;
        	mDatePickerBtn = LscpDatePickerBtn;
        	mTimePickerBtn = LscpTimePickerBtn;
            mImage = LscpImage;
         	mCamTxt = LscpPlayBackCamTxt;
         	mCurrentTime = LscpPlayBackCurrentTime;
         	mStartAndPuase = LscpStartAndPuase;
         	mSeekBar = LscpSeekBar;
         	POSText = LscpPOS;
        }
    
        mDatePickerBtn.setText(StrDatePicker);
        mTimePickerBtn.setText(StrTimePicker);
        mImage.setImageDrawable(TmpImageView);
        mCamTxt.setText(StrCamTxt);
    	mCurrentTime.setText(StrCurrentTime);
    	// The bars get their values from nLastValue and gProgressValue rather than from the old
    	// bar.
    	mSeekBar.setSecondaryProgress(nLastValue);           
		mSeekBar.setProgress(gProgressValue);
		// Setting the selection may call PlaybackChannelSpnrListener, and changedirect makes it
		// skip that call when the position is unchanged.
		mChannelSpnr.setSelection(SpinnerPosition);
		
		// The button picture follows bIsPlay rather than nPlayBtnState.
		if(bIsPlay)
		{
			mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
		}
		else
		{
			mStartAndPuase.setBackgroundResource(R.drawable.play_up);
		}
		
		if(bIsSuccess)
		{
		}
    }
}
