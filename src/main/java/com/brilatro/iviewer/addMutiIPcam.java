/*
 * Confirms a batch of found cameras and saves them to the address book under one shared login. The
 * caller passes four parallel lists (name, IP, port and Model), where index i in each describes
 * the same camera, and onCreate lists them in a text view. Add writes one AddressBookDB row per
 * camera, then opens actAddressBook and closes both the search screen and this one. The height of
 * the list area follows screen orientation in onCreate and onConfigurationChanged.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AddressBookDB;

import java.util.ArrayList;

public class addMutiIPcam extends Activity{

	private TextView Title,NameTitle;
	private ArrayList<String> IPCamNameList=new ArrayList<String>();
	private ArrayList<String> IPCamIPList=new ArrayList<String>();
	private ArrayList<Integer> IPCamPortList=new ArrayList<Integer>();
	private ArrayList<String> IPCamModelList=new ArrayList<String>();
	private Button backBtn = null;
	private Button AddBtn = null;
	private TextView NVR;
	private CheckBox checkBox = null;
	private EditText IDText,PWText;
	private ScrollView NameView;
	private String IPCamString="",ID="",PW="",rememberpassword = "";
	private AddressBookDB mDbAddressBook = null; 
	private ViewGroup.LayoutParams params = null;
	/**
	 * Screen density used to turn dp sizes into pixels; it is set in onCreate before any use.
	 */
	private float density=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_muti_search);
		findView();
		setListener();
		density = this.getResources().getDisplayMetrics().density;
		// Only landscape is resized here; in portrait the layout's own height applies until a
		// configuration change.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)//横屏
		{
			ViewGroup.LayoutParams params = NameView.getLayoutParams();
			// 132 dp in pixels: at density 2.0 this is 264.
			params.height = (int) (132*density);
			NameView.setLayoutParams(params);
			NameView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lscp_searchlist_top));
		}
		Title.setText("add Camera");
		NameTitle.setText("Camera");
		Bundle getbun= this.getIntent().getExtras();
				
		IPCamNameList=getbun.getStringArrayList("name");
		IPCamIPList=getbun.getStringArrayList("IP");
		IPCamPortList=getbun.getIntegerArrayList("port");
		IPCamModelList=getbun.getStringArrayList("Model");
		// The other three lists are read at the same index, so each must be at least as long as
		// the name list.
		for(int i=0 ; i<IPCamNameList.size() ; i++){
			/* name */
			String name=IPCamNameList.get(i).toString();
			/* ip */
			String IP=IPCamIPList.get(i).toString();
			/* port */
			String Port=IPCamPortList.get(i).toString();
			// Each camera adds its name, a line of the form (IP:Port) and a blank line to the
			// displayed text.
			IPCamString=IPCamString+name+"\n"+"("+IP+":"+Port+")"+"\n"+"\n";
		}
		NVR.setText(IPCamString);
	}
	public void findView(){

		backBtn=(Button) findViewById(R.AddNVRSearch.cancel);
		AddBtn=(Button) findViewById(R.AddNVRSearch.done);
		NVR=(TextView) findViewById(R.AddNVRSearch.NVR);
		IDText=(EditText) findViewById(R.AddNVRSearch.ID);
		PWText=(EditText) findViewById(R.AddNVRSearch.PW);
		checkBox=(CheckBox) findViewById(R.AddNVRSearch.Editremembercheck);
		NameView=(ScrollView) findViewById(R.AddNVRSearch.NVRBackGround);	
		Title=(TextView) findViewById(R.AddNVRSearch.taddNvr);
		NameTitle=(TextView) findViewById(R.AddNVRSearch.tNVR);
		
		
	}

	public void setListener(){

		backBtn.setOnClickListener(backListener);
		AddBtn.setOnClickListener(AddListener);
	}
	private Button.OnClickListener backListener =
		new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		};
	private Button.OnClickListener AddListener =
		new View.OnClickListener(){
			public void onClick(View v) {
				mDbAddressBook = new AddressBookDB(addMutiIPcam.this);
				ID=IDText.getText().toString();
				/* Remember Password */
				if(checkBox.isChecked()==true)
				{
					// With the box unchecked, the typed password is not read, and the literal
					// !nopassword is stored in its place.
					rememberpassword="1";
					PW=PWText.getText().toString(); 
				}
				else
				{
					rememberpassword="0";
					PW="!nopassword";
				}
				// An empty ID stops the save and only shows an error toast, while the password may
				// be empty.
				if(!ID.equals("")){
					for(int i=0 ; i<IPCamNameList.size() ; i++){
						/* name */
						String name=IPCamNameList.get(i).toString();
						/* ip */
						String IP=IPCamIPList.get(i).toString();
						/* port */
						String Port=IPCamPortList.get(i).toString();
						/* model */
						String Modle=IPCamModelList.get(i).toString();
						// Every camera gets the same ID, PW and remember flag.
						mDbAddressBook.create(Modle, name, IP, Port, ID, PW,"", "1", "1", rememberpassword);
					}
					mDbAddressBook.close();
					Intent intent=new Intent();
					intent.setClass(addMutiIPcam.this, actAddressBook.class);
					startActivity(intent);
					// Closes the search activity held in that static field, so going back from the
					// address book does not return to the search.
					IPCamSearch.IPCamSearchActivity.finish();
					addMutiIPcam.this.finish();
					
				}
				else{
					Toast.makeText(addMutiIPcam.this,R.string.IDS_USER_ERROR, Toast.LENGTH_LONG).show();
				}
			}
		};
		/**
		 * Reapplies the list height on rotation, 132 dp in landscape and 308 dp in portrait, each
		 * with its own background.
		 */
		public void onConfigurationChanged(Configuration newConfig) {  
			super.onConfigurationChanged(newConfig);  
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)//横屏
			{
				params = NameView.getLayoutParams();
				params.height = (int) (132*density);
				NameView.setLayoutParams(params);
				NameView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lscp_searchlist_top));
			}
			else//竖屏
			{
				params = NameView.getLayoutParams();
				params.height = (int) (308*density);
				NameView.setLayoutParams(params);
				NameView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.searchlist_top));
			}
		}
}
