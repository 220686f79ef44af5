/*
 * Adapts a list of address-book entries to rows that show the name and "ip:port", each with a
 * checkbox whose state is remembered per position in itemChecked. Clicking a checkbox adds or
 * removes that entry in the caller's listChecked and adjusts the nIPCamSelecte count. The count
 * drives the edit and delete buttons: edit is enabled only when exactly one entry is checked, and
 * delete is enabled while at least one is.
 */
package com.brilatro.iviewer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AddressBook;

import java.util.List;

public class IPCamAddressBookAdapter extends ArrayAdapter implements avsDefine 
{
	public int nIPCamSelecte;
    /**
     * Indexed by list position and sized by MAX_IPCAMLIST_NUM, so every position shown must be
     * below that limit.
     */
    public boolean[] itemChecked = new boolean[MAX_IPCAMLIST_NUM];
    private Button editIPCambut;
    private Button deleteIPCambut;
    private boolean prefDebugMode;
	
	private List<AddressBook> ipcam;
	private Context context;
	private int viewResouceId;
    /**
     * Shared with the caller; entries are added and removed in place, so the caller sees the
     * current selection without asking the adapter.
     */
    private List<AddressBook> listChecked;

	public IPCamAddressBookAdapter(Context context, int textViewResourceId, 
				List<AddressBook> items, List<AddressBook> listChecked) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.ipcam = items;
		this.viewResouceId = textViewResourceId;
		this.listChecked = listChecked;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    View v = convertView;
	    // Recycled rows keep their inflated layout; only a null convertView is inflated anew.
	    if (v == null) {
	        LayoutInflater inflater;
	        inflater = LayoutInflater.from(context);
	        
	        v = inflater.inflate(viewResouceId, parent, false);
	    }

	    // The edit and delete buttons are looked up in the ListView's parent, so they must sit in
	    // the same layout as the list.
	    View actAddressbook = ((View)parent.getParent());
	    
	    Log.d("IPCamAddressBookAdapter", String.valueOf(position));

        TextView tvId = (TextView)v.findViewById(R.AddressBookListView.id);
        TextView tvNickName = (TextView)v.findViewById(R.AddressBookListView.nick_name);
		editIPCambut = (Button)actAddressbook.findViewById(R.AddressBookView.button_edit);
		deleteIPCambut = (Button)actAddressbook.findViewById(R.AddressBookView.Del_btn);

		
        tvId.setText(ipcam.get(position).getName());
        tvNickName.setText(ipcam.get(position).getIpcamIp() + ":" + ipcam.get(position).getipcamPort());

	      
        String ipcamPort = ipcam.get(position).getipcamPort();
        if(!ipcamPort.equals("0") && !ipcamPort.equals("1") && !ipcamPort.equals("2"))
		{
			ipcamPort.equals("3");
		}
		context.getResources().getDrawable(R.drawable.videoloss);
	        
	        // 再表示時に画面上のチェック記録を復帰する
	        final CheckBox checkBox = (CheckBox)v.findViewById(R.AddressBookListView.chkbox_number);
	 		// Clearing the change listener before setChecked keeps a recycled row from reacting
	 		// when its box is set to this position's stored state.
	 		checkBox.setOnCheckedChangeListener(null);
	        checkBox.setTag(ipcam.get(position).getName());
	        if( itemChecked[position] ){
		 	    checkBox.setChecked(true);
	        } else {
	        	checkBox.setChecked(false);
	        }
		    final int pos = position;

		    // 記録されたチェック効果を画面に表示する
			checkBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// The box has already toggled when onClick runs, so isChecked() is the new
					// state. Checking a second row takes the count from 1 to 2, which disables
					// edit while delete stays enabled.
					if (checkBox.isChecked()) {

						itemChecked[pos] = checkBox.isChecked();
						listChecked.add(ipcam.get(pos));
						nIPCamSelecte++;
						Log.d("---pos= ", String.valueOf(pos));
						Log.d("---nIPCamSelecte= ", String.valueOf(nIPCamSelecte));
						if (nIPCamSelecte == 1) {
							editIPCambut.setEnabled(true);
							editIPCambut
									.setBackgroundResource(R.drawable.edit_up);
							deleteIPCambut.setEnabled(true);
							deleteIPCambut
									.setBackgroundResource(R.drawable.delete_up);
						} else {
							editIPCambut.setEnabled(false);
							editIPCambut
									.setBackgroundResource(R.drawable.edit_un);
						}
					} else if (!checkBox.isChecked()) {

						itemChecked[pos] = checkBox.isChecked();
						listChecked.remove(ipcam.get(pos));
						nIPCamSelecte--;
						// Unchecking down to 0 disables both buttons, and dropping back to 1
						// enables edit again.
						if (nIPCamSelecte == 0) {
							editIPCambut.setEnabled(false);
							editIPCambut
									.setBackgroundResource(R.drawable.edit_un);
							deleteIPCambut.setEnabled(false);
							deleteIPCambut
									.setBackgroundResource(R.drawable.delete_un);
						} else if (nIPCamSelecte == 1) {
							editIPCambut.setEnabled(true);
							editIPCambut
									.setBackgroundResource(R.drawable.edit_up);
						}
					}
					checkBox.setChecked(itemChecked[pos]);
				}
			});

	        if( itemChecked[pos] ){
	 	    	   checkBox.setChecked(true);
	 	       } else {
	 	    	   checkBox.setChecked(false);
	 	       }
	        return v;
	}
	
}
