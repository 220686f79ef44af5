/*
 * Searches the network for recorders through AVerSDK_Module and lets the user pick results to add
 * to the address book. onCreate loads the saved entries into dvrDBView, shows a blocking progress
 * dialog and runs SearchDVR on a worker thread. Each hit comes in through the static SearchResult,
 * which forwards it to OnSearchResult on the instance stored in DVRSearchActivity. OnSearchResult
 * stores the hit in searchResults, marks it with dvrPriority when its IP is already saved, and
 * posts it to MyHandler, which appends it to dvrList and rebuilds the list adapter. The Add button
 * then passes the checked rows to AddDvr, or, after a prompt, to addMutiNVR.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.model.DVRAddressBook;
import com.veltazo.model.DVRAddressBookDB;

import java.util.ArrayList;

public class DVRSearch extends Activity {
	/**
	 * Set again for each result: 1 when the found IP matches a saved entry, otherwise 0, and then
	 * passed into that result's DVRAddressBook.
	 */
	static int dvrPriority = 0; //0-Original DVR, 1-Addressbook DVR
	/**
	 * Passed unchanged as the last DVRAddressBook argument; nothing in this class changes it from
	 * 0.
	 */
	static int remembercheck = 0;
	/**
	 * Saved address-book rows, 64 by 3, filled from the cursor in onCreate; column 0 is compared
	 * with each found IP, and rows that are not filled stay null.
	 */
	private static String[][] dvrDBView= null;
	/**
	 * Holds the search results in the same column order as dvrDBView; row n matches position n of
	 * dvrList.
	 */
	private static String[][] searchResults= null;
	/**
	 * Static, so it outlives the activity; onCreate clears it and only MyHandler adds to it.
	 */
	private static ArrayList<DVRAddressBook> dvrList = new ArrayList<DVRAddressBook>();
	private static Handler handler = null;
	/**
	 * Next free row of searchResults and the id given to each new DVRAddressBook; onCreate resets
	 * it to 0.
	 */
	private static int SearchIndex = 0;
	private static DVRAddressBook dvr = null;
	/**
	 * Set in onCreate; the static SearchResult forwards every hit to this instance.
	 */
	public static DVRSearch DVRSearchActivity;
	/**
	 * Count of results received since onCreate, logged when the search returns or is cancelled.
	 */
	private static int index = 0;
	
	Thread searchThread = new Thread();
	private ProgressDialog myDialog = null;
	private Button backBtn = null;
	private Button AddBtn = null;
	private ListView InfoList = null;
	private AVerSDK_Module aviNVRModule = new AVerSDK_Module();
	private int nCursorNumber = 0;
	private String Name = null;
	private int Port = 0;
	private String modelName = null;
	private String IP = null;
	private SearchCursorAdapter mAdapter = null;
	private DVRAddressBookDB mDbHelper = null;
    private Cursor mNotesCursor = null;
    private static final int UPDATE_SETTING_SUCCESS = 1;
    private ArrayList<String> dvrNameList = new ArrayList<String>();
    private ArrayList<String> dvrIPList = new ArrayList<String>();
    private ArrayList<Integer> dvrPortList = new ArrayList<Integer>();
    private Long mRowId = null;
    Bundle bundle = new Bundle();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchlist);
        
    	handler = new MyHandler();
    	DVRSearchActivity = this;
        findView();
    	setListener();
    	SearchIndex = 0;
    	index = 0;
    	// Each array holds at most 64 rows of three strings, and rows are filled in order from row
    	// 0.
    	dvrDBView=new String[64][3]; 
    	searchResults=new String[64][3]; 
    	dvrList.clear();
    	// Shown before the search starts; the worker thread below dismisses it once SearchDVR
    	// returns.
    	runmyDialog();
    	int i = 0;
        mDbHelper = new DVRAddressBookDB(this);
        mDbHelper.open();
        mNotesCursor = mDbHelper.getAll(DVRAddressBookDB.KEY_List);
        nCursorNumber = mNotesCursor.getCount();
        startManagingCursor(mNotesCursor);
        // A count of 0 skips the loop, because move(1) on an empty cursor would leave no row to
        // read.
        if(nCursorNumber != 0) {
	        do {
	        	// The cursor starts before the first row, so moving and then reading visits row 0
	        	// first; with 3 rows the loop reads rows 0, 1 and 2 and stops once row 2 is the
	        	// last.
	        	mNotesCursor.move(1);
	            // Cursor columns 2, 3 and 1 go to columns 0, 1 and 2, the order that
	            // OnSearchResult and searchResults use.
	            dvrDBView[i][0] =mNotesCursor.getString(2);
	            dvrDBView[i][1] =mNotesCursor.getString(3);
	            dvrDBView[i][2] =mNotesCursor.getString(1);
	            i++;
	        }
	        while (!mNotesCursor.isLast());
        }
        else {
        	stopManagingCursor(mNotesCursor);
        }
        // Closed here, so the activity must not requery it when it is shown again.
        stopManagingCursor(mNotesCursor);
        mNotesCursor.close();
        mDbHelper.close();
        // The native search is initialised here, before SearchDVR is called on the worker thread.
        aviNVRModule.NVRSearchNativeInit();
        new Thread(new Runnable() {	
		    @Override
		    public void run() {
		    	// Runs off the UI thread; hits arrive through SearchResult while it runs.
		    	aviNVRModule.SearchDVR();
		    	Log.d("index", String.valueOf(index));
		    	myDialog.dismiss();
		    }
	    }).start();
    }
    
    public void ShowResult() {	
    	// A new adapter over the shared dvrList is set each time a result arrives.
    	mAdapter = new SearchCursorAdapter(this, R.layout.dvr_addressbook_item, dvrList);
    	InfoList.setAdapter(mAdapter);
    }
    
    public void findView(){
		backBtn = (Button)findViewById(R.id.back_DVRlist);
		AddBtn = (Button)findViewById(R.id.Add_btn);
		InfoList = (ListView)findViewById(R.id.searchlist);
    }
    
    public void setListener(){	
		backBtn.setOnClickListener(backListener);
		AddBtn.setOnClickListener(AddListener);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the hardware back key, so the screen is left only through backListener.
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	private View.OnClickListener backListener = new View.OnClickListener()
    {
	    @Override
	    public void onClick(View v) {
	    	// Drops the results before going back to DVRList; the activity is finished, so coming
	    	// back runs onCreate and a new search.
	    	searchResults = null;
	    	Intent intent = new Intent();
            intent.setClass(DVRSearch.this, DVRList.class);
            startActivity(intent);
            finish();
            System.gc();
	    }
    };
    
    private View.OnClickListener AddListener = new View.OnClickListener()
    {
	    @Override
	    public void onClick(View v) {
	    	// The three parallel lists are rebuilt from scratch on every click, so entry n of each
	    	// list belongs to the same checked result.
	    	int count = 0;
	    	dvrNameList.clear();
    		dvrIPList.clear();
    		dvrPortList.clear();
	    	for (int i=0;i<dvrList.size(); i++) {
	    		// index counts received results, so nothing is collected before the first result.
	    		// itemChecked positions line up with searchResults rows.
	    		if (mAdapter.itemChecked[i] && index != 0) {
	    			Log.d("Search", "IP:" + searchResults[i][0]);
	            	Log.d("Search", "Port:" + searchResults[i][1]);
	            	Log.d("Search", "Name:" + searchResults[i][2]);
	            	String name = searchResults[i][2];
	            	String IP = searchResults[i][0];
	            	// OnSearchResult stored the port as text, so it is parsed back to an int here.
	            	int port = Integer.valueOf(searchResults[i][1]);
	            	dvrNameList.add(name);
	            	dvrIPList.add(IP);
	            	dvrPortList.add(port);
	    			count++;
	    		}
	    	}
	    	// Two or more picks ask for confirmation first, exactly one goes straight to AddDvr,
	    	// and none does nothing.
	    	if (count > 1) {
	    		AlertDialog.Builder addMutiDialog = new AlertDialog.Builder(DVRSearch.this); 
		    	addMutiDialog.setMessage(R.string.Add_Muti_Message); 
		    	addMutiDialog.setPositiveButton("No", new DialogInterface.OnClickListener() 
		    	{ 
		    		public void onClick(DialogInterface dialog, int which) { 
		    		} 
		    	}); 
		    	// The button labelled Yes is the negative button; it sends the three lists to
		    	// addMutiNVR, while the No button only closes the dialog.
		    	addMutiDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() { 
					@Override
		    		public void onClick(DialogInterface dialog, int which) { 	    				
		            	bundle.putStringArrayList("name", dvrNameList);
				    	bundle.putStringArrayList("IP", dvrIPList);
				    	bundle.putIntegerArrayList("port", dvrPortList);
		    			Intent intent = new Intent();
					    intent.setClass(DVRSearch.this, addMutiNVR.class);
					    intent.putExtras(bundle);
					    startActivity(intent);
		    		} 
		    	}); 
		    	addMutiDialog.show(); 
	    	} else if (count ==1) {
	    		Intent intent = new Intent();
	    		// A single pick is sent as plain values under the same keys that the multi-add
	    		// path uses for its lists.
	    		bundle.putString("name", dvrNameList.get(0));
	    		bundle.putString("IP", dvrIPList.get(0));
	    		bundle.putInt("port", dvrPortList.get(0));
			    intent.setClass(DVRSearch.this, AddDvr.class);
			    intent.putExtras(bundle);
			    startActivity(intent);
	    	}
	    }
    };
    
    public void runmyDialog() {
    	CharSequence strTitle = "Please wait"; 
	    CharSequence strBody = "Connecting";
	    myDialog = new ProgressDialog(this);
	    myDialog.setTitle(strTitle);
	    myDialog.setMessage(strBody);
	    myDialog.setIndeterminate(true);
	    // Not cancelable, and the back key is swallowed below, so only the Cancel button or the
	    // end of SearchDVR closes it.
	    myDialog.setCancelable(false);
	    myDialog.setButton("Cancel",new CancelButtonListener());
	    myDialog.show();
	    myDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
    	
	    myDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)   {  
                if (keyCode == KeyEvent.KEYCODE_BACK)  {  
                	return true;
                }  
                return false;  
            }  
        }); 
    }
    
    
    
    /**
     * Static entry point for search hits; it needs onCreate to have set DVRSearchActivity.
     */
    public static void SearchResult(String IP, int Port, String Name) {
    	DVRSearchActivity.OnSearchResult(IP, Port, Name);
    }
    
    public void OnSearchResult(String IP, int Port, String Name) {
	    Log.d("", " SearchResult~~~~~~~~");	
	    // Runs on the caller's thread; only the list update is handed to the UI thread through
	    // handler.
	    index ++;
	    dvrPriority = 0;
	    int length = 0;
	    if(dvrDBView != null)
	    	length = dvrDBView.length;
	    // Scans all 64 rows; rows that are not filled are null and never equal IP, so with two
	    // saved entries only rows 0 and 1 can match.
	    for(int i=0; i<length; i++){   
	    	if(IP.equals(dvrDBView[i][0])){
	    		dvrPriority = 1;
	    		break;
	    	}
	    }
	    Log.d("Search", "IP:" + IP);
    	Log.d("Search", "Port:" + Port);
    	Log.d("Search", "Name:" + Name);
	    // The row used here and the DVRAddressBook id share the value of SearchIndex, which keeps
	    // searchResults rows in line with dvrList positions.
	    searchResults[SearchIndex][0] = IP;
	    searchResults[SearchIndex][1] = String.valueOf(Port);
	    searchResults[SearchIndex][2] = Name;
	    dvr = new DVRAddressBook(SearchIndex,Name, IP, Port, "", "", dvrPriority, remembercheck);
	    SearchIndex++;
	    Message m = new Message();
	    m.what = UPDATE_SETTING_SUCCESS;
	    m.obj = dvr;
	    handler.sendMessage(m);
    }
    
    private class CancelButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d("cancel", "!!!!!");
			// Asks the native search to stop and closes the dialog at once.
			aviNVRModule.StopSearchDVR();
			myDialog.dismiss();
			Log.d("index", String.valueOf(index));
		}
	}
    
    
    /**
     * Created in onCreate on the UI thread, so the result is added to dvrList and ShowResult runs
     * there.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {          
            case UPDATE_SETTING_SUCCESS:
            	dvrList.add((DVRAddressBook) msg.obj);
            	ShowResult();
            	break;
            }
            super.handleMessage(msg);
        }
    }
}
