/*
 * Connects to a remote device using the IP, port, ID and password from the launching intent, reads
 * its sensor and relay states, and lists them with a green or red light per entry. One shared row
 * list backs whichever ListView is showing: the sensor list, the relay list, or a two-row ON/OFF
 * picker opened by tapping a relay. Tapping a relay stores its position, the picker records ON as
 * 1 and OFF as 0, and Set sends that pair to the module before rereading relay states.
 * isOpenSocket gates every reread; it is set only when the connection call returns 1 and cleared
 * when a relay read comes back empty. Exit closes the module's service, releases it, and starts
 * the next screen with the same connection extras.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;

import java.util.ArrayList;
import java.util.HashMap;

public class actAVIfSensorRelayIOController extends  Activity {
  
	
	 /**
	  * The three lists share the adapter and the row list below; the show methods switch which one
	  * is visible.
	  */
	 private ListView SensorList;
	 private ListView RelayList;
	 private ListView RelayCheckList;
	 
	 private Button SensorBtn, RelayBtn,CancelBtn,SetBtn,ExitBtn;
	 /**
	  * Row labels and light drawables, filled by getSRStatus at matching indexes after
	  * checkArraySize has sized them from the counts in status.
	  */
	 private String[] mSensorNumber;
	 private String[] mRelayNumber;
	 private int[] SensorlightStatus;
	 private int[] RelaylightStatus;
	 /**
	  * One row list reused by every view; each show method clears or overwrites it and builds a
	  * new adapter, so it only holds the rows of the list last shown.
	  */
	 ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
	 private SimpleAdapter adapter;
	 private AVerSDK_Module aviNVRModule=new AVerSDK_Module();
	 _IOStruct status=new _IOStruct();
	 /**
	  * Zero-based position of the tapped relay row, passed unchanged to aviSetRelayStatus; the row
	  * labelled "Relay 001" is position 0.
	  */
	 int SelectRelay;
	 /**
	  * Relay state to send on Set: 1 for ON, 0 for OFF, -1 while nothing is picked.
	  */
	 int SetStatus=-1;
	 /**
	  * True only after aviSetRemoteDevice returned 1; every button listener skips its device read
	  * while this is false.
	  */
	 boolean isOpenSocket=false;
	 boolean bIsOpenIO;
	 /*---- store Ip/Port ---*/
	String szIP, PW,ID;
	int nPort,nSplitNum,nStartChannel;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("IO", "IOCtrl onCreate");

        Log.d("actAVIfSensorRelayIOController","actAVIfSensorRelayIOController");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sensor_relay);
        processViews();
        processControllers();
        int CheckRemoteDevice;
        int ToolServiceStart=0;
		// The extras must be present; the Exit listener puts the same six keys back for the next
		// screen.
		Bundle getbun=this.getIntent().getExtras();
		Log.d("IO", "IOCtrl getIntent");
		szIP = getbun.getString("IP");
		nPort = getbun.getInt("Port");
		PW = getbun.getString("PW");
		ID= getbun.getString("ID");
		nSplitNum = getbun.getInt("SplitNum");
		nStartChannel = getbun.getInt("StartChannel");
        // Only a result of 1 counts as connected; any other value shows a single "Connection
        // failed" row.
        CheckRemoteDevice= aviNVRModule.aviSetRemoteDevice(szIP, nPort,ID,PW);
        Log.d("IO", "IOCtrl CheckRemoteDevice = "+String.valueOf(CheckRemoteDevice));
        if(CheckRemoteDevice==1){
        	isOpenSocket=true;
        	ToolServiceStart=aviNVRModule.aviToolServiceStart();
        	Log.d("IO", "IOCtrl ToolServiceStart = "+String.valueOf(ToolServiceStart));
        	// Argument 1 reads relays and 0 reads sensors, and each array's length is the count.
        	// Only the relay count is stored here; the sensor count is set when the Sensor button
        	// reads again.
        	status.Relay= aviNVRModule.aviGetSensorRelayStatus(1); 
        	Log.d("IO", "IOCtrl aviGetSensorRelayStatus(1) = "+status.Relay);
        	status.Sensor= aviNVRModule.aviGetSensorRelayStatus(0); 
        	Log.d("IO", "IOCtrl aviGetSensorRelayStatus(0) = "+status.Sensor);
        	status.NumRelay=status.Relay.length;
        	Log.d("IO", "IOCtrl status.NumRelay = "+String.valueOf(status.NumRelay));
        	// Rows are built only when the service start returns 1; otherwise the relay list is
        	// left with no adapter.
        	if(ToolServiceStart==1){
        		if(status.NumRelay!=0){
        			checkArraySize();
        			getSRStatus("Relay",status.Relay,status.NumRelay,RelaylightStatus,mRelayNumber);
        			aRelayShow();
        		}else{
        			// With no relays, a single "No data" row bound to the check text view fills
        			// the relay list.
        			HashMap<String, Object> item = new HashMap<String, Object>();
                	item.put("number", "No data");
                	list.add(item);
                	adapter =  new SimpleAdapter(this, list, R.layout.sensor_relay_list,
	                					new String[] {"number"},
	                					new int[] {R.id.RChecktextView});
                	RelayList.setAdapter(adapter);	
        		}
        	}
        }else{
         	 HashMap<String, Object> item = new HashMap<String, Object>();
              	item.put("number", "Connection failed");
              	list.add(item);
              	adapter =  new SimpleAdapter(this, list, R.layout.sensor_relay_list,
                					new String[] {"number"},
                					new int[] {R.id.RChecktextView});
             RelayList.setAdapter(adapter);
             
         }     
	 }
	// init find ID
	private void processViews() {
		Log.d("IO", "IOCtrl onProcessViews");
		SensorList = (ListView) findViewById(R.id.SensorList);
		RelayList = (ListView) findViewById(R.id.RelayList);
		RelayCheckList = (ListView) findViewById(R.id.RelaycheckList);
		ExitBtn  = (Button) findViewById(R.id.TopExitButton);
		SensorBtn = (Button) findViewById(R.id.BottomTwoBtn_Left);
		RelayBtn = (Button) findViewById(R.id.BottomTwoBtn_Right);
		CancelBtn = (Button) findViewById(R.id.TopCancelButton);
		SetBtn = (Button) findViewById(R.id.TopSetButton);
	}
	
	// set controller (button / list ) of listener
	private void processControllers() {
		Log.d("IO", "IOCtrl onProcessControllers");
		CancelBtn.setOnClickListener(new CancelBtnListener());
		SetBtn.setOnClickListener(new SetBtnListener());
		SensorBtn.setOnClickListener(new SensorBtnListener());
		ExitBtn.setOnClickListener(new ExitBtnListener());
		RelayBtn.setOnClickListener(new RelayBtnListener());
		
	}

	/**
	 * Leaves the ON/OFF picker without sending anything: restores the title and boxes, shows Exit
	 * again, and rereads relays so the list matches the device.
	 */
	private class CancelBtnListener implements View.OnClickListener {
		public void onClick(View view) {	
			String title = "Relay IO List";
			TextView tview =(TextView)findViewById(R.id.tlogin);
			tview.setText(title);
			// change view status to "View_VISIBLE or View_GONE"
			RelayCheckList.setVisibility(View.GONE);
			final RelativeLayout SRSwitchBox=((RelativeLayout )findViewById(R.id.SensorRelaySwitchBox));
	   		 
	   		SRSwitchBox.setVisibility(View.VISIBLE);
	   		
			final RelativeLayout RelayCheckSetBox=((RelativeLayout )findViewById(R.id.RelayCheckSetBox));
			RelayCheckSetBox.setVisibility(View.GONE);
			final Button SRExitButton =((Button )findViewById(R.id.TopExitButton));
			SRExitButton.setVisibility(View.VISIBLE);
			

			
			if(isOpenSocket){
				status.Relay = aviNVRModule.aviGetSensorRelayStatus(1); 
            	status.NumRelay=status.Relay.length;
            	if(status.NumRelay!=0){
        			checkArraySize();
        			getSRStatus("Relay",status.Relay,status.NumRelay,RelaylightStatus,mRelayNumber);
        			aRelayShow();
        		}else{
        			// An empty relay read clears isOpenSocket, so later button taps do nothing;
        			// the relay list is redrawn with zero rows because checkArraySize leaves the
        			// relay arrays at length 0.
        			isOpenSocket=false;
        			checkArraySize();
        			aRelayShow();	
        		}
			}
			
			
		}
	}
	/**
	 * Sends the picked state for the picked relay when one was chosen, then returns to the relay
	 * list and rereads it the same way Cancel does.
	 */
	private class SetBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			String title = "Relay IO List";
			TextView tview =(TextView)findViewById(R.id.tlogin);
			tview.setText(title);
			Log.d("123123123 ", String.valueOf(SelectRelay));
		
			Log.d("SelectRelay = ", String.valueOf(SelectRelay));
			// SetStatus is -1 from the relay's pick until an ON/OFF row is tapped, so pressing Set
			// with no choice only returns to the relay list.
			if(SetStatus!=-1){
				aviNVRModule.aviSetRelayStatus(SelectRelay, SetStatus);
			    Log.d("aviSetRelayStatus ", String.valueOf(SelectRelay));
			}
			RelayCheckList.setVisibility(View.GONE);
			
			final RelativeLayout SRSwitchBox=((RelativeLayout )findViewById(R.id.SensorRelaySwitchBox));
	   		 
	   		SRSwitchBox.setVisibility(View.VISIBLE);
	   		
			final RelativeLayout RelayCheckSetBox=((RelativeLayout )findViewById(R.id.RelayCheckSetBox));
			RelayCheckSetBox.setVisibility(View.GONE);
			
			
			if(isOpenSocket){
				status.Relay = aviNVRModule.aviGetSensorRelayStatus(1); 
            	status.NumRelay=status.Relay.length;
            	if(status.NumRelay!=0){
        			checkArraySize();
        			getSRStatus("Relay",status.Relay,status.NumRelay,RelaylightStatus,mRelayNumber);
        			aRelayShow();
        		}else{
        			isOpenSocket=false;
        			checkArraySize();
        			aRelayShow();	
        		}
			}
			
		}
	}
	
	private class SensorBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			String title = "Sensor IO List";
			TextView tview =(TextView)findViewById(R.id.tlogin);
			tview.setText(title);

			if(isOpenSocket){
				status.Sensor = aviNVRModule.aviGetSensorRelayStatus(0); 
				status.NumSensor=status.Sensor.length;
				Log.d("status.Sensor.length = ", String.valueOf(status.NumSensor));
				// An empty sensor read leaves the current view untouched and, unlike a relay read,
				// keeps isOpenSocket set.
				if(status.NumSensor!=0){
					checkArraySize();
					getSRStatus("Sensor",status.Sensor,status.NumSensor,SensorlightStatus,mSensorNumber);
					aSensorShow();
				}
			
			} 
			
		}

	}
	private class RelayBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			String title = "Relay IO List";
			TextView tview =(TextView)findViewById(R.id.tlogin);
			tview.setText(title);

			if(isOpenSocket){
				status.Relay = aviNVRModule.aviGetSensorRelayStatus(1); 
            	status.NumRelay=status.Relay.length;
            	if(status.NumRelay!=0){
        			checkArraySize();
        			getSRStatus("Relay",status.Relay,status.NumRelay,RelaylightStatus,mRelayNumber);
        			aRelayShow();
        		}else{
        			isOpenSocket=false;
        			checkArraySize();
        			aRelayShow();	
        		}
			}
			
		}
	}
	private class ExitBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			// Closing and releasing happen before the next screen starts; onDestroy repeats both
			// calls once finish() destroys this screen.
			aviNVRModule.aviToolServiceClose();
			aviNVRModule.aviRelease();
			Bundle bundle = new Bundle();
			Intent intentshow = new Intent();
			bundle.putString("IP", szIP);
			bundle.putInt("Port", nPort);
		    bundle.putString("ID", ID);
		    bundle.putString("PW", PW);
		    bundle.putInt("SplitNum", nSplitNum);
		    bundle.putInt("StartChannel", nStartChannel);
		    intentshow.setClass(actAVIfSensorRelayIOController.this, actNewIshow.class);
			intentshow.putExtras(bundle); 
			startActivity(intentshow);
			actAVIfSensorRelayIOController.this.finish();
			
		}
	}
	/**
	 * Rebuilds the shared list from the sensor arrays, one row per label with its light drawable
	 * under "icon", and shows the sensor list in place of the relay list. The loop runs to
	 * mSensorNumber.length, so the arrays must already be sized by checkArraySize.
	 */
	public void aSensorShow(){
		// removeAll with the list itself as argument empties it.
		list.removeAll(list);
    	for(int i=0;i<mSensorNumber.length;i++){
			HashMap<String, Object> item = new HashMap<String, Object>();
	    	item.put("icon", SensorlightStatus[i]);
	    	item.put("number", mSensorNumber[i]);
	    	list.add(item);
		}			
		adapter =  new SimpleAdapter(this, list, R.layout.sensor_relay_list,
	    					new String[] { "icon", "number" },
	    					new int[] { R.id.SRImageView1, R.id.SRNumtextView});
		SensorList.setVisibility(View.VISIBLE);
		RelayList.setVisibility(View.GONE);
		ExitBtn.setVisibility(View.VISIBLE);
		SensorList.setAdapter(adapter);
	}
	/**
	 * Same rebuild as aSensorShow but from the relay arrays, and it also binds the tap listener so
	 * a relay row opens the ON/OFF picker.
	 */
	public void aRelayShow(){
		Log.d("IO", "IOCtrl aRelayShow");
		list.removeAll(list);
    	for(int i=0;i<mRelayNumber.length;i++){
    		HashMap<String, Object> item = new HashMap<String, Object>();
	    	item.put("icon", RelaylightStatus[i]);
	    	item.put("number", mRelayNumber[i]);
	    	list.add(item);
		}			
		adapter =  new SimpleAdapter(this, list, R.layout.sensor_relay_list,
	    						new String[] { "icon", "number" },
	    						new int[] { R.id.SRImageView1, R.id.SRNumtextView });
		RelayList.setVisibility(View.VISIBLE);
		SensorList.setVisibility(View.GONE);
		ExitBtn.setVisibility(View.VISIBLE);
		RelayList.setAdapter(adapter);
		RelayList.setOnItemClickListener(RelayClickListener);
		Log.d("IO", "IOCtrl aRelayShow end");
	}
	
	/**
	 * Stores the tapped position and resets SetStatus to -1 so an earlier ON/OFF choice is not
	 * resent for this relay.
	 */
	private android.widget.AdapterView.OnItemClickListener RelayClickListener = new AdapterView.OnItemClickListener()
	 { 
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	  {   
		  String title = "Relay Check";
		  TextView tview =(TextView)findViewById(R.id.tlogin);
		  tview.setText(title);
		  SelectRelay=position;
		  SetStatus=-1;
		   relaySetupShow();
	    }
	};
	/**
	 * Row order matters: position 0 is ON and 1 is OFF, which RelayCheckClickListener turns into 1
	 * and 0.
	 */
	String RelaySetup[]={"ON","OFF"};
	/**
	 * Replaces the rows with ON and OFF, hides the relay list and switch box, shows the picker box
	 * and hides Exit, so only Cancel or Set leave the picker.
	 */
	public void relaySetupShow(){
		list.removeAll(list);
		for(int i=0;i<2;i++){
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("RCheck", RelaySetup[i]);
			list.add(item);
		}			
		// "RCheck_ON" is left unset here, so both rows start unchecked until checkRelaySetup marks one.
		adapter =  new SimpleAdapter(this, list, R.layout.sensor_relay_list,
						new String[] { "RCheck", "RCheck_ON" },
				        new int[] { R.id.RChecktextView, R.id.RChecktextView_on });
		RelayCheckList.setVisibility(View.VISIBLE);
		RelayList.setVisibility(View.GONE);
		final RelativeLayout SRSwitchBox=((RelativeLayout )findViewById(R.id.SensorRelaySwitchBox));
		SRSwitchBox.setVisibility(View.GONE);
		final RelativeLayout RelayCheckSetBox=((RelativeLayout )findViewById(R.id.RelayCheckSetBox));
		RelayCheckSetBox.setVisibility(View.VISIBLE);
		final Button ExitButton = (Button) findViewById(R.id.TopExitButton);
		ExitButton.setVisibility(View.GONE);
		RelayCheckList.setAdapter(adapter);
		RelayCheckList.setOnItemClickListener(RelayCheckClickListener);
	}
	
	// marks the chosen ON/OFF entry with the check image
	public void checkRelaySetup(int position){
		
		// Each row is rebuilt: the tapped row puts its text under "RCheck_ON" with the check
		// image, the other under "RCheck". Tapping OFF (1) moves row 1's label to the checked text
		// view and leaves row 0 plain. list.set needs the two rows placed by relaySetupShow to
		// exist.
		for(int i=0;i<2;i++){
			HashMap<String, Object> item = new HashMap<String, Object>();
			if(i==position){
				item.put("RCheck_ON", RelaySetup[position]);
				item.put("SRCheckImage", R.drawable.srcheckicon);
			}else{
				item.put("RCheck", RelaySetup[i]);
			}
			list.set(i,item);
		}			
		adapter =  new SimpleAdapter(this, list, R.layout.sensor_relay_list,
			new String[] { "RCheck", "RCheck_ON" ,"SRCheckImage" },
			new int[] { R.id.RChecktextView, R.id.RChecktextView_on, R.id.SRCheckImageView });
		RelayCheckList.setAdapter(adapter);
	}
	/**
	 * Maps the picker row to the value aviSetRelayStatus receives on Set: row 0 (ON) gives 1, row
	 * 1 (OFF) gives 0.
	 */
	private android.widget.AdapterView.OnItemClickListener RelayCheckClickListener = new AdapterView.OnItemClickListener()
	 { 
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	  {   
		  	  if(position ==0 ){
			  	SetStatus=1;
			  }else if(position ==1 ){
			  	SetStatus=0;
			  }else if(position ==2 ){
			  	SetStatus=2;
			  }
		   checkRelaySetup(position);
	    }
	};
	/**
	 * Allocates all four arrays on first use, and reallocates all four whenever either count in
	 * status differs from the stored lengths; new arrays hold nulls and zeros until getSRStatus
	 * fills them. With 4 sensors and 2 relays stored and a new relay count of 3, four new arrays
	 * of sizes 4, 4, 3 and 3 replace the old ones.
	 */
	private void checkArraySize(){
		if(mSensorNumber==null){
			mSensorNumber=new String[status.NumSensor];
			SensorlightStatus=new int[status.NumSensor];
			mRelayNumber=new String[status.NumRelay];
			RelaylightStatus=new int[status.NumRelay];
		}else if(mSensorNumber.length != status.NumSensor ||
				mRelayNumber.length != status.NumRelay )
		{
			mSensorNumber=new String[status.NumSensor];
			SensorlightStatus=new int[status.NumSensor];
			mRelayNumber=new String[status.NumRelay];
			RelaylightStatus=new int[status.NumRelay];
		}
	}
	/**
	 * For each index below Num, picks the green drawable when the status is 0 and red otherwise,
	 * and writes Str plus a three-digit one-based number: index 0 of "Relay" gives "Relay 001",
	 * index 11 gives "Relay 012". Both output arrays must hold at least Num elements.
	 */
	public void getSRStatus(String Str, int[] SRStatus, int Num, int[] SRLightStatus,String[] SRStr ){
		for(int i=0;i<Num;i++) {
			if (SRStatus[i] == 0) {
				SRLightStatus[i] = R.drawable.green;
			} else {
				SRLightStatus[i] = R.drawable.red;
			}
			SRStr[i]=Str + " " + String.format("%03d", (i+1));
		}
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key is consumed by returning true, so the Exit button is the way out; other
	        // keys get the default handling.
	        switch(keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	                return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	 @Override
	 protected void onDestroy() {
		 // Also when the system destroys the screen, e.g. on rotation, the tool service is closed
		 // and the module released.
		 aviNVRModule.aviToolServiceClose();
		 aviNVRModule.aviRelease();
		 super.onDestroy();
	 }

}
