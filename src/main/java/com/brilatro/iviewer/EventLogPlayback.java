/*
 * Plays back recordings from a remote recorder over a chosen search window. onCreate picks a
 * layout by the screen's physical diagonal and seeds the search date, start and end times and
 * shown play time from a clock set three minutes back; a nonzero Year extra in the launching
 * intent replaces them. After a free-space check on external storage, it registers the remote
 * device, starts playback, reads the camera count and fills both channel spinners. Each
 * portrait/landscape button pair opens a dialog that edits shared fields; Set writes the values
 * back and relabels both buttons of the pair, so the two orientations always agree.
 */
package com.brilatro.iviewer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.POSFrame;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Extends the playback controller with an editable search window (date, start time, end time) and
 * a button that hands that window to EventLogSearch.
 */
public class EventLogPlayback extends actPlaybackController {
	Button 		EndTimePicker;
	Button		PrtrendTimePicker,LscpendTimePicker;
	Button		PrtrEventList,LscpEventList;
	Button		LscpDataPicker,PrtrDataPicker,LscpStartTimePicker,PrtrStartTimePicker;
	/**
	 * Search date with a 1-based month (1–12), which is what ComputeDay and the date labels
	 * expect.
	 */
	int  		mSearchDay, mSearchMonth, mSearchYear;
	/**
	 * Start and end of the search window, each kept as separate 24-hour hour, minute and second
	 * fields.
	 */
	int         mStartHour;
	int         mStartMinute;
	int         mStartSecond;
	int         mEndHour;
	int         mEndMinute;
	int         mEndSecond;


	
	/**  Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it already holds true while the base class runs its own
		// setup.
		bEventLog                   	  = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventlog_playback);
        
        dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        // The pixel counts are ints and the densities are floats, so the division is done in
        // floating point and gives inches along each axis.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2); 
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        // Diagonal from Pythagoras: a 1280×800 screen at 213 dpi gives about 6.01 and 3.76 inches,
        // 36.1 + 14.1 = 50.2, and the square root is about 7.09, so it takes the HD branch.
        double screenInches = Math.sqrt(x+y);
        Log.d("debug", "Screen inches : " + screenInches);
        // Screens of 7.0 inches or more get the HD layout and 32 channels; smaller screens get the
        // normal layout and 16.
        if(screenInches >= 7.0)
        {
        setContentView(R.layout.hd_eventlog_playback);
        ChannelNum = 32;
        }
        else
        {
        setContentView(R.layout.eventlog_playback);
        ChannelNum = 16;
        }
        // processViews has to run before processControllers, because processControllers attaches
        // listeners to the buttons that processViews looks up; in the other order those fields
        // would still be null.
        processViews();	
        DetectScreenDirect();
        processControllers();
        setImageSize();
        tmpFrame= new POSFrame();

        int ret;
        
        Calendar calendar = Calendar.getInstance();
		// The default range and play position start three minutes before now. calendar.add borrows
		// from the hour and, after midnight, from the date: 10:01 becomes 09:58.
		calendar.add(Calendar.MINUTE, -3);
		int mYear_tmp = calendar.get(Calendar.YEAR);
		mSearchYear = mYear_tmp;
		mYear  = mYear_tmp;

		// Calendar.MONTH counts from 0, so January, read as 0, is stored as 1.
		int mMonth_tmp = calendar.get(Calendar.MONTH) + 1;
		mSearchMonth = mMonth_tmp;
		mMonth	= mMonth_tmp;

		int mDay_tmp = calendar.get(Calendar.DAY_OF_MONTH);
		mSearchDay = mDay_tmp;
		mDay		= mDay_tmp;

		// The hour, minute and second are copied into the start, the end and the play fields
		// alike, so the default window starts and ends at the same moment.
		int mHour_tmp = calendar.get(Calendar.HOUR_OF_DAY);
		mEndHour = mHour_tmp;
		mStartHour = mHour_tmp;
		mHour		   = mHour_tmp;

		int mMinute_tmp = calendar.get(Calendar.MINUTE);
		mEndMinute = mMinute_tmp;
		mStartMinute = mMinute_tmp;
		mMinute 		= mMinute_tmp;

		int mSecond_tmp = calendar.get(Calendar.SECOND);
		mEndSecond = mSecond_tmp;
		mStartSecond = mSecond_tmp;
		mSecond = mSecond_tmp;	
		
		// One Message carries status text to TimeTextMessage; what 0 with a String obj is used for
		// both failure notices below.
		g_mTimeAndStatu 				= new Message();
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
	        File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路徑 
	        StatFs stat = new StatFs(path.getPath()); 
	        long blockSize = stat.getBlockSize(); 
	        long availableBlocks = stat.getAvailableBlocks();
	        // Free space is computed in whole megabytes, less 160, and must reach 600. For
	        // example, 190000 free blocks of 4096 bytes is 778,240,000 bytes, which is 742 MB
	        // after the integer divisions; 742 − 160 = 582, so the download is refused.
	        if((availableBlocks * blockSize / 1024 / 1024 -160) < 600)
	        {
	        	g_mTimeAndStatu.what = 0;
    			g_mTimeAndStatu.obj = " Data cannot be downloaded because hard disk space is less than 600MB! ";
    			TimeTextMessage.sendMessage(g_mTimeAndStatu);  
	        }
	        else
	        {
		        // bIsSuccess becomes true only on this path; after the two failure notices it
		        // keeps whatever value it already had.
		        bIsSuccess = true;
		        Bundle extras = getIntent().getExtras(); 
		    	TCPTools tcpTool = new TCPTools();
		    	IP 	 	= extras.getString("IP");
		    	Port 	 	= extras.getInt("Port");
		    	ID			= extras.getString("ID");
		    	PW			= extras.getString("PW");
		    	// The host string from the extras is passed through getAddrFromIP before it
		    	// reaches aviSetRemoteDevice.
		    	IP		   = tcpTool.getAddrFromIP(IP);
		    	nSplitNum	= extras.getInt("SplitNum");
		    	nStartChannel = extras.getInt("StartChannel");
		    	SpinnerPosition = nStartChannel;
		    	// Bundle.getInt returns 0 for a missing key, so a nonzero Year means the intent
		    	// carries a full search window; in that case EventChannel replaces StartChannel as
		    	// the selected camera.
		    	if(extras.getInt("Year")!=0)
		    	{
		    		SpinnerPosition = extras.getInt("EventChannel");
		    		mSearchYear = extras.getInt("Year");
		        	mSearchMonth = extras.getInt("Month");
		        	mSearchDay = extras.getInt("Day");
		        	mStartHour = extras.getInt("StartHour");
		    		mStartMinute = extras.getInt("StartMinute");
		    		mStartSecond = extras.getInt("StartSecond");
		        	mEndHour = extras.getInt("EndHour");
		        	mEndMinute = extras.getInt("EndMinute");
		        	mEndSecond = extras.getInt("EndSecond");
		    		// With Search set to 1, the shown play date and time also move to the
		    		// requested Play* time and the search date, instead of keeping the
		    		// three-minutes-ago clock.
		    		if(extras.getInt("Search")==1) 
		    		{
		    			mHour = extras.getInt("PlayHour");
		    			mMinute = extras.getInt("PlayMinute");
		    			mSecond = extras.getInt("PlaySecond");
		    			mYear = extras.getInt("Year");
		            	mMonth = extras.getInt("Month");
		            	mDay = extras.getInt("Day");
		    		}
		    	}
		    	// The label is 1-based: SpinnerPosition 0 shows "Camera 01".
		    	mCamTxt.setText("Camera " + String.format("%02d", SpinnerPosition+1));

		    	// Runs after the extras are read, so the labels show any overridden window rather
		    	// than the clock defaults.
		    	setTimePicker();
		        Log.d("playback", "playback");
		    	// The remote device must be set before the playback service starts; the return
		    	// codes are only logged and do not stop the setup.
		    	ret	   = aviNVRModule.aviSetRemoteDevice(IP, Port, ID, PW);
		    	Log.d("playback", "aviSetRemoteDevice_RECONNECT_ret = " + String.valueOf(ret));
		        ret    = aviNVRModule.aviPlaybackServiceStart();
		        Log.d("playback", "aviPlaybackServiceStart_RECONNECT_ret = " + String.valueOf(ret));
		    	
	            // The setting service is started only long enough to read the camera count and is
	            // stopped right after.
	            ret = aviNVRModule.aviSettingServiceStart();
				nNumOfChannel = aviNVRModule.aviGetCameraNumber();
				aviNVRModule.aviSettingServiceStop();
	            Log.d("aviGetCameraNumber = ", String.valueOf(ret));
	
		    	
		    	// All three playback time markers start at 0 before playback begins.
		    	ftBeginTime		= 0;
		    	ftCurrentTime	= 0;
		    	ftEndTime 		= 0;
		        
		    	unvisable  = getResources().getDrawable(R.drawable.unvisable);
		    	disable  = getResources().getDrawable(R.drawable.disable);
		    	failed = getResources().getDrawable(R.drawable.failed);
		    	videoloss = getResources().getDrawable(R.drawable.videoloss);
		    	play_up	  = getResources().getDrawable(R.drawable.play_up);
		    	pause_up	  = getResources().getDrawable(R.drawable.pause_up);
		    	Drawable  SeekThumb = getResources().getDrawable(R.drawable.slider);  
		    	// An alpha of 150 out of 255 makes the slider thumb partly see-through; the same
		    	// Drawable object is given to both seek bars.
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
        
		// The spinner list has one entry per reported camera, labelled "Camera 01", "Camera 02"
		// and so on, each with trailing spaces.
		String[] strItem = new String[nNumOfChannel];
		
		for(int i=0;i<nNumOfChannel;i++)
        	strItem[i] = "Camera " + String.format("%02d", i+1) + "     ";
        
        // The portrait and landscape spinners share one adapter and start at the same selection,
        // so both show the same channel list.
        ArrayAdapter adapter = new ArrayAdapter<String>(this,R.layout.spinnerstyle, strItem);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown); 
        PlayBackChannelSpnr.setAdapter(adapter);
		PlayBackChannelSpnr.setSelection(SpinnerPosition);
		LscpPlayBackChannelSpnr.setAdapter(adapter);
		LscpPlayBackChannelSpnr.setSelection(SpinnerPosition);
    }
    /**
     * Writes the search date, window and play time onto both button sets. Each field is padded to
     * two digits, so hour 9, minute 5, second 0 becomes " 09:05:00"; the year in the date labels
     * is not padded.
     */
    void setTimePicker()
    {
    	PrtrDataPicker.setText(" "+String.format("%02d", mSearchMonth)+"/"+
    							String.format("%02d", mSearchDay)+"/"+
    							mSearchYear);
    	LscpDataPicker.setText(" "+String.format("%02d", mSearchMonth)+"/"+
    							String.format("%02d", mSearchDay)+"/"+
    							mSearchYear);
    	PrtrStartTimePicker.setText(" "+
    								String.format("%02d",mStartHour)+":"+
    								String.format("%02d",mStartMinute)+":"+
    								String.format("%02d",mStartSecond));
    	LscpStartTimePicker.setText(" "+
    								String.format("%02d",mStartHour)+":"+
    								String.format("%02d",mStartMinute)+":"+
    								String.format("%02d",mStartSecond));
    	PrtrendTimePicker.setText(" "+
    							String.format("%02d",mEndHour)+":"+
    							String.format("%02d",mEndMinute)+":"+
    							String.format("%02d",mEndSecond));
    	LscpendTimePicker.setText(" "+
    			String.format("%02d",mEndHour)+":"+
    			String.format("%02d",mEndMinute)+":"+
    			String.format("%02d",mEndSecond));
    	mCurrentTime.setText(" "+
    						String.format("%02d", mMonth)+"/"+
    						String.format("%02d", mDay)+"/"+
    						String.format("%02d", mYear)+" "+
    						String.format("%02d",mHour)+":"+
    						String.format("%02d",mMinute)+":"+
    						String.format("%02d",mSecond));
    }
    
    @Override
    void processViews() {
    	super.processViews();
    	PrtrendTimePicker  		= (Button) this.findViewById(R.id.EndTimePickerBtn);
    	LscpendTimePicker   		= (Button) this.findViewById(R.id.LscpEndTimePickerBtn);
    	PrtrStartTimePicker		= (Button) this.findViewById(R.id.StartTimePickerBtn);
    	LscpStartTimePicker		= (Button) this.findViewById(R.id.LscpStartTimePickerBtn);
    	PrtrEventList			= (Button) this.findViewById(R.id.EventList);
    	LscpEventList			= (Button) this.findViewById(R.id.LscpEventList);
    	PrtrDataPicker			= (Button) this.findViewById(R.id.SearchDatePickerBtn);
    	LscpDataPicker			= (Button) this.findViewById(R.id.LscpSearchDatePickerBtn);
    }
    @Override 
    void processControllers() {
    	super.processControllers();
    	PrtrendTimePicker.setOnClickListener(new EndTimePickerBtnListener());
    	LscpendTimePicker.setOnClickListener(new EndTimePickerBtnListener());
    	PrtrStartTimePicker.setOnClickListener(new StartTimePickerBtnListener());
    	LscpStartTimePicker.setOnClickListener(new StartTimePickerBtnListener());
    	PrtrEventList.setOnClickListener(new EventListBtnListener());
    	LscpEventList.setOnClickListener(new EventListBtnListener());
    	PrtrDataPicker.setOnClickListener(new SearchDatePickerBtnListener());
    	LscpDataPicker.setOnClickListener(new SearchDatePickerBtnListener());
    }
    /**
     * Points EndTimePicker at the end-time button of the current orientation, after the base class
     * has switched its own resources.
     */
    void ChangeResource()
    {
    	super.ChangeResource();
	    if(bIsPortraitMode)
	    {
	    	EndTimePicker = PrtrendTimePicker;
	    }
	    else
	    {
	    	EndTimePicker = LscpendTimePicker;
	    }
    }
    /**
     * Opens a fresh hour/minute/second dialog for the end time on each click. The dialog and
     * pickers are held in fields so that the nested Set and Cancel listeners can reach the widgets
     * of the dialog that is currently open.
     */
    class EndTimePickerBtnListener implements View.OnClickListener {
		Dialog TimePickerDlg ;
	    Button SetBtn, CancelBtn ;
	    TextView Timetittle;
	    TowNumberPicker hour, minute,second;
		@Override
		public void onClick(View v) {
			
			TimePickerDlg =	new Dialog(EventLogPlayback.this,R.style.FullHeightDialog);
			TimePickerDlg.setContentView(R.layout.linearlayout01);
			SetBtn = (Button)TimePickerDlg.findViewById(R.id.TimeSetBtn);
			CancelBtn = (Button)TimePickerDlg.findViewById(R.id.TimeCancelBtn);
			Timetittle = (TextView)TimePickerDlg.findViewById(R.id.newtimePicker_title);
		    hour = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_hour);
		    minute = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_minute);
		    second = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_second);
		    
		    
		    SetBtn.setOnClickListener(new SetBtnListener());
	    	CancelBtn.setOnClickListener(new CancelBtnListener());
	    	
	    	Date curDate =new Date(System.currentTimeMillis());//取得系統時間
	    	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	    	String     str       = formatter.format(curDate);
	    	Timetittle.setText(str);
	    	// This second setText replaces the clock-time title, so the dialog title shows the
	    	// stored end time.
	    	Timetittle.setText(String.format("%02d", mEndHour) + ":" + String.format("%02d", mEndMinute) + ":" + String.format("%02d", mEndSecond));
	    	
	    	hour.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
	    	minute.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
	    	second.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
	    	hour.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
	    	minute.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
	    	second.decrement.setBackgroundResource(R.layout.picker_debtn_bk);

	    	hour.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
	    	minute.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
	    	second.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
	    	
	    	
	    	// The pickers start from the current end time and are limited to 0–23 hours and 0–59
	    	// minutes and seconds.
	    	hour.value = mEndHour;
	    	minute.value  = mEndMinute;
	    	second.value = mEndSecond;
	    	
	    	hour.Set_Date_Max = 23;
	    	hour.Set_Date_Min   = 0;
            minute.Set_Date_Max  = 59;
	    	minute.Set_Date_Min   = 0;
	    	second.Set_Date_Max  = 59;
	    	second.Set_Date_Min   = 0;
	    	
	    	// The shown text is set apart from value, so both must be given the same number.
	    	hour.valueText.setText(String.valueOf(mEndHour));
	    	minute.valueText.setText(String.valueOf(mEndMinute));
	    	second.valueText.setText(String.valueOf(mEndSecond));
	    	TimePickerDlg.show();
		}
		
		class SetBtnListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				Log.d("Playback","SetBtnListener onClick");
				// Copies the picker values into the window and relabels both orientations; Cancel
				// closes without touching the fields.
				mEndHour = hour.value;
				mEndMinute = minute.value;
				mEndSecond = second.value;
                PrtrendTimePicker.setText("  " + String.format("%02d", mEndHour) + ":" + String.format("%02d", mEndMinute) + ":" + String.format("%02d", mEndSecond));
                LscpendTimePicker.setText("  " + String.format("%02d", mEndHour) + ":" + String.format("%02d", mEndMinute) + ":" + String.format("%02d", mEndSecond));
                
				TimePickerDlg.dismiss();
			}	
		}
		
		class CancelBtnListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				TimePickerDlg.dismiss();
			}

		}
    }
    /**
     * Leaves playback for the event search screen and passes along the connection details, the
     * search window, the split count and the start channel.
     */
    class EventListBtnListener implements View.OnClickListener{


		@Override
		public void onClick(View v) {
			// The native module is released before the next activity starts, and finish removes
			// this screen from the back stack.
			aviNVRModule.aviRelease();
			Bundle bundle = new Bundle(); 
			bundle.putString("IP", IP);
	    	bundle.putInt("Port", Port);
	    	bundle.putString("ID", ID);
	    	bundle.putString("PW", PW);
	    	
	    	bundle.putInt("Month", mSearchMonth);
        	bundle.putInt("Day", mSearchDay);
        	bundle.putInt("Year", mSearchYear);
        	bundle.putInt("StartHour", mStartHour);
    		bundle.putInt("StartMinute", mStartMinute);
    		bundle.putInt("StartSecond", mStartSecond);
        	bundle.putInt("EndHour", mEndHour);
        	bundle.putInt("EndMinute", mEndMinute);
        	bundle.putInt("EndSecond", mEndSecond);
	    	bundle.putInt("SplitNum", nSplitNum);
	    	bundle.putInt("StartChannel", nStartChannel);

	    	
			Intent intent = new Intent();
			intent.setClass(EventLogPlayback.this, EventLogSearch.class);
			intent.putExtras(bundle);
			EventLogPlayback.this.startActivity(intent);			
			EventLogPlayback.this.finish();
			
		}
    	
    }
   
    /**
     * Opens a month/day/year dialog for the search date, and keeps the day inside the chosen month
     * while the dialog is open.
     */
    class SearchDatePickerBtnListener implements View.OnClickListener {
		Dialog DatePickerDlg ;
	    Button SetBtn, CancelBtn ;
	    TextView Datetittle;
	    FourNumberPicker 	year;    	
	    TowNumberPicker month,day;
	    
 
		@Override
		public void onClick(View v) {
			DatePickerDlg =	new Dialog(EventLogPlayback.this,R.style.FullHeightDialog);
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
			
			// The title shows today's date as MM/dd/yyyy, not the date being edited.
			Date curDate =new Date(System.currentTimeMillis());//取得系統時間
	    	SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
	    	String     str       = formatter.format(curDate);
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
	    	
	    	// The picker starts from the search date it edits.
	    	year.value = mSearchYear;
	    	month.value = mSearchMonth;
	    	day.value = mSearchDay;
	    	// The year range is ten years on either side of the play year mYear, not the search
	    	// year.
	    	year.Set_Date_Max = mYear+10;
	    	year.Set_Date_Min   = mYear-10;
	    	month.Set_Date_Max = 12;
	    	month.Set_Date_Min   = 1;
	    	// Sets the day bounds for the starting month before the first polling pass.
	    	ComputeDay();

	    	dayRangeCheck				= new DayRangeCheck();
	        // DayRangeCheck runs every 300 ms while the dialog is open, so the day keeps being
	        // clamped as the month or year changes; Set, Cancel and Back each remove it.
	        mHandler.post(dayRangeCheck);
	        
	    	year.valueText.setText(String.valueOf(year.value));
	    	month.valueText.setText(String.valueOf(month.value));
	    	day.valueText.setText(String.valueOf(day.value));
	        
	        DatePickerDlg.show();
		}
		
		/**
		 * Finds the last valid day of the picked month and clamps the day to it. Month must stay
		 * within 1–12, because value − 1 indexes the 12-entry table. February gets 29 days when
		 * the year's low two bits are zero, so 28 + 1 = 29 for any multiple of 4. Example: day 31
		 * with the month moved to 4 gives a maxDay of 30, so both the value and the text become
		 * 30.
		 */
		void ComputeDay()//判斷日期的最大值
	    {	 

	    	 byte daysInMonth[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };	 
	    	 int maxDay = daysInMonth[month.value.intValue() - 1];
	    	 if(month.value.intValue() - 1 == 1 && (year.value.intValue() & 3) == 0){
	    		 maxDay += 1;
	    	 }
	    	 day.Set_Date_Max = maxDay;
	    	 day.Set_Date_Min = 1;

	    	 if(day.value.intValue() > maxDay){
		    	day.valueText.setText(String.valueOf(maxDay));
	    		 day.value = maxDay;
	    	 }
	    }   

	    /**
	     * Re-clamps the day and then schedules itself again on mHandler 300 ms later, which keeps
	     * it running until the callback is removed.
	     */
	    class DayRangeCheck implements Runnable{
	        public void run() {
	        	ComputeDay();
	            mHandler.postDelayed(dayRangeCheck, 300); 
	        }        
	    }
		class SetBtnListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				Log.d("SetBtnListener","!!!");
				// The polling stops before the values are read, so it does not keep running after
				// the dialog is dismissed.
				mHandler.removeCallbacks(dayRangeCheck); 
				mSearchYear = year.value;
				mSearchMonth = month.value;
				mSearchDay = day.value;
				PrtrDataPicker.setText(" "+String.format("%02d", mSearchMonth)+"/"+
										String.format("%02d", mSearchDay)+"/"+
										mSearchYear);
				LscpDataPicker.setText(" "+String.format("%02d", mSearchMonth)+"/"+
										String.format("%02d", mSearchDay)+"/"+
										mSearchYear);

				DatePickerDlg.dismiss();
				
			}
			
		}
		
		class CancelBtnListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(dayRangeCheck); 
				DatePickerDlg.dismiss();
			}
			
		}
		/**
		 * Back closes the dialog and stops the polling; any other key returns false so the dialog
		 * handles it normally.
		 */
		class DatePickerDlgListener implements DialogInterface.OnKeyListener{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
		    	boolean handled = false;
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	mHandler.removeCallbacks(dayRangeCheck); 
					DatePickerDlg.dismiss();
		            handled = true;
		        }
		        return handled;
			}
			
		}
    }
    /**
     * Works like the end-time picker but reads and writes the start hour, minute and second, and
     * relabels both start-time buttons.
     */
    class StartTimePickerBtnListener implements View.OnClickListener {
		
		Dialog TimePickerDlg ;
	    Button SetBtn, CancelBtn ;
	    TextView Timetittle;
	    TowNumberPicker hour, minute,second;
		@Override
		public void onClick(View v) {
			TimePickerDlg =	new Dialog(EventLogPlayback.this,R.style.FullHeightDialog);
			TimePickerDlg.setContentView(R.layout.linearlayout01);
			SetBtn = (Button)TimePickerDlg.findViewById(R.id.TimeSetBtn);
			CancelBtn = (Button)TimePickerDlg.findViewById(R.id.TimeCancelBtn);
			Timetittle = (TextView)TimePickerDlg.findViewById(R.id.newtimePicker_title);
		    hour = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_hour);
		    minute = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_minute);
		    second = (TowNumberPicker)TimePickerDlg.findViewById(R.id.numberPicker_second);
		    
		    
		    SetBtn.setOnClickListener(new SetBtnListener());
	    	CancelBtn.setOnClickListener(new CancelBtnListener());
	    	
	    	Date curDate =new Date(System.currentTimeMillis());//取得系統時間
	    	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	    	String     str       = formatter.format(curDate);
	    	Timetittle.setText(str);
	    	Timetittle.setText(String.format("%02d", mStartHour) + ":" + String.format("%02d", mStartMinute) + ":" + String.format("%02d", mStartSecond));
	    	
	    	hour.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
	    	minute.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
	    	second.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
	    	hour.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
	    	minute.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
	    	second.decrement.setBackgroundResource(R.layout.picker_debtn_bk);

	    	hour.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
	    	minute.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
	    	second.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
	    	
	    	
	    	hour.value = mStartHour;
	    	minute.value  = mStartMinute;
	    	second.value = mStartSecond;
	    	
	    	hour.Set_Date_Max = 23;
	    	hour.Set_Date_Min   = 0;
            minute.Set_Date_Max  = 59;
	    	minute.Set_Date_Min   = 0;
	    	second.Set_Date_Max  = 59;
	    	second.Set_Date_Min   = 0;
	    	
	    	hour.valueText.setText(String.valueOf(mStartHour));
	    	minute.valueText.setText(String.valueOf(mStartMinute));
	    	second.valueText.setText(String.valueOf(mStartSecond));
	    	TimePickerDlg.show();
		}
		
		class SetBtnListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				Log.d("Playback","SetBtnListener onClick");
				// Set writes the chosen start time back to the window, using the same two-space
				// label prefix as the end-time Set.
				mStartHour = hour.value;
				mStartMinute = minute.value;
				mStartSecond = second.value;
				PrtrStartTimePicker.setText("  " + String.format("%02d", mStartHour) + ":" + String.format("%02d", mStartMinute) + ":" + String.format("%02d", mStartSecond));
                LscpStartTimePicker.setText("  " + String.format("%02d", mStartHour) + ":" + String.format("%02d", mStartMinute) + ":" + String.format("%02d", mStartSecond));
				TimePickerDlg.dismiss();
			}	
		}
		
		class CancelBtnListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				TimePickerDlg.dismiss();
			}
		}
    }
    
}
