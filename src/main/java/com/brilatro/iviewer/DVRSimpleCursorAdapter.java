/*
 * Binds DVRAddressBook items to list rows that show the name, "ip : port" and a check box, and
 * tracks which positions are checked. itemChecked and checkedCount are public so the hosting
 * screen can read the selection. Each check-box click also enables or disables the edit and delete
 * toggle buttons found in the list's parent view. The cursor, binder and converter members are
 * only stored and returned, except that deletecursor closes mCursor.
 */
package com.brilatro.iviewer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.DVRAddressBook;

import java.util.ArrayList;

public class DVRSimpleCursorAdapter extends ArrayAdapter<DVRAddressBook> {
    protected int[] mFrom;
    protected int[] mTo;

    protected Cursor mCursor;
    private String[] mOriginalFrom;
    private int mStringConversionColumn = -1;
    private CursorToStringConverter mCursorToStringConverter;
    private ViewBinder mViewBinder;
    private LayoutInflater inflater = null;
    /**
     * Checked state by list position, with room for 1000 entries; getView reads it to restore the
     * check mark on a recycled row.
     */
    public boolean[] itemChecked = new boolean[1000];
    /**
     * Number of rows checked now, kept in step with itemChecked by the click listener; it decides
     * which buttons are enabled.
     */
    public int checkedCount =0;
    public int position=0;
    private ArrayList<DVRAddressBook> dvrItems;
    private int viewResouceId;
    

    /**
     * Keeps a reference to items, so getView reads the same list that the base class counts.
     */
    public DVRSimpleCursorAdapter(Context context, int textViewResourceId, ArrayList<DVRAddressBook> items) {
    	
        super(context, textViewResourceId, items);
        this.dvrItems = items;
	    this.viewResouceId = textViewResourceId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	    View v = convertView;

	    // Inflates a row only when no recycled one is given; a recycled row keeps its old views,
	    // so every field below is set again.
	    if (convertView == null) {
	        inflater  = LayoutInflater.from(getContext());
	        v = inflater.inflate(this.viewResouceId, parent, false);
	    }

	    TextView tvName = (TextView) v.findViewById(R.DVRAddressbookItem.name);
	    TextView tvAddress = (TextView) v.findViewById(R.DVRAddressbookItem.address);

	    DVRAddressBook dab = dvrItems.get(position);

	    tvName.setText(dab.getName());
	    tvAddress.setText(dab.getIp() + " : " + dab.getPort());
	    
	    
	    final CheckedTextView checkBox = (CheckedTextView) v.findViewById(R.DVRAddressbookItem.checkbox);
	    // Tags the box with the entry's id as a Long.
	    checkBox.setTag(Long.valueOf(dab.get_id()));
	    final int pos = position;
	    // The parent of the ListView holds the edit and delete buttons that the listener toggles.
	    final View listScreen = (View) parent.getParent();
	    // Set both ways, because a recycled row may still show another position's check mark.
	    if(itemChecked[position]) {
	    	checkBox.setChecked(true);
	    }
	    else
	    	checkBox.setChecked(false);
	    // Edit is enabled only for a single selection, delete for any selection
	    checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView) v).toggle();
            	ToggleButton editButton = (ToggleButton) listScreen.findViewById(R.id.button_edit);
            	ToggleButton deleteButton = (ToggleButton)listScreen.findViewById(R.id.Del_btn);
                if (checkBox.isChecked()) { 
                	itemChecked[pos] = checkBox.isChecked();		
                	checkedCount++;
                	Log.d("---pos= ",String.valueOf(pos));
        			Log.d("---nIPCamSelecte= ",String.valueOf(checkedCount));
        			
        			// Example: going from 0 to 1 check enables both buttons; a second check makes
        			// the count 2 and disables edit, leaving delete on.
        			if(checkedCount == 1){
        				editButton.setEnabled(true);
        				editButton.setBackgroundResource(R.drawable.edit_up);
        				deleteButton.setEnabled(true);
			        	deleteButton.setBackgroundResource(R.drawable.delete_up);
        			}
        			else{
        				editButton.setEnabled(false);
        				editButton.setBackgroundResource(R.drawable.edit_un);
        			}
                } else {
                	itemChecked[pos] = checkBox.isChecked();		
                	checkedCount--;
                	Log.d("---pos= ",String.valueOf(pos));
        			Log.d("---nIPCamSelecte= ",String.valueOf(checkedCount));
        			
        			// Unchecking down to 0 disables both buttons; going from 2 down to 1 enables
        			// edit again.
        			if(checkedCount == 0){
        				deleteButton.setEnabled(false);
			        	deleteButton.setBackgroundResource(R.drawable.delete_un);
        				editButton.setEnabled(false);
        				editButton.setBackgroundResource(R.drawable.edit_un);
        			}
        			else if(checkedCount == 1){
			            editButton.setEnabled(true);
			        	editButton.setBackgroundResource(R.drawable.edit_up);
        			}
                }
            }
	    });

	    return v;
    }


    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    /**
     * Sets the image from a resource id, or from a URI if the value is not a number.
     */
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

    /**
     * Closes mCursor only when one has been set.
     */
    public void deletecursor(){
    	if (mCursor != null)
    		mCursor.close();
    }
    
    
    public int getCount(){
    	return super.getCount();
    }
    
    /**
     * Callback shape for binding one cursor column to a view, returning a boolean.
     */
    static public interface ViewBinder {
        boolean setViewValue(View view, Cursor cursor, int columnIndex);
    }

    /**
     * Callback shape for turning the current cursor row into text.
     */
    static public interface CursorToStringConverter {
        CharSequence convertToString(Cursor cursor);
    }
}
