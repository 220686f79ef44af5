/*
 * Adds a new DVR entry to the address book database. onCreate inflates the layout and binds the
 * widgets and listeners. When the launching intent carries extras (name, IP, port), it prefills
 * the fields and marks the screen as opened from search. Save validates the fields in a fixed
 * order and, on success, creates a row, opens DVRList and finishes. Back opens DVRList only when
 * the screen was not opened from search, and the hardware Back key is swallowed.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.DVRAddressBookDB;

public class AddDvr extends Activity 
{
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);			        
		setContentView(R.layout.view_adddvr);
		
		findViews();
		setListensers();
		
		Bundle getbun;
		getbun = this.getIntent().getExtras();
		// Any extras bundle switches the screen into search mode; a missing "port" key reads as 0
		// and shows as "0" in the port field.
		if(getbun!=null)
		{
			fromSearch = true;
			dvrName = getbun.getString("name");
			dvrIP = getbun.getString("IP");
			dvrPort = getbun.getInt("port");
			name.setText(dvrName);
			ipadress.setText(dvrIP);
			port.setText(String.valueOf(dvrPort));
		}
	}
		
	private void findViews() 
	{
		((TextView)findViewById(R.id.taddDvr)).setTextColor(Color.WHITE);
		savebutton = (Button)findViewById(R.id.save);
		backbutton = (Button)findViewById(R.id.Backdvrlist);
		name = (EditText)findViewById(R.id.Name);
		ipadress = (EditText)findViewById(R.id.IP);
		port = (EditText)findViewById(R.id.PORT);
		userid = (EditText)findViewById(R.id.ID);
		password = (EditText)findViewById(R.id.PW);
		check = (CheckBox)findViewById(R.id.remembercheck);
		// The remember-password box starts unchecked, so by default saveinfo stores the
		// "!nopassword" placeholder instead of the typed password.
		check.setChecked(false);				
	}
	private void setListensers() 
	{
		backbutton.setOnClickListener(PrePage);
		savebutton.setOnClickListener(submit);
	}
	/**
	 * Filled by saveinfo from the text fields on each Save tap and passed to the database create
	 * call.
	 */
	public String strname,stripadress,strport,struserid,strpassword;
	/**
	 * "1" or "0" flag stored with the row; saveinfo sets it from the checkbox.
	 */
	public String rememberpassword = "0";
	public String dvrName = "0";
	public String dvrIP = "0";
	public int dvrPort = 0;
	/**
	 * True when opened with extras; decides whether Back starts DVRList and whether Save also
	 * finishes the DVRSearch activity.
	 */
	private boolean fromSearch = false;
	
	private OnClickListener PrePage = new OnClickListener()     
    {
        public void onClick(View v) 
        {            
        	if(mDbHelper!=null)
        		mDbHelper.close();
        	
        	Intent intent = new Intent();
        	// From search, finishing alone returns to the screen underneath; otherwise DVRList is
        	// started explicitly before finishing.
        	if(!fromSearch)
        	{
	        	intent.setClass(AddDvr.this, DVRList.class);
	        	AddDvr.this.startActivity(intent);	        	
        	}
        	AddDvr.this.finish();
        }
    };	
    DVRAddressBookDB mDbHelper;
	private OnClickListener submit = new OnClickListener()     
    {
        public void onClick(View v) 
        {
        	// The helper is opened on each Save tap, because saveinfo writes through it; a tap after
        	// a refused one reuses the same helper.
        	if(mDbHelper==null)
        		mDbHelper = new DVRAddressBookDB(AddDvr.this);
            mDbHelper.open();
        	saveinfo();
        	// Runs whether or not saveinfo accepted the input, so the search activity is finished
        	// even when a toast refused the entry.
        	if(fromSearch)
        		DVRSearch.DVRSearchActivity.finish();
        }
    };
	
	private void saveinfo()
    {
		strname = name.getText().toString();
		stripadress = ipadress.getText().toString();
		strport = port.getText().toString();
		struserid = userid.getText().toString();
		if(check.isChecked() == true){
			rememberpassword = "1";
			strpassword = password.getText().toString();}
		else{
			rememberpassword = "0";
			strpassword = "!nopassword";}	
		
		// Checks run in the order name, IP or domain, port, user ID. A helper result of 1 means
		// accepted, and the first failure shows its toast and writes nothing.
		if(strname.equals("")){Toast.makeText(AddDvr.this, R.string.IDS_Name_ERROR,Toast.LENGTH_LONG).show();}
		else if(IViewer.checkDVRIPDomai(this.stripadress)==1)
		{
			if(IViewer.checkDVRPort(this.strport)==1)
			{
			   	if(struserid.equals("")){Toast.makeText(AddDvr.this, R.string.IDS_USER_ERROR,Toast.LENGTH_LONG).show();}
		    	else
		    	{
		    		// Every new entry is stored with priority "1".
		    		String dvrPriority = "1";
			    	mDbHelper.create(DVRAddressBookDB.KEY_List,strname,stripadress,strport,struserid,strpassword,dvrPriority,rememberpassword);        
			        mDbHelper.close();
			        Intent intent = new Intent();
			    	intent.setClass(AddDvr.this, DVRList.class);        	        	
			    	AddDvr.this.startActivity(intent);
			        mDbHelper.close();
		    		AddDvr.this.finish();
		    	}
			}
			else{Toast.makeText(AddDvr.this, R.string.IDS_PORT_ERROR,Toast.LENGTH_LONG).show();}	    	
		}
		else{Toast.makeText(AddDvr.this, R.string.IDS_IP_ERROR,Toast.LENGTH_LONG).show();}
    }
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the Back key, so this screen closes only through its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) //攔截BACK鍵
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}
		
	private Button savebutton,backbutton;
	private EditText name,ipadress,port,userid,password;
	private CheckBox check;
}
