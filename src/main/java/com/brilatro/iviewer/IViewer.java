/*
 * Login screen for a remote recorder. It loads the default address-book entry into the IP, port,
 * ID and password fields, checks what the user types, saves it back as the default entry, and then
 * starts a live, playback or sensor-relay activity with the login details in a bundle. Before
 * that, the server is probed over HTTP, and its reply picks which of two activity classes opens.
 * The IP, Port, ID and PW fields hold the last loaded or accepted values, and the focus check and
 * the DVRList result compare against or replace them.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.DVRAddressBookDB;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;

public class IViewer extends Activity implements avsDefine, TCPTools_h {

	/**
	 * Filled only by GetConfig, which writes 32 camera entries into it from the server reply.
	 */
	private CONFIG config;
	int Port;
	/**
	 * Request code for DVRList. Its value 0 equals Activity.RESULT_CANCELED, which is why
	 * onActivityResult can match it against resultCode.
	 */
	private static final int CHANGE_TO_DVR = 0;
	private String IP;
	private String ID;
	private String PW;
	private TextView Name;
	private EditText InIP;
	private EditText InPort;
	private EditText InID;
	private EditText InPW;
	private Button LiveBut;
	private Button PlayBackBut;
	private Button DvrList;
	private Button btnExit;
	private DVRAddressBookDB mDbHelper;
	
	int isrowID=0;
	/**Called when the activity is first created*/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		processViews();
		processControllers();

		config=new CONFIG();

		mDbHelper = new DVRAddressBookDB(this);
		mDbHelper.open();

		// Record 1 of the default table is the entry shown at start. Columns are read by index: 1
		// name, 2 address, 3 port, 4 user ID, 5 password.
		Cursor note = mDbHelper.get(DVRAddressBookDB.KEY_Defult,1); 

		startManagingCursor(note);	
		// On first run there is no default record, so one is created in both the default table and
		// the list table, and the cursor is opened again so the reads below find a row.
		if (note.getCount()==0)
		{
			mDbHelper.create(DVRAddressBookDB.KEY_Defult, "Demo Site", "demo-site.example", "80", "1", "", "0", "0");
			mDbHelper.create(DVRAddressBookDB.KEY_List, "Demo Site", "demo-site.example", "80", "1", "", "0", "0");
			stopManagingCursor(note);
			note.close();
			note = mDbHelper.get(DVRAddressBookDB.KEY_Defult,1); 
			startManagingCursor(note);
		}
		Name.setText(note.getString(1));
		IP = note.getString(2);
		// The port is stored as text, for example "80", and read back as an int.
		Port = note.getInt(3);
		ID = note.getString(4);
		PW = note.getString(5);

		// Closed here, so the activity must not requery it when it is shown again.
		stopManagingCursor(note);
		note.close();

		mDbHelper.close();

		// Pattern "0" prints the int port with no grouping or fraction, so 8080 shows as "8080".
		DecimalFormat nf=new DecimalFormat("0");

		InIP.setText(IP);
		InPort.setText(nf.format(Port));
		InID.setText(ID);
		InPW.setText(PW);
	}

	// get handles to the viewer widgets in main.xml
	private void processViews() {
		Name = (TextView) findViewById(R.id.Name);
		InIP = (EditText) findViewById(R.id.IP);
		InPort = (EditText) findViewById(R.id.PORT);
		InID = (EditText) findViewById(R.id.ID);
		InPW = (EditText) findViewById(R.id.PW);

		InIP.setOnFocusChangeListener(DVR_Modify);
		InPort.setOnFocusChangeListener(DVR_Modify);

		LiveBut = (Button) findViewById(R.id.LiveBut);
		PlayBackBut = (Button) findViewById(R.id.PlayBackBut);
		btnExit = (Button)findViewById(R.id.ExitBtn);
		DvrList = (Button)findViewById(R.id.dvrlist);
	}

	private OnFocusChangeListener DVR_Modify = new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View view, boolean isIPorPortFocus) {
			// Runs only when the IP or port field loses focus. If the text no longer matches the
			// stored IP or Port, the name label is replaced with the "modified" string. For
			// example, stored Port 80 with the field showing "080" differs as text and is marked.
			if(!isIPorPortFocus)
			{
				if(!IP.equals(InIP.getText().toString()))
				{
					Name.setText(R.string.DVR_Modify);
				}
				else if(!String.valueOf(Port).equals(InPort.getText().toString()))
				{
					Name.setText(R.string.DVR_Modify);
				}	
			}

		}
	};

	// register the controller's listeners
	private void processControllers() {
		LiveBut.setOnClickListener(new LiveButListener());
		PlayBackBut.setOnClickListener(new PlayBackButListener());
		DvrList.setOnClickListener(new DvrListButListener());
		btnExit.setOnClickListener(new ExitBtnListener());
	}

	private class LiveButListener implements OnClickListener {
		public void onClick(View v) {
			try {
				loginonClick(ConnectMod.Live);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class PlayBackButListener implements OnClickListener {
		public void onClick(View v) {
			try {
				loginonClick(ConnectMod.Playback);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class DvrListButListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(IViewer.this, DVRList.class);
			IViewer.this.startActivityForResult(intent,CHANGE_TO_DVR);
		}
	}

	private class ExitBtnListener implements OnClickListener {
		public void onClick(View V) {
			IViewer.this.finish();
		}
	}
	public void loginonClick(ConnectMod mod) throws IOException
	{

		String strport;
		strport = InPort.getText().toString();
		// With an empty port field the stored IP is checked instead of the field, and
		// checkDVRPort("") then returns 0, so the port error toast shows.
		if(strport.length()!=0) 
		{

			IP = InIP.getText().toString();
			// Parsed through double so a decimal entry is truncated: "80.9" gives 80 (the port check
			// below still refuses that text).
			Port = (int)Double.parseDouble(strport);
			ID = InID.getText().toString();
			PW = InPW.getText().toString();
		}

		// A 0 from either check below shows its error toast, and nothing is saved or started.
		if(checkDVRIPDomai(IP)==1)
		{
			if(checkDVRPort(InPort.getText().toString())==1) 
			{
				if(ID.equals(""))
					Toast.makeText(this, R.string.IDS_USER_ERROR, Toast.LENGTH_LONG).show();
				else 
				{
					// The raw port text is stored, so the next start shows exactly what was typed.
					// onCreate closed the helper, so it is opened again first.
					mDbHelper.open();
					mDbHelper.update(DVRAddressBookDB.KEY_Defult,1,Name.getText().toString(), IP, strport, ID, PW, "0");
					mDbHelper.close();

					Bundle bundle = new Bundle();
					Intent intentshow=new Intent();

					// The bundle keys IP, Port, ID, PW, SplitNum and StartChannel are what the started
					// activity reads. The bundle takes IP before the playback branch resolves it.
					bundle.putString("IP", IP);
					bundle.putInt("Port", Port);
					bundle.putString("ID", ID);
					bundle.putString("PW", PW);
					bundle.putInt("SplitNum", 1);
					bundle.putInt("StartChannel", 0);

					AVerSDK_Module jni = new AVerSDK_Module();

					// Returns 1 only when the server's web file mentions E_SERIES. 1 selects the
					// act* activity classes and anything else selects the other classes. An
					// IOException here propagates to the button listener, which only prints it.
					int ret = this.getServerVersionByHttp(IP, Port, "");

					switch (mod) {

					case Live:
						if(ret!=1)
						{
							intentshow.setClass(IViewer.this, Ishow.class);
							intentshow.putExtras(bundle);
							startActivity(intentshow);
						}
						else
						{
							intentshow.setClass(IViewer.this, actNewIshow.class);
							intentshow.putExtras(bundle);
							startActivity(intentshow);
						}
						break;
					case Playback:
						// The button stays unclickable until the connection probe succeeds or the
						// failure dialog's OK button is pressed.
						PlayBackBut.setClickable(false);
						boolean bisConnect=true;
						TCPTools tcpTool = new TCPTools();
						// From here on, the IP field holds the resolved address, and the focus
						// check compares the field text against that value.
						IP =tcpTool.getAddrFromIP(IP);
						bisConnect=(tcpTool.openSocket());
						if(bisConnect==true)
							bisConnect=tcpTool.connect(IP, Port);
						Log.d("","132464"+String.valueOf(bisConnect));
						if (false==bisConnect)
						{
							Button button = new Button(this);
							button.setText("OK");
							final Dialog dialog = new Dialog(IViewer.this);
							dialog.setTitle(" Playback Connect Failed! ");
							dialog.setContentView(button);
							dialog.show();
							button.setOnClickListener(new OnClickListener() {
								public void onClick(View view) {

									dialog.dismiss();
									PlayBackBut.setClickable(true);
								}});
						}
						else
						{
							if(ret!=1)
							{
								intentshow.setClass(IViewer.this, PlaybackController.class);
								intentshow.putExtras(bundle);
								startActivity(intentshow);
							}
							else
							{
								intentshow.setClass(IViewer.this, actPlaybackController.class);
								intentshow.putExtras(bundle);
								startActivity(intentshow);
							}
							PlayBackBut.setClickable(true);
						}
						// The socket only probes that the server accepts a connection and is
						// closed on both paths.
						tcpTool.closeSocket();
						break;
					case SensorRelay:
						intentshow.setClass(IViewer.this, SensorRelayIOController.class);
						intentshow.putExtras(bundle);
						startActivity(intentshow);
						break;
					default:
						break;
					}

				}   

			}
			else 
			{
				Toast.makeText(this,R.string.IDS_PORT_ERROR , Toast.LENGTH_LONG).show();
			}

		}
		else 
		{
			Toast.makeText(this,R.string.IDS_IP_ERROR , Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		DecimalFormat nf=new DecimalFormat("0");
		// RESULT_OK takes the chosen entry from DVRList's extras. Name, IP, Port, ID and PW are
		// read from it, and the label colour is reset to black.
		switch (resultCode) {
		case Activity.RESULT_OK:
			final Bundle bunde=data.getExtras();
			Name.setText(bunde.getString("Name"));
			Name.setTextColor(Color.BLACK);

			IP = bunde.getString("IP");
			Port = bunde.getInt("Port");
			ID = bunde.getString("ID");
			PW = bunde.getString("PW");
			InIP.setText(IP);
			InPort.setText(nf.format(Port));
			InID.setText(ID);
			InPW.setText(PW);
			break;
		// Reached when DVRList returns RESULT_CANCELED (also 0). It puts the last stored values
		// back into the fields.
		case CHANGE_TO_DVR:  
			InIP.setText(IP);
			InPort.setText(nf.format(Port));
			InID.setText(ID);
			InPW.setText(PW);
			break;
		}
	}
	public static int checkDVRIPDomai(String strIn)
	{
		int ret=0;
		String seps = "[\\.\t\n]";
		char[][] sfield = new char[10][256];

		int iLen=strIn.length();

		if(iLen!=0)
		{
			ret=1;

			// A trailing dot or an ellipsis character anywhere fails at once.
			if(strIn.charAt(iLen-1)=='.' || -1 !=strIn.indexOf("…"))
				ret=0;
			else
			{
				String[] token=strIn.split(seps);

				int nIsIP=1;
				int tokenCount=token.length;
				int i=0;
				for(i=0; i<tokenCount; i++)
				{
					sfield[i] = token[i].toCharArray();
					int fieldLen=sfield[i].length;

					// An empty part, as in a leading dot or ".." in the middle, stops the loop
					// early, so i stays below the part count.
					if(fieldLen==0)
					{
						nIsIP=0;
						break;
					}

					char[]field=sfield[i];

					for(int j=0; j<fieldLen; j++)
					{
						if(field[j] !='.')
						{
							if(! (Character.isDigit(field[j])))
							{
								nIsIP=0;
								// This leaves only the character loop, so i still counts every
								// part.
								break;
							}
						}
					}
				}

				if(nIsIP==1)
				{
					if(i==4)
					{
						for(int j=0; j<4; j++)
						{
							long ulvalue = Long.parseLong(String.valueOf(sfield[j]), 10);
							if(ulvalue>255 || (ulvalue<0))
								ret=0;
						}
					}
					else
						ret=0;
				}
				else
					if(i<2)
						ret=0;    	

				// A space anywhere fails, even if the parts were accepted.
				if(strIn.contains(" "))
					ret=0;
			}
		}
		return ret;
	}

	/**
	 * Returns 1 only for text that parses as an int from 0 to 65535. "80" gives 1, while "70000",
	 * "-1", "80.9" and " 80" give 0.
	 */
	public static int checkDVRPort(String port)
	{
		if(port.length()> 0)
		{
			try {
				if((Integer.parseInt(port) >= 0) && (Integer.parseInt(port) <= 65535))
					return 1;
			} catch (NumberFormatException e) {
				// not a whole number in int range, so not a port
			}
		}   	
		return 0;      
	}
	/**
	 * Opens a socket to ip:port, sends a fixed GET_CONFIG request, and reads a 16-byte header
	 * followed by a payload of the length the header gives. If the payload contains "OK", it fills
	 * config with 32 camera entries. Returns -1 if the socket cannot be opened or connected, and
	 * otherwise one of the AVSNET_MSG_* codes.
	 */
	public int GetConfig(String ip ,int port) throws IOException
	{   	
		boolean isOK = true;
		byte[] header = new byte[20];
		String[] token;
		String lengthText=null;

		int i=0;

		int len = 0;
		int count;

		int mylen;
		byte[] mybuffer = new byte[12000];

		TCPTools tcpTool = new TCPTools();

		boolean socketret = tcpTool.openSocket();

		if (false==socketret)
		{
			i=-1;
			tcpTool.closeSocket();
		}
		else
		{
			boolean isSocketOK = tcpTool.connect(ip,port);
			if (false==isSocketOK)
			{
				i=-1;
				tcpTool.closeSocket();
			}
			else
			{
				Message sock = tcpTool.getSocket();
				Socket s = (Socket)sock.obj;

				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.write(("NEMO 10         GET_CONFIG").getBytes());

				DataInputStream in = new DataInputStream(s.getInputStream());
				// 16-byte header; its second space-separated token is the payload length
				int recvSize = in.read(header,0,16);
				// A single read returning fewer than 16 bytes counts as a failed connection.
				if(recvSize==16)
				{
					String header_data = new String(header,0,16);
					token=header_data.split(" ");

					// With fewer than two tokens len stays 0, the payload is empty, no "OK" is
					// found, and the not-a-recorder code is returned.
					if(token.length >= 2)
					{
						lengthText=token[1];
						len=Integer.parseInt(lengthText);
					}
					// The length must fit the 12000-byte buffer, otherwise the reads below would
					// write past it.
					if (len < 0 || len > mybuffer.length)
					{
						tcpTool.closeSocket();
						return AVSNET_MSG_CONNECTED_FAILED;
					}

					// The read is repeated until len bytes arrive, because one read may return
					// only part of the data. A 0 or -1 (end of stream) marks the reply as
					// incomplete.
					for (count=0; count < len; count += mylen)
					{
						mylen = in.read(mybuffer,count,len-count);
						if (mylen==0 || -1 == mylen) 
						{
							isOK = false;
							break;
						}
					}
					String data=new String(mybuffer,0,len);
					if (isOK&& -1 !=data.indexOf("OK"))
					{
						// Each camera occupies a 360-byte record: the name is bytes 32 to 63,
						// Enable is byte 128 and EnableTransmit is byte 304. Camera 2's name, for
						// example, starts at byte 2*360+32 = 752.
						for (int c=0; c<32; c++)
						{
							config.Camera[c] = new CAMERA();
							for(int cn=0; cn<32; cn++)
								config.Camera[c].Name[cn]=(char)mybuffer[cn+32+c*360];

							config.Camera[c].Enable      = mybuffer[     c*360+128];
							config.Camera[c].EnableTransmit  = mybuffer[     c*360+304];     
						}
						tcpTool.closeSocket();
						return AVSNET_MSG_CONNECTED_SUCCESS;
					}
					else
					{
						tcpTool.closeSocket();
						return AVSNET_MSG_NOT_AVERMEDIA_DVR;                    	
					}
				}
				else
				{
					tcpTool.closeSocket();
					return AVSNET_MSG_CONNECTED_FAILED; 
				}    
			}   
		}
		return i;        
	} 
	
	/**
	 * Sends GET /webFile.txt to addr:port and returns 1 if the reply contains E_SERIES, else 0.
	 * Any open, connect or request failure also gives 0.
	 */
	int getServerVersionByHttp(String addr, int port, String version) throws IOException {
		boolean ret = false;
		int higherVersion = 0;
		TCPTools tcpTool = new TCPTools();
		String model = "GET";
		String url = "/webFile.txt";
		byte[] recvBuf = new byte[512];

		ret = tcpTool.openSocket();
		if (!ret)
		{
			return higherVersion;
		}

		ret = tcpTool.connect(addr, port);
		if (!ret)
		{
			return higherVersion;
		}

		ret = tcpTool.doHttpRequest(model, url, null, recvBuf);
		// The last byte is zeroed before the 512-byte buffer is turned into a string.
		recvBuf[511] = 0;
		if (!ret)
		{
			tcpTool.closeSocket();
		}
		else
		{
			String recvMsg = new String(recvBuf);
			int index = recvMsg.indexOf("E_SERIES");
			if (-1 != index)
			{
				higherVersion = 1;
			}
			tcpTool.closeSocket();
		}

		return higherVersion;
	}

}
