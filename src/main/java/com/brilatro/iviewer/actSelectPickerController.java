/*
 * Lets the user choose a playback start date, time and camera channel, then returns them to the
 * calling activity. onCreate reads the channel count and the last position from the intent extras,
 * fills the camera spinner, and seeds mYear through mSecond with the moment three minutes before
 * now. The date and time buttons each open a dialog of number pickers, and only the Set buttons
 * copy picker values back into those fields. While the date dialog is open, a Handler loop calls
 * ComputeDay, which shares the year, month and day picker fields to keep the day within the chosen
 * month. Done adds the fields to the incoming bundle and returns it with RESULT_OK.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class actSelectPickerController extends Activity implements avsDefine
{
	Spinner ChannelSpinner;
	ToggleButton ChannelBtn,PtzBtn,ChNumBtn;
	RelativeLayout PlayBackLayout,PickerLayout;		
	Bundle bundle;
	DatePicker dp;
	TimePicker tp;
	String IP, ID, PW;
	int   Port;
	int   nNumOfChannel=0;
	private int mYear,mMonth,mDay,mHour,mMinute,mSecond;
	private int SpinnerPosition;
	/**
	 * Days per month, indexed by month minus one with January first; February holds 28, and
	 * ComputeDay adds the leap day.
	 */
	byte[] MonthDays=new byte[]{31,28,31,30,31,30,31,31,30,31,30,31};
	/**
	 * Main-thread handler that drives the repeating showThread day check; the same instance is
	 * used both to post the runnable and to remove it.
	 */
	public Handler mHandler = new Handler();
	private Runnable showThread;
	/**
	 * Assigned each time the date dialog opens and read by ComputeDay, so ComputeDay must not run
	 * before a date dialog has assigned them.
	 */
	TowNumberPicker month,day;
	FourNumberPicker year;
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selecpickertcontroller);
        
        Calendar calendar = Calendar.getInstance();
		// The default start is three minutes before now. Calendar.add borrows from the hour and,
		// just after midnight, from the date: 10:01 gives 09:58, 00:01 the day before's 23:58.
		calendar.add(Calendar.MINUTE, -3);
		mYear = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based; adding one keeps mMonth in 1..12, which is the form
		// shown, used to index MonthDays and returned to the caller.
		mMonth = calendar.get(Calendar.MONTH)+1;
		mDay = calendar.get(Calendar.DATE);
		
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
		mSecond = calendar.get(Calendar.SECOND);
		
		// Log output only; nothing below reads t or these logged values.
		Log.d("calendar.getTimeInMillis()",String.valueOf(calendar.getTimeInMillis()));
		Time t = new Time();
		Log.d("t.gmtoff", String.valueOf(t.gmtoff));
		Log.d("t.toMillis", String.valueOf(t.toMillis(false)));
		Log.d("timezone", String.valueOf(t.timezone));
		
		t.setToNow();
		Log.d("t.gmtoff", String.valueOf(t.gmtoff));
		Log.d("set_t.toMillis", String.valueOf(t.toMillis(false)));
		Log.d("set_t.toMillis", String.valueOf(t.toMillis(true)));
		Log.d("timezone", String.valueOf(t.timezone));
		Bundle getbun = getIntent().getExtras();
		// getExtras is used without a check, so the caller must start this activity with extras
		// that hold NumOfChannel and Position.
		nNumOfChannel = getbun.getInt("NumOfChannel");
		SpinnerPosition = getbun.getInt("Position");
		
		Log.d("calendar.getTimeInMillis()",String.valueOf(calendar.getTimeInMillis()));
		
		Log.d("mMinute",String.valueOf(mMinute));
		// The incoming extras are kept and reused as the result, so any other keys the caller
		// passed go back unchanged alongside the new ones.
		bundle = getbun;
		
		Button PickerExitBtn=(Button)findViewById(R.id.PickerExitBtn);
		PickerExitBtn.setOnClickListener(CancelPlayBtnListener);
		Button PickerDoneBtn=(Button)findViewById(R.id.PickerDoneBtn);
		PickerDoneBtn.setOnClickListener(DonePlayBtnListener);
		//Date Picker		
		Button DatePickerBtn=(Button)findViewById(R.id.DatePickerBtn);
		Button TimePickerBtn=(Button)findViewById(R.id.TimePickerBtn);
		TextView PickerDate=(TextView)findViewById(R.id.DatePickertext);
		TextView PickerTime=(TextView)findViewById(R.id.TimePickertext);
		PickerDate.setText("  "+String.format("%02d",mMonth)+"/"+
														String.format("%02d",mDay)+"/"+		
														mYear);
		PickerTime.setText("  "+String.format("%02d",mHour)+":"+
														   String.format("%02d",mMinute)+":"+		
														   String.format("%02d",mSecond));
		//初始化 Channel Spinner
		ChannelSpinner=(Spinner)findViewById(R.id.PlaybackChannelSpnr);
		// One label per channel, numbered from 1: with 4 channels the list runs from Camera 01 to
		// Camera 04, and a count of zero gives an empty spinner.
		String Sz[]=new String[nNumOfChannel];
		for(int i=0;i<nNumOfChannel;i++)	Sz[i]="Camera "+String.format("%02d",i+1)+"     ";			
		ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,R.layout.spinnerstyle, Sz);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		ChannelSpinner.setAdapter(adapter);
		// Selections update SpinnerPosition, which Done returns under the key Position.
		ChannelSpinner.setOnItemSelectedListener(ChannelSpinnerListener);
		//恢復頻道記憶
		ChannelSpinner.setSelection(SpinnerPosition);
		DatePickerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// A new dialog is built on every click, and the shared year, month and day fields
				// are reassigned to this dialog's pickers.
				final Dialog dialog = new Dialog(actSelectPickerController.this ,R.style.FullHeightDialog);
				dialog.setContentView(R.layout.newdatepicker);
				
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
					{
						boolean ret = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mHandler.removeCallbacks(showThread);
							dialog.dismiss();
							ret = true;
						}		                     
						return ret;		                    
					}
				});
				//找View
				Button SetBtn=(Button)dialog.findViewById(R.id.DateSetBtn);
				Button CancelBtn=(Button)dialog.findViewById(R.id.DateCancelBtn);
				TextView Datetittle=(TextView)dialog.findViewById(R.id.newdatePicker_title);
				year=(FourNumberPicker)dialog.findViewById(R.id.newdatePicker_year);
				month=(TowNumberPicker)dialog.findViewById(R.id.newdatePicker_month);
				day=(TowNumberPicker)dialog.findViewById(R.id.newdatePicker_day);
				// The title shows today's real date, not the three-minutes-earlier value the
				// pickers start from.
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				Datetittle.setText(formatter.format(curDate));
				//设定加减钮背景
				year.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
				month.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
				day.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
				year.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
				month.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
				day.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
				
				//设定ValueText背景图片
				year.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
				month.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
				day.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
				// The pickers start from the last chosen date, so reopening the dialog after Set
				// shows that choice.
				year.value=mYear;
				month.value=mMonth;
				day.value=mDay;
				//设定极值
				year.Set_Date_Max=mYear+10;
				year.Set_Date_Min=mYear-10;
				month.Set_Date_Max=12;
				month.Set_Date_Min=1;
				// Must follow the assignments above, because ComputeDay reads month.value and
				// year.value and may change day.
				ComputeDay();
				// Re-check the day range every 300 ms while the dialog is open
				showThread = new Runnable() {
					
				  public void run() {				  
					  ComputeDay();
					  // The runnable reposts itself. Only removeCallbacks stops it, which happens
					  // on Set, Cancel, Back, onUserLeaveHint or onDestroy.
					  mHandler.postDelayed(showThread, 300);
					}
				   };
				 // The first check runs as soon as the main thread is free, and later checks
				 // follow every 300 ms.
				 mHandler.post(showThread); 
				 year.valueText.setText(String.valueOf(year.value));
				 month.valueText.setText(String.valueOf(month.value));
				 day.valueText.setText(String.valueOf(day.value));
				//模式表單
				dialog.show();
				SetBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Stops the day-check loop before the picker values are copied into the
						// chosen date.
						mHandler.removeCallbacks(showThread);
						mYear=year.value;
				    	mMonth=month.value;
				    	mDay=day.value;
							
						TextView PickerDate=(TextView)findViewById(R.id.DatePickertext);
						PickerDate.setText("  "+String.format("%02d",mMonth)+"/"+
																		String.format("%02d",mDay)+"/"+		
																		mYear);
					dialog.dismiss();
					}
				});
				CancelBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						mHandler.removeCallbacks(showThread);
						dialog.dismiss();
					}
				});
			}
		}); 
		
		//Time Picker
		TimePickerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				final Dialog dialog = new Dialog(actSelectPickerController.this ,R.style.FullHeightDialog);
				dialog.setContentView(R.layout.linearlayout01);
				//找View
				Button SetBtn=(Button)dialog.findViewById(R.id.TimeSetBtn);
				Button CancelBtn=(Button)dialog.findViewById(R.id.TimeCancelBtn);
				TextView Timetittle=(TextView)dialog.findViewById(R.id.newtimePicker_title);
				final TowNumberPicker hour=(TowNumberPicker)dialog.findViewById(R.id.numberPicker_hour);
				final TowNumberPicker minute=(TowNumberPicker)dialog.findViewById(R.id.numberPicker_minute);
				final TowNumberPicker second=(TowNumberPicker)dialog.findViewById(R.id.numberPicker_second);
				// The title is first set to the current time and is then replaced below by the
				// start time the pickers show.
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				Timetittle.setText(formatter.format(curDate));
				// The pickers start at now minus three minutes. mHour, mMinute and mSecond change
				// only on Set, so a cancelled dialog keeps the chosen time.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MINUTE, -3);
				int nHour = calendar.get(Calendar.HOUR_OF_DAY);
				int nMinute = calendar.get(Calendar.MINUTE);
				int nSecond = calendar.get(Calendar.SECOND);
				Timetittle.setText(String.format("%02d",nHour)+":"+
						   String.format("%02d",nMinute)+":"+		
						   String.format("%02d",nSecond));
				//设定加减钮背景
				hour.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
				minute.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
				second.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
				hour.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
				minute.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
				second.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
				//设定ValueText背景图片
				hour.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
				minute.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
				second.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
				//放入数值
				hour.value=nHour;
				minute.value=nMinute;
				second.value=nSecond;
				
				//設定時間範圍
				hour.Set_Date_Max=23;
				hour.Set_Date_Min=0;
				minute.Set_Date_Max=59;
				minute.Set_Date_Min=0;
				second.Set_Date_Max=59;
				second.Set_Date_Min=0;
				
			    //显示当前值
			    hour.valueText.setText(String.valueOf(nHour));
			    minute.valueText.setText(String.valueOf(nMinute));
			    second.valueText.setText(String.valueOf(nSecond));
			    //模式表單
				dialog.show();
				SetBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The time dialog posts no runnable, so there is no loop to stop before
						// copying.
						mHour=hour.value;
				    	mMinute=minute.value;
				    	mSecond=second.value;
						TextView PickerTime=(TextView)findViewById(R.id.TimePickertext);
						PickerTime.setText("  "+String.format("%02d",mHour)+":"+
														   String.format("%02d",mMinute)+":"+		
														   String.format("%02d",mSecond));
                        dialog.dismiss();
					}
				});
				CancelBtn.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
			}
		});
    }
	private Button.OnClickListener DonePlayBtnListener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			// Month is 1-based here. Each value is what its label shows, whether picked in a
			// dialog or still the default from onCreate.
			Intent intentshow=new Intent();

			bundle.putInt("Year", mYear);
			bundle.putInt("Month", mMonth);
			bundle.putInt("Day", mDay);
			bundle.putInt("Hour", mHour);
			bundle.putInt("Minute", mMinute);
			bundle.putInt("Second", mSecond);
			bundle.putInt("Position", SpinnerPosition);
			intentshow.putExtras(bundle);
			setResult(RESULT_OK,intentshow);
			finish();
		}
	};
	private Button.OnClickListener CancelPlayBtnListener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			// No setResult call is made, so the caller receives Activity's default RESULT_CANCELED
			// and no data.
			finish();
		}
	};
	private AdapterView.OnItemSelectedListener ChannelSpinnerListener=new AdapterView.OnItemSelectedListener()
	{
	   public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	   {
		   SpinnerPosition=position;
	   }

	   public void onNothingSelected(AdapterView<?> parent) 
	    {
	    }        
	};
	private void ComputeDay()
	{
		 // Needs month.value in 1..12, because it indexes MonthDays directly.
		 int LastDay=MonthDays[month.value-1];
		 boolean LeapYear=false;
         //设定day的最大值
        
         if(month.value==2)
         {
          	// A year whose low two bits are zero is a multiple of four and gets 29 days: 2024 & 3
          	// is 0, while 2023 & 3 is 3.
          	if((year.value & 3)==0) LeapYear=true;
          	int k=0;
          	if(LeapYear==true) k=1; 
          	LastDay+=k;
         }
         // The bounds are refreshed on every run, so a change of month or year takes effect within
         // 300 ms.
         day.Set_Date_Max=LastDay;
         day.Set_Date_Min=1;
         //檢查值是否有超值
         if(day.value>LastDay)
         {
         	// Clamps an out-of-range day and its text together: a day of 31 becomes 30 when the
         	// month is switched to April.
         	day.valueText.setText(String.valueOf(LastDay));
         	day.value=LastDay;
         }
	}

    @Override
    protected void onDestroy()
    {
    	// A date dialog still open at destroy, e.g. on rotation, would keep its loop running.
    	mHandler.removeCallbacks(showThread);
    	super.onDestroy();
    }

    public void onUserLeaveHint()
 	{  
    	// Runs when the user leaves by their own action, such as pressing Home; the day loop is
    	// stopped, then IViewer is launched.
    	mHandler.removeCallbacks(showThread);
    	Intent intentshow = new Intent();
        intentshow.setClass(actSelectPickerController.this, IViewer.class);
        startActivity(intentshow);
     }
}
