/*
 * Broadcasts a UDP discovery probe, collects camera replies and lists them so the user can pick
 * cameras to add to the address book. onCreate builds the screen and a progress dialog, and loads
 * saved IPs from the database into IPcamDB. It then starts a thread that holds a Wi-Fi multicast
 * lock and runs searchIPCam. Each reply containing "IPCam" is parsed through the native helper and
 * handed to SearchResult, which stores a row and posts a message to MyHandler. The handler appends
 * the camera to SearchList and rebuilds the list. Cancel and onDestroy release the lock and close
 * the socket, which ends the receive loop.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AverIPCam2jni;
import com.veltazo.model.AddressBookDB;
import com.veltazo.model.DVRAddressBook;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

public class IPCamSearch extends Activity implements avsDefine{
	public static Activity IPCamSearchActivity ; 
	private ProgressDialog myDialog = null;
	
	private Button backBtn = null;
	private Button AddBtn = null;
	private ListView InfoList = null;	
	private TextView TitleText = null;

	/**
	 * Static, so it outlives an instance and is cleared in onCreate. Entry i matches row i of
	 * SearchResult and checked flag i of the adapter, because both are filled in the same reply
	 * order.
	 */
	private static ArrayList<DVRAddressBook> SearchList = new ArrayList<DVRAddressBook>();
	
	/**
	 * IP strings of saved address book entries, taken from cursor column 3, used to flag found
	 * cameras that are already saved.
	 */
	private static String [] IPcamDB = null;
	/**
	 * Row layout: [0] bare IP, [1] port as text, [2] server name, [3] model. Replies past
	 * MAX_IPCAMLIST_NUM rows are dropped.
	 */
	private static String [][] SearchResult = null;
	public static actAddressBook ref ;
	
	private static Handler handler = null;
	private static DatagramSocket ds = null;
	private static final int SEARCH_RESULT_FOUND = 1;
	public AverIPCam2jni averIpcamjni = new AverIPCam2jni();
	
	private SearchCursorAdapter mAdapter = null;
	private AddressBookDB mDbAddressBook = null;
	private Cursor cursor = null;
	/**
	 * Next free row of SearchResult; after the increment it also serves as the 1-based id of the
	 * new DVRAddressBook.
	 */
	private int SearchIndex = 0;
	private int nCursorNumber = 0;
	
	private ArrayList<String> NameList = new ArrayList<String>();
	private ArrayList<String> IPList   = new ArrayList<String>();
	private ArrayList<String> ModelList = new ArrayList<String>();
	private ArrayList<Integer> PortList = new ArrayList<Integer>();
	
	private Bundle bundle = new Bundle();
	private Intent intent = new Intent();
	
	int times = 0;
	WifiManager.MulticastLock mLock = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchlist);
        
        IPCamSearchActivity = this;
        findView();
        setListener();
        runmyDialog();
        
        SearchList.clear();
        
        handler = new MyHandler();
        // Allocated before getDB, which writes into it.
        IPcamDB = new String[MAX_IPCAMLIST_NUM];
		SearchResult = new String[MAX_IPCAMLIST_NUM][4];
		TitleText.setText("Camera Search"); 
				
        mDbAddressBook = new AddressBookDB(this);
        getDB();
		
		// The blocking socket work runs off the UI thread; the multicast lock is held for the
		// whole search so the Wi-Fi interface keeps passing multicast packets to the app.
		new Thread(new Runnable() {
			public void run() {
				try {

					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					mLock = wifi.createMulticastLock("lock");
					if (!mLock.isHeld()) {
						mLock.acquire();
					}
					searchIPCam();
					
					// Reached once the receive loop ends, after 30 seconds without a reply or when
					// Cancel closes the socket.
					myDialog.dismiss(); 
					if (mLock.isHeld()) {
						mLock.release();
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (ds != null) {
						ds.close();
					}
				}
			}
		}).start();

    }
	
	
	public void SearchResult(String Name, String Model, String IP , int Port)
	{
		if (SearchResult == null || SearchIndex >= SearchResult.length)
			return;
		
		int dvrPriority = 0;
		int Channel     = 0;
		
		times ++;
		int length = 0;
		
		if(IPcamDB != null )
			length = IPcamDB.length;
		
		String ip[] = IP.split("/");
		
		for(String part :ip)
		{
			Log.d(part,":ip");
		}
		
		// Scans every slot, and unfilled slots are null, so equals is simply false for them; a
		// match sets priority 1 to mark an already saved camera.
		for(int i = 0; i < length; i++)
		{
			if(ip[1].equals(IPcamDB[i]))
			{
				dvrPriority = 1;
				Log.d("Duplicate", "!!!!!!!!!!!!!!!!!");
			    break;				
			}
		}	
		
        Log.d("Search", "IP:" + IP);
        Log.d("Search", "Port:" + Port);
        Log.d("Search", "Name:" + Name);
             
        SearchResult[SearchIndex][0] = ip[1];
        SearchResult[SearchIndex][1] = String.valueOf(Port);
        SearchResult[SearchIndex][2] = Name;
        SearchResult[SearchIndex][3] = Model;
        
        Log.d("Search", "IP:" + SearchResult[SearchIndex][0]);
        Log.d("Search", "Port:" + SearchResult[SearchIndex][1]);
        Log.d("Search", "Name:" + SearchResult[SearchIndex][2]);
        Log.d("Search", "Name:" + SearchResult[SearchIndex][3]);
              
    	// Incremented before the object is built, so the first camera gets id 1.
    	SearchIndex++;     
		DVRAddressBook ipcam = 
			new DVRAddressBook(SearchIndex, Name, ip[1], Port, "", "", dvrPriority, Channel);
		
		// Posted to the handler created on the UI thread, so SearchList is only changed there.
		Message m = new Message();
		m.what = SEARCH_RESULT_FOUND;
		m.obj = ipcam;
		handler.sendMessage(m);		

	}
	
	/**
	 * Copies column 3 of every saved row into IPcamDB in cursor order. Assumes the row count fits
	 * the array.
	 */
	public void getDB()
	{		
        cursor = mDbAddressBook.getAll();
        startManagingCursor(cursor);   
        nCursorNumber = cursor.getCount();

        if (nCursorNumber != 0)
        {
        	int i = 0;
          	 do 
          	 {
                // The first move takes the cursor from before the first row onto it; the loop
                // stops once the last row has been read.
                cursor.move(1);
                IPcamDB[i] = cursor.getString(3);
                Log.d("ipcamDB IP!!!!!!!!!", IPcamDB[i]);
                i++;
             }while (!cursor.isLast());
        }
        else
        	stopManagingCursor(cursor);
        
        // The database closes here, so the activity must not requery the cursor when it is
        // shown again.
        stopManagingCursor(cursor);
        mDbAddressBook.close();
	}

	
    public void findView() {
		backBtn = (Button)this.findViewById(R.id.back_DVRlist);
		AddBtn = (Button)this.findViewById(R.id.Add_btn);
		InfoList = (ListView)this.findViewById(R.id.searchlist);
		TitleText = (TextView)this.findViewById(R.id.tdvrlist);
	}
    
	 public void setListener() { 
		backBtn.setOnClickListener(backListener); 	
		AddBtn.setOnClickListener(AddListener);
	 }
	
	/**
	 * Because the Back key is swallowed, this is the way back to the address book.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(IPCamSearch.this, actAddressBook.class);
			startActivity(intent);
			IPCamSearch.this.finish();
		}
	};
	
	/**
	 * Collects every checked row by index from SearchResult. With none checked nothing happens.
	 */
	private View.OnClickListener AddListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			int CheckCount = 0;
			
			NameList.clear();
			IPList.clear();
			ModelList.clear();
			PortList.clear();
			
			for (int i=0; i<SearchList.size(); i++) 
			{
				if(mAdapter.itemChecked[i])
				{
					String IP   =  SearchResult[i][0];
			    	// The port was stored as text, so it is parsed back here.
			    	int    Port =  Integer.valueOf(SearchResult[i][1]);
			    	String Name =  SearchResult[i][2];
			    	String Model = SearchResult[i][3];
			    	
				    NameList.add(Name);
				    IPList.add(IP);
				    PortList.add(Port);
				    ModelList.add(Model);
					
					CheckCount++;					
				}
			}
			
			// One camera goes straight to actAddressBook as single values; several ask first and
			// then go to addMutiIPcam as parallel lists. In the dialog "No" does nothing and "Yes"
			// forwards.
			if(CheckCount == 1)
			{			    
			    bundle.putString("name", NameList.get(0));
			    bundle.putString("IP", IPList.get(0));
			    bundle.putInt("port", PortList.get(0));
			    bundle.putString("Model", ModelList.get(0));
			    intent.setClass(IPCamSearch.this, actAddressBook.class);
			    intent.putExtras(bundle);
				startActivity(intent);
			}
		    else if(CheckCount > 1)
		    {
				AlertDialog.Builder addMutiDialog = new AlertDialog.Builder(IPCamSearch.this);
				addMutiDialog.setMessage(R.string.Add_Muti_Message);							
				addMutiDialog.setPositiveButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					} });   
				addMutiDialog.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {

					    bundle.putStringArrayList("name", NameList);
					    bundle.putStringArrayList("IP", IPList);
					    bundle.putIntegerArrayList("port", PortList);
					    bundle.putStringArrayList("Model", ModelList);
					    intent.setClass(IPCamSearch.this, addMutiIPcam.class);
					    intent.putExtras(bundle);
						startActivity(intent);
					} });
				addMutiDialog.show();				
		    }
		}
	};
  
	@Override
	protected void onDestroy() {
		// Nothing restarts the search on resume, so its socket and lock are released here as
		// Cancel releases them.
		new CancelButtonListener().onClick(myDialog, DialogInterface.BUTTON_NEGATIVE);
		super.onDestroy();
	}
	
	public boolean onKeyDown(int KeyCode,KeyEvent event) {
		// Back is swallowed, so the screen is left only through backBtn.
		if(KeyCode == KeyEvent.KEYCODE_BACK)
		    return true;
		else
		    return super.onKeyDown(KeyCode,event);
	}
	
	   /**
	    * Builds a new adapter over the whole SearchList on each result.
	    */
	   public void ShowResult() {

	    	mAdapter = new SearchCursorAdapter (this, R.layout.dvr_addressbook_item, SearchList);
             
	    	InfoList.setAdapter(mAdapter);
	    }
	  
	/**
	 * Binds the local port, broadcasts one fixed probe, then receives until a 30 second timeout or
	 * a closed socket makes receive throw. System properties can override the ports and target
	 * address.
	 */
	public void searchIPCam() throws IOException {
		int port = Integer.getInteger("ipcam.search.port", 8000);	// a setting, so runs can probe loopback
		byte msg[] = "UENFZGl0AgAAAAAAAAAAAAAAAAAAAAAAAAIAAAAAAAACAAAAAAAAAAACAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA".getBytes();
		DatagramPacket probePacket = new DatagramPacket(msg, msg.length);
		int count = 0;
		
		ds = new DatagramSocket(Integer.getInteger("ipcam.search.localport", 8000));
		probePacket.setAddress(InetAddress.getByName(System.getProperty("ipcam.search.address", "255.255.255.255")));
		probePacket.setPort(port);
		ds.setBroadcast(true);
		ds.setSoTimeout(30000);
		ds.send(probePacket);
		// Reused for every reply; replies longer than 1000 bytes are cut off.
		DatagramPacket receivedPacket = new DatagramPacket(new byte[1000],1000);
		
		
		while (true) {
			count ++;
			try {
				ds.receive(receivedPacket);	
			} catch (IOException ex) {
				ds.close();
				Log.d("model break", "break");
				break;
			}
			// Decoded with the default charset only to test for the "IPCam" marker; parsing uses
			// the raw bytes.
			String result = new String(receivedPacket.getData(), 0,receivedPacket.getLength());
			Log.d(" receivedPacket offset", receivedPacket.getOffset()+ "");		
			Log.d(" result", result);
			// InetAddress.toString gives "host/address" or "/address"; SearchResult keeps the part
			// after the slash.
			String IP = receivedPacket.getAddress().toString();
			Log.d("1234", IP);
			Log.d(" size1", String.valueOf(receivedPacket.getLength()));
			
			
			int size = receivedPacket.getLength();
			if (result.indexOf("IPCam") != -1) {	

				// The native helper parses the first size bytes of the shared buffer.
				String modelname=averIpcamjni.getModelName(receivedPacket.getData(),size);
				Log.d("model result", modelname);	
				String ServerName = averIpcamjni.getServerName(receivedPacket.getData(),size);
				Log.d("ServerName result", ServerName);	
				int Port = averIpcamjni.getPort(receivedPacket.getData(),size);
				Log.d("Port result", String.valueOf(Port));
				// The parsed port is only logged; 554 is the value passed on.
				Port = 554;
				SearchResult(ServerName,modelname,IP,Port);				
			}
		}
	}
	
	/**
	 * Not cancelable, and its Back key is consumed, so apart from the search ending it closes only
	 * through the Cancel button.
	 */
	public void runmyDialog() {
		CharSequence strTitle = "Please wait";
		CharSequence strBody = "Connecting";

		myDialog = new ProgressDialog(this);
		myDialog.setTitle(strTitle);
		myDialog.setMessage(strBody);
		myDialog.setIndeterminate(true);
		myDialog.setCancelable(false);
		myDialog.setButton("Cancel", new CancelButtonListener());		
		myDialog.show();
		// keyguard window type; from 4.0 on a type change after show is refused
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			myDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == event.KEYCODE_BACK) {		
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Also called from onDestroy with myDialog, so it must tolerate a search that has already
	 * ended.
	 */
	private class CancelButtonListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			Log.d("cancel", "!!!!!");
			// The lock is let go before the socket closes, so the ending search thread finds it
			// no longer held and does not release it a second time.
			if (mLock != null && mLock.isHeld()) {
				mLock.release();
			}
			// Closing the socket makes the pending receive throw, which ends the search loop. It
			// comes before the disconnect, which can otherwise wait for that receive.
			if (ds != null) {
				ds.close();
				ds.disconnect();// Disconnect a UDP socket
			}
			myDialog.dismiss();
		}
	}

	/**
	 * Runs on the thread that created it, the UI thread in onCreate. Messages arrive in send
	 * order, which keeps SearchList aligned with the rows of SearchResult.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_RESULT_FOUND:
				SearchList.add((DVRAddressBook)msg.obj);
				ShowResult();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
