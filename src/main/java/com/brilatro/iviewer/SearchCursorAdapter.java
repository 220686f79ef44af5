/*
 * Binds an ArrayList of DVRAddressBook entries to rows that show the name, ip:port and a
 * CheckedTextView. Check state is kept per row position in itemChecked and the running total in
 * nNVRSelecte; the per-row click listener updates both and also drives the Add_btn found in the
 * list's parent view. Entries with priority 1 get a disabled box. The cursor, ViewBinder and
 * string-conversion members are only stored and returned by getters and setters, and getView does
 * not consult them.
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
import com.veltazo.model.DVRAddressBook;

import java.util.ArrayList;

/** ****************************************************************************************************************
 * List adapter for searched DVR/NVR address book entries, with a check box per row
 * that enables the Add button while at least one entry is selected.
 ****************************************************************************************************************/
public class SearchCursorAdapter extends ArrayAdapter<DVRAddressBook>
{
	
    /**
     * Row layout id from the constructor, inflated for each row view that is not recycled.
     */
    private int viewResouceId;
    protected Cursor mCursor;
    protected int[] mFrom;
    protected int[] mTo;
    
    private String[] mOriginalFrom;
    private ViewBinder mViewBinder;
    
    /**
     * Stays -1 until setStringConversionColumn stores a column index.
     */
    private int mStringConversionColumn = -1;
    private CursorToStringConverter mCursorToStringConverter;
    
    /*
     * ****************************************************************************************************************
     * This is Check Box Area.
     * ***************************************************************************************************************
     */
    
    private LayoutInflater inflater = null;
    /**
     * Indexed by row position, so positions must stay below 1000 or the array access throws; all
     * rows start unchecked.
     */
    public boolean itemChecked[] = new boolean[1000];
	/**
	 * Number of currently checked rows; the click listener enables the Add button while this is
	 * above zero and disables it at zero.
	 */
	public int nNVRSelecte = 0;
	public int position = 0;
	private Drawable checkDrawable = null;
    
	private ArrayList<DVRAddressBook> dvrItems;
    
   
    
    
    public SearchCursorAdapter(Context context, int textViewResourceId, ArrayList<DVRAddressBook> items) 
	{
       super(context, textViewResourceId, items);
        	// ArrayAdapter keeps this same list, so dvrItems.get(position) and getCount refer to
        	// the same entries.
        	dvrItems = items;
        	this.viewResouceId = textViewResourceId;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	View v = convertView;
    	
    	// A recycled row keeps its old text, check state and listener, so everything below is
    	// reset on every call.
    	if (convertView == null) 
    	{
    		inflater = LayoutInflater.from(this.getContext());
    		v = inflater.inflate(viewResouceId, parent, false);
    		
    	}
    	
    	checkDrawable = v.getResources().getDrawable(R.drawable.checkbox_dw2);
    	// The Add button is looked up in the list's parent, which must be a View that contains
    	// Add_btn.
    	View searchScreen = (View)parent.getParent();
    	
    	TextView tvName = (TextView)v.findViewById(R.DVRAddressbookItem.name);
    	TextView tvAddress = (TextView)v.findViewById(R.DVRAddressbookItem.address);
    	final Button AddBtn = (Button)searchScreen.findViewById(R.id.Add_btn);
    	DVRAddressBook dab = dvrItems.get(position);
        	
    	tvName.setText(dab.getName());
	    tvAddress.setText(new StringBuilder().append(dab.getIp()).append(":").append(dab.getPort()).toString());
	    		
	    final CheckedTextView checkBox = (CheckedTextView)v.findViewById(R.DVRAddressbookItem.checkbox);
		checkBox.setTag(dab.get_id());
		// Priority 1 entries cannot be toggled by the user, but a box already marked in
		// itemChecked still shows as checked.
		if (dab.getDvrPriority() == 1){
			checkBox.setClickable(false);
			checkBox.setEnabled(false);
		}else{
			checkBox.setClickable(true);
			checkBox.setEnabled(true);
		}
		// Restores this position's state, since a recycled view may still show the check of
		// another row.
		if(itemChecked[position] == true)
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
		final int pos = position;
		
		// A new listener replaces the old one on each bind, so a recycled view always updates the
		// flag of the row it now shows.
		checkBox.setOnClickListener(new View.OnClickListener() {
		 
			@Override
             public void onClick(View v) 
			 {
						
						((CheckedTextView) v).toggle();
						
						// toggle has already flipped the box, so its new state decides the count:
						// with two rows checked, unchecking one leaves 1 and the button enabled,
						// and unchecking the other reaches 0, swaps in add_un and turns clicks
						// off.
						if(checkBox.isChecked()){
							itemChecked[pos] = checkBox.isChecked();
							nNVRSelecte++;
							Log.d("---pos= ", String.valueOf(pos));
							Log.d("---nIPCamSelecte= ", String.valueOf(nNVRSelecte));
							if(nNVRSelecte > 0)
							{
								AddBtn.setBackgroundResource(R.drawable.add_up);
								AddBtn.setClickable(true);
							}
							}
						else{
							itemChecked[pos] = checkBox.isChecked();
							nNVRSelecte--;
							Log.d("---pos= ", String.valueOf(pos));
							Log.d("---nIPCamSelecte= ", String.valueOf(nNVRSelecte));
							if(nNVRSelecte == 0){
								AddBtn.setBackgroundResource(R.drawable.add_un);
								AddBtn.setClickable(false);
								}
							else if(nNVRSelecte > 0){
								AddBtn.setBackgroundResource(R.drawable.add_up);
								AddBtn.setClickable(true);}
						}
						
						
					
			 }
             });
		
        return v;
    }

    @Override
    public int getCount() {
        // Delegates to ArrayAdapter, so the count is the size of the list given to the
        // constructor.
        return super.getCount();
    }
    
	public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    /**
     * Sets the image of an ImageView. The value is parsed as a resource id;
     * if it is not a number, it is used as a URI instead.
     *
     * @param v the ImageView to set the image on
     * @param value a resource id or a URI
     */
    public void setViewImage(ImageView v, String value) {
        try {
            // Values outside int range also throw NumberFormatException and take the URI path.
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException nfe) {
            v.setImageURI(Uri.parse(value));
        }
    }

    /**
     * Sets the text of a TextView.
     *
     * @param v TextView that is to be bound
     * @param text the text to be set for the TextView
     */
    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Can be used by external clients to bind values from a Cursor to views.
     */
    public static interface ViewBinder {
        /**
         * Binds the Cursor column defined by the specified index to the specified view.
         *
         * @param view the view to bind the data to
         * @param cursor the cursor to get the data from
         * @param columnIndex the column at which the data is in the cursor
         *
         * @return true if the data was bound to the view, false otherwise
         */
        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    /**
     * Returns the index of the column used to get a String representation
     * of the Cursor.
     *
     * @see #setStringConversionColumn(int)
     */
    public int getStringConversionColumn() {
        return mStringConversionColumn;
    }

    /**
     * Defines the index of the column in the Cursor used to get a String
     * representation of the Cursor.
     *
     * @see #getStringConversionColumn()
     */
    public void setStringConversionColumn(int stringConversionColumn) {
        mStringConversionColumn = stringConversionColumn;
    }

    public CursorToStringConverter getCursorToStringConverter() {
        return mCursorToStringConverter;
    }
    

    /**
     * Interface used to define how a Cursor should be converted to a String
     * representation.
     */
    public static interface CursorToStringConverter {
        /**
         * Returns a textual representation of the specified cursor
         *
         * @param cursor the cursor on which the textual representation will be based
         * @return the textual representation of the cursor
         */
        CharSequence convertToString(Cursor cursor);
    }

    /**
     * Sets the converter used to obtain a textual representation of the Cursor.
     *
     * @see #getCursorToStringConverter()
     */
    public void setCursorToStringConverter(CursorToStringConverter conv) {
        mCursorToStringConverter = conv;
    }

    /**
     * Closes the cursor, if one was set; this adapter's rows come from a list.
     */
    public  void deletecursor()
    {
    	if (mCursor != null)
    		mCursor.close();
    }
}
