package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AddressBookDB;

/**
 * Form for entering a new IP camera. Done stores it through AddressBookDB and returns to the
 * address book. Connect stores it and hands the connection details back to the caller.
 */
public class actAddIPCamView extends Activity {

	public boolean bIsAudioON ;	/*是否開啟 audio 的 flag */

	public int nStreaming; 		/* 選擇 IPCam 的串流 1, 2, or 3  */
	
	private AddressBookDB mDbHelper = new AddressBookDB(this);

	public String strname;
	public String stripadress;
	public String strport;
	public String struserid;
	public String strpassword;
	public String strBIsAudioON;
	/* IPCam View 所需要的資訊 */
	
	private Button but_Done;
	private Button but_Cancel;
	private Button but_Connect;
	private Button but_Streaming1;
	private Button but_Streaming2;
	private Button but_Streaming3;
	private ToggleButton tbut_audio;	/* 按鈕開啟 audio */
	private EditText name;
	private EditText ipadress ;
	private EditText port;
	private EditText userid;
	private EditText password;
	/* IPCam View edit text & ex */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	/* 將 title bar 消除 */
				
		setContentView(R.layout.view_addipcam);	/* 使用 view_addipcam.xml  layout*/

		// Stream 1 and audio off are the starting values until a button changes them.
		nStreaming = 1;
		bIsAudioON = false;	
		
		findViews();
		
		setListensers();
	}

	private void findViews() {
		but_Done = (Button) findViewById(R.AddIPCamView.done);
		but_Cancel = (Button) findViewById(R.AddIPCamView.cancel);
		but_Connect = (Button) findViewById(R.AddIPCamView.button_connect);
		but_Streaming1 = (Button) findViewById(R.AddIPCamView.button3);
		but_Streaming2 = (Button) findViewById(R.AddIPCamView.button2);
		but_Streaming3 = (Button) findViewById(R.AddIPCamView.button1);
		tbut_audio = (ToggleButton) findViewById(R.AddIPCamView.toggleButton1);
		
		name = (EditText) findViewById(R.AddIPCamView.Name);
		ipadress  = (EditText) findViewById(R.AddIPCamView.IP);
		port  = (EditText) findViewById(R.AddIPCamView.PORT);
		userid  = (EditText) findViewById(R.AddIPCamView.ID);
		password  = (EditText) findViewById(R.AddIPCamView.PW);
	}

	private void setListensers() {
		but_Done.setOnClickListener(saveIPCam);
		but_Cancel.setOnClickListener(cancelSetIPCam);
		but_Connect.setOnClickListener(connectIPCam);
		but_Streaming1.setOnClickListener(setStreaming1);
		but_Streaming2.setOnClickListener(setStreaming2);
		but_Streaming3.setOnClickListener(setStreaming3);
		tbut_audio.setOnClickListener(setaudio);
	}
	
	/* Bottom on listener */
	
	private View.OnClickListener saveIPCam = new View.OnClickListener() {
		public void onClick(View v) {

			if (!saveinfo())
				return;
			
			/* 回到上一頁 */
			Intent intent = new Intent();
			intent.setClass(actAddIPCamView.this, actAddressBook.class);	/* 連結到 actAddressBook */
			startActivity(intent); 	/* 切換頁面 */
			// Finishing means this form is not left on the back stack under the address book it
			// just opened.
			actAddIPCamView.this.finish();
		};
	};

	private View.OnClickListener cancelSetIPCam = new View.OnClickListener() {
		public void onClick(View v) {
			
			/* 回到上一頁 */
			Intent intent = new Intent();
			intent.setClass(actAddIPCamView.this, actAddressBook.class);	/* 連結到 actAddressBook */
			startActivity(intent); 	/* 切換頁面 */
			actAddIPCamView.this.finish();
		};
	};
	
	private View.OnClickListener connectIPCam = new View.OnClickListener() {
		public void onClick(View v) {

			if (!saveinfo())
				return;
			// Parsed after saveinfo so strport holds the current field text, which its checks passed.
			int Port = Integer.valueOf(strport);
			
			/* 將連線資訊回傳給呼叫者 */
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			
			bundle.putString("Name", strname);
			bundle.putString("IP", stripadress);
			bundle.putInt	("Port", Port);			
			bundle.putString("ID", struserid);
			bundle.putString("PW", strpassword);

			intent.putExtras(bundle);
			// The result rides on the launching intent with RESULT_OK. The caller therefore has to
			// start this form for a result to read the keys Name, IP, Port (an int) and ID, PW.
			actAddIPCamView.this
					.setResult(Activity.RESULT_OK, actAddIPCamView.this
							.getIntent().putExtras(bundle));
			actAddIPCamView.this.finish();
		};
	};
	
	/**
	 * The three stream buttons form one choice. The picked one gets its _dw background and the
	 * other two get _up.
	 */
	private View.OnClickListener setStreaming1 = new View.OnClickListener() {
		public void onClick(View v) {

			nStreaming = 1;
			but_Streaming1.setBackgroundResource(R.drawable.first_bar_dw);
			but_Streaming2.setBackgroundResource(R.drawable.second_bar_up);
			but_Streaming3.setBackgroundResource(R.drawable.third_bar_up);

		}
	};

	private View.OnClickListener setStreaming2 = new View.OnClickListener() {
		public void onClick(View v) {

			nStreaming = 2;
			but_Streaming1.setBackgroundResource(R.drawable.first_bar_up);
			but_Streaming2.setBackgroundResource(R.drawable.second_bar_dw);
			but_Streaming3.setBackgroundResource(R.drawable.third_bar_up);

		}
	};

	private View.OnClickListener setStreaming3 = new View.OnClickListener() {
		public void onClick(View v) {

			nStreaming = 3;
			but_Streaming1.setBackgroundResource(R.drawable.first_bar_up);
			but_Streaming2.setBackgroundResource(R.drawable.second_bar_up);
			but_Streaming3.setBackgroundResource(R.drawable.third_bar_dw);
		}
	};

	private View.OnClickListener setaudio = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	
	/**
	 * Reads all five fields, then checks them in a fixed order: name not empty, address by
	 * IViewer.checkDVRIPDomai, port by IViewer.checkDVRPort, user id not empty. Only the first
	 * failing check shows a toast and returns false. The row is created only when all of them
	 * pass. An empty password is accepted.
	 */
	private boolean saveinfo() {
		strname = name.getText().toString();
		stripadress = ipadress.getText().toString();
		strport = port.getText().toString();
		struserid = userid.getText().toString();
		strpassword = password.getText().toString();
		/* translate info of IPCam to string*/
		
		String strStream = String.valueOf(nStreaming);
		
		/* check name */
		if(strname.equals("")){
			Toast.makeText(this,  R.string.IDS_Name_ERROR, Toast.LENGTH_LONG).show();
		} else if (IViewer.checkDVRIPDomai(stripadress) == 1 ){
			
			
				if(IViewer.checkDVRPort(strport) == 1 ){
					if(struserid.equals("")){
						Toast.makeText(this,  R.string.IDS_USER_ERROR, Toast.LENGTH_LONG).show();
					} else {
						// The stream choice is stored as its digit, e.g. nStreaming 2 gives "2".
						// The database helper is closed right after the single write.
						mDbHelper.create("model", strname, stripadress, strport, struserid, strpassword, strBIsAudioON, strStream, "1", "0");
						
						mDbHelper.close();
						return true;
					} // end else login
					
				} else { // Warning u r port is wrong
					Toast.makeText(this,  R.string.IDS_PORT_ERROR, Toast.LENGTH_LONG).show();
				}
					
			
		   } else { // Warning u r IP is wrong 
		   
			    Toast.makeText(this,  R.string.IDS_IP_ERROR, Toast.LENGTH_LONG).show();
		   
		}
		return false;
	}
}
