/*
 * Shows the installed versionName in a one-row list and returns to actLoginView on Exit.
 */
package com.brilatro.iviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brilatro.iviewer_hd.R;

/**
 * Lists the app's version. actLoginView finishes itself when it opens this screen, so Exit starts
 * it again.
 */
public class VersionInfo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.versioninfo);

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, the row still shows, with no version after the word.
			version = "";
		}
		ListView list = (ListView) findViewById(R.id.VersionList);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.versionlistview_1,
				new String[] { "Version " + version }));

		Button exit = (Button) findViewById(R.id.VersionExit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VersionInfo.this, actLoginView.class);
				// actLoginView is started first and this screen is finished afterwards, so the
				// login screen takes its place.
				startActivity(intent);
				VersionInfo.this.finish();
			}
		});
	}
}
