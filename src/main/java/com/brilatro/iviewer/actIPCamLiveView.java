/*
 * Shows the live video of one network camera on a single screen, in a portrait or a landscape
 * layout chosen from the current configuration. startlive, run from onCreate, reads the camera's
 * name, address, port, credentials and model from the starting intent and calls openPDAStream,
 * whose background thread runs the connect loop in startAverIPCamConnect, or startIPCamConnect
 * when ConnectAverIpcam is not 0. Frames arrive as messages on the two Handler subclasses, which
 * decode or fetch a bitmap, show it in Image[0] and count frames and bytes for the information
 * panel, where sampleTask averages them over five seconds. The volatile flags bEndThread,
 * bBacktoList and Init are shared by the UI thread and the worker and drive shutdown through
 * ThreadEnd, while displayLock keeps a close from overlapping a frame being shown.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AverIPCam2jni;
import com.veltazo.j2cmodel.IPCam2jni;
import com.veltazo.j2cmodel.J2C_codec;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class actIPCamLiveView extends Activity implements avsDefine, TCPTools_h{
	
	/**
	 * Set to the current instance in onCreate; being public and static, it makes the live screen
	 * reachable from other classes.
	 */
	public static actIPCamLiveView ref;
	/**
	 * Cleared while myMessage handles a frame and set again once that frame is finished and the
	 * callback flag has been reset.
	 */
	public static boolean codecfinish = true;
	/**
	 * Chooses the native wrapper: 0 uses averIpcamjni and any other value uses iPcamjni. The
	 * connect, message, result and shutdown paths all branch on it.
	 */
	int ConnectAverIpcam;
	private RelativeLayout LiveInfoView;
	ToggleButton btnAddressBook;
	Button ExitBtn, LscpExitBtn;
	/**
	 * Short side of the screen in pixels, set by setImageSize and lowered by 20 at its end; the
	 * zoom helpers later take their sizes from it.
	 */
	int width = 0;
	
	ToggleButton Snapshot;
	byte[] ipcammybuffer, codecmybuffer;
	Bitmap ipcamBmpImageView;
	/**
	 * Count of consecutive frames that could not be shown. Once it passes 30 the video-loss image
	 * replaces the picture, and a shown frame resets it to 0.
	 */
	int nIfDecodeFail;
	
	private ImageView LscpImage, PrtrImage;
	private RelativeLayout PrtrSingleScreenLayout,LscpSingleScreenLayout, ControlBoxLayout;
	
	private DisplayMetrics dm;
	
	String g_IPCamModel;

	private Drawable videoloss, imgvideoloss;
	private boolean bStartConnect = false;
	private Object displayLock = new Object();
	
	TextView strName;
	TextView strHost;
	TextView strPort;
	TextView strStreaming;
	TextView strBitrate;
	TextView strFPS;
	/**
	 * Label of the stream in use, "1st" or "2nd", chosen by the connect methods from the model. It
	 * is "--" until then and is copied into strStreaming by the information panel.
	 */
	String strStreamingTmp;
	
	/**
	 * Starts at -1, the value of Activity.RESULT_OK, so startlive takes its first branch while the
	 * field holds that value.
	 */
	int resultCode = -1;
	
	String Name;
	String IP;
	String ID;
	String PW;
	int Port;
	/**
	 * Image[0] is the view that receives frames; it is repointed to the landscape or the portrait
	 * view each time the layout switches.
	 */
	private ImageView[] Image = new ImageView[1];
	private TextView[] Channel_bar = new TextView[1];
	TextView titlebar, bottombar;
	/**
	 * Set once a result branch has run; the last branch of onActivityResult and startlive ends the
	 * screen only while this is still false.
	 */
	boolean isClickAddBtn = false;
	/**
	 * Passed to j2c.ipcamlive with each frame. It is set true for every new connection and
	 * afterwards taken back from j2c.getbResetCodec().
	 */
	boolean bResetCodec = true;
	/**
	 * False until the first frame is shown; that frame sets up the zoom helpers for both views,
	 * and onConfigurationChanged rebuilds them only once this is true.
	 */
	boolean bconnect = false;
	volatile boolean Init = false;
	
	/**
	 * True once openPDAStream has started a connection and false after ThreadEnd; onPause only
	 * logs it.
	 */
	boolean switchByHome = false;
	
	boolean showtitle = false;
	
	/**
	 * True for the portrait layout and false for landscape. It decides which layout the snapshot
	 * captures and whether touches toggle the control box.
	 */
	boolean orientation = true;
	
	IPCam2jni iPcamjni = new IPCam2jni();
	/**
	 * Volatile because the worker sets it to null when its loop ends while ThreadEnd reads it on
	 * the UI thread.
	 */
	volatile AverIPCam2jni averIpcamjni = new AverIPCam2jni();

	/**
	 * Both handlers are created as the activity is constructed on the main thread, so their
	 * handleMessage runs on that thread.
	 */
	public myMessage H1 = new myMessage();
	public averIpCamDisplayMessage averIpCamH2 = new averIpCamDisplayMessage();
	boolean isConnectAverIpcam = false;
	/**
	 * Set only by ThreadEnd. It stops the connect loop and lets openPDAStream's thread go on even
	 * though bEndThread is set.
	 */
	volatile boolean bBacktoList = false;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actipcamliveview);
        
        
        // Kept for the zoom helpers, which receive dm whenever they are rebuilt.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//取得螢幕大小
        
        ref = this;

        PrtrSingleScreenLayout = (RelativeLayout) findViewById(R.IPCamLiveView.PrtrSingleScreenBox);
        LscpSingleScreenLayout = (RelativeLayout) findViewById(R.IPCamLiveView.LscpSingleScreenBox);
        ControlBoxLayout = (RelativeLayout) findViewById(R.IPCamLiveView.LscpControlBox);
        LiveInfoView = (RelativeLayout) findViewById(R.LiveInfoView.LiveInfoView);
        
        Snapshot = (ToggleButton)findViewById(R.IPCamLiveView.PrtrSnapshot); 
        ExitBtn = (Button) findViewById(R.IPCamLiveView.ExitBtn);
        LscpExitBtn = (Button) findViewById(R.IPCamLiveView.LscpExitBtn);
        
        LscpImage = (ImageView) findViewById(R.IPCamLiveView.LscpSingleImage);
        PrtrImage = (ImageView) findViewById(R.IPCamLiveView.PrtrSingleImage);
        
        // Must follow the findViewById calls above, because it reads and replaces the layout
        // params of those views.
        setImageSize();
        
        // Picks the view for frames and hides the other layout to match the orientation at
        // creation time.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)        	
        {
        	Image[0] = (ImageView) findViewById(R.IPCamLiveView.LscpSingleImage);
        	LscpImage.setBackgroundColor(Color.BLACK);
        	PrtrSingleScreenLayout.setVisibility(View.GONE);
        }
	    else
	    {   
	    	Image[0] = (ImageView) findViewById(R.IPCamLiveView.PrtrSingleImage);
	    	PrtrImage.setBackgroundColor(Color.BLACK);
	    	LscpSingleScreenLayout.setVisibility(View.GONE);
        }
        titlebar = (TextView)findViewById(R.IPCamLiveView.TitleBar);
        bottombar = (TextView)findViewById(R.IPCamLiveView.PrtrBottomBar);
        videoloss = getResources().getDrawable(R.drawable.videoloss_1);
        imgvideoloss = getResources().getDrawable(R.drawable.videoloss);
        Channel_bar[0] = (TextView) findViewById(R.IPCamLiveView.PrtrSingleCamTxt);
        Channel_bar[0].setText("IPCam Name");	//預設IP CAM Name
        strName = (TextView) findViewById(R.LiveInfoView.Name);
    	strHost = (TextView) findViewById(R.LiveInfoView.IP);
    	strPort = (TextView) findViewById(R.LiveInfoView.PORT);
    	strStreaming = (TextView) findViewById(R.LiveInfoView.Streaming);
    	strBitrate = (TextView) findViewById(R.LiveInfoView.Bitrate);
    	strFPS = (TextView) findViewById(R.LiveInfoView.FPS);
    	strStreamingTmp="--";
        
        // Each of the 64 slots of g_imgAvatar starts as the videoloss drawable.
        for(int i=0;i<64;i++)
        	g_imgAvatar[i] = videoloss;
        
        ToggleButton btnSnapshot = (ToggleButton)findViewById(R.IPCamLiveView.PrtrSnapshot);
        Button btnExit = (Button) findViewById(R.IPCamLiveView.ExitBtn);
        Button btnInfo = (Button)findViewById(R.IPCamLiveView.Informationbtn);
        Button btnDoneBack = (Button) findViewById(R.LiveInfoView.done);
        
        btnSnapshot.setOnClickListener(btnSnapshotListener);
        btnExit.setOnClickListener(ExitBtnListener);
        LscpExitBtn.setOnClickListener(ExitBtnListener);
        btnInfo.setOnClickListener(InfoBtnListener);
        btnDoneBack.setOnClickListener(DoneBackBtnListener);
        
        
        // Runs last, because startlive writes into the text fields and views found above.
        startlive();
        
	}

	/**
	 * Both branches take the screen's short side: heightPixels in landscape and widthPixels in
	 * portrait. If the orientation is neither, width keeps its earlier value. Division comes
	 * before multiplication, so results round down in steps. For a 720x1280 portrait screen,
	 * PrtrImage and PrtrSingleScreenLayout become 720 by 540 and LscpImage 960 by 720. width then
	 * drops to 700, so LscpSingleScreenLayout becomes 932 by 700, since 700/3 is 233 and 233*4 is
	 * 932.
	 */
	private void setImageSize(){
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			width = metrics.heightPixels;
			Log.d("INITwidth",String.valueOf(metrics.heightPixels));
				 
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			width = metrics.widthPixels;
			Log.d("INITwidth",String.valueOf(metrics.widthPixels));
		}
		ViewGroup.LayoutParams params = PrtrImage.getLayoutParams();
        params.width = width;
        params.height = width/4*3;
        PrtrImage.setLayoutParams(params);
        
        
		params = LscpImage.getLayoutParams();
        params.width = width/3*4;
        params.height = width;
        LscpImage.setLayoutParams(params);
        
        
        ViewGroup.LayoutParams params2 = PrtrSingleScreenLayout.getLayoutParams();
        params2.width = width;
        params2.height = width/4*3;
        PrtrSingleScreenLayout.setLayoutParams(params2);
        
        // The lowered value is kept in the field, so the landscape box and every later helper size
        // use the short side minus 20.
        width = width - 20;
        
        params2 = LscpSingleScreenLayout.getLayoutParams();
        params2.width = width/3*4;
        params2.height = width;
        LscpSingleScreenLayout.setLayoutParams(params2);
        
        
        
        Log.d("params.height",String.valueOf(params.height));
        Log.d("params.width",String.valueOf(params.width));
	}
	
	

	private void ModeSwitch(LayoutMod mod)
	{
		
	}   
	
	/**
	 * Stops the current stream and opens the address book with request code 0; onActivityResult
	 * then reconnects, either to the chosen camera or to the previous one.
	 */
	private OnClickListener btnABListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int CONNECT_TO_IPCAM = 0;
			if(ConnectAverIpcam == 0){
				// The callback flag is reset and bEndThread set before the close, so the handlers
				// drop any frame that arrives while the stream shuts down.
				averIpcamjni.setbisIPCamCallback();
				bEndThread = true;
				averIpcamjni.IPCam_Close();
				// With the listener removed, a second tap does nothing and cannot close and launch
				// again before the result comes back.
				btnAddressBook.setOnClickListener(null);
				averIpcamjni.setActivity(2);
			}else{
				iPcamjni.setbisIPCamCallback();
				bEndThread = true;
				iPcamjni.IPCam_Close();
				btnAddressBook.setOnClickListener(null);
				iPcamjni.setActivity(2);
			}
			Intent intent = new Intent();
			intent.setClass(actIPCamLiveView.this, actAddressBook.class);
			startActivityForResult(intent,CONNECT_TO_IPCAM);
			
		}
	};
	
	private OnClickListener btnLayoutListener = new OnClickListener() {
		int m_layoutnum = 2;

		public void onClick(View view) {
			// cycles the layout: One -> Two -> Four -> One
			if(m_layoutnum == 1){
				ModeSwitch(LayoutMod.One);
				m_layoutnum = 2;
			}else if(m_layoutnum == 2){
				ModeSwitch(LayoutMod.Two);
				m_layoutnum = 4;
			}else{
				ModeSwitch(LayoutMod.Four);
				m_layoutnum = 1;
			}
		}
	};

	boolean isClickSP = false;
	/**
	 * isClickSP allows one snapshot dialog at a time; it is cleared only by the dialog's OK button
	 * or the Back key.
	 */
	private OnClickListener btnSnapshotListener = new OnClickListener() { //截圖

		public void onClick(View view) 
		{ 
			
			if(!isClickSP)
			{
				isClickSP = true;
				
				// The drawing cache is enabled on both layouts, and orientation then chooses which
				// cache is saved.
				PrtrSingleScreenLayout.setDrawingCacheEnabled(true);
				LscpSingleScreenLayout.setDrawingCacheEnabled(true);
				Bitmap bm;
				if (orientation == true) {
					bm = PrtrSingleScreenLayout.getDrawingCache();
					Log.d("bm =  PrtrSingleScreenLayout", "123");
				}else{
					bm = LscpSingleScreenLayout.getDrawingCache();
					Log.d("bm = LscpSingleScreenLayout", "123");
				}
				
				final Button button= new Button(actIPCamLiveView.this);
				LinearLayout dialogLayout= new LinearLayout(actIPCamLiveView.this);
				final Dialog dialog = new Dialog(actIPCamLiveView.this,R.style.SnapshotDialog);
				dialogLayout.setOrientation(LinearLayout.VERTICAL);
				dialogLayout.addView(button); 
				button.setText("OK");
				// The file is written only when external storage is mounted; otherwise the dialog
				// only reports that there is no card.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					
					File snapshotDir = new File("/sdcard/Aver/Snapshot/");
					if(!snapshotDir.exists())
					{
						snapshotDir.mkdirs();
					}
					// The current time in milliseconds names the file, so each snapshot gets its
					// own name under the snapshot folder.
					String StrFileName = String.valueOf(System.currentTimeMillis());
					File snapshotFile = new File("/sdcard/Aver/Snapshot/" + StrFileName + ".jpg");
					
					BufferedOutputStream bos;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(snapshotFile));
						// Quality 100 on the 0 to 100 scale of Bitmap.compress.
						bm.compress(CompressFormat.JPEG, 100, bos);//Scale from 0~100 
						bos.flush();
						bos.close();
						
						if (orientation == true) {
							PrtrSingleScreenLayout.setDrawingCacheEnabled(false);
						}else{
							LscpSingleScreenLayout.setDrawingCacheEnabled(false);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					dialog.setTitle(R.string.dialog_title);
				}
				else
				{
					dialog.setTitle(" No SD CARD! ");
				}
				
				dialog.setContentView(dialogLayout);
				dialog.show();
				
				button.setOnClickListener(new OnClickListener() {public void onClick(View view)
				{
					isClickSP = false;
				    
					dialog.dismiss();
				}});
				
			    dialog.setOnKeyListener(new OnKeyListener(){
			    	
			        public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent event) {
			        	if (keyCode == KeyEvent.KEYCODE_BACK)
			        	{
			        		
			        		isClickSP = false;
				    		
			        		dialog.dismiss();
			        	}
			            
			            // Returning false leaves the Back key to the dialog's default handling as
			            // well.
			            return false;
			        }});
			}
			
			// Both caches are disabled after every tap, whether or not a snapshot was taken, so
			// the next tap builds a fresh cache instead of reusing the earlier image.
			PrtrSingleScreenLayout.setDrawingCacheEnabled(false);
			LscpSingleScreenLayout.setDrawingCacheEnabled(false);
		} 
	};
	
	private OnClickListener btnIOListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Opens the information panel. The frame and byte counters restart at 0, the list drawables
	 * become partly transparent (alpha 190 of 255), and sampleTask starts after one second.
	 */
	private OnClickListener InfoBtnListener = new OnClickListener(){
		public void onClick(View v){
			nFPSCount = 0;
			nBitrate = 0;
			strStreaming.setText(strStreamingTmp);
			getResources().getDrawable(R.drawable.list_top).setAlpha(190);
			getResources().getDrawable(R.drawable.list_middle).setAlpha(190);
			getResources().getDrawable(R.drawable.list_bottom).setAlpha(190);
			countFiveSec.postDelayed(sampleTask,1000);
			LiveInfoView.setVisibility(View.VISIBLE);
			
		}
	};
	/**
	 * Closes the panel, restores full alpha and removes every pending post of sampleTask, which
	 * ends the sampling.
	 */
	private OnClickListener DoneBackBtnListener = new OnClickListener(){
		public void onClick(View v){
			getResources().getDrawable(R.drawable.list_top).setAlpha(255);
			getResources().getDrawable(R.drawable.list_middle).setAlpha(255);
			getResources().getDrawable(R.drawable.list_bottom).setAlpha(255);
			countFiveSec.removeCallbacks(sampleTask);
			LiveInfoView.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The callback flag is reset first, whichever result comes back.
		if(ConnectAverIpcam == 0)
			averIpcamjni.setbisIPCamCallback();
		else
			iPcamjni.setbisIPCamCallback();
		
		if (resultCode == Activity.RESULT_OK) 
		{
			Log.d("Result OK","Result OK");
			isClickAddBtn = true;
			bEndThread = false;
			
			// On RESULT_OK the extras must hold the camera's Name, IP, Port, ID, PW and
			// szIPCamModel, as in startlive.
			Bundle bundle = data.getExtras();
			Name = bundle.getString("Name");
			IP = bundle.getString("IP");
			Port = bundle.getInt("Port");
			
			ID = bundle.getString("ID");
			PW = bundle.getString("PW");
			
			Channel_bar[0].setText(Name);
			strName.setText(Name);
			strHost.setText(IP);
			strPort.setText(String.valueOf(Port));

	        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
	        {
	        	Channel_bar[0].setVisibility(View.GONE);
				Image[0] = (ImageView) findViewById(R.IPCamLiveView.LscpSingleImage);
				
				LscpSingleScreenLayout.setVisibility(View.VISIBLE);
				PrtrSingleScreenLayout.setVisibility(View.GONE);
				
				titlebar.setVisibility(View.GONE);
				Snapshot.setVisibility(View.GONE);
				ExitBtn.setVisibility(View.GONE);
				bottombar.setVisibility(View.GONE);
				showtitle = true;
				orientation = false;
	        }
	        else
	        {
	        	Channel_bar[0].setVisibility(View.VISIBLE);

				Image[0] = (ImageView) findViewById(R.IPCamLiveView.PrtrSingleImage);
				LscpSingleScreenLayout.setVisibility(View.GONE);
				PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
				
				titlebar.setVisibility(View.VISIBLE);
				Snapshot.setVisibility(View.VISIBLE);
				ExitBtn.setVisibility(View.VISIBLE);
				bottombar.setVisibility(View.VISIBLE);
				LscpExitBtn.setVisibility(View.GONE);
				orientation = true;
	        }
	        
			
			if (!lastIP.equals(IP)) {
				
				Image[0].setImageDrawable(imgvideoloss);
				lastIP = IP;
			}
			
			// IP is replaced by the resolved address; the connect methods read this field, not
			// openPDAStream's arguments.
			IP = tcpTool.getAddrFromIP(IP);	
			
			g_IPCamModel = bundle.getString("szIPCamModel");	// 取得 IPCam Model
			
			try {
				openPDAStream(IP, Port, ID, PW);
				
				bResetCodec = true;
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}else if(resultCode == Activity.RESULT_CANCELED){	//如果 resultCode does NOT equal -1 是 0 , 代表沒有 Add 行為,繼續連原本的 IP 
			// The previous IP has already been resolved and is reused as it stands, together with
			// the stored Port, ID and PW.
			isClickAddBtn = true;
			if(IP != null){
				
				try {
					
					openPDAStream(IP, Port, ID, PW);
					
					bResetCodec = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if(!isClickAddBtn){
			ThreadEnd();
		}
	}
	
	/**
	 * The connection starts on a new thread after 1 s. It is skipped if bEndThread was set during
	 * that wait, unless by ThreadEnd, whose bBacktoList lets startAverIPCamConnect end the screen.
	 * The connect methods read the IP, Port, ID and PW fields.
	 */
	public void openPDAStream(final String ip,final int port,final String user,final String password) throws IOException 
	{		
		// Marks the screen as streaming; ThreadEnd clears it again.
		switchByHome = true;
		new Thread(new Runnable() {
			
			public void run() {
				
				try {
                    // The one-second wait gives a close issued just before this call time to set
                    // bEndThread, which the test below reads.
                    Thread.sleep(1000);
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }
				
				if(!bEndThread || bBacktoList){
					bStartConnect = true;
					if(ConnectAverIpcam == 0){
						Log.d("startAverIPCamConnect", "startAverIPCamConnect");
						startAverIPCamConnect();
					}else{
						startIPCamConnect();
					}
				}
			}
		}).start();
	}
	
	/**
	 * True while no stream is running. The handlers drop frames while it is set, and the worker
	 * clears it only after ipcam_init has succeeded.
	 */
	volatile boolean bEndThread = true;
	
	public void startAverIPCamConnect(){
		String userName = ID;
		String passWord = PW;
		String ipcamAddress = IP + ":" + Port;
		String szIPCamModel = g_IPCamModel;
		// The default camera type and stream label apply unless the model string contains the
		// substring tested below, which selects the other type and "1st".
		String szIPCamType = "WL_AVer_SF2012H";	
		strStreamingTmp="2nd";
		if( -1 != g_IPCamModel.indexOf("SF2121") ){
			szIPCamType = "WL_AVer_SF2121HR";
			strStreamingTmp="1st";
		}
		// The native call receives each string together with its length, so ID, PW and
		// g_IPCamModel must not be null here.
		int nUserName = userName.length();
		int nPassWord = passWord.length();
		int nIPCamAddress = ipcamAddress.length();
		int nIPCamType = szIPCamType.length();
		int nIPCamModel = szIPCamModel.length();
		
		Log.d("ID = " + ID, "PW = ****");	
		int ret = 0;
		
		averIpcamjni.setActivity(1);
		Log.d("userName", userName);
		Log.d("nPassWord", "****");
		Log.d("ipcamAddress", ipcamAddress);
		Log.d("szIPCamType", szIPCamType);
		Log.d("szIPCamModel", szIPCamModel);
		int retryConnect=0;
		
		// The stream URL is built once from the model and reused on every retry.
		String rtspURL = ChangetoRtsp(userName, passWord, ipcamAddress, szIPCamModel);

		// At most three attempts in a row. After three failed ipcam_init calls, each followed by a
		// close and a 5 s wait, the fourth pass has retryConnect 4 and breaks. A successful init
		// sets the counter back to 0.
		while(!bBacktoList){
			Init = false;
			retryConnect++;
			Log.d("retryConnect=", String.valueOf(retryConnect));
			if(retryConnect>3){
				Log.d("connect fail 3 times", "break!!");
				break;
			}
			ret = averIpcamjni.ipcam_init(userName, passWord, ipcamAddress, szIPCamType, szIPCamModel, nUserName, nPassWord, nIPCamAddress, nIPCamType, nIPCamModel,rtspURL);
			Log.d("ipcam_init=", String.valueOf(ret));
			// Init is set once ipcam_init has returned, whatever its result. It is cleared again
			// at the top of each pass. ThreadEnd closes only while this flag is set.
			Init = true;
			// A ThreadEnd that ran before ipcam_init returned left the close to this thread.
			if(bBacktoList && ret >= 0){
				averIpcamjni.setbisIPCamCallback();
				averIpcamjni.IPCam_Close();
				break;
			}
			if(ret < 0){
				Log.d("IP = "+ ipcamAddress, "connection fatiled");
				averIpcamjni.setbisIPCamCallback();
				averIpcamjni.IPCam_Close();
				try {
					 Thread.sleep(5000);
				} catch (InterruptedException e) {
	                    e.printStackTrace();
	            }
			}else{
				retryConnect=0;
				// Clearing bEndThread lets the handlers start showing frames; it stays set if
				// ThreadEnd has already asked to go back.
				if(!bBacktoList)
					bEndThread = false;
				int openResult = averIpcamjni.IPCam_Open();

				// When ThreadEnd ran during the session it saw Init set and closed the connection
				// itself, so the loop only leaves here.
				if(bBacktoList){
					Log.d("----bBacktoList------", String.valueOf(bBacktoList));
					break;
				}
				Log.d("---test.IPCam_Open()---", String.valueOf(openResult));
				// For either of these two return codes the connection is closed and the loop waits
				// 5 s before the next ipcam_init. Any other return closes without waiting. The
				// close runs under displayLock, so it cannot interleave with averIpCamDisplayMessage,
				// which holds the same lock while it copies and shows a frame.
				if(-32 == openResult || -60 ==openResult){
					bEndThread = true;
					if(averIpcamjni != null){
						synchronized (displayLock) {
							Log.d("----setbisIPCamCallback------", "----setbisIPCamCallback------");
							averIpcamjni.setbisIPCamCallback();
							Log.d("----IPCam_Close------", "----IPCam_Close------");
							averIpcamjni.IPCam_Close();
						}
						try {
							 Thread.sleep(5000);
						} catch (InterruptedException e) {
			                    e.printStackTrace();
			            }
					}
				}else{
					synchronized (displayLock) {
						if(averIpcamjni != null){
							averIpcamjni.setbisIPCamCallback();
							averIpcamjni.IPCam_Close();
							bEndThread = true;
						}
					}
				}
			}
		}
		getAssets();
		Log.d("IPCam_Close()", "IPCam_Close()");
		// Dropping the reference makes a later ThreadEnd find nothing left to close.
		averIpcamjni= null;
		
		// Every exit from the loop, whether requested by ThreadEnd or caused by three failures,
		// ends on the address book and finishes this screen.
		Intent intentshow = new Intent();
		intentshow.setClass(actIPCamLiveView.this, actAddressBook.class);
		startActivity(intentshow);
		finish();
		
	}

	/**
	 * Unlike startAverIPCamConnect, this makes a single attempt, with no retry loop and no return
	 * to the address book.
	 */
	public void startIPCamConnect(){
		Log.d("Start connect", "Start");
		String userName = ID;
		String passWord = PW;
		String ipcamAddress = IP + ":" + Port;
		String szIPCamModel = g_IPCamModel;
		String szIPCamType = "WL_AVer_SF2012H";	
		strStreamingTmp="2nd";
		if( -1 != g_IPCamModel.indexOf("SF2121") ){
			szIPCamType = "WL_AVer_SF2121HR";
			strStreamingTmp="1st";
		}
		int nUserName = userName.length();
		int nPassWord = passWord.length();
		int nIPCamAddress = ipcamAddress.length();
		int nIPCamType = szIPCamType.length();
		int nIPCamModel = szIPCamModel.length();
		int ret;
		iPcamjni.setActivity(1);
		ret =iPcamjni.ipcam_init(userName, passWord, ipcamAddress, szIPCamType, szIPCamModel, nUserName, nPassWord, nIPCamAddress, nIPCamType, nIPCamModel);
		Log.d("-----iPcamjni.ipcam_init------", String.valueOf(ret));
		
		iPcamjni.setNumlayout(0);
		int openResult = iPcamjni.IPCam_Open();
		Log.d("---test.IPCam_Open()---", String.valueOf(openResult));

		getAssets();
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		 boolean retValue;

		 switch (keyCode) 
		 {	     
			 // Home ends the stream the same way Exit does.
			 case KeyEvent.KEYCODE_HOME:
				 ThreadEnd();
				 retValue=true;
				 break;
			       
		     // Back is consumed and does nothing, so leaving goes through the Exit buttons.
		     case KeyEvent.KEYCODE_BACK:
			     retValue=true;
			     break;

	       default:
		       retValue=super.onKeyDown(keyCode, event);
	       
		 }   
	     return retValue;

	 }
	 
	 public void ThreadEnd(){
			Log.d("actIPCamLiveView", "onDestroy");
			switchByHome = false;
			// j2c is closed and dropped first; from then on myMessage skips decoding, since it
			// checks j2c for null.
			if(j2c != null){
				j2c.closeconnect();
				j2c = null;
			}
			if(ConnectAverIpcam == 0){
				// Read once, as the worker drops it when its loop ends.
				AverIPCam2jni jni = averIpcamjni;
				if(jni != null){
					bBacktoList = true;
					bEndThread = true;
					// The close is not issued before ipcam_init has returned; until then the
					// worker closes once it returns.
					if(Init){		//確保 ipcam_init 過後才執行下列程式
						jni.setbisIPCamCallback();
						jni.IPCam_Close();
					}
					Log.d("bBacktoList = true", "bBacktoList = true");
				}
				
			}else{
				// This path closes at once and finishes the activity; the Exit listener opens the
				// address book itself for this case.
				if(iPcamjni != null){
					iPcamjni.setbisIPCamCallback();
					iPcamjni.IPCam_Close();
					bEndThread = true;
					iPcamjni = null;
					System.gc();
					finish();
				}
			}
			
		}
	 
	/**
	 * Repeats the layout switch done in startlive, but landscape here hides the control box and
	 * shows LscpExitBtn.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
        	Channel_bar[0].setVisibility(View.GONE);

			Image[0] = (ImageView) findViewById(R.IPCamLiveView.LscpSingleImage);
			
			LscpSingleScreenLayout.setVisibility(View.VISIBLE);
			PrtrSingleScreenLayout.setVisibility(View.GONE);
			
			titlebar.setVisibility(View.GONE);
			ExitBtn.setVisibility(View.GONE);
			LscpExitBtn.setVisibility(View.VISIBLE);
			ControlBoxLayout.setVisibility(View.GONE);
			showtitle = true;
			orientation = false;
        }
        else
        {
        	Channel_bar[0].setVisibility(View.VISIBLE);
			Image[0] = (ImageView) findViewById(R.IPCamLiveView.PrtrSingleImage);
			LscpSingleScreenLayout.setVisibility(View.GONE);
			PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
			
			titlebar.setVisibility(View.VISIBLE);
			Snapshot.setVisibility(View.VISIBLE);
			ExitBtn.setVisibility(View.VISIBLE);
			bottombar.setVisibility(View.VISIBLE);
			LscpExitBtn.setVisibility(View.GONE);
			orientation = true;
        }
        // The zoom helpers are rebuilt with the last bitmap and sizes taken from width. With width
        // 700 the portrait helper gets 525 and 700, and the landscape one 700 and 932.
        if (bconnect) {
        	PrtrImage.setScaleType(ImageView.ScaleType.MATRIX);
        	LscpImage.setScaleType(ImageView.ScaleType.MATRIX);
        	new ImageViewHelper(dm, PrtrImage,ipcamBmpImageView,width/4*3, width,null);
			new ImageViewHelper(dm, LscpImage,ipcamBmpImageView,width, width/3*4,ControlBoxLayout);
        }
	    
	}
	
	@Override
	protected void onPause() { 
		if(switchByHome)
		{
			 Log.d("", "++++++++++++++++++++++++++++");
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Nothing restarts the stream on resume, so it is ended here as Exit ends it.
		countFiveSec.removeCallbacks(sampleTask);
		ThreadEnd();
		super.onDestroy();
	}
	
	/**
	 * In landscape each press toggles the control box. Every event is reported as handled.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
				if(!orientation)
				{
					Log.d("actiondown", "!!!!!!!!!!");
					if(ControlBoxLayout.getVisibility()==View.GONE)
					{
						ControlBoxLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						ControlBoxLayout.setVisibility(View.GONE);
					}
				}

            break;            
        }
        return true;
    }
	
	/**
	 * The decoder used by myMessage; ThreadEnd closes it and sets it to null.
	 */
	J2C_codec j2c = new J2C_codec();
	boolean bLoseView = false;
	
	int dataSize = 0;
	int ifShowimg = 0;
	/**
	 * Fixed-size buffer that averIpCamDisplayMessage fills with getDisplayBuffer; decodeByteArray
	 * is handed its whole length.
	 */
	byte[] ipcamimage_mybuffer = new byte [921654];
	/**
	 * Frames and summed dataSize since the last sample; sampleTask stores and resets them each
	 * second.
	 */
	int nFPSCount = 0;
	int nBitrate = 0;
	 
	 BitmapFactory.Options options = new BitmapFactory.Options();
	
	private OnClickListener ExitBtnListener = new OnClickListener() 
	{ 
		public void onClick(View v)
		{
			// Both exit buttons stop responding, so a second tap cannot run ThreadEnd again.
			ExitBtn.setClickable(false);
			LscpExitBtn.setClickable(false);
			ThreadEnd();
			// For the averIpcamjni path the worker opens the address book once its loop sees
			// bBacktoList.
			if(ConnectAverIpcam != 0){
				Intent intentshow = new Intent();
				intentshow.setClass(actIPCamLiveView.this, actAddressBook.class);
				startActivity(intentshow);
			}
		}
	};
	
	int averageFPSCount = 0;
	int countRun = 0;
	/**
	 * Five-slot rings of per-second samples, written at index countRun.
	 */
	int [] nFPSCountSec = new int[5];
	int [] nBitrateSec = new int[5];
	int averageBitrate = 0;
	
	private Handler countFiveSec = new Handler();
	// averages FPS and bitrate over the last five one-second samples
	private Runnable sampleTask = new Runnable() {
		public void run() {
			// countRun cycles 0 to 4, so each second overwrites the oldest slot. Samples of 10,
			// 12, 0, 0, 0 give an average of 22/5, which is 4 after integer division.
			nFPSCountSec[countRun] = nFPSCount;
			nFPSCount = 0;
			nBitrateSec[countRun] = nBitrate;
			nBitrate = 0;
			averageFPSCount = (nFPSCountSec[0]+nFPSCountSec[1]+nFPSCountSec[2]+nFPSCountSec[3]+nFPSCountSec[4])/5;
			averageBitrate = (nBitrateSec[0]+nBitrateSec[1]+nBitrateSec[2]+nBitrateSec[3]+nBitrateSec[4])/5;
			
			// While a stream is running and more than 30 frames in a row have failed, the shown
			// rate is at least 1 rather than 0.
			if(averageFPSCount<1 && !bEndThread && nIfDecodeFail>30)
			{
				averageFPSCount = 1;
			}
			
			// The figure shown is the five-second average of the per-second dataSize sums.
			strBitrate.setText(String.valueOf(averageBitrate)+"bps");
			strFPS.setText(String.valueOf(averageFPSCount));
			strStreaming.setText(strStreamingTmp);
			countRun++;
			if(countRun >= 5){countRun = 0;};
			// Reposts itself every second until DoneBackBtnListener or onDestroy removes it.
			countFiveSec.postDelayed(sampleTask,1000);
		}
	};
	
	/**
	 * Handles a frame message for the path that decodes in Java: it fetches the raw frame from the
	 * wrapper chosen by ConnectAverIpcam, decodes it with j2c and shows the bitmap.
	 */
	public class myMessage  extends Handler {
		int frameType;
		int decode_frametype = 0;
	
		public void handleMessage(Message msg) {
	        Log.d("handleMessage", "-----actIPCamLiveView-----");
	        // Messages that arrive while bEndThread is set are ignored completely, and nothing is
	        // counted.
	        if(!bEndThread)
	            {
	        	Log.d("bEndThread", "-----bEndThread-----");
			    	codecfinish = false;
			    	ipcammybuffer = null;
			    	if(ConnectAverIpcam == 0){
			    		dataSize = averIpcamjni.getDataSize();
			    		frameType = averIpcamjni.getFrameType();
					    ipcammybuffer = averIpcamjni.getIPCam_Byte();
			    	}else{
					    dataSize = iPcamjni.getDataSize();
					    frameType = iPcamjni.getFrameType();
					    ipcammybuffer = iPcamjni.getIPCam_Byte();
			    	}

					// Frame types 0x03000000 and 0x04000000 map to one decoder code and 0x02000000
					// to another. Any other type keeps the previous code, which is 0 before the
					// first match.
					if(frameType == 0x03000000||frameType == 0x04000000)
					{
						if(decode_frametype != 875967048)
						{
							decode_frametype = 875967048;	
						}
					}
					else if(frameType == 0x02000000)
					{
						if(decode_frametype != 1196444233)
						{
							decode_frametype = 1196444233;  
						}
					}
			    	if (j2c != null && !bEndThread && ipcammybuffer.length > 0)
			    	{                		    	
			    		codecmybuffer = j2c.ipcamlive(ipcammybuffer, dataSize, decode_frametype, bResetCodec);
					    
					    // The decoded data is placed after 54 bytes copied from header, in a buffer
					    // of the frame's own length, so a frame of any size fits, and the whole
					    // buffer is handed to decodeByteArray.
					    byte[] slot = new byte[54 + codecmybuffer.length];
					    System.arraycopy(header, 0, slot, 0, 54);
					    System.arraycopy(codecmybuffer, 0, slot, 54, codecmybuffer.length);
			            
			            ipcamBmpImageView = BitmapFactory.decodeByteArray(slot, 0, slot.length);
					    
					    // Each decoded frame lowers the wrapper's image count by one.
					    if(ConnectAverIpcam == 0){
					    	 averIpcamjni.setImgCount(averIpcamjni.getImgCount() - 1);
					    }else{
						    iPcamjni.setImgCount(iPcamjni.getImgCount() - 1);
					    }
					    
					    bResetCodec = j2c.getbResetCodec();


					    // Status 1 shows the frame. Otherwise the failure count rises, and since
					    // it is tested before the increment, the video-loss image first appears on
					    // the 32nd failure in a row.
					    if (j2c.getnVideoStatus() == 1)
				        {
							
		          			Image[0].setImageBitmap (ipcamBmpImageView);      			
		          			nIfDecodeFail = 0;
		          			
				          	if(!bconnect){
				          		bconnect = true;
	
				          		PrtrImage.setScaleType(ImageView.ScaleType.MATRIX);
			    	        	LscpImage.setScaleType(ImageView.ScaleType.MATRIX);
				          		new ImageViewHelper(dm, PrtrImage,ipcamBmpImageView,width/4*3, width,null);
				    			new ImageViewHelper(dm, LscpImage,ipcamBmpImageView,width, width/3*4,ControlBoxLayout);
				          	}
				        }
					    else
					    {
					    	if(nIfDecodeFail>30)
					    	{
					    		Image[0].setImageDrawable(videoloss);
					    	}
					    	nIfDecodeFail+=1;
					    }
					    
					}
			    	
		            // Each frame holds this thread for 60 ms before the callback flag is reset, so
		            // at most about 16 frames a second get through here.
		            try {
							Thread.sleep(60);
		            } catch (InterruptedException e) {

							e.printStackTrace();
					}

		            codecfinish = true;
		            if(ConnectAverIpcam == 0){
		            	averIpcamjni.setbisIPCamCallback();
		            }else
		            	iPcamjni.setbisIPCamCallback(); 
					
					// Every handled message is counted, whether or not its frame was shown.
					nFPSCount++;
					nBitrate = nBitrate + dataSize;
					bLoseView = false;
					super.handleMessage(msg);
				}        
		  
		}    
		      
	} 
	
	/**
	 * Handles a frame message for the averIpcamjni path, where decoding is native. A frame is
	 * fetched and shown only when decoderStatus returns 1; any other status counts as a failure.
	 */
	public class averIpCamDisplayMessage  extends Handler {
		int frameType;
		int decode_frametype = 0;
		
		public void handleMessage(Message msg) 
		{
			
			// The whole frame is handled under displayLock, so a close in startAverIPCamConnect waits
			// until the buffer has been copied out and shown.
			synchronized (displayLock) 
	        {
				Log.d("averIpCamDisplayMessage::handleMessage", "-----actIPCamLiveView-----");
				if(!bEndThread)
				{
					Log.d("bEndThread", "-----bEndThread");
					// Only logs; the bitmap from the previous frame is not used here.
					if(ipcamBmpImageView == null)
					{
						Log.d("averIpCamDisplayMessage", "bmp failed");
					}
					Log.d("decoderStatus", "decoderStatus start");
					if(averIpcamjni.decoderStatus() == 1)
					{
						Log.d("decoderStatus", "decoderStatus end");
						
						Log.d("getDisplayBuffer", "getDisplayBuffer start");
						
						averIpcamjni.getDisplayBuffer(ipcamimage_mybuffer);
						dataSize = averIpcamjni.getDataSize();	// the frame's size, summed below for the bitrate
						
						Log.d("getDisplayBuffer", "getDisplayBuffer end");
						
						ipcamBmpImageView = BitmapFactory.decodeByteArray(ipcamimage_mybuffer, 0, ipcamimage_mybuffer.length);
						
					
						Log.d("bEndThread", " bEndThread decode ");
						
	          			Image[0].setImageBitmap (ipcamBmpImageView);
	          			nIfDecodeFail = 0;
	          			if(!bconnect)
	          			{
	          				
	          				bconnect = true;

			          		PrtrImage.setScaleType(ImageView.ScaleType.MATRIX);
		    	        	LscpImage.setScaleType(ImageView.ScaleType.MATRIX);
		    	        	Log.d("bitmap.getWidth():"+ipcamBmpImageView.getWidth(), "");
			          		new ImageViewHelper(dm, PrtrImage,ipcamBmpImageView,width/4*3, width,null);
			    			new ImageViewHelper(dm, LscpImage,ipcamBmpImageView,width, width/3*4,ControlBoxLayout);
	          			}
					}
					else
				    {
				    	// Same threshold as in myMessage: the video-loss image appears from the
				    	// 32nd failure in a row.
				    	if(nIfDecodeFail>30)
				    	{
				    		Log.d("averIpCamDisplayMessage", "decode failed ");
				    		Image[0].setImageDrawable(videoloss);
				    	}
				    	nIfDecodeFail+=1;
				    }
					
					// Counted for both outcomes; after a failure the previous frame's dataSize is
					// added again.
					nFPSCount++;
					nBitrate = nBitrate + dataSize;
					bLoseView = false;
					super.handleMessage(msg);
				}
	        }
				
		}        
		      
	} 

	String lastIP = "0";
	/**
	 * Resolves the entered host into the address that is stored in IP.
	 */
	TCPTools tcpTool = new TCPTools();

	/**
	 * The RESULT_OK branch does what onActivityResult does, but it reads the starting intent. In
	 * landscape it also leaves Snapshot and bottombar visible.
	 */
	public void startlive(){
		
		if(resultCode == Activity.RESULT_OK){
			Log.d("Result OK","Result OK");
			isClickAddBtn = true;
			bEndThread = false;
			
			// The starting intent must carry Name, IP, Port, ID, PW and szIPCamModel extras. If
			// there are no extras, bundle is null and the next line throws.
			Bundle bundle = getIntent().getExtras();
			Name = bundle.getString("Name");
			IP = bundle.getString("IP");
			Port = bundle.getInt("Port");
			ID = bundle.getString("ID");
			PW = bundle.getString("PW");
			
			Log.d("ConnectAverIpcam!!!!!!!!!!", String.valueOf(ConnectAverIpcam));
			// Resets the callback flag before any connection is started.
			averIpcamjni.setbisIPCamCallback();
			Log.d("averIpcamjni", "averIpcamjni");
			
			Channel_bar[0].setText(Name);
			strName.setText(Name);
			strHost.setText(IP);
			strPort.setText(String.valueOf(Port));

	        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
	        {
	        	Channel_bar[0].setVisibility(View.GONE);
				Image[0] = (ImageView) findViewById(R.IPCamLiveView.LscpSingleImage);
				
				LscpSingleScreenLayout.setVisibility(View.VISIBLE);
				PrtrSingleScreenLayout.setVisibility(View.GONE);
				
				titlebar.setVisibility(View.GONE);
				Snapshot.setVisibility(View.VISIBLE);
				ExitBtn.setVisibility(View.GONE);
				bottombar.setVisibility(View.VISIBLE);
				showtitle = true;
				orientation = false;
	        }
	        else
	        {
	        	Channel_bar[0].setVisibility(View.VISIBLE);

				Image[0] = (ImageView) findViewById(R.IPCamLiveView.PrtrSingleImage);
				LscpSingleScreenLayout.setVisibility(View.GONE);
				PrtrSingleScreenLayout.setVisibility(View.VISIBLE);
				
				titlebar.setVisibility(View.VISIBLE);
				Snapshot.setVisibility(View.VISIBLE);
				ExitBtn.setVisibility(View.VISIBLE);
				bottombar.setVisibility(View.VISIBLE);
				LscpExitBtn.setVisibility(View.GONE);
				orientation = true;
	        }
	        
			
			// lastIP starts as "0", so the first connection shows the video-loss image unless IP is
			// "0". The value compared and stored is the address as entered, before resolution.
			if (!lastIP.equals(IP)) {
				Image[0].setImageDrawable(imgvideoloss);
				lastIP = IP;
			}
			
			IP = tcpTool.getAddrFromIP(IP);	
			
			g_IPCamModel = bundle.getString("szIPCamModel");	// 取得 IPCam Model
			
			try {
				openPDAStream(IP, Port, ID, PW);
				bResetCodec = true;
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}else if(resultCode == Activity.RESULT_CANCELED){	//如果 resultCode does NOT equal -1 是 0 , 代表沒有 Add 行為,繼續連原本的 IP 
			isClickAddBtn = true;
			// IP is still null when nothing has been read yet, so this branch then does nothing.
			if(IP != null){
				try {
					openPDAStream(IP, Port, ID, PW);
					bResetCodec = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}else if(!isClickAddBtn){
			ThreadEnd();
		}
	}
	
	/**
	 * Builds the stream URL from the model passed as szIPCamType. The long list of models uses
	 * path /v2 with credentials, two models have paths of their own (one without credentials), and
	 * any other model uses /live_st2 with credentials. Credentials and address are inserted as
	 * given, in the form user, colon, password, "@", host:port, then the path.
	 */
	public String ChangetoRtsp(String userName,String passWord,String ipcamAddress,String szIPCamType)
	{
		String rtsp_url;
		if(szIPCamType.equals("FV1306")||szIPCamType.equals("FV2006")||
		   szIPCamType.equals("FC1320-P")||szIPCamType.equals("FC1320-PW")||
		   szIPCamType.equals("SD1306")||szIPCamType.equals("FC2020-PW")||
		   szIPCamType.equals("FC2020-P")||szIPCamType.equals("SF2012H")||
		   szIPCamType.equals("SF2012H-B")||szIPCamType.equals("SF2012H-C")||
		   szIPCamType.equals("SF2012H-D")||szIPCamType.equals("SF2012H-DV")||
		   szIPCamType.equals("SF2111H-R")||szIPCamType.equals("SF2111H-BR")||
		   szIPCamType.equals("SF2111H-DVR")||szIPCamType.equals("SF2111H-DR")||
		   szIPCamType.equals("FD1020")||szIPCamType.equals("FC1020-P")||
		   szIPCamType.equals("FC2020-P1")||szIPCamType.equals("FV2006-1")||
		   szIPCamType.equals("FV2026-M")||szIPCamType.equals("FB1026")||
		   szIPCamType.equals("FB2026")||szIPCamType.equals("FB2026-M")||
		   szIPCamType.equals("FB2026-F")||szIPCamType.equals("FD2020-1")||
		   szIPCamType.equals("FD2020-F")||szIPCamType.equals("FV2026")||
		   szIPCamType.equals("FB4026")||szIPCamType.equals("FV4026"))
		{
			rtsp_url = "rtsp://"+userName+":"+passWord+"@"+ipcamAddress+"/v2";
		}
		else if(szIPCamType.equals("SD2026"))
		{
			rtsp_url = "rtsp://"+userName+":"+passWord+"@"+ipcamAddress+"/rtsph264480p";
		}
		else if(szIPCamType.equals("FD2000"))
		{
			rtsp_url = "rtsp://"+ipcamAddress+"/stream2";
		}
		else
		{
			rtsp_url = "rtsp://"+userName+":"+passWord+"@"+ipcamAddress+"/live_st2";
		}
		return rtsp_url;
	}
	

 }
