/*
 * Lets the user pick a camera channel and a playback date and time, then hands them back to the
 * launching activity as its result. onCreate reads the channel count and starting channel from the
 * intent extras, seeds the date and time with now minus three minutes, and wires two dialogs that
 * edit them through custom number pickers. While the date dialog is open, a Runnable on mHandler
 * re-runs ComputeDay every 300 ms so the day bound follows the chosen month and year. Back, Set
 * and Cancel in that dialog remove the Runnable, as do onDestroy and onUserLeaveHint. Done writes
 * the choices into the incoming extras bundle and finishes with RESULT_OK, while Cancel finishes
 * without setting a result.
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

public class SelectPickerController extends Activity implements avsDefine{

	/**
	 * Number of channels read from the intent; it sizes the spinner's label array, so 0 gives an
	 * empty spinner.
	 */
	int nNumOfChannel=0;
	Spinner		ChannelSpinner;		
	ToggleButton ChannelBtn;
	ToggleButton ChNumBtn;		//Channel NO. toggle button
	ToggleButton PtzBtn;		//Ptz toggle button
	RelativeLayout PickerLayout;		//Set date/time layout
	RelativeLayout PlayBackLayout;
	
	FourNumberPicker year;
	TowNumberPicker	month;
	TowNumberPicker	day;
	TimePicker tp;
	DatePicker dp;
	// Date
	private int mYear;
	private int mMonth;
	private int mDay;
	// Time
	private int mHour;
	private int mMinute;
	private int mSecond;
	/**
	 * Days per month in a non-leap year, with index 0 for January; ComputeDay indexes it with
	 * month.value - 1 and adds the February leap day itself.
	 */
	byte[] MonthDays = new byte[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	/**
	 * The launching intent's extras bundle. Done writes its results into this same object, so any
	 * extras the caller sent come back alongside them.
	 */
	Bundle bundle;
	
	public Handler mHandler = new Handler();
	/**
	 * Replaced each time the date dialog opens. It reposts itself every 300 ms, so it keeps
	 * running until one of the removeCallbacks calls stops it.
	 */
	private Runnable dayRangeCheck;
	
	String ID,PW,IP;
	int Port;
	/**
	 * 0-based channel index. It starts from the caller's "Position" extra and then follows the
	 * spinner's selection.
	 */
	private int SpinnerPosition;
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.selecpickertcontroller);	
			Calendar calendar = Calendar.getInstance();
			// Starts three minutes in the past. Calendar.add borrows from the hour and, just after
			// midnight, from the date, e.g. 10:01 becomes 09:58 and 00:01 the day before's 23:58.
			calendar.add(Calendar.MINUTE, -3);
			mYear = calendar.get(Calendar.YEAR);
		    // Calendar months are 0-based, so adding 1 makes January 1, which matches the month
		    // picker, the MM text and ComputeDay's index arithmetic.
		    mMonth = calendar.get(Calendar.MONTH) + 1;
		    mDay = calendar.get(Calendar.DAY_OF_MONTH);
			mHour = calendar.get(Calendar.HOUR_OF_DAY);
			mMinute = calendar.get(Calendar.MINUTE);
			mSecond = calendar.get(Calendar.SECOND);
			Log.d("calendar.getTimeInMillis()", String.valueOf(calendar.getTimeInMillis()));
			Time t = new Time();
			Log.d("t.gmtoff", String.valueOf(t.gmtoff));
			Log.d("t.toMillis",String.valueOf(t.toMillis(false)));
			Log.d("timezone",String.valueOf(t.timezone));	
			t.setToNow();
			Log.d("t.gmtoff", String.valueOf(t.gmtoff));
			Log.d("set_t.toMillis",String.valueOf(t.toMillis(false)));
			Log.d("set_t.toMillis",String.valueOf(t.toMillis(true)));
			Log.d("timezone",String.valueOf(t.timezone));

			Bundle getbun = getIntent().getExtras();
			// The intent must carry extras, because getExtras returns null without them; a missing
			// key reads as 0.
			nNumOfChannel = getbun.getInt("NumOfChannel");
			SpinnerPosition = getbun.getInt("Position");
			Log.d("calendar.getTimeInMillis()", String.valueOf(calendar.getTimeInMillis()));
			Log.d("mMinute", String.valueOf(mMinute));
			bundle = getbun;
			ChannelSpinner  = (Spinner) findViewById(R.id.PlaybackChannelSpnr); 
			String[] Sz = new String[nNumOfChannel];
			// Labels are 1-based and zero-padded, so position 0 is shown as "Camera 01".
			for(int i=0; i<nNumOfChannel; i++)
				Sz[i]="Camera " +	String.format("%02d", (i+1)) + "     ";
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
							R.layout.spinnerstyle,
							Sz);
				
					adapter.setDropDownViewResource(R.layout.spinner_dropdown);
					ChannelSpinner.setAdapter(adapter);
			
					ChannelSpinner.setOnItemSelectedListener(ChannelSpinnerListener );
					// Restores the caller's channel; the listener set above records whatever
					// selection the spinner then reports.
					ChannelSpinner.setSelection(SpinnerPosition);
					Button PickerExitBtn=(Button) findViewById(R.id.PickerExitBtn);
					PickerExitBtn.setOnClickListener( this.CancelPlayBtnListener );
					Button PickerDoneBtn=(Button) findViewById(R.id.PickerDoneBtn);
					PickerDoneBtn.setOnClickListener( this.DonePlayBtnListener );
					Button DatePickerBtn=(Button) findViewById(R.id.DatePickerBtn);
					Button TimePickerBtn=(Button) findViewById(R.id.TimePickerBtn);
					TextView DateText;
					DateText = (TextView)findViewById(R.id.DatePickertext);
					DateText.setText("  " + String.format("%02d",mMonth) + "/" +	String.format("%02d",mDay) + "/"+ mYear);
					TextView TimeText;
					TimeText = (TextView)findViewById(R.id.TimePickertext);
					TimeText.setText("  " + String.format("%02d",mHour) + 
																		":" + String.format("%02d",mMinute) + ":" + String.format("%02d",mSecond));
					DatePickerBtn.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								final Dialog dialog = new Dialog(SelectPickerController.this,
								            R.style.FullHeightDialog);
								dialog.setContentView(R.layout.newdatepicker);
								dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									/**
									 * Called when the key is pressed
									 * Return true: If you don't need to perform the other processing key
									 * Return false: To continue processing the key, the return back button
									 * pressed when you
									 */
									public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
										// The back key stops the poller before dismissing, so
										// ComputeDay does not keep running against the closed
										// dialog's pickers.
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											mHandler.removeCallbacks(dayRangeCheck);
											dialog.dismiss();
									         return true;
									     }
										return false;
									}
								});
								Button SetBtn=(Button) dialog.findViewById(R.id.DateSetBtn);
								Button CancelBtn=(Button) dialog.findViewById(R.id.DateCancelBtn);
								TextView Datetittle;
								Datetittle = (TextView)dialog.findViewById(R.id.newdatePicker_title);				
								// The year, month and day fields are rebound to this dialog's
								// pickers on every open, and ComputeDay reads them through these
								// fields.
								year = (FourNumberPicker) dialog.findViewById(R.id.newdatePicker_year);
								month = (TowNumberPicker) dialog.findViewById(R.id.newdatePicker_month);
								day = (TowNumberPicker) dialog.findViewById(R.id.newdatePicker_day);	
								java.util.Date curDate = new Date(System.currentTimeMillis());
								SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
								// The title shows the real current date, while the pickers below
								// start at the last chosen date.
								Datetittle.setText(formatter.format(curDate));
								
								year.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
								month.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
								day.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
								
								year.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
								month.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
								day.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
								
								year.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
								month.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
								day.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
								
								// The pickers start at the date last confirmed with Set, or at the
								// onCreate start date if Set has not been pressed yet.
								year.value=mYear;
								month.value=mMonth;
								day.value=mDay;
								// The year range is ten years either side of mYear, so it
								// re-centres after each Set.
								year.Set_Date_Max=mYear+10;
								year.Set_Date_Min=mYear-10;
								month.Set_Date_Max=12;
								month.Set_Date_Min=1;
						
								// Sets the day bounds at once, before the dialog is shown; the
								// post below then starts the repeating check.
								ComputeDay();									
								// Keep the day range in step with the chosen month/year
								dayRangeCheck	= new Runnable(){       
										public void run(){         
											ComputeDay();
											mHandler.postDelayed(dayRangeCheck , 300);
										}
								};		
								// The first run happens on the next pass of the main thread's
								// queue, and each run queues the next one 300 ms later.
								mHandler.post(dayRangeCheck) ;	
																					
								year.valueText.setText(String.valueOf(year.value));
								month.valueText.setText(String.valueOf(month.value));
								day.valueText.setText(String.valueOf(day.value));
																	
								dialog.show();
								
								SetBtn.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){
										mHandler.removeCallbacks(dayRangeCheck);
										// The chosen date changes only here, so Cancel or back
										// leave the earlier choice in place.
										mYear=year.value;
										mMonth=month.value;
										mDay=day.value;
										TextView DateText;
										DateText = (TextView)findViewById(R.id.DatePickertext);
										DateText.setText("  " + String.format("%02d",mMonth) + "/" +	String.format("%02d",mDay) + "/"+ mYear);
										dialog.dismiss();	
									}									
								});
								CancelBtn.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){
										mHandler.removeCallbacks(dayRangeCheck);
										dialog.dismiss();
									}
								});
							}							
					});
					TimePickerBtn.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								final Dialog dialog = new Dialog(SelectPickerController.this,
								         R.style.FullHeightDialog);
								dialog.setContentView(R.layout.linearlayout01);
								Button SetBtn=(Button) dialog.findViewById(R.id.TimeSetBtn);
								Button CancelBtn=(Button) dialog.findViewById(R.id.TimeCancelBtn);
								TextView Timetittle;
								Timetittle = (TextView)dialog.findViewById(R.id.newtimePicker_title);
								// Final locals, because the Set listener reads them. Unlike the
								// date pickers, no poller needs them, so they are not fields.
								final TowNumberPicker hour = (TowNumberPicker) dialog.findViewById(R.id.numberPicker_hour);
								final TowNumberPicker minute = (TowNumberPicker) dialog.findViewById(R.id.numberPicker_minute);
								final TowNumberPicker second = (TowNumberPicker) dialog.findViewById(R.id.numberPicker_second);

								java.util.Date curDate = new Date(System.currentTimeMillis());
								SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
								String str = formatter.format(curDate);
								Timetittle.setText(str);		
								// Each time the time dialog opens, its pickers start at now minus
								// three minutes, not at the last chosen time. The chosen time
								// changes only on Set, so Cancel keeps it.
								Calendar calendar = Calendar.getInstance();
								calendar.add(Calendar.MINUTE, -3);
								int nHour = calendar.get(Calendar.HOUR_OF_DAY);
								int nMinute = calendar.get(Calendar.MINUTE);
								int nSecond = calendar.get(Calendar.SECOND);	
								str =String.format("%02d",nHour)+ ":" +
												String.format("%02d",nMinute)+ ":" + 
												String.format("%02d",nSecond);
								// Overwrites the title set just above with now minus three
								// minutes, matching the pickers' starting values.
								Timetittle.setText(str);	

								hour.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
								minute.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
								second.increment.setBackgroundResource(R.layout.picker_inbtn_bk);
								
								hour.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
								minute.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
								second.decrement.setBackgroundResource(R.layout.picker_debtn_bk);
								
								hour.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
								minute.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
								second.valueText.setBackgroundResource(R.layout.picker_valuetext_bg);
								
								hour.value=nHour;
								minute.value=nMinute;
								second.value=nSecond;
								
								// Fixed bounds, so the time dialog needs no poller such as
								// dayRangeCheck.
								hour.Set_Date_Max=23;
								hour.Set_Date_Min=0;
								minute.Set_Date_Max=59;
								minute.Set_Date_Min=0;
								second.Set_Date_Max=59;
								second.Set_Date_Min=0;
								
								hour.valueText.setText(String.valueOf(nHour));
								minute.valueText.setText(String.valueOf(nMinute));
								second.valueText.setText(String.valueOf(nSecond));
								dialog.show();
										
								SetBtn.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){
										// The chosen time changes only here; Cancel leaves mHour,
										// mMinute and mSecond as they were.
										mHour=hour.value;
										mMinute=minute.value;
										mSecond=second.value;
										TextView TimeText;
										TimeText= (TextView)findViewById(R.id.TimePickertext);
										TimeText.setText(
																		"  " + String.format("%02d",mHour) + 
																		":" + String.format("%02d",mMinute) + ":" + String.format("%02d",mSecond));
										dialog.dismiss();
									}
								});
								CancelBtn.setOnClickListener(new View.OnClickListener(){
									public void onClick(View v){
										dialog.dismiss();
									}
								});
							}
						});
						
		}
		
	 	@Override
	 	protected void onDestroy()
	 	{
	 		// A date dialog still open at destroy, e.g. on rotation, would keep its poller running.
	 		mHandler.removeCallbacks(dayRangeCheck);
	 		super.onDestroy();
	 	}

	 	@Override
	 	public void onUserLeaveHint () 
	 	{
	 		// Leaving through a user action stops the date poller and then starts the IViewer
	 		// activity; this activity is not finished here.
	 		mHandler.removeCallbacks(dayRangeCheck);
			Intent intentshow = new Intent();									
			intentshow.setClass( this, IViewer.class );												
			startActivity( intentshow );						  
		}
	 	
		/**
		 * Bounds the day picker to 1 through the length of month.value in year.value, and pulls
		 * day.value down if it is past that length. It expects the year, month and day fields to
		 * be bound by an open date dialog and month.value to be in 1..12. For example, day 31 with
		 * the month changed to 4 gives a maximum of 30, so the day becomes 30.
		 */
		private void ComputeDay()
		{
			int nMonthIndex = month.value-1;
			int nYear = year.value;
			int nMaxDay = MonthDays[nMonthIndex];
			// Index 1 is February: it gets 28 days, plus 1 when the year's low two bits are zero,
			// that is, when the year is divisible by 4.
			if (nMonthIndex == 1)
			{
				// Leap year?
				nMaxDay += (nYear & 0x3) == 0 ? 1 : 0;
			}
			day.Set_Date_Max=nMaxDay;
			day.Set_Date_Min=1;	
			if (day.value > nMaxDay)
			{
				// Both the shown text and the stored value are set, so the picker displays the
				// clamped day.
				day.valueText.setText(String.valueOf(nMaxDay));
				day.value = nMaxDay;
			}
		}
			
		/******************************
		  Done button: return the selected date/time and channel
		 *******************************/
		
		private Button.OnClickListener DonePlayBtnListener = new Button.OnClickListener()  
		{
			public void onClick(View v)  
			{	
				Intent intentshow = new Intent();
				// Month is 1-based, Position is the spinner's 0-based index, and the remaining
				// keys carry the last values confirmed in the two dialogs or the onCreate start
				// values.
				bundle.putInt("Year", mYear);
		        	 bundle.putInt("Month", mMonth);
		        	 bundle.putInt("Day", mDay);
		        	 bundle.putInt("Hour", mHour);
		        	 bundle.putInt("Minute", mMinute);
				 bundle.putInt("Second", mSecond);	
				 bundle.putInt("Position", SpinnerPosition);
				 intentshow.putExtras(bundle);	 
				 // Only this path sets RESULT_OK; the Cancel and back paths leave the activity's
				 // default cancelled result.
				 setResult(RESULT_OK,intentshow);
				 finish();		
		
			}
		};
	
		/******************************
		  Cancel button: close without a result
		 *******************************/
	
		private Button.OnClickListener CancelPlayBtnListener = new Button.OnClickListener()  
		{
			public void onClick(View v)  
			{	
				// Finishes without calling setResult, so the caller receives RESULT_CANCELED and
				// no data.
				finish();
			}
		};
			
		private AdapterView.OnItemSelectedListener  ChannelSpinnerListener = new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) 
			{
				SpinnerPosition = position;						// Save selected position
			}
		
			// With nothing selected, SpinnerPosition keeps its previous value, and that value is
			// what Done returns.
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}			
		};	
		
}
