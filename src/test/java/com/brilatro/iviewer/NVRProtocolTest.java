package com.brilatro.iviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.j2cmodel.AVerSDK_Module;
import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.AVerFeaturesInterface.PTZ_Control;
import com.veltazo.model.DVRAddressBook;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.Nvr;

/** The E/P-series SDK calls as the app makes them, against a stand-in NVR on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NVRProtocolTest {

	private Device nvr;
	private Nvr.State state;

	@Before
	public void startNvr() throws IOException {
		nvr = new Device("nvr", "E5016", "admin", "1234", 4, 0);
		state = Nvr.of(nvr);
	}

	@After
	public void stopNvr() throws IOException {
		System.clearProperty("nvr.search.ports");
		state.endSessions();
		nvr.stop();
	}

	private AVerSDK_Module login() {
		AVerSDK_Module m = new AVerSDK_Module();
		assertEquals(1, m.aviSetRemoteDevice("127.0.0.1", nvr.port(), "admin", "1234"));
		return m;
	}

	private static int nextSlot(AVerSDK_Module m) {
		int slot = -1;
		for (int i = 0; i < 5 && slot < 0; i++)
			slot = m.getUserDefineData();
		return slot;
	}

	/** J8: the NVR takes its user's password and refuses a wrong one. */
	@Test
	public void loginNeedsTheRightPassword() {
		AVerSDK_Module m = login();
		assertEquals(1, m.aviSettingServiceStart());
		assertEquals(4, m.aviGetCameraNumber());
		m.aviRelease();
		assertNotEquals(1, m.aviSetRemoteDevice("127.0.0.1", nvr.port(), "admin", "4321"));
		assertEquals(0, m.aviGetCameraNumber());
	}

	/** J16: the preview gives the shown channel's picture, no video for a lost channel, and its
	 *  end when the NVR closes the session. */
	@Test
	public void previewGivesFramesLossAndEnd() throws IOException {
		state.lost[1] = true;
		AVerSDK_Module m = login();
		assertEquals(1, m.aviPreviewServiceStart(1));
		int slot = nextSlot(m);
		assertEquals(0, slot);
		assertEquals(1, m.aviGetPreviewStatus(slot));
		byte[] f = m.getVideoFrameData(slot);
		assertEquals(640 * 480 * 3, f.length);
		assertArrayEquals(Arrays.copyOf(Device.frame(0, 0), 3), Arrays.copyOf(f, 3));
		m.setChannelChange(1, 1, 0);
		assertEquals(1, nextSlot(m));
		assertEquals(3, m.aviGetPreviewStatus(1));
		state.endSessions();
		assertEquals(5, m.aviGetPreviewStatus(1));
	}

	/** J17: a move and its stop, the speed and a preset reach the PTZ camera; a camera without
	 *  PTZ has none. */
	@Test
	public void ptzCommandsReachTheCamera() {
		AVerSDK_Module m = login();
		assertEquals(1, m.aviPTZServiceStart());
		assertEquals(1, m.aviGetPtzGeneral(0));
		m.aviPTZAction(0, PTZ_Control.AVIOPT_PTZ_MOVE_LEFT.getValue());
		m.aviPTZAction(0, PTZ_Control.AVIOPT_PTZ_STOP.getValue());
		assertEquals(1, m.aviSetSpeedNumber(0, 2));
		assertEquals(2, m.aviGetSpeedNumber());
		assertEquals(1, m.aviMovePresetNumber(0, 3));
		assertEquals(Arrays.asList("PTZ 0 10", "PTZ 0 12", "SPEED 0 2", "PRESET 0 3"), state.ptzLog);
		assertEquals(0, m.aviGetPtzGeneral(1));
		assertEquals(0, m.aviGetSpeedNumber());
	}

	/** J21: relay 1 set ON is on at the NVR and reads back on; sensors read as the NVR has them. */
	@Test
	public void relaySetReachesTheNvr() {
		state.sensors[2] = 1;
		AVerSDK_Module m = login();
		assertEquals(1, m.aviToolServiceStart());
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, m.aviGetSensorRelayStatus(0));
		assertTrue(m.aviSetRelayStatus(0, 1));
		assertEquals(1, state.relays[0]);
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, m.aviGetSensorRelayStatus(1));
	}

	/** J24: the event search hands EventLogSearch the NVR's events inside the window only. */
	@Test
	public void eventSearchReportsEventsInTheWindow() throws Exception {
		state.events.clear();
		state.events.add(new Nvr.Event(Nvr.today(9, 5, 0), 0, "Motion Detected"));
		state.events.add(new Nvr.Event(Nvr.today(9, 30, 0), 1, "Sensor 1 Triggered"));
		state.events.add(new Nvr.Event(Nvr.today(11, 0, 0), 2, "Video Loss"));
		LocalDate d = LocalDate.now();
		Intent i = new Intent().putExtra("IP", "127.0.0.1").putExtra("Port", nvr.port()).putExtra("ID", "admin")
				.putExtra("PW", "1234").putExtra("Year", d.getYear()).putExtra("Month", d.getMonthValue())
				.putExtra("Day", d.getDayOfMonth()).putExtra("StartHour", 9).putExtra("EndHour", 10);
		Robolectric.buildActivity(EventLogSearch.class, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, EventLogSearch.EventArry.size());
		assertEquals("Motion", EventLogSearch.EventArry.get(0).getString("EventType"));
		assertEquals(Nvr.today(9, 5, 0), EventLogSearch.EventArry.get(0).getInt("startTime"));
		assertEquals(1, EventLogSearch.EventArry.get(1).getInt("Channel"));
	}

	/** J22: playback opens where the NVR recorded, with the frames' times and POS lines, and
	 *  not where it has no recording. */
	@Test
	public void playbackOpensOnlyWhereRecorded() {
		state.recordings.clear();
		state.recordings.add(new Nvr.Recording(0, Nvr.today(9, 0, 0), Nvr.today(9, 20, 0)));
		state.posLines.add(new Nvr.PosLine(0, Nvr.today(9, 2, 5), "TOTAL 5.50"));
		actPlaybackController.POSArrayList.clear();
		AVerSDK_Module m = login();
		assertEquals(1, m.aviPlaybackServiceStart());
		m.setAVIPlaybackInfo(0, Nvr.today(9, 2, 0), 0);
		assertEquals(1, m.aviPlaybackAction(1));
		byte[] f = m.readVideoFrame();
		assertEquals(Nvr.today(9, 2, 0), m.getPbCurrentTimeStamp());
		byte[] bgr = new J2C_codec().getVideoDecodeData(f, m.getVideoFramesize(), m.getVideoCodecType(), true, 0);
		assertEquals(640 * 480 * 3, bgr.length);
		assertArrayEquals(Arrays.copyOf(Device.frame(0, 0), 3), Arrays.copyOf(bgr, 3));
		assertTrue(m.getPbTimeStamp() > Nvr.today(9, 2, 0));
		assertEquals("TOTAL 5.50", actPlaybackController.POSArrayList.get(0).POSString);
		assertEquals(Nvr.today(9, 2, 5), actPlaybackController.POSArrayList.get(0).TimeHigh);
		m.setAVIPlaybackInfo(0, Nvr.today(10, 0, 0), 0);
		assertNotEquals(1, m.aviPlaybackAction(1));
	}

	/** J9: the search asks the loopback ports it is given and lists the NVR that answers. */
	@Test
	public void searchListsTheRunningNvr() throws Exception {
		int nothing;
		try (ServerSocket s = new ServerSocket(0)) {
			nothing = s.getLocalPort();
		}
		System.setProperty("nvr.search.ports", nothing + "," + nvr.port());
		DVRSearch search = Robolectric.buildActivity(DVRSearch.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.searchlist);
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		DVRAddressBook found = (DVRAddressBook) list.getAdapter().getItem(0);
		assertEquals("E5016", found.getName());
		assertEquals(nvr.port(), found.getPort());
	}
}
