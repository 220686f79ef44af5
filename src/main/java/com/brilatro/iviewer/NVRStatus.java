/*
 * Shows a read-only status list for one recorder. onCreate reads connection settings and status
 * values from the launching intent's extras, formats six label/value rows and hands them to an
 * EntryAdapter on the StatusList view. The hardware back key is swallowed, so the on-screen back
 * button is the only way out. That button starts actNewIshow with the connection and layout extras
 * and closes this screen.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.brilatro.iviewer_hd.R;

import java.util.ArrayList;

public class NVRStatus    extends Activity
{
	
	
	int nSplitNum, nStartChannel,ChannelNum;
	String IP,ID,PW;
	int Port;
	private Button  backButton = null;
	private ListView InfoList = null;
	private int ReceivedBandwidth = 0;
	private int SentBandwidth = 0;
	private int Temperature = 0;
	private String name = null;
	private String FirmwareVersion = null;
	private String IPCamVersion = null;
	ArrayList<Item> items = new ArrayList<Item>();

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.nvrstatus);
        backButton = (Button)findViewById(R.id.back_NVRLive);
        backButton.setOnClickListener(BacktoNVRLive);
        
        InfoList = (ListView)findViewById(R.id.StatusList);
        
        // getExtras() returns null when the intent carries no extras, so the launcher must always
        // supply them; absent int keys read as 0 and absent string keys as null.
        Bundle extras = this.getIntent().getExtras();
        IP = extras.getString("IP");
   		Port = extras.getInt("Port");
   		ID = extras.getString("ID");
   		PW=extras.getString("PW");
        nSplitNum = extras.getInt("SplitNum");
        nStartChannel = extras.getInt("StartChannel");
		ReceivedBandwidth = extras.getInt("ReceivedBandwidth");
		SentBandwidth = extras.getInt("SentBandwidth");
		Temperature = extras.getInt("Temperature");
		name = extras.getString("name");
		FirmwareVersion = extras.getString("FirmwareVersion");
		IPCamVersion = extras.getString("IPCamVersion");

		 // Integer arithmetic with the multiplication first, so the fraction is truncated: 37
		 // gives 333 / 5 = 66, plus 32 = 98.
		 int Fahrenheit =  Temperature * 9/5 + 32;
		 
		String temperatureText = new StringBuilder().append(Temperature).append("\u2103/").append(Fahrenheit).append("\u02daF").toString();
		
		// Clearing keeps the list at exactly these six rows in this order.
		items.clear();
		items.add(new EntryItem("Server Name", name));
		items.add(new EntryItem("Firmware Version", FirmwareVersion));
		items.add(new EntryItem("IPCam Module", IPCamVersion));
		// Bandwidth values are shown as received with no unit scaling, so 1500 becomes 1500Bps.
		items.add(new EntryItem("Received Bandwidth", new StringBuilder().append(String.valueOf(ReceivedBandwidth)).append("Bps").toString()));
		items.add(new EntryItem("Transmitting Bandwidth", new StringBuilder().append(String.valueOf(SentBandwidth)).append("Bps").toString()));
		items.add(new EntryItem("Temperature", temperatureText));
		
		EntryAdapter arrayAdapter = new EntryAdapter(this,items);

		InfoList.setAdapter(arrayAdapter);
	        
    }

 
   
 	@Override  
 	public boolean onKeyDown(int keyCode, KeyEvent event)
 	{
 	    // Returning true consumes the event so the activity is not finished; every other key gets
 	    // the default handling.
 	    if(keyCode == KeyEvent.KEYCODE_BACK) //Disable Back key.
 	        return true;

 	    return super.onKeyDown(keyCode, event) ;
 	}
 	
	/**
	 * Sends back the same six keys onCreate reads, so the connection, split and start-channel
	 * values round-trip unchanged; the status values are not passed on.
	 */
	private View.OnClickListener BacktoNVRLive = new View.OnClickListener(){
		
		public void onClick(View v)
		{   
			/* Pass the login information back to the live view */
			Bundle bundle = new Bundle();
			bundle.putString("IP", IP);
	    	bundle.putInt("Port", Port);
	    	bundle.putString("ID", ID);
	    	bundle.putString("PW", PW);
	    	bundle.putInt("SplitNum", nSplitNum);
	    	bundle.putInt("StartChannel", nStartChannel);	    	
	    	Intent intent = new Intent();
	    	intent.putExtras(bundle);
	    	intent.setClass(NVRStatus.this, actNewIshow.class);
	    	startActivity(intent);
	    	// Finishing removes this screen, so it is not left under the new live view in the back
	    	// stack.
	    	finish();
			   
		}		
   	};
	
	
}
