/*
 * Shows a remote device's sensor and relay states as lists of green or red lights, and lets the
 * user switch one relay ON, OFF or pulse it. onCreate reads connection values from the launching
 * Intent, opens an IO session through TCPTools and AVRCSDK, and reads status into the shared
 * DVR_IO object. getSRStatus turns that object's bit masks into icon ids and labels, which
 * aSensorShow or aRelayShow then bind. Picking a relay opens a three-row setup list, and the
 * chosen row sets SetStatus, which the Set button sends. One ArrayList backs every adapter, so
 * each view refills it before binding.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SensorRelayIOController extends Activity {
	
	String szIP;
	int nPort;
	String PW;
	String ID;
	int nSplitNum;
	int nStartChannel;
	int SelectRelay;
	ListView SensorList;
	ListView RelayList;
	ListView RelayCheckList;
	
	
	/**
	 * Shared row list for all three ListViews; the show methods clear it or overwrite its entries
	 * before building a new adapter.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
	
	TCPTools tcpIO = new TCPTools();
	AVRCSDK avrcsdk = new AVRCSDK();
	/**
	 * Filled in place by GetIO; the counts NumSensor and NumRelay and the bit arrays Sensor and
	 * Relay are read from it after each successful read.
	 */
	avsDefine.DVR_IO status = new avsDefine.DVR_IO();
	boolean bIsOpenIO;
	/**
	 * -1 means no setup row has been picked yet, and the Set button sends nothing; the value 2 is
	 * handled as a trigger pulse, and any other value is written directly as the relay state.
	 */
	int SetStatus = -1;
	
	/**
	 * These arrays start with four entries and are replaced by connectToGetIO whenever the device
	 * reports different sensor or relay counts.
	 */
	private int[] SensorlightStatus = new int [4];
	private String[] mSensorNumber = new String[4] ;
	
	private int[] RelaylightStatus = new int [4];
	private String[] mRelayNumber = new String[4];
	
	boolean isOpenSocket = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sensor_relay);

		Log.d("SensorRelayIOController", "SensorRelayIOController");
		SensorList = (ListView)this.findViewById(R.id.SensorList);
		RelayList = (ListView)this.findViewById(R.id.RelayList);
		RelayCheckList = (ListView)this.findViewById(R.id.RelaycheckList);
		
		Button Exitbtn = (Button)this.findViewById(R.id.TopExitButton);
		Button Sensorbtn = (Button)this.findViewById(R.id.BottomTwoBtn_Left);
		Button Relaybtn = (Button)this.findViewById(R.id.BottomTwoBtn_Right);
		Button Cancelbtn = (Button)this.findViewById(R.id.TopCancelButton);
		Button Setbtn = (Button)this.findViewById(R.id.TopSetButton);
		
		// Relay Setting에서 Cancel 버튼을 선택했을 때 Relay IO 리스트 보기로 돌아가기
		Cancelbtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				// Title 변경
				TextView title = (TextView) findViewById(R.id.tlogin);
				title.setText("Relay IO List");
				
				RelayCheckList.setVisibility(View.GONE);
				((RelativeLayout)findViewById(R.id.SensorRelaySwitchBox)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.RelayCheckSetBox)).setVisibility(View.GONE);
				((Button)findViewById(R.id.TopExitButton)).setVisibility(View.VISIBLE);

				
				// Relay rows are re-read only while the session is open; if the read fails, the
				// session is marked closed and the rows already held are drawn again.
				if(isOpenSocket)
				{
					if(connectToGetIO()) {
						getSRStatus("Relay", status.Relay, status.NumRelay, RelaylightStatus, mRelayNumber);
						
						aRelayShow();
					}
					else {
						isOpenSocket = false;
						aRelayShow();
					}
				}
				
				
			}
		});
		
		// Relay Setting에서 Set 버튼을 선택했을 때 설정을 적용하고 Relay IO 리스트 보기로 돌아가기
		Setbtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				boolean isConnect = false;

				
				TextView title = (TextView) findViewById(R.id.tlogin);
				title.setText("Relay IO List");
				
				try {
					// Trigger writes the relay high, sleeps two seconds on the calling thread,
					// then writes it low; isConnect keeps only the result of the second write.
					if(SetStatus == 2) {
						isConnect = avrcsdk.SetIO(tcpIO, 0, SelectRelay, avsDefine.ALARM_STATUS.ALARM_HIGH.getValue());
						
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						isConnect = avrcsdk.SetIO(tcpIO, 0, SelectRelay, avsDefine.ALARM_STATUS.ALARM_LOW.getValue());
						
					}else if(SetStatus != -1) isConnect = avrcsdk.SetIO(tcpIO, 0, SelectRelay, SetStatus);
					
					
				} catch (IOException e) {
					
					e.printStackTrace();
				}
					
				RelayCheckList.setVisibility(View.GONE);
				((RelativeLayout)findViewById(R.id.SensorRelaySwitchBox)).setVisibility(View.VISIBLE);
				((RelativeLayout)findViewById(R.id.RelayCheckSetBox)).setVisibility(View.GONE);
				((Button)findViewById(R.id.TopExitButton)).setVisibility(View.VISIBLE);
				
				// A failed write or an IOException leaves isConnect false, so the session is
				// marked closed and the stale relay rows are redrawn without a new read.
				if(isOpenSocket && isConnect)
				{
					if(connectToGetIO()) {
						getSRStatus("Relay", status.Relay, status.NumRelay, RelaylightStatus, mRelayNumber);
						
						aRelayShow();
					}
					else {
						isOpenSocket = false;
						aRelayShow();
					}
				}
				else {
					isOpenSocket = false;
					aRelayShow();
				}
			}
		});

		// 다시 이전 채널보기 화면으로 돌기가기
		Exitbtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				try {
					// An open session is ended through CloseIO; otherwise only the socket is
					// closed.
					if(isOpenSocket) 
					{
						Log.d("Exitbtn", "isOpenSocket");
						avrcsdk.CloseIO(tcpIO);
						isOpenSocket = false;
					}
					else
						tcpIO.closeSocket();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// The same six values this screen received are passed on, so Ishow gets the
				// connection and split layout it started with.
				Bundle bundle = new Bundle();
				Intent intentshow = new Intent();
				
				bundle.putString("IP", szIP);
				bundle.putInt("Port", nPort);
				bundle.putString("ID", ID);
				bundle.putString("PW", PW);
				bundle.putInt("SplitNum", nSplitNum);
				bundle.putInt("StartChannel", nStartChannel);
				
		        intentshow.setClass(SensorRelayIOController.this, com.brilatro.iviewer.Ishow.class);
		        intentshow.putExtras(bundle);
		        startActivity(intentshow);
		                 
		            finish();				
			}
		});
		
		// Sensor IO 리스트 보기
		Sensorbtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				Log.d("Sensorbtn", "Sensorbtn");
				TextView title = (TextView) findViewById(R.id.tlogin);
				title.setText("Sensor IO List");
				
				if(isOpenSocket)
				{
					if(connectToGetIO()) {
						// With no sensors the handler returns after changing the title, leaving
						// the current list on screen.
						if (status.NumSensor == 0) return;
						
						getSRStatus("Sensor", status.Sensor, status.NumSensor, SensorlightStatus, mSensorNumber);
						
						aSensorShow();
					}
				}
			}
		});
		
		// Relay IO 리스트 보기
		Relaybtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				Log.d("Relaybtn", "Relaybtn");
				
				TextView title = (TextView) findViewById(R.id.tlogin);
				title.setText("Relay IO List");
				
				if(isOpenSocket)
				{
					if(connectToGetIO()) {
					
						if (status.NumRelay == 0) return;
					
						getSRStatus("Relay", status.Relay, status.NumRelay, RelaylightStatus, mRelayNumber);
						
						aRelayShow();
					}
				}
			}
		});

		// getExtras is dereferenced directly, so this screen must be started with a Bundle holding
		// these keys.
		Bundle getbun = this.getIntent().getExtras();
		szIP = getbun.getString("IP");
		nPort = getbun.getInt("Port");
		PW = getbun.getString("PW");
		ID = getbun.getString("ID");
		szIP = tcpIO.getAddrFromIP(szIP);
		nSplitNum = getbun.getInt("SplitNum");
		nStartChannel = getbun.getInt("StartChannel");
		
		try {
			isOpenSocket = connectIO();
			
			if(isOpenSocket) {
				if(connectToGetIO()) {
				
					// Both lists are filled only when the device reports at least one relay;
					// aRelayShow runs last and hides SensorList, so the relay list is what appears
					// first.
					if (status.NumRelay != 0) {
						
						getSRStatus("Sensor", status.Sensor, status.NumSensor, SensorlightStatus, mSensorNumber);
						aSensorShow();
						
						getSRStatus("Relay", status.Relay, status.NumRelay, RelaylightStatus, mRelayNumber);
						aRelayShow();
					
					}
					else {
						HashMap<String, Object> map = new HashMap<String, Object>();
						
						map.put("number", "No data");
						list.add(map);
						adapter = new SimpleAdapter(this,list,R.layout.sensor_relay_list,
								new String[]{"number"}, new int[]{R.id.RChecktextView});
						RelayList.setAdapter(adapter);

					}
				}
			} else {
				// When the connection fails, a single placeholder row is bound to RelayList,
				// filling only the RChecktextView field.
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				map.put("number", "Connection failed");
				list.add(map);
				adapter = new SimpleAdapter(this,list,R.layout.sensor_relay_list,
						new String[]{"number"}, new int[]{R.id.RChecktextView});
				RelayList.setAdapter(adapter);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Returns true only when the socket opens and the OpenIO handshake succeeds; a rejected
	 * handshake closes the socket, while a failed openSocket simply returns false.
	 */
	boolean connectIO() throws IOException { 
		
		bIsOpenIO = false;  
		
		if(tcpIO == null) tcpIO = new TCPTools();
		
		if(tcpIO != null) { 
			if(tcpIO.openSocket()) {
				if ( avrcsdk.OpenIO(tcpIO, szIP, nPort )) { 
					bIsOpenIO = true; // Server Connet Accept 
				}else { 
					bIsOpenIO = false; // Server Connet Reject
					tcpIO.closeSocket(); 
				} 
			}
		} 
		return bIsOpenIO;
	}
	
	/**
	 * Builds one row per entry of the sensor arrays, using their current length rather than
	 * NumSensor, then shows SensorList and hides RelayList.
	 */
	public void aSensorShow()
	{
		list.removeAll(list);
		for(int i = 0; i < mSensorNumber.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("icon", SensorlightStatus[i]);
			map.put("number", mSensorNumber[i]);
			list.add(map);
		}
	
		adapter = new SimpleAdapter(this,list,R.layout.sensor_relay_list,
				new String[]{"icon", "number"}, new int[]{R.id.SRImageView1, R.id.SRNumtextView});
		SensorList.setVisibility(View.VISIBLE);		
		RelayList.setVisibility(View.GONE);		
		SensorList.setAdapter(adapter);
	}
	
	/**
	 * Same row building as aSensorShow but for relays; it also attaches the click listener that
	 * opens the setup list for the tapped relay.
	 */
	public void aRelayShow()
	{
		list.removeAll(list);
		for(int i = 0; i < mRelayNumber.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("icon", RelaylightStatus[i]);
			map.put("number", mRelayNumber[i]);
			list.add(map);
		}
	
		adapter = new SimpleAdapter(this,list,R.layout.sensor_relay_list,
				new String[]{"icon", "number"}, new int[]{R.id.SRImageView1, R.id.SRNumtextView});
		RelayList.setVisibility(View.VISIBLE);
		SensorList.setVisibility(View.GONE);
		RelayList.setAdapter(adapter);
		RelayList.setOnItemClickListener(RelayClickListener);
	}
	
	private AdapterView.OnItemClickListener RelayClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			TextView title = (TextView) findViewById(R.id.tlogin);
			title.setText("Relay Check");
			
			// The list position is 0-based and the device relay number is 1-based, so tapping the
			// third row selects relay 3 for SetIO.
			SelectRelay = position + 1;
			Log.d("RelayClickListener", "RelayClickListener");
			
			relaySetupShow();
		}
	};
	
	String[] RelaySetup = {"ON", "OFF", "Trigger"};
	
	/**
	 * Binds three fixed rows with RCheck_ON still absent, so nothing is checked at first; it hides
	 * the switch box and Exit button, leaving Cancel or Set to return.
	 */
	public void relaySetupShow()
	{
		
		list.removeAll(list);
		
		for(int i = 0; i < 3; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("RCheck",  RelaySetup[i]);
			list.add(map);
		}
	
		adapter = new SimpleAdapter(this,list,R.layout.sensor_relay_list,
				new String[]{"RCheck", "RCheck_ON"}, new int[]{R.id.RChecktextView, R.id.RChecktextView_on});
		
		RelayCheckList.setVisibility(View.VISIBLE);		
		RelayList.setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.SensorRelaySwitchBox)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.RelayCheckSetBox)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.TopExitButton)).setVisibility(View.GONE);
		
		RelayCheckList.setAdapter(adapter);
		RelayCheckList.setOnItemClickListener(RelayCheckClickListener);
	}
	
	private AdapterView.OnItemClickListener RelayCheckClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			Log.d("RelayCheckClickListener", "RelayCheckClickListener");
			// Row 0 maps to ALARM_HIGH, row 1 to ALARM_LOW and row 2 to trigger; the value is only
			// stored here and is sent when Set is pressed.
			if(position == 0) SetStatus = avsDefine.ALARM_STATUS.ALARM_HIGH.getValue();
			else if(position == 1) SetStatus = avsDefine.ALARM_STATUS.ALARM_LOW.getValue();
			else if (position == 2) SetStatus = 2;
			
			checkRelaySetup(position);
		}
	};
	
	/**
	 * Replaces each of the three rows in place. The picked row moves its text to the RCheck_ON key
	 * and adds the check icon, so it shows in the other text view. This depends on relaySetupShow
	 * having put exactly three rows in list, since set fails on a missing index.
	 */
	public void checkRelaySetup(int position)
	{		
		for(int j = 0; j < 3; j++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			if (j == position) {
				
				map.put("RCheck_ON", RelaySetup[position]);
				map.put("SRCheckImage", R.drawable.srcheckicon);
			}
			else map.put("RCheck",  RelaySetup[j]);
			
			list.set(j, map);
			
		}
	
		adapter = new SimpleAdapter(this,list,R.layout.sensor_relay_list,
				new String[]{"RCheck", "RCheck_ON", "SRCheckImage"}, new int[]{R.id.RChecktextView, R.id.RChecktextView_on,R.id.SRCheckImageView});
		
		RelayCheckList.setAdapter(adapter);
	}
	
	/**
	 * Returns the GetIO result and treats an IOException as failure; on success, a change in
	 * either count recreates all four arrays together, so sensor and relay arrays always match the
	 * last reported counts.
	 */
	private boolean connectToGetIO() 
	{
		boolean isIOGet = false;
		try {
			
			isIOGet = avrcsdk.GetIO(tcpIO, status);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(isIOGet) 
		{
			if((mSensorNumber.length != status.NumSensor) || (mRelayNumber.length != status.NumRelay))
			{
				mSensorNumber = new String[status.NumSensor];
				SensorlightStatus = new int [status.NumSensor];
				
				mRelayNumber = new String[status.NumRelay];
				RelaylightStatus = new int [status.NumRelay];
			}
		}
		return isIOGet;
	}
	
	/**
	 * Each item i is bit i % 32 of word i / 32. For example, item 35 is bit 3 of word 1. A clear
	 * bit gives the green icon and a set bit gives red. The label is zero-padded and 1-based, so
	 * "Relay 001" is item 0. lightStatus and SRNumber must hold at least Num entries.
	 */
	public void getSRStatus( String SR, int[] srstatus, int Num, int[] lightStatus, String[] SRNumber )
	{
		for(int i = 0; i < Num; i++)
		{
			// Shift binds tighter than &, so this tests a single bit of the word.
			if((srstatus[(i / 32)] & 0x01 << (i % 32)) == 0)
			{
				lightStatus[i] = R.drawable.green;
			}
			else
			{
				lightStatus[i] = R.drawable.red;
			}
		
			SRNumber[i] = SR +" " + String.format("%03d",(i+1));
		}	
	}
	
	/**
	 * The back key is consumed, so the screen can only be left through Exit, which also closes the
	 * IO session.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
