/*
 * Drives the NVR relay screen, actAVIfSensorRelayIOController, under Robolectric and checks its
 * row icons against the relay array in the Nvr.State of the device. Each test builds its own
 * Device and screens, and tearDown passes the live view and the device to close. The first test
 * goes in order through the live view, the I/O button, a relay pick, an on/off pick, Set and Exit.
 * The second opens the screen once and destroys it, then opens it again with one session allowed,
 * and ends the sessions before the refresh.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.brilatro.iviewer_hd.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;
import standin.Nvr;

/** I/O on the live view lists the NVR's relays and sets relay 1 on; the list after the session ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NvrSensorRelayTest {

	/**
	 * Assigned inside each test, so tearDown gets whatever the test left here.
	 */
	private Device nvr;
	/**
	 * Only the first test builds a live view, so in the second test this is still null when
	 * tearDown runs.
	 */
	private ActivityController<actNewIshow> live;

	@After
	public void tearDown() throws Exception {
		close(live, nvr);
	}

	/**
	 * Each adapter row is a Map, and its "icon" entry is the drawable id that the tests compare
	 * with R.drawable.green or R.drawable.red.
	 */
	private static Object icon(ListView list, int row) {
		return ((Map<?, ?>) list.getAdapter().getItem(row)).get("icon");
	}

	@Test
	public void relayOneSetOnShowsOnAndReachesTheNvr() throws Exception {
		nvr = new Device("nvr", "NVR1", "admin", "123", 4, 0);
		Nvr.State st = Nvr.of(nvr);
		live = Robolectric.buildActivity(actNewIshow.class, liveIntent(nvr, "123")).setup();
		actNewIshow a = live.get();
		// The I/O tap comes only after the picture of channel 1 (index 0) shows.
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
		tap(a.findViewById(R.id.PrtrIO));
		// The intent that the live view launched is passed on as it is, so the relay screen gets
		// the extras the app itself sends.
		Intent io = started(a);
		assertEquals(actAVIfSensorRelayIOController.class.getName(), io.getComponent().getClassName());

		actAVIfSensorRelayIOController c = Robolectric.buildActivity(actAVIfSensorRelayIOController.class, io).setup().get();
		ListView relays = c.findViewById(R.id.RelayList);
		assertEquals(4, relays.getAdapter().getCount());
		assertEquals(R.drawable.green, icon(relays, 0));

		relays.performItemClick(relays.getChildAt(0), 0, 0);
		ListView onOff = c.findViewById(R.id.RelaycheckList);
		// Row 0 of the check list is the choice that turns the picked relay on, as the 1 read
		// after Set shows.
		onOff.performItemClick(onOff.getChildAt(0), 0, 0);
		tap(c.findViewById(R.id.TopSetButton));

		assertEquals(1, st.relays[0]);
		assertEquals(R.drawable.red, icon(relays, 0));
		assertEquals(R.drawable.green, icon(relays, 1));

		// Relay 2 is then picked and Set is tapped with no on/off choice, and the NVR must still
		// hold 0 for it.
		idle(50);
		relays.performItemClick(relays.getChildAt(1), 1, 1);
		tap(c.findViewById(R.id.TopSetButton));
		assertEquals(0, st.relays[1]);

		tap(c.findViewById(R.id.TopExitButton));
		assertEquals(actNewIshow.class.getName(), started(c).getComponent().getClassName());
	}

	@Test
	public void relayListAfterTheScreenOrTheSessionEnds() throws Exception {
		nvr = new Device("nvr", "NVR1", "admin", "123", 4, 0);
		Nvr.State st = Nvr.of(nvr);
		// With only one session allowed, the screen opened below can list relays only if the
		// destroyed one gave up its session.
		st.maxSessions = 1;
		Robolectric.buildActivity(actAVIfSensorRelayIOController.class, liveIntent(nvr, "123")).setup().pause().stop()
				.destroy();
		idle(300);

		actAVIfSensorRelayIOController c = Robolectric.buildActivity(actAVIfSensorRelayIOController.class, liveIntent(nvr, "123")).setup().get();
		ListView relays = c.findViewById(R.id.RelayList);
		assertEquals(4, relays.getAdapter().getCount());
		// Once the NVR ends every session, the right bottom button must empty the list, so the
		// count drops from 4 to 0 and no stale rows remain.
		st.endSessions();
		tap(c.findViewById(R.id.BottomTwoBtn_Right));
		assertEquals(0, relays.getAdapter().getCount());
	}
}
