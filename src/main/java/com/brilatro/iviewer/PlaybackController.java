/*
 * Downloads a stretch of recorded video for one camera from a DVR and plays it back, with a
 * portrait and a landscape layout that both stay in the view tree. onCreate picks a layout from
 * the screen size, checks free SD space and reads the connection extras. The play button calls
 * playBackStart, which starts getDownloadFileThread on a worker thread. That thread opens the
 * remote recording, fixes the time window, starts runPlaybackThread and then writes frames into
 * the shared j2c codec while the playback thread reads, paces and decodes them, posting to
 * myMessage for screen updates. Shared boolean flags tie the two threads to the UI listeners:
 * clearing bIsDownLoad and bIsRunning stops both loops.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.SYSTEMTIME;
import com.veltazo.model.TimeOperation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PlaybackController extends Activity implements avsDefine
{
	/**
	 * Shared SDK object. It answers the channel count, opens, reads and seeks the remote
	 * recording, and does file-time arithmetic; getDownloadFileThread reads its
	 * ftDownloadBeginTime and ftDownloadEndTime after OpenFile.
	 */
	AVRCSDK avrcsdk = new AVRCSDK();
	CONFIG config = new CONFIG();
	/**
	 * Single codec instance written by the download thread and read by the playback thread; it
	 * also owns the local download file opened in getDownloadFileThread and closed in
	 * playBackExit.
	 */
	J2C_codec j2c = new J2C_codec();
	private Button PlayBackStartAndPuase;
	private Button LscpStartAndPuase;
	private Button PlayBackExitBtn;
	/**
	 * The m-prefixed widgets are aliases to either the portrait or the landscape widget, chosen by
	 * processControllers and re-chosen by ChangeResource on rotation. Code that must affect both
	 * layouts uses the concrete fields instead.
	 */
	private Button mStartAndPuase;
	private Button mDatePickerBtn;
	private Button PlayBackDatePickerBtn;
	private Button LscpDatePickerBtn;
	private Button mTimePickerBtn;
	private Button PlayBackTimePickerBtn;
	private Button LscpTimePickerBtn;
	private Button PlayBackNextBtn;
	private Button LscpPlayBackNextBtn;
	private Button PlayBackPreviousBtn;
	private Button LscpPlayBackPreviousBtn;
	private Button PlayBackLivebtn;
	private Button LcsPlayBackLivebtn;
	private Button PlayBackSnapshot;
	private Button LscpPlayBackSnapshot;
	private Spinner LscpPlayBackChannelSpnr;
	private Spinner PlayBackChannelSpnr;
	private Spinner mChannelSpnr;
	/**
	 * Zero-based index of the selected camera, shown as index + 1; playBackStart copies it into
	 * ChannelNum.
	 */
	private int SpinnerPosition;
	private TextView mCurrentTime;
	private TextView PlayBackCurrentTime;
	private TextView LscpPlayBackCurrentTime;
	private TextView mCamTxt;
	private TextView PlayBackCamTxt;
	private TextView LscpPlayBackCamTxt;
	private SeekBar mSeekBar;
	private SeekBar PlayBackSeekBar;
	private SeekBar LscpSeekBar;
	private RelativeLayout PlayBackScreenBox;
	private RelativeLayout LscpPlayBackScreenBox;
	private RelativeLayout PrtrPlayBackLayout;
	private RelativeLayout LscpPlayBackLayout;
	private RelativeLayout LscpPlayBackButBox;
	private ImageView mImage;
	private ImageView PlayBackImage;
	private ImageView LscpImage;
	private Drawable unvisable;
	private Drawable disable;
	private Drawable failed;
	private Drawable videoloss;
	private Drawable play_up;
	private Drawable pause_up;
	/**
	 * Repeating range check for the date dialog, posted on mHandler and removed when that dialog
	 * closes.
	 */
	private Runnable dayRangeCheck;

	Intent intentshow = new Intent();
	SYSTEMTIME systemtime = new SYSTEMTIME();
	SYSTEMTIME stCurrentTime = new SYSTEMTIME();
	TimeOperation timeOperation = new TimeOperation();

	/**
	 * Last download position in whole seconds written to the secondary progress; ChangeResource
	 * restores it after rotation.
	 */
	int nLastValue = 0;
	/**
	 * Playback position in seconds shown on the seek bar, equal to the frame offset plus
	 * gSiliderProgress.
	 */
	int gProgressValue = 0;
	int nNumOfChannel = 0;
	/**
	 * Seek bar value in seconds where the user last released the slider, used as the base that
	 * frame offsets are added to.
	 */
	int gSiliderProgress = 0;
	/**
	 * Length of the playback window in seconds and the seek bar maximum: 180, or less when the
	 * recording ends sooner.
	 */
	int nMaxLength = 0;
	/**
	 * Status code set by the playback thread and read by the switch in myMessage: 1 frame ready, 2
	 * authorization failed, 3 video loss, 4 decode failed or frame too large, 5 disconnected, 6
	 * unvisable image.
	 */
	int nVideoStatus = 0;
	int Framesizewidth = 0;
	int Framesizeheight = 0;

	/**
	 * File-time values from avrcsdk. Offsets added to or taken from them are in milliseconds, as
	 * the * 1000 and / 1000 conversions against second counts show.
	 */
	long ftBeginTime;
	long ftEndTime;
	long ftCurrentTime;
	long ftLastFrameTime;
	/**
	 * Requested start date and time shown on the picker buttons; mMonth is 1 to 12, not the
	 * zero-based Calendar month.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond;

	short g_EndHour;
	short g_EndMinute;
	short g_EndSecond;
	/**
	 * Message sent to TimeTextMessage: what 0 shows a dialog with obj as text, and any other what
	 * refreshes the shown time range.
	 */
	Message g_mTimeAndStatu;

	byte[] codecmybuffer;
	int width = 0;
	/**
	 * Wall-clock milliseconds when playback was last paused; 0 means no pause is waiting to be
	 * counted.
	 */
	long ftPauseStartTime = 0;
	long ftDownlodaCurrentTime = 0;

	/**
	 * Holds the 54-byte bitmap header followed by the decoded pixels of one frame, up to
	 * MEGA_WIDTH x MEGA_HEIGHT at 3 bytes a pixel.
	 */
	byte[] image_mybuffer = new byte[54 + MEGA_WIDTH * MEGA_HEIGHT * 3];
	/**
	 * Raw pixel bytes returned by j2c.runPlayback for the current frame, copied behind the header
	 * in image_mybuffer.
	 */
	byte[] mybuffer;
	public Handler mHandler = new Handler();
	static Bitmap BmpImageView;
	private static DisplayMetrics dm;

	/**
	 * Set by DetectScreenDirect; decides which widgets the m-prefixed aliases point to.
	 */
	boolean bIsPortraitMode = true;
	/**
	 * Keeps the download loop in getDownloadFileThread running; also marks that a download session
	 * exists, so play only resumes instead of reconnecting.
	 */
	boolean bIsDownLoad = false;
	/**
	 * Keeps runPlaybackThread looping; clearing it ends that thread, which then closes the codec
	 * connection.
	 */
	boolean bIsRunning = false;
	/**
	 * When true, the playback loop's next read is seekVideoFrame(ftCurrentTime) instead of
	 * readVideoFrame.
	 */
	boolean bIsSeeking = false;
	/**
	 * Tells the playback loop to re-anchor its pacing clocks to the next frame read.
	 */
	boolean bResetOffsetTime = false;
	boolean bIsSuccess = false;
	/**
	 * Passed to j2c.runPlayback and replaced by the codec's own value after each frame; set back
	 * to true when the playback loop ends.
	 */
	boolean bResetCodec = true;
	boolean bEndThread = true;
	/**
	 * True while a decoded frame is held back until its display time comes.
	 */
	boolean bIsWaiting = false;
	/**
	 * Playing versus paused; the playback loop reads and shows frames only while this is true.
	 */
	boolean bIsPlay = false;
	boolean bIsSeekbarSetAlpha = false;
	/**
	 * Stays true until playback has been started once; onUserLeaveHint exits only after that.
	 */
	boolean isChildLayout = true;
	boolean bIsRecord = false;
	boolean live = false;
	boolean bIsPlayBtnThread = false;
	/**
	 * Set on rotation so the spinner selection fired by ChangeResource does not reset playback.
	 */
	boolean changedirect = false;
	/**
	 * Whether ImageViewHelper has been set up for the current stream; cleared when channel, time
	 * or orientation changes.
	 */
	boolean bSetImage = false;
	/**
	 * 0 while the play icon shows, so the next click plays; 1 while the pause icon shows, so the
	 * next click pauses.
	 */
	int nPlayBtnState = 0;
	/**
	 * In landscape, whether the next touch should show the control box (true) or hide it (false).
	 */
	boolean showcontrol = false;

	/**
	 * When not NO_PAGE, runPlaybackThread opens that page after its loop ends.
	 */
	GOTO_PAGE gotoPage = GOTO_PAGE.NO_PAGE;
	String IP;
	int Port;
	String ID;
	String PW;
	byte[] frame_Buffer = null;
	int defProgressValue = 0;

	/**
	 * onCreate sets it to 32 or 16 from the screen size, but playBackStart and onActivityResult
	 * overwrite it with the zero-based channel passed to OpenFile.
	 */
	int ChannelNum;
	int nSplitNum;
	int nStartChannel;
	/**
	 * Start and end of the playback window as HH:mm:ss; PlayBtnListener compares the shown time
	 * with strEndTime.
	 */
	String strStartTime;
	String strEndTime;
	String strCurrentTime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		dm = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(dm);
		   // Diagonal size in inches from pixels over dpi on each axis. For example, 1280 x 800
		   // pixels at 160 dpi gives 8 x 5 inches, and sqrt(64 + 25) is about 9.4, so the HD
		   // layout is used.
		   double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		   double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		   double screenInches = Math.sqrt(x+y);
		   Log.d("debug","Screen inches : " + screenInches);
		   
		    if (screenInches >= 7.0) {
		    	setContentView(R.layout.hdplaybackcontroller);
		    	ChannelNum = 32;
		    }
		    else {
		    	setContentView(R.layout.playbackcontroller);
		    	ChannelNum = 16;
		    }

		// Order matters: DetectScreenDirect sets bIsPortraitMode, which processControllers reads
		// to pick the aliases, and both need the views found by processViews.
		processViews();
		DetectScreenDirect();
		processControllers();
		setImageSize();

		live = false;
		Calendar calendar = Calendar.getInstance();
		// The default start is three minutes before now, one playback window back. calendar.add
		// borrows from the hour and, after midnight, from the date: 14:01 becomes 13:58.
		calendar.add(Calendar.MINUTE, -3);
		mYear = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so + 1 gives 1 to 12 for display and for systemtime.
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		mSecond = calendar.get(Calendar.SECOND);
		g_mTimeAndStatu = new Message();

		/* TIME INITIAL SETUP */
		mDatePickerBtn.setText(" " + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + "/" + String.format("%02d", mYear));
		mTimePickerBtn.setText(" " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond));
		mCurrentTime.setText(" " + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + "/" + String.format("%02d", mYear) + " " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond));

		/* APP initial setup */
		/* SD-Card */
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			
		File path = Environment.getExternalStorageDirectory();
		/* StatFs : get memory path */
		StatFs statfs = new StatFs(path.getPath());
        
		// Free space in MB with 160 taken off. For example, 1,000,000 free blocks of 4096 bytes
		// give 3906 MB, less 160 is 3746, which passes the 600 MB check.
		long blockSize = statfs.getBlockSize();
        long availableBlocks = statfs.getAvailableBlocks();
        /* Can get memory in MB unit */
        long free = (availableBlocks * blockSize) / 1024 /1024- 160;
       
    	// The dialog text contains "600MB", which TimeTextMessage turns into an "SD CARD Failed!"
    	// title. No arg1 is set, so the play button stays unclickable.
    	if(free<600){
				g_mTimeAndStatu.what = 0;
				g_mTimeAndStatu.obj = " Data cannot be downloaded because hard disk space is less than 600MB! ";
		        TimeTextMessage.sendMessage(g_mTimeAndStatu);
		}
	else{
	
		bIsSuccess = true;
		Bundle getbun = this.getIntent().getExtras();
		

		TCPTools tcpTool = new TCPTools();

		/* read the connection settings from the intent and resolve the IP address */
		IP = getbun.getString("IP");
		Port = getbun.getInt("Port");
		ID = getbun.getString("ID");
		PW = getbun.getString("PW");
		// IP is replaced by what getAddrFromIP returns; every later connection, and the bundle
		// passed to live view, uses this value.
		IP = tcpTool.getAddrFromIP(IP);
		nSplitNum = getbun.getInt("SplitNum");
		nStartChannel = getbun.getInt("StartChannel");
		// The intent's start channel becomes the initial selection for both spinners and the
		// camera label.
		SpinnerPosition = nStartChannel;

		mCamTxt.setText("Camera " + String.format("%02d", (SpinnerPosition + 1)));

		
		try
		{
			// If the query throws, the exception is only printed and nNumOfChannel takes whatever
			// avrcsdk holds.
			avrcsdk.GetDVRNumOfChannel(tcpTool, IP, Port);
		}
		catch (IOException e1)
		{

			e1.printStackTrace();
		}
		nNumOfChannel = avrcsdk.nNumOfChannel;

		// Times stay zero until a download sets them from the recording.
		ftBeginTime = 0;
		ftCurrentTime = 0;
		ftEndTime = 0;
		unvisable = getResources().getDrawable(R.drawable.unvisable);
		disable = getResources().getDrawable(R.drawable.disable);
		failed = getResources().getDrawable(R.drawable.failed);
		videoloss = getResources().getDrawable(R.drawable.videoloss);
		play_up = getResources().getDrawable(R.drawable.play_up);
		pause_up = getResources().getDrawable(R.drawable.pause_up);

		// One thumb drawable, drawn at alpha 150 of 255, is shared by both seek bars.
		Drawable SeekThumb = getResources().getDrawable(R.drawable.slider);
		SeekThumb.setAlpha(150);
		PlayBackSeekBar.setThumb(SeekThumb);
		LscpSeekBar.setThumb(SeekThumb);
	}
		}else{

			g_mTimeAndStatu.what = 0;
			g_mTimeAndStatu.obj = "  No SD CARD!  ";
	        TimeTextMessage.sendMessage(g_mTimeAndStatu);

		}

		// Both spinners share one adapter, so their lists match. When the SD checks fail,
		// nNumOfChannel is still 0 and the list is empty.
		String[] channelNames = new String[nNumOfChannel];
		for (int i = 0; i < nNumOfChannel; i++)
			channelNames[i] = "Camera " + String.format("%02d", (i + 1)) + "     ";
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerstyle, channelNames);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		PlayBackChannelSpnr.setAdapter(adapter);
		PlayBackChannelSpnr.setSelection(SpinnerPosition);
		LscpPlayBackChannelSpnr.setAdapter(adapter);
		LscpPlayBackChannelSpnr.setSelection(SpinnerPosition);

	}

	/**
	 * width is the shorter screen side in either orientation. Portrait gets a 4:3 image that width
	 * wide: 720 gives 720 x 540, since 720 / 4 * 3 = 540. Landscape gets a 4:3 image width - 50
	 * high: 720 gives 670 high and 893 wide. myMessage passes the same sizes to ImageViewHelper.
	 */
	private void setImageSize() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = dm.heightPixels;
			Log.d("INITwidth", String.valueOf(dm.heightPixels));
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = dm.widthPixels;
			Log.d("INITwidth", String.valueOf(dm.widthPixels));
		}


		
		ViewGroup.LayoutParams params = PlayBackImage.getLayoutParams();
		params.width = width;
		params.height = width / 4 * 3;
		PlayBackImage.setLayoutParams(params);

		params = LscpImage.getLayoutParams();
		params.width = (width-50)*4/3;
		params.height =  width-50;
		LscpImage.setLayoutParams(params);

	}

	/**
	 * Both layouts are in one content view, so every widget of each is looked up once here;
	 * DetectScreenDirect only toggles their visibility.
	 */
	private void processViews()
	{
		PlayBackCurrentTime = (TextView) findViewById(R.id.PlayBackCurrentTime);
		PlayBackCamTxt = (TextView) findViewById(R.id.PlayBackCamTxt);
		LscpPlayBackCurrentTime = (TextView) findViewById(R.id.LscpPlayBackCurrentTime);
		LscpPlayBackCamTxt = (TextView) findViewById(R.id.LscpPlayBackCamTxt);

		PlayBackScreenBox = (RelativeLayout) findViewById(R.id.PlayBackScreenBox);
		LscpPlayBackScreenBox = (RelativeLayout) findViewById(R.id.LscpPlayBackScreenBox);
		LscpPlayBackButBox = (RelativeLayout) findViewById(R.id.LscpPlayBackBntBox);

		PrtrPlayBackLayout = (RelativeLayout) findViewById(R.id.PrtrPlayBack);
		LscpPlayBackLayout = (RelativeLayout) findViewById(R.id.LscpPlayBack);

		PlayBackImage = (ImageView) findViewById(R.id.PlayBackImage);
		LscpImage = (ImageView) findViewById(R.id.LscpPlayBackImage);

		PlayBackStartAndPuase = (Button) findViewById(R.id.PlayBackStartAndPuase);
		PlayBackExitBtn = (Button) findViewById(R.id.PlayBackExitBtn);
		PlayBackDatePickerBtn = (Button) findViewById(R.id.DatePickerBtn);
		PlayBackTimePickerBtn = (Button) findViewById(R.id.TimePickerBtn);
		PlayBackNextBtn = (Button) findViewById(R.id.PlayBackNextBtn);
		PlayBackPreviousBtn = (Button) findViewById(R.id.PlayBackPreviousBtn);
		PlayBackSnapshot = (Button) findViewById(R.id.PlayBackSnapshot);
		PlayBackLivebtn = (Button) findViewById(R.id.PlayBackLiveBtn);
		LscpStartAndPuase = (Button) findViewById(R.id.LscpStartAndPuase);
		LscpDatePickerBtn = (Button) findViewById(R.id.LscpDatePickerBtn);
		LscpTimePickerBtn = (Button) findViewById(R.id.LscpTimePickerBtn);
		LscpPlayBackNextBtn = (Button) findViewById(R.id.LscpPlayBackNextBtn);
		LscpPlayBackPreviousBtn = (Button) findViewById(R.id.LscpPlayBackPreviousBtn);
		LscpPlayBackSnapshot = (Button) findViewById(R.id.LscpPlayBackSnapshot);
		LcsPlayBackLivebtn = (Button) findViewById(R.id.LcsPlayBackELiveBtn);

		PlayBackSeekBar = (SeekBar) findViewById(R.id.seek);
		LscpSeekBar = (SeekBar) findViewById(R.id.Lscpseek);

		PlayBackChannelSpnr = (Spinner) findViewById(R.id.PlaybackChannelSpnr);
		LscpPlayBackChannelSpnr = (Spinner) findViewById(R.id.LscpPlaybackChannelSpnr);
	}

	/**
	 * Portrait and landscape widgets get their own listener instances of the same classes, so
	 * either layout drives the same shared state.
	 */
	private void processControllers()
	{
		PlayBackSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
		PlayBackExitBtn.setOnClickListener(new ExitBtnListener());
		PlayBackStartAndPuase.setOnClickListener(new PlayBtnListener());
		PlayBackChannelSpnr.setOnItemSelectedListener(new PlaybackChannelSpnrListener());
		PlayBackDatePickerBtn.setOnClickListener(new DatePickerBtnListener());
		PlayBackTimePickerBtn.setOnClickListener(new TimePickerBtnListener());
		PlayBackNextBtn.setOnClickListener(new NextBtnListener());
		PlayBackPreviousBtn.setOnClickListener(new PreviousBtnListener());
		PlayBackSnapshot.setOnClickListener(new SnapshotListener());
		PlayBackLivebtn.setOnClickListener(new LiveBtnListener());

		LscpSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
		LscpStartAndPuase.setOnClickListener(new PlayBtnListener());
		LscpPlayBackChannelSpnr.setOnItemSelectedListener(new PlaybackChannelSpnrListener());
		LscpDatePickerBtn.setOnClickListener(new DatePickerBtnListener());
		LscpTimePickerBtn.setOnClickListener(new TimePickerBtnListener());
		LscpPlayBackNextBtn.setOnClickListener(new NextBtnListener());
		LscpPlayBackPreviousBtn.setOnClickListener(new PreviousBtnListener());
		LscpPlayBackSnapshot.setOnClickListener(new SnapshotListener());
		LcsPlayBackLivebtn.setOnClickListener(new LiveBtnListener());

		// Same alias choice as ChangeResource; it must run after DetectScreenDirect.
		if (bIsPortraitMode)
		{
			mChannelSpnr = PlayBackChannelSpnr;
			mDatePickerBtn = PlayBackDatePickerBtn;
			mTimePickerBtn = PlayBackTimePickerBtn;
			mImage = PlayBackImage;
			mCamTxt = PlayBackCamTxt;
			mCurrentTime = PlayBackCurrentTime;
			mStartAndPuase = PlayBackStartAndPuase;
			mSeekBar = PlayBackSeekBar;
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
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("onactivity111", "132132132");
		// Resets the seek bars and progress counters the same way playBackStart does, so a new
		// download starts from zero.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			live = false;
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
			// Only an OK result carries a time and channel. Otherwise recording is marked off and
			// both seek bars are disabled.
			if (resultCode == RESULT_OK)
			{
				((SeekBar) findViewById(R.id.seek)).setEnabled(true);
				((SeekBar) findViewById(R.id.Lscpseek)).setEnabled(true);
				Log.d("onactivity", "132132132");
				Bundle getbun = data.getExtras();
				systemtime.wYear = (short) getbun.getInt("Year");
				systemtime.wMonth = (short) getbun.getInt("Month");
				systemtime.wDay = (short) getbun.getInt("Day");
				systemtime.wHour = (short) getbun.getInt("Hour");
				systemtime.wMinute = (short) getbun.getInt("Minute");
				systemtime.wSecond = (short) getbun.getInt("Second");
				// Position is the zero-based camera index, shown as index + 1.
				ChannelNum = getbun.getInt("Position");
				((TextView) findViewById(R.id.PlayBackCamTxt)).setText("Camera " + String.format("%02d", (ChannelNum + 1)));
				// The begin time must be set before the thread starts, because
				// getDownloadFileThread compares it with the recording's range.
				ftBeginTime = avrcsdk.SystemTimeToFileTime(systemtime);
				new Thread(new Runnable() // 啟動thread
						{
							public void run()
							{
								try
								{
									getDownloadFileThread();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}).start();
			}
			else
			{
				bIsRecord = false;
				((SeekBar) findViewById(R.id.seek)).setEnabled(false);
				((SeekBar) findViewById(R.id.Lscpseek)).setEnabled(false);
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

	
	// ============================================
	// == Error dialogs and playback time range ===
	// ============================================
	Handler TimeTextMessage = new Handler()
	{
		// Runs on the thread that created the handler. what 0 disables play and seeking and shows
		// a dialog; any other what shows the begin time and rebuilds strEndTime.
		@Override
		public void handleMessage(Message msg)
		{
			Log.d("TimeTextMessage;", "TimeTextMessage;");
			if (msg.what == 0)
			{
				mStartAndPuase.setBackgroundResource(R.drawable.play_un); // 禁用為播放鍵
				PlayBackStartAndPuase.setClickable(false);
				LscpStartAndPuase.setClickable(false);
				PlayBackSeekBar.setEnabled(false);
				LscpSeekBar.setEnabled(false);
				// arg1 1, sent on network failure, returns the screen to idle and makes play
				// clickable again, so the user can retry.
				if (msg.arg1 == 1)
				{
					bIsDownLoad = false;
					bIsRunning = false;
					nPlayBtnState = 0;
					gSiliderProgress = 0;
					PlayBackStartAndPuase.setClickable(true);
					mStartAndPuase.setBackgroundResource(R.drawable.play_up);
					LscpStartAndPuase.setClickable(true);
					mSeekBar.setSecondaryProgress(0);
					mSeekBar.setProgress(0);
					mImage.setImageDrawable(disable);
				}
				Button b = new Button(PlaybackController.this);
				final TextView textview = new TextView(PlaybackController.this);
				LinearLayout layout01 = new LinearLayout(PlaybackController.this);
				final Dialog dialog = new Dialog(PlaybackController.this);
				layout01.setOrientation(LinearLayout.VERTICAL);
				String titlestr;
				titlestr = (String) msg.obj;
				String searchString = "600MB";
				// A message containing "600MB" gets the title "SD CARD Failed!" with the message
				// as body text; any other message becomes the dialog title, over just an OK
				// button.
				if (-1 != titlestr.indexOf(searchString))
				{
					layout01.addView(textview);
					titlestr = "SD CARD Failed!";
					textview.setText((String) msg.obj);
				}
				layout01.addView(b);
				b.setText("OK");
				dialog.setTitle(titlestr);
				dialog.setContentView(layout01);
				dialog.show();
				b.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
			}
			else
			{
				// The displayed time is the actual begin time, which may have snapped to the
				// recording's start or to a seek point; strStartTime and strEndTime use the
				// requested time in systemtime.
				avrcsdk.FileTimeToSystemTime(ftBeginTime, stCurrentTime);

				strStartTime = String.format("%02d", systemtime.wHour) + ":" + String.format("%02d", systemtime.wMinute) + ":" + String.format("%02d", systemtime.wSecond);

				mCurrentTime.setText(String.valueOf(stCurrentTime.wYear) + "/" + String.format("%02d", stCurrentTime.wMonth) + "/" + String.format("%02d", stCurrentTime.wDay) + "  " + String.format("%02d", stCurrentTime.wHour) + ":"
						+ String.format("%02d", stCurrentTime.wMinute) + ":" + String.format("%02d", stCurrentTime.wSecond));
				Log.d("stCurrentTime.wYear========================", String.valueOf(stCurrentTime.wYear));
				Log.d("stCurrentTime.wMonth========================", String.valueOf(stCurrentTime.wMonth));
				Log.d("stCurrentTime.wHour========================", String.valueOf(stCurrentTime.wHour));
				Log.d("stCurrentTime.wMinute========================", String.valueOf(stCurrentTime.wMinute));
				Log.d("stCurrentTime.wSecond========================", String.valueOf(stCurrentTime.wSecond));

				// End is the requested time plus three minutes, carrying only into the hour. For
				// example, 14:59:30 gives 15:02:30 and 23:58:10 gives 00:01:10.
				short w_EndMinute = (short) (systemtime.wMinute + 3);
				short w_EndHour = systemtime.wHour;
				short w_EndSecond = systemtime.wSecond;
				// 檔案的結束時間
				if (w_EndMinute >= 60)
				{
					w_EndMinute = (short) (w_EndMinute % 60);
					w_EndHour = (short) (w_EndHour + 1);
					if (w_EndHour == 24)
					{
						w_EndHour = 0;
					}
				}
				strEndTime = String.format("%02d", w_EndHour) + ":" + String.format("%02d", w_EndMinute) + ":" + String.format("%02d", w_EndSecond);

			}
		}
	};
	// ============================================
	// == Playback progress, time and image ======
	// ============================================
	Handler myMessage = new Handler()
	{
		// Receives the playback thread's posts: arg1 is the frame offset in milliseconds from the
		// play anchor, and arg2 0 means playback stopped, so the play icon returns.
		@Override
		public void handleMessage(Message msg)
		{
			// For example, arg1 12500 after the slider was released at 30 gives 12 + 30 = 42
			// seconds on the bar.
			gProgressValue = msg.arg1 / 1000 + gSiliderProgress;
			if (msg.arg2 == 0)
			{
				nPlayBtnState = 0;
					mStartAndPuase.setBackgroundResource(R.drawable.play_up);
			}
			if (!bIsPortraitMode)
			{
				// In landscape the progress drawable is dimmed once; releasing the slider clears
				// the flag so it is applied again.
				if (bIsSeekbarSetAlpha == false)
				{
					mSeekBar.getProgressDrawable().setAlpha(178);
					bIsSeekbarSetAlpha = true;
				}
			}
			mSeekBar.setProgress(gProgressValue);
			// The clock follows the codec's current record time, not the seek bar value.
			avrcsdk.FileTimeToSystemTime(j2c.getCurRecordTime(), stCurrentTime);

			mCurrentTime.setText(String.valueOf(stCurrentTime.wYear) + "/" + String.format("%02d", stCurrentTime.wMonth) + "/" + String.format("%02d", stCurrentTime.wDay) + "  " + String.format("%02d", stCurrentTime.wHour) + ":"
					+ String.format("%02d", stCurrentTime.wMinute) + ":" + String.format("%02d", stCurrentTime.wSecond));

			switch (nVideoStatus)
			{
			case 1:// video frame ready
				
				// Decodes the header-plus-pixels buffer that runPlaybackThread fills before
				// setting status 1.
				BmpImageView = BitmapFactory.decodeByteArray(image_mybuffer, 0, image_mybuffer.length);
				
				mImage.setImageBitmap(BmpImageView);
				// On the first frame after a channel, time or orientation change, both views
				// switch to MATRIX scaling and get an ImageViewHelper sized as in setImageSize.
				if (!bSetImage)
				{
					bSetImage = true;
					PlayBackImage.setBackgroundColor(Color.BLACK);
		            LscpImage.setBackgroundColor(Color.BLACK);
					PlayBackImage.setScaleType(ScaleType.MATRIX);
		            LscpImage.setScaleType(ScaleType.MATRIX);
					new ImageViewHelper(dm, PlayBackImage, BmpImageView, width/4*3 , width, null); 
					new ImageViewHelper(dm, LscpImage, BmpImageView, (width-50) , (width-50)/3*4,LscpPlayBackButBox); 

				}		
				break;
			case 2: // AUTHORIZATION FAILED!
				((TextView) findViewById(R.id.PlayBackCamTxt)).setText(R.string.IDS_NO_AUTHORIZED_FAILED);
				
				mImage.setImageDrawable(unvisable);
				break;
			case 3: // VideoLoss
				mCamTxt.setText(R.string.IDS_VIDEOLOSS);
				mImage.setImageDrawable(videoloss);
				// Video loss ends the playback thread, so play is disabled in both layouts.
				mStartAndPuase.setClickable(false);
				mStartAndPuase.setBackgroundResource(R.drawable.play_un);
				LscpStartAndPuase.setClickable(false);
				break;
			case 4:// DECODE FAILED
				((TextView) findViewById(R.id.PlayBackCamTxt)).setText("decode failed or over of frame size (2048*1536)!");
					mImage.setImageDrawable(failed);
				break;
			case 5: // CAMERA DISCONNECT
				((TextView) findViewById(R.id.PlayBackCamTxt)).setText(R.string.IDS_CONNECT_FAILED);
				mImage.setImageDrawable(disable);
				break;
			case 6:
				mImage.setImageDrawable(unvisable);
				break;
			default:
				mImage.setImageDrawable(disable);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/*************************************************************************************************************************
	 * SEEK BAR CHANGE
	 ***********************************************************************************************************************/
	// SeekBarListener
	private class SeekBarListener implements OnSeekBarChangeListener
	{
		// 在進度改變的時候調用此方法
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{

			// Fires for user drags and for programmatic setProgress. The clock and ftCurrentTime,
			// the seek target, become begin + progress seconds: progress 90 gives ftBeginTime +
			// 90,000 ms.
			ftCurrentTime = avrcsdk.AddFileTime(ftBeginTime, progress * 1000);
			g_EndSecond = (short) (systemtime.wSecond + progress);
			defProgressValue = progress;
			avrcsdk.FileTimeToSystemTime(ftCurrentTime, stCurrentTime);
			mCurrentTime.setText(String.valueOf(stCurrentTime.wYear) + "/" + String.format("%02d", stCurrentTime.wMonth) + "/" + String.format("%02d", stCurrentTime.wDay) + "  " + String.format("%02d", stCurrentTime.wHour) + ":"
					+ String.format("%02d", stCurrentTime.wMinute) + ":" + String.format("%02d", stCurrentTime.wSecond));

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// Seeking pauses playback and makes the loop's next read a seek to ftCurrentTime.
			bIsSeeking = true;
			bIsPlay = false;
		}

		// 在停止拖動的時候調用此方法
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Releasing the slider resumes playback from the new point. The pacing clocks are
			// re-anchored, and the released value becomes the base offset for the bar.
			bIsSeekbarSetAlpha = false;
			bResetOffsetTime = true;
			bIsPlay = true;
			nPlayBtnState = 1;
				mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
			gSiliderProgress = seekBar.getProgress();
			int nDownloadProgress = seekBar.getSecondaryProgress();
			// A release at or beyond the downloaded part jumps back to the start. For example,
			// with 60 seconds downloaded, a release at 75 sets the bar to 0 and ftCurrentTime to
			// ftBeginTime.
			if (nDownloadProgress <= gSiliderProgress)
			{
				mCurrentTime.setText(String.valueOf(systemtime.wYear) + "/" + String.format("%02d", systemtime.wMonth + 1) + "/" + String.format("%02d", systemtime.wDay) + "  " + String.format("%02d", systemtime.wHour) + ":"
						+ String.format("%02d", systemtime.wMinute) + ":" + String.format("%02d", systemtime.wSecond));
				ftCurrentTime = ftBeginTime;
				gSiliderProgress = 0;
				seekBar.setProgress(gSiliderProgress);

			}
			if (bIsPlayBtnThread == false)
			{
				bIsPlayBtnThread = true;
			}
		}

	}

	/**
	 * Runs on a worker thread. It opens the local download file and the remote recording, clips
	 * the window to the recording, starts the playback thread and then pulls frames into j2c until
	 * the window is full or bIsDownLoad is cleared. The socket is closed on every path.
	 */
	void getDownloadFileThread() throws IOException, InterruptedException
	{
		int ret = 0;
		TCPTools tcpTool = new TCPTools();
		g_mTimeAndStatu = new Message();
		File myFileTemp = Environment.getExternalStorageDirectory();
		// The external storage directory rebuilt from its parent and name; playBackExit deletes
		// Download.dvr and Download.idx from the same place.
		String path = myFileTemp.getParent() + "/" + myFileTemp.getName();
		j2c.openFile(path);
		Log.d("year", String.valueOf(systemtime.wYear));
		Log.d("year", String.valueOf(systemtime.wMonth));
		Log.d("year", String.valueOf(systemtime.wDay));
		Log.d("year", String.valueOf(systemtime.wHour));
		Log.d("year", String.valueOf(systemtime.wMinute));
		Log.d("year", String.valueOf(systemtime.wSecond));
		try
		{
			ret = avrcsdk.OpenFile(tcpTool, IP, Port, ID, PW, ChannelNum, systemtime);
		}
		catch (IOException e1)
		{

			e1.printStackTrace();
		}
		
		Log.d("ftBeginTime", String.valueOf(ftBeginTime));
		Log.d("ftEndTime", String.valueOf(ftEndTime));
		Log.d("ret", String.valueOf(ret));
		// A return of AVSNET_MSG_NO_PLAYBACK, or a requested begin time after the recording's end,
		// shows "No record data!". Without arg1 1, the play button stays unclickable.
		if (ret == AVSNET_MSG_NO_PLAYBACK || avrcsdk.CompareFileTime(ftBeginTime, avrcsdk.ftDownloadEndTime) > 0)
		{
			bIsRecord = false;
			bIsDownLoad = false;
			nPlayBtnState = 0;
			g_mTimeAndStatu.what = 0;
			g_mTimeAndStatu.obj = " No record data! ";
			TimeTextMessage.sendMessage(g_mTimeAndStatu);
		}
		else
		{
			switch (ret)
			{
			case AVSNET_MSG_CONNECTED_SUCCESS:
				// A request before the recording starts begins at the recording's first frame.
				// Otherwise it seeks by the offset from the recording's start; for example, a
				// recording from 10:00:00 with a request for 10:05:00 gives a 300,000 ms offset.
				if (avrcsdk.CompareFileTime(ftBeginTime, avrcsdk.ftDownloadBeginTime) < 0)
				{
					ftBeginTime = avrcsdk.ftDownloadBeginTime;
					ret = avrcsdk.ReadFile(tcpTool,j2c);// 把第一幀讀入解開J2C

				}
				else
				{
					int nTimeDiff = avrcsdk.GetTimeOffset(avrcsdk.ftDownloadBeginTime, ftBeginTime);
					ret = avrcsdk.SeekFile(tcpTool,nTimeDiff,j2c);
					// The begin time snaps to the frame the seek landed on, so progress offsets
					// count from a real frame.
					ftBeginTime = j2c.getRecordTime();

				}
				ftCurrentTime = ftBeginTime;
				// The window is 180 seconds, the same three minutes the next and previous buttons
				// step. It is cut at the recording's end: a begin of 10:05:00 with an end of
				// 10:06:30 gives 90.
				nMaxLength = 180;

				ftEndTime = avrcsdk.AddFileTime(ftBeginTime, nMaxLength * 1000);
				if (avrcsdk.CompareFileTime(ftEndTime, avrcsdk.ftDownloadEndTime) > 0)
				{
					ftEndTime = avrcsdk.ftDownloadEndTime;
					nMaxLength = avrcsdk.GetTimeOffset(ftBeginTime, ftEndTime) / 1000;
				}
				bIsRecord = true;
				bIsRunning = true;

				Log.d("MAX................", String.valueOf(nMaxLength));
				((SeekBar) findViewById(R.id.seek)).setMax(nMaxLength);
				((SeekBar) findViewById(R.id.Lscpseek)).setMax(nMaxLength);
				// what 1 makes TimeTextMessage show the settled begin time and end text.
				g_mTimeAndStatu.what = 1;
				TimeTextMessage.sendMessage(g_mTimeAndStatu);

				// Playback starts before the download loop, so it reads frames as they are
				// written.
				new Thread(new Runnable() // 啟動thread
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
				// A failed first read or seek skips the download loop but still reaches the socket
				// close below.
				if (ret < 0)
				{
					break;
				}
				// Download Thread
				while (avrcsdk.CompareFileTime(j2c.getRecordTime(), ftEndTime) < 0 && bIsDownLoad)
				{

					/*
					 * If j2c decode success , we can get the timer per frame
					 */
					if ( j2c.writeVideoFrame()> 0)
					{
						// Secondary progress is whole seconds from the begin time and changes only
						// when the second changes: a frame 47.8 s in gives 47.
						int nTimeDiff = avrcsdk.GetTimeOffset(ftBeginTime, j2c.getRecordTime());
						if (nMaxLength > 0)
						{
							int nProgressValue = nTimeDiff / 1000;
							if (nLastValue != nProgressValue)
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
					// Checked between writing and reading, so a stop request ends the loop without
					// another network read.
					if (!bIsDownLoad)
					{
						break;
					}
					
					// The last frame time is kept before each read, so a read that overshoots the
					// window can trim ftEndTime back to it.
					ftLastFrameTime = j2c.getRecordTime();
					avrcsdk.ReadFile(tcpTool,j2c);

					Thread.sleep(25);
				}
				// When the last read went past the window, the end becomes the last frame inside
				// it and the shown range is refreshed.
				if (avrcsdk.CompareFileTime(j2c.getRecordTime(), ftEndTime) > 0)
				{
					ftEndTime = ftLastFrameTime;
					g_mTimeAndStatu = new Message();
					g_mTimeAndStatu.what = 1;
					TimeTextMessage.sendMessage(g_mTimeAndStatu);
				}
				break;

			default:
				// Any other result shows "Network Disconnected!" with arg1 1, which returns the
				// screen to idle.
				g_mTimeAndStatu.what = 0;
				g_mTimeAndStatu.obj = "Network Disconnected!";
				g_mTimeAndStatu.arg1 = 1;
				TimeTextMessage.sendMessage(g_mTimeAndStatu);
				break;
			}
		}

		try
		{
			tcpTool.closeSocket();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Log.d("getDownloadFileThread", "closed~~~");
	}

	/**
	 * Runs on its own thread every 25 ms while bIsRunning. Each frame's offset from the play
	 * anchor is compared with wall-clock time since the anchor minus paused time, and the frame is
	 * posted once the clock catches up. For example, a frame 2000 ms in, with 2400 ms elapsed and
	 * 500 ms paused, gives 1900 < 2000, so it waits.
	 */
	public void runPlaybackThread() throws InterruptedException
	{

		long ftPlayStartTime = 0;
		long ftPlayCurrentTime = 0;
		long ftShowStartTime = 0;
		int nShowOffset;
		int nPauseLength = 0;
		int nPausedTotal = 0;
		boolean bIsShowing;
		bResetOffsetTime = true;

		int nTimeDiff = 0;
		int nPlayOffset = 0;

		while (bIsRunning)
		{

			// Video loss is checked first, even while paused; it posts status 3 with arg2 0 and
			// ends the loop.
			if (j2c.PBgetEventVideoLoss()>0)
			{
				nVideoStatus = 3;
				Message mViewshow = new Message();
				mViewshow.arg1 = nTimeDiff;
				mViewshow.arg2 = 0;

				myMessage.sendMessage(mViewshow);
				bIsRunning = false;
			}

			else if (bIsPlay)
			{
				Message mViewshow = new Message();
				// A seek drops any frame that was waiting to be shown.
				if (bIsSeeking)
					bIsWaiting = false;
				if (!bIsWaiting)
				{
					int nResult;
					if (!bIsSeeking)
					{
						nResult = j2c.readVideoFrame();
					}
					else
					{
						Log.d("bIsSeeking", "seekVideoFrame(ftCurrentTime)");
						nResult = (int)j2c.seekVideoFrame(ftCurrentTime);
					
						bIsSeeking = false;
					}
					if (!bIsRunning)
					{
						break;
					}
				
					// After start or a slider release, the first frame read becomes the anchor:
					// its record time and now are the zero points, and earlier pauses are
					// forgotten.
					if (bResetOffsetTime)
					{
						bResetOffsetTime = false;
						ftPlayStartTime = j2c.getCurRecordTime();
						ftShowStartTime = System.currentTimeMillis();
						ftPauseStartTime = 0;
						nPausedTotal = 0;
					}
				
					// Only results from 1 to 1500439 are handled as frames; anything else is
					// treated as end of data.
					if (nResult >0 && nResult < 1500440)
					{

						// Audio frames pass through without changing the clock or the picture.
						if (j2c.PBgetFrameType() != FRAME_TYPE_T.AUDIO_FRAME.getValue())
						{
							ftPlayCurrentTime = j2c.getCurRecordTime();
							nTimeDiff = avrcsdk.GetTimeOffset(ftPlayStartTime, ftPlayCurrentTime);

							nPlayOffset = nTimeDiff;
							Framesizewidth = j2c.PBgetFrameWidth();
							Framesizeheight = j2c.PBgetFrameHeight();
							if (j2c.PBgetEventVideoLoss()>0)
							{
								nVideoStatus = 3;
								bIsWaiting = false;
							}
							else if (Framesizewidth <= MEGA_WIDTH && Framesizeheight <= MEGA_HEIGHT)
							{
								if (!bIsRunning)
								{
									break;
								}

								// The pixels go after the 54-byte header, so the frame must fit
								// image_mybuffer, which the size check above ensures.
								mybuffer = j2c.runPlayback(bResetCodec,0);
								// prepend the bitmap header so the frame can be decoded as an image
								System.arraycopy(header, 0, image_mybuffer, 0, 54);
								System.arraycopy(mybuffer, 0, image_mybuffer, 54, mybuffer.length);
								
								// The codec reports the frame's status and whether it must reset
								// for the next frame.
								nVideoStatus = j2c.getnVideoStatus();
								bResetCodec = j2c.getbResetCodec();

								bIsWaiting = true;

							}
							else
								{
								// Frames larger than MEGA_WIDTH x MEGA_HEIGHT would not fit
								// image_mybuffer, so they are marked as failed instead of decoded.
								nVideoStatus = 4;
									bIsWaiting = false;
								}
						}

					}
					else
					{
						Log.d("buffer=null", "!!");
						Log.d("b2end", String.valueOf(nPlayBtnState));
						Log.d("NRESULT", String.valueOf(nResult));
						// End of data pauses playback, marks the next read as a seek to
						// ftCurrentTime and records the pause start; arg2 0 puts the play icon
						// back.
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
				
				if (!bIsRunning)
				{
					break;
				}
				
				if (bIsWaiting)
				{
					long ftShowCurrentTime = System.currentTimeMillis();

					// Milliseconds of wall-clock time since the anchor; the pauses counted below
					// are taken off to give the playing time.
					nShowOffset = (int) (ftShowCurrentTime - ftShowStartTime);
					// ftPauseStartTime is set to the pause moment by the pause button and by
					// end of data. On the first shown frame after resuming, the pause length is
					// added to nPausedTotal and the stamp is cleared, so each pause is counted
					// once.
					if (ftPauseStartTime != 0)
					{
						if (bIsPlay)
						{
							nPauseLength = (int) (ftShowCurrentTime - ftPauseStartTime);
							ftPauseStartTime = 0;

							nPausedTotal = nPausedTotal + nPauseLength;

						}
					}
					nShowOffset = nShowOffset - nPausedTotal;
					
					// A frame is shown once playing time reaches its offset from the first frame;
					// otherwise it is checked again after the next 25 ms sleep.
					if (nShowOffset >= nPlayOffset)
					{
						bIsShowing = true;
					}

					else
					{
						bIsShowing = false;
					}
					
					if (!bIsRunning)
					{
						break;
					}
					
					if (bIsShowing)
					{
						// arg2 1 keeps the button state while updating the bar, clock and picture.
						mViewshow.arg1 = nTimeDiff;
						mViewshow.arg2 = 1;
						myMessage.sendMessage(mViewshow);
						bIsWaiting = false;
					}

				}
			}
			Thread.sleep(25);
		}
		// After the loop the codec connection is closed and the next stream starts with a codec
		// reset.
		j2c.closeconnect();
		Log.d("j2c.closeconnect();", "!!");
		bResetCodec = true;
		// A live view request made while threads ran is carried out here, after the loop, with the
		// same connection extras.
		if (gotoPage != GOTO_PAGE.NO_PAGE)
		{
			Bundle bundle = new Bundle();
			bundle.putString("IP", IP);
			bundle.putInt("Port", Port);
			bundle.putString("ID", ID);
			bundle.putString("PW", PW);

			bundle.putInt("SplitNum", nSplitNum);
			bundle.putInt("StartChannel", nStartChannel);

			Intent intent = new Intent();
			switch (gotoPage)
			{

			case LIVE_VIEW:
				playBackExit();
				intent.setClass(this, Ishow.class);
				break;

			}
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}

		Log.d("runPlaybackThread", "closed~~~");
		Thread.currentThread().interrupt();
		System.gc();
	}

	/**
	 * Held BACK presses with a repeat count above 0 go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// the first BACK press is consumed and ignored
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * when user leave the app , exit the app.
	 */
	@Override
	public void onUserLeaveHint()
	{
		// Before playback has started, leaving the app does not exit this screen.
		if (!isChildLayout)
			playBackExit();
	}

	/**
	 * Exits through playBackExit, which stops both threads, deletes the download files and
	 * finishes.
	 */
	private class ExitBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.d("", "ExitBtnListener");
			playBackExit();
		}
	}

	/**
	 * Builds a new date dialog on each click, seeded from mYear, mMonth and mDay; only Set changes
	 * them.
	 */
	private class DatePickerBtnListener implements OnClickListener
	{
		private FourNumberPicker year;
		private TowNumberPicker month;
		private TowNumberPicker day;
		private Button CancelBtn;
		private Button SetBtn;
		private Dialog DatePickerDlg;
		private TextView Datetittle;

		@Override
		public void onClick(View v)
		{
			DatePickerDlg = new Dialog(PlaybackController.this, R.style.FullHeightDialog);
			DatePickerDlg.setContentView(R.layout.newdatepicker);
			SetBtn = (Button) DatePickerDlg.findViewById(R.id.DateSetBtn);
			CancelBtn = (Button) DatePickerDlg.findViewById(R.id.DateCancelBtn);
			Datetittle = (TextView) DatePickerDlg.findViewById(R.id.newdatePicker_title);
			year = (FourNumberPicker) DatePickerDlg.findViewById(R.id.newdatePicker_year);
			month = (TowNumberPicker) DatePickerDlg.findViewById(R.id.newdatePicker_month);
			day = (TowNumberPicker) DatePickerDlg.findViewById(R.id.newdatePicker_day);
			DatePickerDlg.setOnKeyListener(new DatePickerDlgListener());
			SetBtn.setOnClickListener(new SetBtnListener());
			CancelBtn.setOnClickListener(new CancelBtnListener());

			// The title shows today's date, while the pickers start at the stored playback date.
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			String str = formatter.format(curDate);

			Datetittle.setText(str);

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

			// Years may move ten either side of the stored year.
			year.Set_Date_Max = mYear + 10;
			year.Set_Date_Min = mYear - 10;
			month.Set_Date_Max = 12;
			month.Set_Date_Min = 1;

			ComputeDay();

			dayRangeCheck = new DayRangeCheck();
			// mHandler belongs to the main thread, so the range check runs there; it keeps
			// reposting until Cancel, BACK or Set removes it.
			mHandler.post(dayRangeCheck);

			year.valueText.setText(String.valueOf(year.value));
			month.valueText.setText(String.valueOf(month.value));
			day.valueText.setText(String.valueOf(day.value));

			DatePickerDlg.show();
		}

		// re-checks the day range every 300 ms while the dialog is open
		private class DayRangeCheck implements Runnable
		{
			@Override
			public void run()
			{
				ComputeDay();
				mHandler.postDelayed(dayRangeCheck, 300);
			}
		}

		/**
		 * Caps the day picker at the length of the selected month, with February at 29 when the
		 * year is divisible by 4: February 2024 gives 29, and 2023 gives 28. A day past the cap is
		 * pulled down, so 31 becomes 30 on moving to April.
		 */
		private void ComputeDay()
		{
			int daysInMonth;
			byte[] mDaysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
					30, 31 };

			daysInMonth = mDaysPerMonth[month.value - 1];
			if (month.value - 1 == 1)
			{
				boolean isLeapYear = (year.value & 3) == 0;
				if (isLeapYear)
					daysInMonth = 29;
			}
			day.Set_Date_Max = daysInMonth;
			day.Set_Date_Min = 1;
			if (day.value > daysInMonth)
			{
				day.valueText.setText(String.valueOf(daysInMonth));
				day.value = daysInMonth;
			}
		}

		private class DatePickerDlgListener implements OnKeyListener
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// Removing the callback stops the 300 ms polling; without it the check would
					// keep reposting after the dialog closes.
					mHandler.removeCallbacks(dayRangeCheck);
					DatePickerDlg.dismiss();
					return true;
				}
				return false;
			}

		}

		private class CancelBtnListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				mHandler.removeCallbacks(dayRangeCheck);
				DatePickerDlg.dismiss();
			}
		}

		private class SetBtnListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				// Setting a date stops any download and playback and returns to idle; the new date
				// is used at the next play through playBackStart.
				bIsDownLoad = false;
				bIsRunning = false;
				nPlayBtnState = 0;
				gSiliderProgress = 0;
				mHandler.removeCallbacks(dayRangeCheck);
				mYear = year.value;
				mMonth = month.value;
				mDay = day.value;

				mDatePickerBtn.setText(" " + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + "/" + mYear);

				PlayBackStartAndPuase.setClickable(true);
				mStartAndPuase.setBackgroundResource(R.drawable.play_up);
				LscpStartAndPuase.setClickable(true);
				mSeekBar.setSecondaryProgress(0);
				mSeekBar.setProgress(0);

				DatePickerDlg.dismiss();
			}
		}
	}

	/**
	 * Builds a new time dialog on each click, seeded from mHour, mMinute and mSecond and limited
	 * to 0-23 and 0-59.
	 */
	private class TimePickerBtnListener implements OnClickListener
	{
		private TowNumberPicker hour;
		private TowNumberPicker minute;
		private TowNumberPicker second;
		private Button CancelBtn;
		private Button SetBtn;
		private Dialog TimePickerDlg;
		private TextView Timetittle;

		@Override
		public void onClick(View v)
		{
			TimePickerDlg = new Dialog(PlaybackController.this, R.style.FullHeightDialog);
			TimePickerDlg.setContentView(R.layout.linearlayout01);

			SetBtn = (Button) TimePickerDlg.findViewById(R.id.TimeSetBtn);
			CancelBtn = (Button) TimePickerDlg.findViewById(R.id.TimeCancelBtn);
			Timetittle = (TextView) TimePickerDlg.findViewById(R.id.newtimePicker_title);
			hour = (TowNumberPicker) TimePickerDlg.findViewById(R.id.numberPicker_hour);
			minute = (TowNumberPicker) TimePickerDlg.findViewById(R.id.numberPicker_minute);
			second = (TowNumberPicker) TimePickerDlg.findViewById(R.id.numberPicker_second);
			SetBtn.setOnClickListener(new SetBtnListener());
			CancelBtn.setOnClickListener(new CancelBtnListener());

			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			String str = formatter.format(curDate);

			Timetittle.setText(str);

			// Overwrites the current-time title just set, so the title shows the stored playback
			// time.
			Timetittle.setText(String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond));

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
		}// onClick

		private class CancelBtnListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				TimePickerDlg.dismiss();
			}
		}// CancelPickerListener

		private class SetBtnListener implements OnClickListener
		{
			@Override
			public void onClick(View v)
			{
				Log.d("Playback", "SetBtnListener onClick");
				// Same reset as setting a date, and the picture goes back to the placeholder; the
				// new time is used at the next play.
				bIsDownLoad = false;
				bIsRunning = false;
				nPlayBtnState = 0;
				gSiliderProgress = 0;
				mHour = hour.value;
				mMinute = minute.value;
				mSecond = second.value;

				mTimePickerBtn.setText("  " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond));

				PlayBackStartAndPuase.setClickable(true);
				mStartAndPuase.setBackgroundResource(R.drawable.play_up);
				LscpStartAndPuase.setClickable(true);
				mSeekBar.setSecondaryProgress(0);
				mSeekBar.setProgress(0);
				mImage.setImageDrawable(disable);

				TimePickerDlg.dismiss();

			}// onClick
		}// SetPickerListener
	}

	private class PlaybackChannelSpnrListener implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Rotation sets changedirect so the selection made by ChangeResource, which carries the
			// current channel, is skipped once and does not stop playback.
			if(changedirect && position == SpinnerPosition){
				changedirect=false;
			}
			else{
			Log.d("PlaybackChannelSpnrListener", "PlaybackChannelSpnrListener");
			// Any other selection stops the current threads, clears the picture and progress and
			// returns to idle; the new channel is used at the next play.
			SpinnerPosition = position;
			bIsDownLoad = false;
			bIsRunning = false;
			nPlayBtnState = 0;
			gSiliderProgress = 0;
			PlayBackStartAndPuase.setClickable(true);
			mStartAndPuase.setBackgroundResource(R.drawable.play_up);
			LscpStartAndPuase.setClickable(true);
			mSeekBar.setSecondaryProgress(0);
			mSeekBar.setProgress(0);
			PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
			LscpImage.setScaleType(ScaleType.CENTER_CROP);
			PlayBackImage.setImageDrawable(disable);
			LscpImage.setImageDrawable(disable);
			bSetImage = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}

	// ======== Livebtn widget =========
	private class LiveBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// If both threads run, they are only told to stop, and runPlaybackThread opens live
			// view after its loop. Otherwise live view opens at once with the same connection
			// extras.
			gotoPage = GOTO_PAGE.LIVE_VIEW;
			if (bIsDownLoad && bIsRunning)
			{
				bEndThread = true;
				bIsRunning = false;
				bIsDownLoad = false;
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("IP", IP);
				bundle.putInt("Port", Port);
				bundle.putString("ID", ID);
				bundle.putString("PW", PW);

				bundle.putInt("SplitNum", nSplitNum);
				bundle.putInt("StartChannel", nStartChannel);
				playBackExit();
				Intent intent = new Intent();
				intent.setClass(PlaybackController.this, Ishow.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
			Log.d("playback", "goto live view");
		}
	}

	private class NextBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.d("playback", "NextBtnListener");
			
			// Moves three minutes forward, wrapping past midnight into the next day. For example,
			// 23:58 becomes 00:01.
			mMinute = mMinute + 3;
			if (mMinute >= 60)
			{
				mHour = mHour + 1;
				mMinute = mMinute - 60;
			}
			if (mHour >= 24)
			{
				mHour = mHour - 24;
				// The date moves with it.
				Calendar day = new GregorianCalendar(mYear, mMonth - 1, mDay + 1);
				// The lenient calendar carries day overflow into the month and year: December 32
				// becomes January 1 of the next year.
				mYear = day.get(Calendar.YEAR);
				mMonth = day.get(Calendar.MONTH) + 1;
				mDay = day.get(Calendar.DAY_OF_MONTH);
				mDatePickerBtn.setText(" " + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + "/" + String.format("%02d", mYear));
			}
			mTimePickerBtn.setText("  " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond));

			PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
			LscpImage.setScaleType(ScaleType.CENTER_CROP);
			PlayBackImage.setImageDrawable(disable);
			LscpImage.setImageDrawable(disable);
			bSetImage = false;

			// While downloading, both threads are stopped and the UI thread sleeps 1.5 s and then
			// 0.5 s with controls disabled, giving the 25 ms loops time to see the cleared flags.
			// Playback is not restarted; the next play press reconnects.
			if (bIsDownLoad)
			{
				Log.d("bIsDownLoad=", "true");
				bIsDownLoad = false;
				bIsRunning = false;
				gSiliderProgress = 0;
				PlayBackSeekBar.setEnabled(false);
				LscpSeekBar.setEnabled(false);
				PlayBackStartAndPuase.setClickable(false);
				LscpStartAndPuase.setClickable(false);
				PlayBackNextBtn.setClickable(false);
				PlayBackPreviousBtn.setClickable(false);
				LscpPlayBackNextBtn.setClickable(false);
				LscpPlayBackPreviousBtn.setClickable(false);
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
				Log.d("bIsDownLoad=", "false");
				PlayBackStartAndPuase.setClickable(true);
				LscpStartAndPuase.setClickable(true);
				mStartAndPuase.setBackgroundResource(R.drawable.play_up);
				nPlayBtnState = 0;
			}

		}
	}

	private class PreviousBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.d("playback", "PreviousBtnListener");
			
			// Moves three minutes back, wrapping before midnight into the day before. For example,
			// 00:01 becomes 23:58.
			mMinute = mMinute - 3;
			if (mMinute < 0)
			{
				mHour = mHour - 1;
				mMinute = mMinute + 60;
			}
			if (mHour < 0)
			{
				mHour = mHour + 24;
				// The date moves with it.
				Calendar day = new GregorianCalendar(mYear, mMonth - 1, mDay - 1);
				// Day 0 becomes the last day of the month before: January 0 becomes December 31 of
				// the previous year.
				mYear = day.get(Calendar.YEAR);
				mMonth = day.get(Calendar.MONTH) + 1;
				mDay = day.get(Calendar.DAY_OF_MONTH);
				mDatePickerBtn.setText(" " + String.format("%02d", mMonth) + "/" + String.format("%02d", mDay) + "/" + String.format("%02d", mYear));
			}
			mTimePickerBtn.setText("  " + String.format("%02d", mHour) + ":" + String.format("%02d", mMinute) + ":" + String.format("%02d", mSecond));
			PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
			LscpImage.setScaleType(ScaleType.CENTER_CROP);
			PlayBackImage.setImageDrawable(disable);
			LscpImage.setImageDrawable(disable);
			bSetImage = false;

			// Same stop sequence as the next button.
			if (bIsDownLoad)
			{
				Log.d("bIsDownLoad=", "true");

				bIsDownLoad = false;
				bIsRunning = false;
				gSiliderProgress = 0;
				PlayBackSeekBar.setEnabled(false);
				LscpSeekBar.setEnabled(false);
				PlayBackStartAndPuase.setClickable(false);
				LscpStartAndPuase.setClickable(false);
				PlayBackNextBtn.setClickable(false);
				PlayBackPreviousBtn.setClickable(false);
				LscpPlayBackNextBtn.setClickable(false);
				LscpPlayBackPreviousBtn.setClickable(false);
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
				Log.d("bIsDownLoad=", "false");
				PlayBackStartAndPuase.setClickable(true);
				LscpStartAndPuase.setClickable(true);
				mStartAndPuase.setBackgroundResource(R.drawable.play_up);
				nPlayBtnState = 0;
			}

		}
	}

	private class PlayBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Log.d("PlayBtnListener  b2EndThread",String.valueOf(nPlayBtnState));
			// In state 0 a click plays, in state 1 it pauses; the icon and state change together.
			if (nPlayBtnState == 0)
			{
				strCurrentTime = String.format("%02d", stCurrentTime.wHour) + ":" + String.format("%02d", stCurrentTime.wMinute) + ":" + String.format("%02d", stCurrentTime.wSecond);
				// When the shown time equals strEndTime, the segment restarts without a new
				// download. setProgress(0) goes through onProgressChanged, which sets
				// ftCurrentTime to ftBeginTime, and the seek flag left by end of data makes the
				// loop seek there.
				if (strCurrentTime.equals(strEndTime))
				 {
					bResetOffsetTime = true;
					gSiliderProgress = 0;
					mSeekBar.setProgress(0);
					bIsPlay = true;
					mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
					nPlayBtnState = 1;
				}
				else
				{
					// With a download session alive, play only resumes the paused playback loop.
					if (bIsDownLoad)
					{
					// 按下播放
						bIsPlay = true;
						mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
						nPlayBtnState = 1;
					}
					else
					{
						mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
						nPlayBtnState = 1; // 按下播放
						// With no session, playBackStart connects and clears bIsPlay; after 500 ms
						// on the UI thread bIsPlay is set so the new playback loop starts showing
						// frames.
						playBackStart();

						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}

						bIsPlay = true;
					}
				}
			}
			else
			{
				// 按下暫停;
				nPlayBtnState = 0;
				bIsPlay = false;
				mStartAndPuase.setBackgroundResource(R.drawable.play_up);
				// The pause start lets the playback loop take the paused time off its clock when
				// playing resumes.
				ftPauseStartTime = System.currentTimeMillis();

			}

		}
	}

	/**
	 * Resets progress and flags, copies the picked date, time and channel into systemtime and
	 * ChannelNum, converts the time to ftBeginTime and starts getDownloadFileThread. Without
	 * mounted storage it only shows "No SD CARD!".
	 */
	private void playBackStart()
	{

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			
			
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
			PlayBackSeekBar.setEnabled(true);
			LscpSeekBar.setEnabled(true);
			PlayBackStartAndPuase.setClickable(true);
			LscpStartAndPuase.setClickable(true);
			PlayBackNextBtn.setClickable(true);
			PlayBackPreviousBtn.setClickable(true);
			LscpPlayBackNextBtn.setClickable(true);
			LscpPlayBackPreviousBtn.setClickable(true);
			systemtime.wYear = (short) mYear;
			systemtime.wMonth = (short) mMonth;
			systemtime.wDay = (short) mDay;
			systemtime.wHour = (short) mHour;
			systemtime.wMinute = (short) mMinute;
			systemtime.wSecond = (short) mSecond;
			Log.d("yearplaybackstart", String.valueOf(systemtime.wYear));
			Log.d("year", String.valueOf(systemtime.wMonth));
			Log.d("year", String.valueOf(systemtime.wDay));
			Log.d("year", String.valueOf(systemtime.wHour));
			Log.d("year", String.valueOf(systemtime.wMinute));
			Log.d("year", String.valueOf(systemtime.wSecond));
			g_EndMinute = systemtime.wMinute;
			g_EndHour = systemtime.wHour;
			g_EndSecond = systemtime.wSecond;
			ChannelNum = SpinnerPosition;

			mCamTxt.setText("Camera " + String.format("%02d", (ChannelNum + 1)));

			ftBeginTime = avrcsdk.SystemTimeToFileTime(systemtime);

			int RECONNECT_ret = 1;

			if (RECONNECT_ret == 1)
			{
				new Thread(new Runnable() // 啟動thread
						{
							public void run()
							{
								try
								{
									getDownloadFileThread();
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}).start();
			}
		}else{

			g_mTimeAndStatu = new Message();
			g_mTimeAndStatu.what = 0;
			g_mTimeAndStatu.obj = " No SD CARD! ";
	        TimeTextMessage.sendMessage(g_mTimeAndStatu);
		}

	}

	private void playBackExit()
	{
		bIsRunning = false;
		bIsDownLoad = false;

		// Handler messages are cleared along with the flags, so no queued update reaches the
		// screen as it closes.
		TimeTextMessage.removeCallbacksAndMessages(this);
		myMessage.removeCallbacksAndMessages(this);

		// The codec's file is closed before its files are deleted below.
		j2c.closeFile();
		boolean mbFileDelidx =false;
		boolean mbFileHavidx =true;
		boolean mbFileDeldvr =false;
		boolean mbFileHavdvr =true;
		boolean mbFileError = false;
		
		String path = Environment.getExternalStorageDirectory().getParent() + "/" + Environment.getExternalStorageDirectory().getName()+"/Download.dvr";
		File file = new File(path);
		// Each file's check pairs "was a file" with "was deleted": existed and deleted gives
		// false, and absent and not deleted gives false. Existed but not deleted gives true, which
		// counts as a card failure. ^ binds tighter than |, so the test is (dvr pair) | (idx
		// pair).
		mbFileHavdvr = file.isFile();
		mbFileDeldvr = file.delete();
		path = Environment.getExternalStorageDirectory().getParent() + "/" + Environment.getExternalStorageDirectory().getName()+"/Download.idx";
		file = new File(path);
		mbFileHavidx = file.isFile();
		mbFileDelidx = file.delete();
		// an existing file that could not be deleted means the SD card failed
        if ( mbFileDeldvr ^ mbFileHavdvr  | mbFileDelidx ^ mbFileHavidx) { 
        	mbFileError = true;
        	Button b = new Button(PlaybackController.this);
    		LinearLayout layout01 = new LinearLayout(PlaybackController.this);
    		final Dialog dialog = new Dialog(PlaybackController.this);
    		layout01.setOrientation(LinearLayout.VERTICAL);
    		String titlestr;
    		titlestr = " Your SD-CARD failed! ";
    		
    		layout01.addView(b);
			b.setText("OK");
			dialog.setTitle(titlestr);
			dialog.setContentView(layout01);
			dialog.show();
			b.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					finish();
				}
			});
        }
        // Without an error the screen finishes at once; with one it finishes when the dialog's OK
        // is pressed.
        if (mbFileError == false) {
        	finish();
        }
	}

	// ======================================= Snapshot of the current screen
	// ==========================================
	// ==========================================================================================
	private class SnapshotListener implements OnClickListener
	{
		/**
		 * Captures the drawing cache of whichever layout's screen box is visible and saves it as a
		 * JPEG at quality 100, named by the current millisecond count, under DvrViewer/Snapshot on
		 * external storage. A confirmation dialog is shown either way.
		 */
		@Override
		public void onClick(View v)
		{

			Bitmap bm = null;
			PlayBackScreenBox.setDrawingCacheEnabled(true);
			LscpPlayBackScreenBox.setDrawingCacheEnabled(true);
			if (PrtrPlayBackLayout.getVisibility() == View.VISIBLE)
				bm = PlayBackScreenBox.getDrawingCache();

			else if (LscpPlayBackLayout.getVisibility() == View.VISIBLE)
				bm = LscpPlayBackScreenBox.getDrawingCache();

			Button b = new Button(PlaybackController.this);
			LinearLayout layout01 = new LinearLayout(PlaybackController.this);
			final Dialog dialog = new Dialog(PlaybackController.this, R.style.SnapshotDialog);
			layout01.setOrientation(LinearLayout.VERTICAL);
			String titlestr;

			layout01.addView(b);
			b.setText("OK");

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DvrViewer/Snapshot/");
				// The folder is created on first use so the file stream below can be opened.
				if (!file.exists())
					file.mkdirs();
				String StrFileName = String.valueOf(System.currentTimeMillis());
				File Takephoto = new File(Environment.getExternalStorageDirectory().getPath() + "/DvrViewer/Snapshot/" + StrFileName + ".jpg");

				BufferedOutputStream bos;
				try
				{
					bos = new BufferedOutputStream(new FileOutputStream(Takephoto));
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
				titlestr = " No SD CARD! ";
				dialog.setTitle(titlestr);
			}

			dialog.setContentView(layout01);
			dialog.show();
			b.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * Landscape shows the landscape layout and sets showcontrol, so the first touch shows its
	 * control box. Portrait shows the portrait layout. Any other orientation leaves the layouts as
	 * they were.
	 */
	private void DetectScreenDirect()
	{
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			PrtrPlayBackLayout.setVisibility(View.GONE);
			LscpPlayBackLayout.setVisibility(View.VISIBLE);
			showcontrol = true;
			bIsPortraitMode = false;
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			PrtrPlayBackLayout.setVisibility(View.VISIBLE);
			LscpPlayBackLayout.setVisibility(View.GONE);
			bIsPortraitMode = true;
		}
	}

	/**
	 * Copies the visible state from the old aliases to the other layout's widgets on rotation:
	 * texts and the picture are read before the aliases switch, then written to the new targets
	 * along with progress, channel and play icon.
	 */
	private void ChangeResource()
	{
		String StrCurrentTime = (String) mCurrentTime.getText();
		String StrCamTxt = (String) mCamTxt.getText();
		String StrDatePicker = (String) mDatePickerBtn.getText();
		String StrTimePicker = (String) mTimePickerBtn.getText();
		Drawable TmpImageView = mImage.getDrawable();

		if (bIsPortraitMode)
		{
			mChannelSpnr = PlayBackChannelSpnr;
			mDatePickerBtn = PlayBackDatePickerBtn;
			mTimePickerBtn = PlayBackTimePickerBtn;
			mImage = PlayBackImage;
			mCamTxt = PlayBackCamTxt;
			mCurrentTime = PlayBackCurrentTime;
			mStartAndPuase = PlayBackStartAndPuase;
			mSeekBar = PlayBackSeekBar;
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
		}

		mDatePickerBtn.setText(StrDatePicker);
		mTimePickerBtn.setText(StrTimePicker);
		mImage.setImageDrawable(TmpImageView);
		mCamTxt.setText(StrCamTxt);
		mCurrentTime.setText(StrCurrentTime);

		mSeekBar.setSecondaryProgress(nLastValue);
		mSeekBar.setProgress(gProgressValue);

		// This selection fires the spinner listener; changedirect makes it skip resetting
		// playback.
		mChannelSpnr.setSelection(SpinnerPosition);
		if (bIsPlay)
		{
				mStartAndPuase.setBackgroundResource(R.drawable.pause_up);
		}
		else
		{
				mStartAndPuase.setBackgroundResource(R.drawable.play_up);
		}
	}

	// a touch toggles the landscape control bar
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_DOWN toggles; every event is reported as handled.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (showcontrol)
			{
				LscpPlayBackButBox.setVisibility(View.VISIBLE);
				showcontrol = false;
			}
			else
			{
				LscpPlayBackButBox.setVisibility(View.GONE);
				showcontrol = true;
			}
			break;
		}

		return true;
	}

	
	/**
	 * Runs when the device rotates while this screen stays alive. Pictures go back to the
	 * placeholder and bSetImage is cleared, so the next frame sets up ImageViewHelper for the new
	 * view; ChangeResource then moves the visible state across.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		changedirect = true;
		DetectScreenDirect();
		Log.d("onConfigurationChanged","bIsPortraitMode = " + String.valueOf(bIsPortraitMode));
		 this.PlayBackImage.setScaleType(ScaleType.CENTER_CROP);
		 this.LscpImage.setScaleType(ScaleType.CENTER_CROP);
		 this.PlayBackImage.setImageDrawable(disable);
		 this.LscpImage.setImageDrawable(disable);
		bSetImage = false;
		ChangeResource();
	}

}
