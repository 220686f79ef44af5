/*
 * Edits one stored IP camera entry. showInfo fills the form from the launching intent's extras and
 * reads the stored audio and stream values from the database row named by rowID. The stream
 * buttons and the audio toggle change only in-memory fields. Done and Connect both run saveinfo,
 * which checks the fields and, when all pass, updates that row and opens actAddressBook. Cancel
 * opens actAddressBook without writing anything.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AddressBookDB;

import java.text.DecimalFormat;

public class actEditIPCamView extends Activity {

	public boolean bIsAudioON ;	/*是否開啟 audio 的 flag */

	public int nStreaming; 		/* 選擇 IPCam 的串流 1, 2, or 3  */
		
	/**
	 * One helper serves both showInfo, which reads the row, and saveinfo, which writes it back.
	 */
	private AddressBookDB mDbHelper = new AddressBookDB(this);
		
	
	public String strname;
	public String stripadress;
	public String strport;
	public String struserid;
	public String strpassword;
	public String strBIsAudioON;
	
	
	/**
	 * Values passed in by the caller; showInfo sets them once, and only Name through PW are copied
	 * into the form.
	 */
	String Name;
	String IP;
	int Port;
	String ID;
	String PW;	
	Long rowID;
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
				
		setContentView(R.layout.view_editipcam);	/* 使用 view_editipcam.xml  layout*/

		
		// Stream 1 and audio off are the starting values. showInfo reads the record's stored audio
		// and stream back.
		nStreaming = 1;
		bIsAudioON = false;	
		
		findViews();
		// Runs after findViews because it writes into the EditText fields, and after the defaults
		// above so the stored stream replaces stream 1.
		showInfo();
		setListensers();
	}

	private void findViews() {
		but_Done = (Button) findViewById(R.EditIPCamView.done);
		but_Cancel = (Button) findViewById(R.EditIPCamView.cancel);
		but_Connect = (Button) findViewById(R.EditIPCamView.button_connect);
		but_Streaming1 = (Button) findViewById(R.EditIPCamView.button1);
		but_Streaming2 = (Button) findViewById(R.EditIPCamView.button2);
		but_Streaming3 = (Button) findViewById(R.EditIPCamView.button3);
		tbut_audio = (ToggleButton) findViewById(R.EditIPCamView.toggleButton1);
		
		name = (EditText) findViewById(R.EditIPCamView.Name);
		ipadress  = (EditText) findViewById(R.EditIPCamView.IP);
		port  = (EditText) findViewById(R.EditIPCamView.PORT);
		userid  = (EditText) findViewById(R.EditIPCamView.ID);
		password  = (EditText) findViewById(R.EditIPCamView.PW);
	}

	private void setListensers() {
		but_Done.setOnClickListener(Update);
		but_Cancel.setOnClickListener(cancelSetIPCam);
		but_Connect.setOnClickListener(connectIPCam);
		but_Streaming1.setOnClickListener(setStreaming1);
		but_Streaming2.setOnClickListener(setStreaming2);
		but_Streaming3.setOnClickListener(setStreaming3);
		tbut_audio.setOnClickListener(setaudio);
	}
	
	//顯示內容
	private void showInfo() {
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getLong returns 0 when the key is absent, so rowID is then 0 and both the lookup
		// and the later update use that id.
		rowID = bundle.getLong("rowID");
		Name = bundle.getString("Name");
		IP 	 = bundle.getString("IP");
		Port = bundle.getInt("Port");
		ID 	 = bundle.getString("ID");
		PW	 = bundle.getString("PW");
		// Columns 7 and 8 hold the stored Audio and Streaming, kept unless a button changes them.
		Cursor stored = mDbHelper.get(rowID);
		strBIsAudioON = stored.getString(7);
		nStreaming = stored.getInt(8);
		stored.close();
		
		
		DecimalFormat nf = new DecimalFormat("0");//不要有小數點
		name.setText(Name);
		ipadress.setText(IP);
		// The int is shown as plain digits, for example Port 554 becomes "554"; a missing Port key
		// gives 0 and shows "0".
		port.setText(nf.format(Port));
		userid.setText(ID);
		password.setText(PW);
		
	}
	
	/* Bottom on listener */
	
	private View.OnClickListener Update = new View.OnClickListener() {
		public void onClick(View v) {

			// The screen closes only when saveinfo passes every check; otherwise a toast is shown
			// and the user stays here to correct the fields.
			saveinfo();
			}
			
		};

	private View.OnClickListener cancelSetIPCam = new View.OnClickListener() {
		public void onClick(View v) {
			
			/* 回到上一頁 */
			Intent intent = new Intent();
			intent.setClass(actEditIPCamView.this, actAddressBook.class);	/* 連結到 actAddressBook */
			startActivity(intent); 	/* 切換頁面 */
			actEditIPCamView.this.finish();
		};
	};
	
	private View.OnClickListener connectIPCam = new View.OnClickListener() {
		public void onClick(View v) {

			// Runs the same save as Done, so this button also updates the row and returns to the
			// address book.
			saveinfo();
			
		};
	};
	
	private View.OnClickListener setStreaming1 = new View.OnClickListener() {
		public void onClick(View v) {

			// Only the field changes here; the value reaches the database as text such as "1" when
			// saveinfo next succeeds.
			nStreaming = 1;
		}
	};

	private View.OnClickListener setStreaming2 = new View.OnClickListener() {
		public void onClick(View v) {

			nStreaming = 2;
		}
	};

	private View.OnClickListener setStreaming3 = new View.OnClickListener() {
		public void onClick(View v) {

			nStreaming = 3;
		}
	};

	private View.OnClickListener setaudio = new View.OnClickListener() {
		public void onClick(View v) {
			// strBIsAudioON keeps the stored value until the toggle is first clicked. Each click
			// flips the flag and stores it as "true" or "false".
			bIsAudioON = !bIsAudioON;
			strBIsAudioON = String.valueOf(bIsAudioON);
		}
	};
	
	/**
	 * Checks run in the order name, address via IViewer.checkDVRIPDomai, port via
	 * IViewer.checkDVRPort, then user id, and only the first failure shows its toast. The password
	 * may be empty. When all checks pass it updates row rowID and leaves the screen; it returns
	 * nothing, so callers cannot tell which outcome happened.
	 */
	private void saveinfo() {
		strname = name.getText().toString();
		stripadress = ipadress.getText().toString();
		strport = port.getText().toString();
		struserid = userid.getText().toString();
		strpassword = password.getText().toString();
		
		
		
		if(strname.equals("")){
			Toast.makeText(this,  R.string.IDS_Name_ERROR, Toast.LENGTH_LONG).show();
		} else if (IViewer.checkDVRIPDomai(stripadress) == 1 ){
				
				if(IViewer.checkDVRPort(strport) == 1 ){
					if(struserid.equals("")){
						Toast.makeText(this,  R.string.IDS_USER_ERROR, Toast.LENGTH_LONG).show();
					} else {
						// The port is written as the text typed rather than a parsed number, and
						// the stream as its digit, for example nStreaming 2 gives "2".
						mDbHelper.update(rowID, "model", strname, stripadress, strport, struserid, strpassword, strBIsAudioON, String.valueOf(nStreaming), "0");
						mDbHelper.close();
					
					 		 
						 Intent intent = new Intent();
					        intent.setClass( actEditIPCamView.this, actAddressBook.class);
					        startActivity( intent ); 
					        actEditIPCamView.this.finish();

						
					}
				}else { // Warning u r port is wrong
					Toast.makeText(this,  R.string.IDS_PORT_ERROR, Toast.LENGTH_LONG).show();
				}	
			
		} else { // Warning u r IP is wrong 
			Toast.makeText(this,  R.string.IDS_IP_ERROR, Toast.LENGTH_LONG).show();
		}
		
		
	}
}
