/*
 * Shows event-log entries held as JSON objects, one per row. The first line reads "Camera
 * N/EventType" and the second gives the event's start time as MM/DD/YYYY HH:MM:SS. getView reads
 * Channel, type, startTime and EventType from the object and converts the start time with
 * TimeOperation into the shared static SystemStartTime. It then formats that object's fields, and
 * the check box from the row layout is hidden. The cursor, binder and converter members are only
 * stored and returned, except that deletecursor closes mCursor.
 */
package com.brilatro.iviewer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.SYSTEMTIME;
import com.veltazo.model.TimeOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogCursorAdapter extends ArrayAdapter<JSONObject>  {
    protected int[] mFrom;
    protected int[] mTo;

    protected Cursor mCursor;
    private String[] mOriginalFrom;
    private int mStringConversionColumn = -1;
    private CursorToStringConverter mCursorToStringConverter;
    private ViewBinder mViewBinder;
    private LayoutInflater inflater = null;
    public boolean[] itemChecked = new boolean[1000];
    public int nNVRSelecte = 0 ;
    public int position = 0 ;
    private ArrayList<JSONObject> EventItems;
    private int viewResouceId;
    /**
     * Shared by every instance and overwritten by each getView call before its fields are read, so
     * it holds only the last converted time.
     */
    static SYSTEMTIME SystemStartTime = new SYSTEMTIME();
    private Drawable checkDrawable = null;

    public EventLogCursorAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> items) {
    	
        super(context, textViewResourceId, items);
        this.EventItems = items;
	    this.viewResouceId = textViewResourceId;
    }
	    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View v = convertView;
		
		// Inflates a row only when no recycled one is given; a recycled row keeps its old views,
		// so both text fields are set again below.
		if (convertView == null) {
			 inflater  =  LayoutInflater.from(getContext());
			 v = inflater.inflate(this.viewResouceId, parent, false);
		}
		
		checkDrawable = v.getResources().getDrawable(R.drawable.checkbox_dw2);
	    final View listParent = (View) parent.getParent();
		TextView tvName = (TextView) v.findViewById(R.DVRAddressbookItem.name);
		TextView tvAddress = (TextView) v.findViewById(R.DVRAddressbookItem.address);
		Button button = (Button) listParent.findViewById(R.id.Add_btn);
		TimeOperation timeOperation = new TimeOperation();
		
		JSONObject event = EventItems.get(position);
	
		String Year ;
		String Month ;
		String Day ;
		String Hour ;
		String Minute ;
		String Second ;
		// Defaults for a missing key: reading stops at the key that fails, so the values after it
		// stay 0 and the name line is not set.
		int PlatformType = 0;
		int startTime = 0;
	
		try { 
			// Channel is stored from 0 and shown from 1, so a stored 0 reads "Camera 1".
			int Channel = (event.getInt("Channel") + 1);	
			PlatformType = event.getInt("type");			
			startTime =event.getInt("startTime");
			tvName.setText("Camera " + Channel + "/" + event.getString("EventType"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Type 0, logged as linux, converts startTime as a time value and any other type converts
		// it as a file time; both write into SystemStartTime.
		if(PlatformType == 0){
			Log.d("","PlatformType == linux");
			timeOperation.TimevalueToSystemTime(startTime, SystemStartTime);
		}
		else{
			Log.d("","PlatformType == other");
			timeOperation.FileTimeToSystemTime(startTime, SystemStartTime);
		}
		
		// %1$02d pads to two digits, so month 3 becomes "03", while a four-digit year stays as it
		// is.
		Year   = String.format("%1$02d", SystemStartTime.wYear);
		Month  = String.format("%1$02d", SystemStartTime.wMonth);
		Day    = String.format("%1$02d", SystemStartTime.wDay);
		Hour   = String.format("%1$02d", SystemStartTime.wHour);
		Minute = String.format("%1$02d", SystemStartTime.wMinute);
		Second = String.format("%1$02d", SystemStartTime.wSecond);
		// Month comes first, then day and year.
		tvAddress.setText(Month + "/" + Day   + "/" + Year 
				   			    + " " 
							    + Hour  + ":" + Minute + ":" + Second );
		
		CheckedTextView checkBox = (CheckedTextView) v.findViewById(R.DVRAddressbookItem.checkbox);
		// Hidden in every row, so this list offers no per-row checking.
		checkBox.setVisibility(View.GONE);

	    return v;
	}


    public ViewBinder getViewBinder() {
        return mViewBinder;
    }


    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }


    public void setViewImage(ImageView v, String value) {
        try {
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }


    public void setViewText(TextView v, String text) {
        v.setText(text);
    }


    public int getStringConversionColumn() {
        return mStringConversionColumn;
    }


    public void setStringConversionColumn(int stringConversionColumn) {
        mStringConversionColumn = stringConversionColumn;
    }


    public CursorToStringConverter getCursorToStringConverter() {
        return mCursorToStringConverter;
    }


    public void setCursorToStringConverter(CursorToStringConverter cursorToStringConverter) {
        mCursorToStringConverter = cursorToStringConverter;
    }


    public void deletecursor(){
    	if (mCursor != null)
    		mCursor.close();
    }
    
    
    public int getCount(){
    	return super.getCount();
    }
    
    static public interface ViewBinder {

        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    static public interface CursorToStringConverter {

        CharSequence convertToString(Cursor cursor);
    }
}
