/*
 * Edits an existing DVR address-book entry. onCreate binds the widgets, then showInfo fills them
 * from the launching intent's extras (rowID, Name, IP, Port, ID, PW, Remembercheck), so that
 * intent must carry a bundle. Save reads the fields and validates name, IP, port and user ID in
 * that order. On success it updates the row by rowID, reopens DVRList and finishes. Back returns
 * to DVRList without writing, and the hardware Back key is consumed.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.DVRAddressBookDB;

import java.text.DecimalFormat;

/**
*<b>功能說明:</b><br>
*此class用來設定and儲存DVR的設定資訊
*/

public class DVREdit extends Activity
{
	/**
	 * Database row key of the entry being edited; taken from the "rowID" extra and passed
	 * unchanged to update.
	 */
	Long rowID;
	String Name,IP,ID,PW;
	String strport;
	/**
	 * 1 when the password is kept and 0 otherwise; it sets the checkbox on load and is set again
	 * from it on Save.
	 */
	int rememberpassword;
	int Port;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);			//將title bar拿掉
        
		setContentView(R.layout.view_dvredit);//載入資料設定的XML		
		findViews();//找到要取得資訊物件的ID		
		showInfo();//秀出設定檔案中的資訊
		setListensers();
	}
	
	private void findViews()
	{
		InName=(EditText)findViewById(R.id.Name);//Input class DVR name
		InIP=(EditText)findViewById(R.id.IP); //Input class IP address
		InPort=(EditText)findViewById(R.id.PORT);//Input class Port
		InID=(EditText)findViewById(R.id.ID);//Input class ID
		InPassword=(EditText)findViewById(R.id.PW);//Input class Password
		button_confirm=(Button)findViewById(R.id.save);//Button to save the DVR settings
		button_back=(Button)findViewById(R.id.Backdvrlist);//Button back to the DVR list
		check = (CheckBox)findViewById(R.id.remembercheck);
	}

	private void showInfo()
	{
		Bundle bunde=getIntent().getExtras();
		// Missing keys read as 0 for rowID, Port and Remembercheck, and as null for the strings.
		rowID = bunde.getLong("rowID");
		Name=bunde.getString("Name");
		IP=bunde.getString("IP");
		Port=bunde.getInt("Port");
		ID=bunde.getString("ID");
		PW=bunde.getString("PW");
		rememberpassword=bunde.getInt("Remembercheck");
		Log.d("ineditrememberpassword",String.valueOf(rememberpassword));
		// The pattern "0" prints the port as a plain integer with no grouping, so 8080 shows as
		// "8080".
		DecimalFormat nf = new DecimalFormat("0");
		InName.setText(Name);
		InIP.setText(IP);
		InPort.setText(nf.format(Port));
		InID.setText(ID);
		InPassword.setText(PW);
		// Only the exact value 1 ticks the box; any other number leaves it unticked.
		if(rememberpassword==1)	{check.setChecked(true);
		
		}
		else{check.setChecked(false);
		}
	}
	
	private void setListensers()
	{
		button_confirm.setOnClickListener(Update);
		button_back.setOnClickListener(Backdvrlist);
	}
	
	/**
	**方法說明**<br>
	*<br>1. 有確認鈕，按下後會回到dvr列表，進行資料更新。<br>
	*  2. 有返回鈕，可返回dvr list，不進行資料更新。 <br>
	*/
	private DVRAddressBookDB mDbHelper = new DVRAddressBookDB(this); /***To use for used Dvr list for the SQLITE */
	private OnClickListener Update = new OnClickListener()
	{
		public void onClick(View v) //Button check for the update information
		{
			String tmprememberpassword =null;
			// A fresh helper is created and opened on each Save tap, replacing the one assigned at
			// field initialisation.
			mDbHelper = new DVRAddressBookDB(DVREdit.this);//new the DVRAddressBookDB for SQLITE
        	mDbHelper.open();
        	
        	Name = InName.getText().toString();
	    	IP = InIP.getText().toString();
	    	strport = InPort.getText().toString();
	    	ID = InID.getText().toString();

	    	// When the box is unticked, the typed password is dropped and "!nopassword" is stored
	    	// with flag "0".
	    	if(check.isChecked() == true){
				rememberpassword = 1;
				tmprememberpassword = "1";
				PW = InPassword.getText().toString();}
			else{
				rememberpassword = 0;
				tmprememberpassword = "0";
				PW = "!nopassword";}
	    	
	    	// A helper result of 1 means accepted. The first failing check shows its toast and
	    	// leaves the stored row unchanged.
	    	if(Name.equals("")){Toast.makeText(DVREdit.this, R.string.IDS_Name_ERROR,Toast.LENGTH_LONG).show();}	
	    	else if(IViewer.checkDVRIPDomai(IP)==1)
			{
				if(IViewer.checkDVRPort(strport)==1)
				{
					if(ID.equals("")){Toast.makeText(DVREdit.this, R.string.IDS_USER_ERROR,Toast.LENGTH_LONG).show();}	
	    			else
	    			{
			        	// The port is written as the typed text strport, not the int Port read
			        	// from the extras.
			        	mDbHelper.update(DVRAddressBookDB.KEY_List,rowID,Name,IP,strport,ID,PW,tmprememberpassword);
			        	mDbHelper.close();
			        	Intent intent = new Intent();
			        	intent.setClass(DVREdit.this, DVRList.class);
			        	DVREdit.this.startActivity(intent);
			        	DVREdit.this.finish();	  
	    			}
	        	}
				else{Toast.makeText(DVREdit.this, R.string.IDS_PORT_ERROR,Toast.LENGTH_LONG).show();}
			}
			else{Toast.makeText(DVREdit.this, R.string.IDS_IP_ERROR,Toast.LENGTH_LONG).show();}
	    }
   	};
   	/**
	**方法說明**<br>
	*跳回到DVR列表<br>
	**/
	private OnClickListener Backdvrlist = new OnClickListener(){
		// Leaves without writing, so any edits in the fields are discarded.
		public void onClick(View v) {
			mDbHelper.close();
			Intent intent = new Intent();
        	intent.setClass(DVREdit.this, DVRList.class);
        	DVREdit.this.startActivity(intent);
        	DVREdit.this.finish();
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumed so that only the on-screen Save and Back buttons leave this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) //攔截BACK鍵
		   {
			return true;
		   }
			return super.onKeyDown(keyCode, event);
	}
	private EditText InName, InIP, InID, InPassword, InPort;
	
	private Button button_confirm, button_back;
	private CheckBox check;
}
