/*
 * Shows the devices handed in through the launching Intent, then saves all of them to the local
 * address book under one shared account. onCreate reads three parallel extras lists (names, IPs,
 * ports), joins them into one text block and wires the cancel and done buttons. On done, each list
 * index becomes one database row with the typed ID and either the typed password or a placeholder.
 * The device list screen then opens, and this screen and the search screen close. The list box's
 * height and background follow screen orientation, scaled by display density.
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
import com.veltazo.model.DVRAddressBookDB;

import java.util.ArrayList;

public class addMutiNVR extends Activity {
	
	
	private  ScrollView NameView;
	private  EditText IDText;
	private  EditText PWText;
	private  TextView NVR;
	private  DVRAddressBookDB mDbHelper;
	/**
	 * Filled from the Intent in onCreate; this list and the two below are read at the same index
	 * i, so they must be equally long and in the same order.
	 */
	private  ArrayList<String> dvrNameList = new ArrayList<String>();
	private  ArrayList<String> dvrIPList = new ArrayList<String>();
	private  ArrayList<Integer> dvrPortList = new ArrayList<Integer>();
	private  Button backBtn = null;
	private  Button AddBtn = null;
	private  CheckBox checkBox = null;

	private  String NVRString = "";
	private  String ID = "";
	private  String PW = "";
	private  String rememberpassword = "";
	private  ViewGroup.LayoutParams params = null;
	/**
	 * Stays 0 until onCreate reads it, so a height computed before that would come out as 0
	 * pixels.
	 */
	private float density = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
 	    //不使用標題列
  	    requestWindowFeature(Window.FEATURE_NO_TITLE);

        //載入layout
        setContentView(R.layout.add_muti_search);
        
        //初始化各物件
        findView();
   
        //設定偵聽器
        setListener();
        
        // Read once here and reused by onConfigurationChanged to turn dp into pixels, e.g. density
        // 2.0 turns 132 into 264 pixels.
        density = this.getResources().getDisplayMetrics().density;
        
        //設定為橫式時
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{

    		// Only landscape is adjusted at startup; in portrait the height comes from the layout
    		// file. This local params hides the field of the same name.
    		ViewGroup.LayoutParams params = NameView.getLayoutParams();
        	params.height = (int)(132 * density);
        	NameView.setLayoutParams(params);
        	NameView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lscp_searchlist_top));

    	}
       	//取得傳遞來的值
    	Bundle getbun = this.getIntent().getExtras();
    	//被選取的DVR
    	dvrNameList = getbun.getStringArrayList("name");
    	dvrIPList = getbun.getStringArrayList("IP");
    	dvrPortList = getbun.getIntegerArrayList("port");
    	
    	for(int i = 0; i < dvrNameList.size(); i++){
    		String name = dvrNameList.get(i).toString();
    		String IP = dvrIPList.get(i).toString();
    		String Port = dvrPortList.get(i).toString();
    		// Each device adds its name, then IP:port in parentheses, then a blank line; e.g. name
    		// "Gate", IP "host", port 80 gives "Gate\n(host:80)\n\n".
    		NVRString = NVRString + name + "\n" +"(" + IP + ":" + Port  + ")" + "\n" + "\n";
    		
    	}
    	
    	NVR.setText(NVRString);
    
       
	}	

	
	public void findView(){
		
		backBtn = (Button) findViewById(R.AddNVRSearch.cancel);
		AddBtn = (Button) findViewById(R.AddNVRSearch.done);
		NVR = (TextView) findViewById(R.AddNVRSearch.NVR);
		IDText = (EditText) findViewById(R.AddNVRSearch.ID);
		PWText = (EditText) findViewById(R.AddNVRSearch.PW);
		checkBox = (CheckBox) findViewById(R.AddNVRSearch.Editremembercheck);
		NameView = (ScrollView) findViewById(R.AddNVRSearch.NVRBackGround);
		
	}
	
	  
    private View.OnClickListener backListener = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View v) {
    		finish();
    	}
    };
	
      
    private View.OnClickListener AddListener = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View v) {
    		
    		// A new helper is opened on each click and closed on both branches below, so a later
    		// click opens it again.
    		mDbHelper = new DVRAddressBookDB(addMutiNVR.this);
    		mDbHelper.open();
    		
    		ID = IDText.getText().toString();
    		
    		//透過判斷使用者有無打勾來決定是否儲存
    		if(checkBox.isChecked())
    		{
    			rememberpassword = "1";
    			PW = PWText.getText().toString();
    		}
    		else{
    			rememberpassword = "0";
    			// An unchecked box stores this fixed marker in place of the typed password,
    			// together with rememberpassword "0".
    			PW = "!nopassword";
    		}
    		
    		//如果帳號不為空，把值存入SQLite
    		if(!ID.equals("")){
    			for(int i = 0; i < dvrNameList.size(); i++){
    				String name = dvrNameList.get(i).toString();
    				String IP = dvrIPList.get(i).toString();
    				String Port = dvrPortList.get(i).toString();					
    				// One row per selected device; every row gets the same ID, PW and remember
    				// flag.
    				mDbHelper.create(DVRAddressBookDB.KEY_List, name, IP, Port, ID, PW, "1", rememberpassword);
    				
    			}
        		mDbHelper.close();
    				
    			Intent intent = new Intent();
    			intent.setClass(addMutiNVR.this, com.brilatro.iviewer.DVRList.class);
    			// The list screen is started before finishing, so the user lands on it rather than
    			// on whatever lies below this screen.
    			startActivity(intent);
				
				//關閉DVR搜尋Activity
				DVRSearch.DVRSearchActivity.finish();
				finish();
    		}
    		//如果帳號是空的，顯示訊息
    		else
    		{
    			// Closed here too, so an attempt with an empty ID does not leave the database
    			// open.
    			mDbHelper.close();
    			Toast.makeText(addMutiNVR.this, R.string.IDS_USER_ERROR, Toast.LENGTH_LONG).show();
    		}
    	}
    };
    
    /**
     * Must run after findView, since both buttons are null until then.
     */
    public void setListener(){
    	backBtn.setOnClickListener(backListener);
    	AddBtn.setOnClickListener(AddListener);

    }
    

    /*螢幕方向改變時執行*/
    @Override  
    public void onConfigurationChanged(Configuration newConfig)  
    {  
    	
        // Android calls this instead of recreating the activity only when the manifest declares
        // that it handles the change, so density from onCreate is still set.
        super.onConfigurationChanged(newConfig);  
        
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    	{

        	params = NameView.getLayoutParams();
        	// Landscape uses 132 dp and portrait below uses 308 dp, e.g. 264 and 616 pixels at
        	// density 2.0.
        	params.height = (int)(132 * density);
        	   
        	NameView.setLayoutParams(params);
        	
        	NameView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lscp_searchlist_top));

           	    
        }
        else
        {
        	
        	params = NameView.getLayoutParams();
        	params.height = (int)(308 * density);

        	NameView.setLayoutParams(params);
        	NameView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.searchlist_top));

        	
        }

    }

}
