/*
 * Lists the event-log entries a remote recorder finds within one day's time window, and hands the
 * chosen entry, or the user's way back, to EventLogPlayback. onCreate reads the connection details
 * and the time window from the launching intent, sets up the AVerSDK_Module and starts the first
 * search. Results reach the static EventLogHandler, which wraps each recognised event in a
 * JSONObject and posts it to the static handler, so only MyHandler changes the list. The static
 * flags bSEARCH and bfirstSEARCH connect that callback to the scroll listener, which requests more
 * entries once the list is scrolled to its end. Each of the three ways out stops and releases the
 * module before starting the playback screen.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.SYSTEMTIME;
import com.veltazo.model.TimeOperation;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogSearch extends Activity{
	
	/**
	 * Message codes for MyHandler: UPDATE_List appends the record carried in msg.obj, and
	 * POPUP_Dialog shows the "Not Found" dialog.
	 */
	private final static int UPDATE_List = 1;
	private final static int POPUP_Dialog = 2;
	
	/**
	 * Static state shared by the static callback and the instance. bfirstSEARCH lets the dialog
	 * appear only on the first end == 100 report after onCreate. bSEARCH is set when a record
	 * arrives with end == 1, and the scroll listener clears it when it asks for more.
	 */
	private static int searchEnd = 0;
	static boolean bfirstSEARCH         = true;
	static boolean bSEARCH              = false;
	/**
	 * Shared output buffer that the timeOperation conversions fill in onItemClick and
	 * getSystemTime.
	 */
	static SYSTEMTIME SystemStartTime = new SYSTEMTIME();
	/**
	 * Static so that the static EventLogHandler can post to it; onCreate replaces it so that
	 * messages reach the newest instance.
	 */
	static Handler handler = null;
	
	String IP;
	private int Port;
	String ID;
	String PW;
	
	private int nStartChannel;
    private int nSplitNum;
    
    long ftBeginTime;
    long ftEndTime;
    
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    
    private int mEndHour;
    private int mEndMinute;
    private int mEndSecond;
    
    /**
     * Static list backing the adapter; onCreate clears it and only MyHandler appends to it.
     */
    static ArrayList<JSONObject> EventArry = new ArrayList<JSONObject>();
    AVerSDK_Module aviNVRModule = new AVerSDK_Module();
    TimeOperation timeOperation = new TimeOperation();
    
    private TextView title     = null;
    private TextView bottom    = null;
    private Button   backBtn   = null;
    private Button   AddBtn    = null;
    private ListView InfoList  = null;
    private EventLogCursorAdapter 	mAdapter = null;
    
    /**
     * Both times share year, month and day and differ only in time of day, so the searched window
     * lies within one day.
     */
    SYSTEMTIME systemtime = new SYSTEMTIME();
    SYSTEMTIME EndSystemtime  = new SYSTEMTIME();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The handler is replaced before any search starts, so that posted records reach this
         // instance's list.
         handler = null;
         handler = new MyHandler();
        
         bfirstSEARCH = true;
         requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
         setContentView(R.layout.searchlist);
         
         Bundle getbun = this.getIntent().getExtras();
         
         findView();
         
         title.setText("Event List");
         bottom.setVisibility(View.GONE);
         AddBtn.setVisibility(View.GONE);
         
         backBtn.setOnClickListener(BackeBtnListener);
     
         // The list is static, so without clearing it, results from an earlier screen would stay
         // in the new list.
         EventArry.clear();
         bSEARCH = false;
                 
         TCPTools tcpTool = new TCPTools();

         IP       = getbun.getString("IP"); 
         Port     = getbun.getInt("Port");
         ID       = getbun.getString("ID");
         PW       = getbun.getString("PW");
         // IP is replaced by the tcpTool result before it reaches the module; every Bundle built
         // later forwards this replaced value, not the raw extra.
         IP       = tcpTool.getAddrFromIP(IP);
         
         nSplitNum    = getbun.getInt("SplitNum");
         nStartChannel    = getbun.getInt("StartChannel");
         // The remote device must be set before the service starts and the search begins below.
         aviNVRModule.aviSetRemoteDevice(IP , Port, ID, PW);
         
         mYear        = getbun.getInt("Year");
         mMonth       = getbun.getInt("Month");
         mDay         = getbun.getInt("Day");
         mHour        = getbun.getInt("StartHour");
         mMinute      = getbun.getInt("StartMinute");
         mSecond      = getbun.getInt("StartSecond");
         
         mEndHour     = getbun.getInt("EndHour");
         mEndMinute   = getbun.getInt("EndMinute");
         mEndSecond   = getbun.getInt("EndSecond");
         
         systemtime.wYear   = (short) mYear;
         systemtime.wMonth  = (short) mMonth;
         systemtime.wDay    = (short) mDay;
         systemtime.wHour   = (short) mHour;
         systemtime.wMinute = (short) mMinute;
         systemtime.wSecond = (short) mSecond;
         
         EndSystemtime.wYear   = (short) mYear;
         EndSystemtime.wMonth  = (short) mMonth;
         EndSystemtime.wDay    = (short) mDay;
         EndSystemtime.wHour   = (short) mEndHour;
         EndSystemtime.wMinute = (short) mEndMinute;
         EndSystemtime.wSecond = (short) mEndSecond;
         
         // ftEndTime is kept as a field because each later page request in scrollEnd reuses it as
         // the upper bound.
         ftBeginTime = (int) timeOperation.SystemTimeToFileTimeforLinux(systemtime);
         ftEndTime   = (int) timeOperation.SystemTimeToFileTimeforLinux(EndSystemtime);
         
         Log.d("ftBeginTime",String.valueOf(ftBeginTime));
         Log.d("ftEndTime",String.valueOf(ftEndTime));
         
         // The order is service start, native init, then the first search with 0L as its third
         // argument; later requests pass an offset there instead.
         aviNVRModule.aviSettingServiceStart();
         
         aviNVRModule.EventLogNativeInit();
         aviNVRModule.SearchEventlogStart(ftBeginTime,ftEndTime,0L);
         
         // The adapter wraps the static EventArry itself, so MyHandler only has to append and call
         // notifyDataSetChanged.
         mAdapter = new EventLogCursorAdapter(EventLogSearch.this, R.layout.dvr_addressbook_item, EventArry);
         
         InfoList.setAdapter(mAdapter);
         InfoList.setOnScrollListener(new scrollEnd());
         InfoList.setOnItemClickListener(ClickEvent);
   }
    void findView(){
   	 InfoList = (ListView) findViewById(R.id.searchlist);
   	 backBtn  = (Button)   findViewById(R.id.back_DVRlist);
   	 title    = (TextView) findViewById(R.id.tdvrlist);
   	 bottom   = (TextView) findViewById(R.id.tbottom);
   	 AddBtn   = (Button)   findViewById(R.id.Add_btn);
    }
	/**
	 * Each call either signals end == 100, which adds nothing, or carries one record. A record
	 * whose text contains none of the four phrases returns early and is never posted.
	 */
	public static void EventLogHandler(String eventlog, int startTime, int startTimeLow, int PlatformType, int channel, int end ) throws JSONException{
		Log.d("EventLogHandler","EventLogHandler~~~~~~~~~~~~~~~~~");
		Log.d("EventLogHandler!!!!!!!","EventLogHandler JNI !!:" + eventlog);
		Log.d("","PlatformType: " + PlatformType);
		Log.d("channel",String.valueOf(channel));
		searchEnd = end;
		
		// Only the first end == 100 report after onCreate posts POPUP_Dialog; later ones change
		// nothing but searchEnd.
		if ( end == 100 ){
			if ( bfirstSEARCH ) {
				bfirstSEARCH = false;
				Message m = new Message();
				m.what = POPUP_Dialog;
				handler.sendMessage(m);
				Log.e("bfirstSEARCH","bfirstSEARCH = false");
			}
		}
		else{
			JSONObject EventlogRecord = new JSONObject();
			
			// The checks run in order, so text containing both "Video Loss" and "Motion" is
			// classed as Video Loss.
			if ( eventlog.contains("Video Loss") ) {
				EventlogRecord.put("EventType", "Video Loss");
				Log.d("EventType","Video Loss");
			} else if ( eventlog.contains("Motion") ) {
				EventlogRecord.put("EventType", "Motion");
				Log.d("EventType","Motion");
			} else if ( eventlog.contains("Sensor") ){
				EventlogRecord.put("EventType", "Sensor");
				Log.d("EventType","Sensor");
			} else if ( eventlog.contains("IVA Detected") ){
				EventlogRecord.put("EventType", "IVA Detected");
				Log.d("EventType"," IVA Detected");
			} else return ;

			// The computed date only goes to the log. gmtoff is the local offset in seconds at
			// startTimeLow, so startTime 7200 with gmtoff 3600 gives tmp = 3,600,000 ms.
			Time t1 = new Time();
			t1.set(startTimeLow*1000);
			long tmp = startTime;
	        tmp = (tmp - t1.gmtoff) * 1000;
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	        Log.d("tmp",String.valueOf(tmp));
	    	Date logDate= new Date(tmp);  
	         
	    	Log.d("Time",String.valueOf(sdf.format(logDate)));
	    	
			// onItemClick reads "type" to choose the time conversion; scrollEnd reads "startTime"
			// and "Timelow" to continue the search.
			EventlogRecord.put("type", PlatformType);
			EventlogRecord.put("startTime", startTime);
			EventlogRecord.put("Timelow", startTimeLow);
			EventlogRecord.put("Channel", channel);
			// The record is posted rather than added here, so EventArry and the adapter change
			// only on the handler's thread.
			Message m = new Message();
			m.what = UPDATE_List;
			m.obj = EventlogRecord;
			handler.sendMessage(m);
			Log.d("Channel2",EventlogRecord.getString("Channel"));
		    // end == 1 marks a finished batch and lets the scroll listener ask for the next one.
		    if ( end == 1 )bSEARCH = true;
		     
			
		}
	}
	/**
	 * Continues the search when the user scrolls to the bottom of a finished batch.
	 */
	class scrollEnd implements AbsListView.OnScrollListener {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.d("onScroll","!");
			// With firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20, lastItem is 20,
			// which equals the total, so the end is reached.
			int lastItem = firstVisibleItem + visibleItemCount;
			
			if (lastItem == totalItemCount){
				if ( bSEARCH ){
					Log.d("Scroll End","!");
					int Arraylength = 0;
					Arraylength = EventArry.size();
					
					// Fewer than 20 loaded entries never trigger a further request. bSEARCH is
					// cleared first, so repeated onScroll calls at the bottom send no duplicate
					// request until the next end == 1.
					if ( Arraylength >= 20 ){
						bSEARCH = false;
						// Continue the search after the last loaded entry
						JSONObject event = EventArry.get(Arraylength-1);
						int time_low    = 0;
					    int begin_time	= 0;
					    
					    try {
							// If either read fails, the stack trace is printed and the value stays
							// 0, which is then sent as is.
							time_low  = event.getInt("Timelow");
							begin_time= event.getInt("startTime");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						searchEnd = 0;
						// The search resumes from the last entry, keeping the same upper bound:
						// startTime 5000 and Timelow 7 give SearchEventlogStart(5000, ftEndTime,
						// 8).
						aviNVRModule.SearchEventlogStart(begin_time ,ftEndTime,time_low+1);
					}
				}
			}
		}

	}
	
	/**
	 * Runs on the thread that created it in onCreate and applies the two message codes to the UI.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_List:
					// Records that arrive while mAdapter is null are dropped, not queued.
					if ( mAdapter != null ){		
							EventArry.add((JSONObject)msg.obj);
							try {
							Log.d("MyHandler channle",((JSONObject)msg.obj).getString("Channel"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
							((EventLogCursorAdapter)InfoList.getAdapter()).notifyDataSetChanged();
					}
					
				break;
			// Confirming the dialog returns to playback with Search 0 and the original window,
			// after the module is stopped and released.
			case POPUP_Dialog:
					AlertDialog.Builder editDialog = new AlertDialog.Builder(EventLogSearch.this);
					editDialog.setTitle("Not Found");
		
					editDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							Bundle bundle = new Bundle();
							
							bundle.putString("IP", IP);
						    bundle.putInt("Port", Port);
						    bundle.putString("ID", ID);
						    bundle.putString("PW", PW);
						    
						    bundle.putInt("StartChannel", nStartChannel);
						    bundle.putInt("SplitNum", nSplitNum);
						    bundle.putInt("Search", 0);
						    
						  
							bundle.putInt("Month", mMonth);
							bundle.putInt("Day", mDay);
							bundle.putInt("Year", mYear);
							
							bundle.putInt("StartHour", mHour);
							bundle.putInt("StartMinute", mMinute);
							bundle.putInt("StartSecond", mSecond);
							
							bundle.putInt("EndHour", mEndHour);
							bundle.putInt("EndMinute", mEndMinute);
							bundle.putInt("EndSecond", mEndSecond);
	
							aviNVRModule.aviSettingServiceStop();
						    aviNVRModule.aviRelease();
							Intent intent = new Intent();
							intent.setClass(EventLogSearch.this,  EventLogPlayback.class);
							intent.putExtras(bundle);
							EventLogSearch.this.startActivity(intent);
							EventLogSearch.this.finish();
						}
					});
		
					editDialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Uses id as the index into EventArry and opens playback at the chosen event's time of day.
	 */
	private AdapterView.OnItemClickListener ClickEvent = new AdapterView.OnItemClickListener(){

	   	@Override
	   	public void onItemClick (AdapterView<?> parent, View v, int position, long id){
	   			int Channel = 0;
			    int PlatformType	= 0;
				int PlayTime		= 0;
	   			JSONObject EventLog = new JSONObject();
	   			EventLog = EventArry.get((int) id);  

	   			
	   			try {
	   				
	   				Log.d("get Channel",String.valueOf(EventLog.get("Channel")));
					Channel		    = EventLog.getInt("Channel");
					PlatformType	= EventLog.getInt("type");
					PlayTime		= EventLog.getInt("startTime");
					Log.d("get startTime",String.valueOf(EventLog.get("startTime")));
	   			} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Type 0 uses TimevalueToSystemTime and any other type uses FileTimeToSystemTime.
				// Both write into the static SystemStartTime, from which only hour, minute and
				// second are read; the date still comes from the intent fields.
				if ( PlatformType == 0){
					Log.d("","PlatformType == linux");
					timeOperation.TimevalueToSystemTime(PlayTime,SystemStartTime);
				}
				else{
					Log.d("","PlatformType == other");
					timeOperation.FileTimeToSystemTime(PlayTime,SystemStartTime);
				}
				    
	   			int PlayHour       = SystemStartTime.wHour;
				int PlayMinute     = SystemStartTime.wMinute;
				int PlaySecond     = SystemStartTime.wSecond;
				
				Bundle bundle = new Bundle();
				bundle.putString("IP", IP);
			    bundle.putInt("Port", Port);
			    bundle.putString("ID", ID);
			    bundle.putString("PW", PW);
			    
			    // Search is 1 only on this path, and EventChannel is added only here; the other
			    // two exits send Search 0.
			    bundle.putInt("Search", 1);
			    
			    bundle.putInt("Month", mMonth);
			    bundle.putInt("EventChannel", Channel);  
			    bundle.putInt("StartChannel", nStartChannel);
			    bundle.putInt("SplitNum", nSplitNum);
			    
			    bundle.putInt("Day", mDay);
			    bundle.putInt("Year", mYear);
			    bundle.putInt("PlayHour", PlayHour);
			    bundle.putInt("PlayMinute", PlayMinute);
			    bundle.putInt("PlaySecond", PlaySecond);
			    
			    bundle.putInt("StartHour", mHour);
				bundle.putInt("StartMinute", mMinute);
				bundle.putInt("StartSecond", mSecond);
					
				bundle.putInt("EndHour", mEndHour);
				bundle.putInt("EndMinute", mEndMinute);
				bundle.putInt("EndSecond", mEndSecond);
				
				// The module is released before the next screen starts; onDestroy calls both
				// methods again once finish takes effect.
				aviNVRModule.aviSettingServiceStop();
		        aviNVRModule.aviRelease();
				Intent intent = new Intent();
				intent.setClass(EventLogSearch.this,  EventLogPlayback.class);
				intent.putExtras(bundle);
				EventLogSearch.this.startActivity(intent);
				EventLogSearch.this.finish();
				        
	   	}
	};
	
	/**
	 * Converts a record's startTime the same way onItemClick does, then overwrites all six start
	 * fields with the resulting date and time.
	 */
	@SuppressWarnings("static-access")
	private void getSystemTime( JSONObject EventLog){
		 
		int PlatformType	= 0;
	    int startTime		= 0;
		try {
			PlatformType	= EventLog.getInt("type");
			startTime		= EventLog.getInt("startTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if ( PlatformType == 0) {
			Log.d("","PlatformType == linux");
			timeOperation.TimevalueToSystemTime(startTime,SystemStartTime);
		}else{
			Log.d("","PlatformType == other");
			timeOperation.FileTimeToSystemTime(startTime,SystemStartTime);
		}
	    mYear   = SystemStartTime.wYear;
	    mMonth  = SystemStartTime.wMonth;
	    mDay    = SystemStartTime.wDay;
	    mHour   = SystemStartTime.wHour;
	    mMinute = SystemStartTime.wMinute;
	    mSecond = SystemStartTime.wSecond;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so leaving goes through backBtn or the other
		// two exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return (true);
		}
		return (super.onKeyDown(keyCode, event));
	}

	@Override
	protected void onDestroy() {
		// Also when the system destroys the screen, e.g. on rotation, the module is stopped and
		// released.
		aviNVRModule.aviSettingServiceStop();
		aviNVRModule.aviRelease();
		super.onDestroy();
	}

  		/**
  		 * Builds the same Bundle as the dialog's OK button, with Search 0 and the original window,
  		 * then releases the module and opens playback.
  		 */
  		private View.OnClickListener BackeBtnListener = new View.OnClickListener()
  		{
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("IP", IP);
			    bundle.putInt("Port", Port);
			    bundle.putString("ID", ID);
			    bundle.putString("PW", PW);
			    
			    bundle.putInt("StartChannel", nStartChannel);
			    bundle.putInt("SplitNum", nSplitNum);
			    
			    bundle.putInt("Search", 0);
			    
			  
				bundle.putInt("Month", mMonth);
				bundle.putInt("Day", mDay);
				bundle.putInt("Year", mYear);
				
				bundle.putInt("StartHour", mHour);
				bundle.putInt("StartMinute", mMinute);
				bundle.putInt("StartSecond", mSecond);
				
				bundle.putInt("EndHour", mEndHour);
				bundle.putInt("EndMinute", mEndMinute);
				bundle.putInt("EndSecond", mEndSecond);
									
				aviNVRModule.aviSettingServiceStop();
			    aviNVRModule.aviRelease();
					
				Intent intent = new Intent();
				intent.setClass(EventLogSearch.this,  EventLogPlayback.class);
				intent.putExtras(bundle);
				EventLogSearch.this.startActivity(intent);
				EventLogSearch.this.finish();
			}
   		};
  
}
