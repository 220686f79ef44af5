package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;

import android.content.Intent;

import com.brilatro.iviewer_hd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackControllerTest {
	private Device dvr;

	@After
	public void tearDown() throws Exception {
		dvr.stop();
	}

	@Test
	public void smoke() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		sdCard();
		Intent i = new Intent();
		i.putExtra("IP", "127.0.0.1");
		i.putExtra("Port", dvr.port());
		i.putExtra("ID", "admin");
		i.putExtra("PW", "123");
		i.putExtra("SplitNum", 1);
		i.putExtra("StartChannel", 0);
		PlaybackController a = Robolectric.buildActivity(PlaybackController.class, i).setup().get();
		tap(a.findViewById(R.id.DatePickerBtn));
		System.out.println("DLG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		setTime(a, R.id.TimePickerBtn, 10, 2, 0);
		System.out.println("TIME " + ((android.widget.Button) a.findViewById(R.id.TimePickerBtn)).getText());
		SensorRelayIOController s = Robolectric.buildActivity(SensorRelayIOController.class, i).setup().get();
		android.widget.ListView l = s.findViewById(R.id.RelayList);
		System.out.println("ROWS " + l.getAdapter().getCount() + " " + l.getAdapter().getItem(0));
		Robolectric.buildActivity(RelaySensorIOController.class, i).setup();
	}
}
