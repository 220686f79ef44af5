/*
 * Tests the login screen for one recorder. type fills the four fields, press clicks a button, and
 * the screen a button starts is read from its intent. One Device of type dvr and one of type nvr
 * run on their own ports. The same Live and Playback buttons must open different screens depending
 * on which device the typed port reaches. Bad entries must be rejected with a toast before
 * anything starts.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/** The single-recorder login screen. */
@RunWith(RobolectricTestRunner.class)
public class IViewerTest {

	private static void type(IViewer v, String ip, String port, String id, String pw) {
		((EditText) v.findViewById(R.id.IP)).setText(ip);
		((EditText) v.findViewById(R.id.PORT)).setText(port);
		((EditText) v.findViewById(R.id.ID)).setText(id);
		((EditText) v.findViewById(R.id.PW)).setText(pw);
	}

	/**
	 * Returns null when the click started nothing, which is what the bad-entry test expects.
	 */
	private static Intent press(IViewer v, int button) {
		v.findViewById(button).performClick();
		return shadowOf(v).getNextStartedActivity();
	}

	/** Live and Playback open the old DVR's or the E-series NVR's screens with the extras they read; the
	 *  screen stays usable when the user comes back from the DVR list. */
	@Test
	public void liveAndPlaybackOpenTheRecordersScreens() throws Exception {
		Device dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		Device nvr = new Device("nvr", "NVR1", "admin", "123", 4, 0);
		try {
			ActivityController<IViewer> screen = Robolectric.buildActivity(IViewer.class).setup();
			IViewer v = screen.get();
			// The screen opens with this name and address already filled in, before anything is
			// typed.
			assertEquals("Demo Site", ((TextView) v.findViewById(R.id.Name)).getText().toString());
			assertEquals("demo-site.example", ((EditText) v.findViewById(R.id.IP)).getText().toString());

			type(v, "127.0.0.1", String.valueOf(dvr.port()), "admin", "123");
			Intent live = press(v, R.id.LiveBut);
			assertEquals(Ishow.class.getName(), live.getComponent().getClassName());
			Bundle b = live.getExtras();
			// Live passes the typed address, user and password, with Port as an int, SplitNum 1
			// and StartChannel 0. The default of -1 makes a missing StartChannel fail the compare.
			assertEquals("127.0.0.1:" + dvr.port() + " admin/123 split 1 from 0", b.getString("IP") + ":" + b.getInt("Port") + " "
					+ b.getString("ID") + "/" + b.getString("PW") + " split " + b.getInt("SplitNum") + " from " + b.getInt("StartChannel", -1));
			assertEquals(PlaybackController.class.getName(), press(v, R.id.PlayBackBut).getComponent().getClassName());

			// Only the port changes. The screens started now differ because the nvr device answers
			// on it.
			type(v, "127.0.0.1", String.valueOf(nvr.port()), "admin", "123");
			live = press(v, R.id.LiveBut);
			assertEquals(actNewIshow.class.getName(), live.getComponent().getClassName());
			assertEquals(1, live.getExtras().getInt("SplitNum"));
			assertEquals(actPlaybackController.class.getName(), press(v, R.id.PlayBackBut).getComponent().getClassName());

			assertEquals(DVRList.class.getName(), press(v, R.id.dvrlist).getComponent().getClassName());
			// After coming back from the DVR list, Exit still works and finishes the screen.
			DVRListTest.comeBack(screen);
			v.findViewById(R.id.ExitBtn).performClick();
			assertTrue(v.isFinishing());
		} finally {
			// The devices are stopped in finally, so a failed assert does not leave them running.
			dvr.stop();
			nvr.stop();
		}
	}

	/** Address, port and user are checked in that order, each failure its toast; nothing starts. */
	@Test
	public void badEntriesGiveTheirToasts() {
		IViewer v = Robolectric.buildActivity(IViewer.class).setup().get();
		// Each row holds address, port, user id and the expected toast. "127.0.0" has only three
		// parts. 70000 is above 65535. 123456789012 does not fit in an int, so it must be rejected
		// rather than overflow.
		String[][] tries = {
				{ "127.0.0", "8080", "admin", "Please enter a valid IP or domain" },
				{ "127.0.0.1", "70000", "admin", "Please enter a valid port" },
				{ "127.0.0.1", "123456789012", "admin", "Please enter a valid port" },
				{ "127.0.0.1", "8080", "", "Please enter the user ID" } };
		for (String[] t : tries) {
			// The password stays empty throughout, and only the last row has an empty user id.
			type(v, t[0], t[1], t[2], "");
			// null means the click started no screen.
			assertEquals(null, press(v, R.id.LiveBut));
			assertEquals(t[3], ShadowToast.getTextOfLatestToast());
		}
	}
}
