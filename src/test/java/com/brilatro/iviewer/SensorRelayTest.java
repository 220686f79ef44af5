/*
 * Tests the old-protocol DVR sensor and relay screen, SensorRelayIOController, against the relay
 * log, relay flags and sensor bits held in OldDvr.State. The main test enters through Ishow's I/O
 * button, turns relay 2 on, applies the third setting to relay 1, switches to the sensor list and
 * exits back to Ishow. The other tests open the screen directly: exit must close its socket, a
 * stopped device must list one failure row, and RelaySensorIOController must open. pick and icon
 * drive and read the relay, setting and sensor lists in the same way.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;
import standin.OldDvr;

/** Sensors and relays of an old-protocol DVR, reached from Ishow's I/O button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SensorRelayTest {

	private Device dvr;
	private ActivityController<Ishow> live;

	@After
	public void tearDown() throws Exception {
		close(live, dvr);
	}

	private static Object icon(ListView list, int row) {
		return ((Map<?, ?>) list.getAdapter().getItem(row)).get("icon");
	}

	/** Taps row of list, as a user picks a relay or a setting. */
	private static void pick(ListView list, int row) {
		// The row number serves as the position and the id, and the 25 ms idle follows each click
		// before the next step.
		list.performItemClick(list.getChildAt(row), row, row);
		idle(25);
	}

	@Test
	public void relayTwoOnAndTriggerOnRelayOneReachTheDvrThenExitToLiveView() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		OldDvr.State st = OldDvr.state(dvr);
		// 0x2 sets only the second bit, so below sensor 1 (row 0) shows green and sensor 2 (row 1)
		// shows red.
		st.sensor[0] = 0x2;
		live = Robolectric.buildActivity(Ishow.class, liveIntent(dvr, "123")).setup();
		Ishow a = live.get();
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
		tap(a.findViewById(R.id.PrtrIO));
		Intent io = started(a);
		assertEquals(SensorRelayIOController.class.getName(), io.getComponent().getClassName());

		SensorRelayIOController c = Robolectric.buildActivity(SensorRelayIOController.class, io).setup().get();
		ListView relays = c.findViewById(R.id.RelayList);
		assertEquals(4, relays.getAdapter().getCount());
		assertEquals(R.drawable.green, icon(relays, 1));

		pick(relays, 1);
		// Row 0 of the settings list turns the relay on, as relayOn(2) confirms after Set.
		pick(c.findViewById(R.id.RelaycheckList), 0);
		tap(c.findViewById(R.id.TopSetButton));
		assertTrue(st.relayOn(2));
		assertEquals(R.drawable.red, icon(relays, 1));

		pick(relays, 0);
		// Applying setting row 2 to relay 1 logs "relay 1 on" and then "relay 1 off" and leaves
		// its icon green; the log keeps all three entries in order.
		pick(c.findViewById(R.id.RelaycheckList), 2);
		tap(c.findViewById(R.id.TopSetButton));
		assertEquals(Arrays.asList("relay 2 on", "relay 1 on", "relay 1 off"), st.relayLog);
		assertEquals(R.drawable.green, icon(relays, 0));

		// The left bottom button switches to the sensor list and changes the title to "Sensor IO
		// List".
		tap(c.findViewById(R.id.BottomTwoBtn_Left));
		ListView sensors = c.findViewById(R.id.SensorList);
		assertEquals(R.drawable.green, icon(sensors, 0));
		assertEquals(R.drawable.red, icon(sensors, 1));
		assertEquals("Sensor IO List", ((TextView) c.findViewById(R.id.tlogin)).getText().toString());

		tap(c.findViewById(R.id.TopExitButton));
		Intent back = started(c);
		assertEquals(Ishow.class.getName(), back.getComponent().getClassName());
		// The intent that goes back to the live view carries the device's port.
		assertEquals(dvr.port(), back.getIntExtra("Port", 0));
	}

	@Test
	public void setWithNothingPickedThenExitClosesTheIoConnection() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		SensorRelayIOController c = Robolectric.buildActivity(SensorRelayIOController.class, liveIntent(dvr, "123")).setup().get();
		// The socket is taken from tcpIO before Exit, so the check below is made on the same
		// connection the screen had open.
		Socket io = c.tcpIO.m_sockRef;
		pick(c.findViewById(R.id.RelayList), 0);
		// Set is tapped with a relay picked but no setting chosen, and Exit must still close the
		// connection.
		tap(c.findViewById(R.id.TopSetButton));
		tap(c.findViewById(R.id.TopExitButton));
		assertTrue(io.isClosed());
	}

	@Test
	public void stoppedDvrListsConnectionFailed() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		dvr.stop();
		SensorRelayIOController c = Robolectric.buildActivity(SensorRelayIOController.class, liveIntent(dvr, "123")).setup().get();
		ListView relays = c.findViewById(R.id.RelayList);
		assertEquals(1, relays.getAdapter().getCount());
		// A stopped device gives one row whose "number" entry is "Connection failed", in place of
		// the relay rows.
		assertEquals("Connection failed", ((Map<?, ?>) relays.getAdapter().getItem(0)).get("number"));
	}

	@Test
	public void relaySensorIOControllerOpens() throws Exception {
		// Built with no intent, the screen must still lay out and must not finish itself.
		RelaySensorIOController c = Robolectric.buildActivity(RelaySensorIOController.class).setup().get();
		assertNotNull(c.findViewById(R.id.PrtrLive));
		assertFalse(c.isFinishing());
	}
}
