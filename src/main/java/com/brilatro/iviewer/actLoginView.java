/*
 * Shows the start screen, where each of three buttons launches another activity and then finishes
 * this one, so the Back key does not return here. The D_NVR button goes to DVRList, the IP camera
 * button to actAddressBook and the version button to VersionInfo.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.brilatro.iviewer_hd.R;

public class actLoginView extends Activity {

	private boolean  	  dvr = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// 將 title bar 消除
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actloginview);
		
		ImageButton butLoginD_NVR = (ImageButton) findViewById(R.id.butLoginD_NVR);
		butLoginD_NVR.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();

				intent.setClass(actLoginView.this, DVRList.class);

				actLoginView.this.dvr = true;

				startActivity(intent);
				// Calling finish after startActivity removes this screen from the back stack; the
				// other two handlers repeat the same pattern.
				actLoginView.this.finish();

			}
		});

		ImageButton butLoginIPCam = (ImageButton) findViewById(R.id.butLoginIPCam);
		butLoginIPCam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentshow = new Intent();
				intentshow.setClass(actLoginView.this, actAddressBook.class);

				startActivity(intentshow);
				actLoginView.this.finish();
			}

		});
		
		Button VerInfoBtn = (Button) findViewById(R.id.Versionbtn);
		VerInfoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick( View v )
			{
				Intent intentshow = new Intent();
				intentshow.setClass(actLoginView.this, VersionInfo.class);

				startActivity(intentshow);
				actLoginView.this.finish();
			}
		});
	}

	/**
	 * Both state overrides only call the superclass, so nothing beyond the framework's own view
	 * state is saved or restored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
