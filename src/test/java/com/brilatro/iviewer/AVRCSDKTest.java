/*
 * Drives AVRCSDK against a Device on a loopback port, setting and reading its OldDvr.State before
 * and after each call. Each test gets a fresh Device and state. The TCPTools is closed after every
 * test, so its socket never carries over.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.veltazo.j2cmodel.J2C_codec;
import com.veltazo.model.SYSTEMTIME;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.OldDvr;

/** The old-protocol rules the DVR jobs rest on, through AVRCSDK as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class AVRCSDKTest {

	private Device dvr;
	private OldDvr.State state;
	private final AVRCSDK sdk = new AVRCSDK();
	private final TCPTools tcp = new TCPTools();

	@Before
	public void start() throws Exception {
		// A device with user admin, password 123 and 4 channels, as channelCount checks.
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		state = OldDvr.state(dvr);
	}

	@After
	public void stop() throws Exception {
		// The client socket is closed before the device stops.
		tcp.closeSocket();
		dvr.stop();
	}

	@Test
	public void loginWithRightPasswordOpensTheViewer() throws Exception {
		// The permitted mask 0x7 and the PTZ mask 0x1 must come back unchanged through the login
		// answer.
		state.permitted = 0x7;
		state.ptz = 0x1;
		assertEquals(1002, sdk.Open_PDAViewer(tcp, "127.0.0.1", dvr.port(), "admin", "123"));
		assertEquals(0x7, sdk.g_ulPermittedCamera);
		assertEquals(0x1, sdk.ulPtz);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		// Only non-success is checked; the exact refusal code is not pinned.
		assertNotEquals(1002, sdk.OpenViewer(tcp, "127.0.0.1", dvr.port(), "admin", "wrong"));
	}

	@Test
	public void channelCount() throws Exception {
		assertEquals(1002, sdk.GetDVRNumOfChannel(tcp, "127.0.0.1", dvr.port()));
		assertEquals(4, sdk.nNumOfChannel);
	}

	/** The normal viewer (96-byte GET_VIDEO_OPEN) gives frames that decode to the device's picture. */
	@Test
	public void frameIsReadAndDecoded() throws Exception {
		J2C_codec j2c = new J2C_codec();
		assertEquals(1002, sdk.OpenViewer(tcp, "127.0.0.1", dvr.port(), "admin", "123"));
		// Asks for the frame after number 0 of camera 1 with key set; a positive result means the
		// codec took a frame, whose picture must equal the device's frame for that camera and
		// number.
		assertTrue(sdk.ReadView(tcp, 1, 0, 0, true, false, j2c) > 0);
		assertEquals(0, j2c.getEventVideoLoss());
		assertArrayEquals(Device.frame(1, j2c.getFramelastnumber()), j2c.ncLive(true, 0));
		assertEquals(1, j2c.getnVideoStatus());
	}

	@Test
	public void lostChannelSendsVideoLoss() throws Exception {
		// Marking channel 2 as lost makes its frame carry the video-loss flag.
		state.lost.add(2);
		J2C_codec j2c = new J2C_codec();
		assertEquals(1002, sdk.Open_PDAViewer(tcp, "127.0.0.1", dvr.port(), "admin", "123"));
		assertTrue(sdk.Read_PDAView(tcp, 2, 0, 0, true, false, j2c) > 0);
		assertEquals(1, j2c.getEventVideoLoss());
	}

	/** PTZ: the camera's speed comes back, and commands, speed and preset reach the device for it. */
	@Test
	public void ptzCommandsReachTheDevice() throws Exception {
		tcp.openSocket();
		assertTrue(sdk.PTZConnect(tcp, "127.0.0.1", dvr.port(), (short) 1));
		assertEquals(2, sdk.pSpeed);
		// PTZ_Stop has no case of its own, so it reaches the device as PTZ_STOP.
		sdk.PTZCommand(tcp, avsDefine.PTZ_Command.PTZ_Up);
		sdk.PTZCommand(tcp, avsDefine.PTZ_Command.PTZ_Stop);
		sdk.PTZCommand_SetSpeed(tcp, (short) 3);
		sdk.PTZCommand_Preset(tcp, (short) 2);
		// PTZ commands get no reply, so the test polls the device's log for up to 2 seconds until
		// all four have arrived.
		long until = System.currentTimeMillis() + 2000;
		while (state.ptzLog.size() < 4 && System.currentTimeMillis() < until)
			Thread.sleep(10);
		assertEquals("[1 PTZ_Up, 1 PTZ_STOP, 1 PTZ_SetSpeed 3, 1 PTZ_Preset 2]", state.ptzLog.toString());
		assertEquals(3, (int) state.speed.get(1));
		assertEquals(2, (int) state.preset.get(1));
	}

	@Test
	public void cameraWithoutPtzIsRefused() throws Exception {
		// With only bit 0 of the PTZ mask set, PTZConnect on channel 1 must fail.
		state.ptz = 0x1;
		tcp.openSocket();
		assertFalse(sdk.PTZConnect(tcp, "127.0.0.1", dvr.port(), (short) 1));
	}

	/** PTZ can be opened again on the same TCPTools after a command went to its closed socket. */
	@Test
	public void ptzReopensAfterCommandOnClosedSocket() throws Exception {
		tcp.openSocket();
		assertTrue(sdk.PTZConnect(tcp, "127.0.0.1", dvr.port(), (short) 0));
		tcp.closeSocket();
		// Sending on the closed socket must not throw out of PTZCommand, nor keep the next
		// openSocket and PTZConnect from working.
		sdk.PTZCommand(tcp, avsDefine.PTZ_Command.PTZ_Stop);
		tcp.openSocket();
		assertTrue(sdk.PTZConnect(tcp, "127.0.0.1", dvr.port(), (short) 0));
	}

	@Test
	public void ioGetAndSet() throws Exception {
		// Sensor word 0 set to 0x2 must come back as io.Sensor[0].
		state.sensor[0] = 0x2;
		avsDefine.DVR_IO io = new avsDefine.DVR_IO();
		tcp.openSocket();
		assertTrue(sdk.OpenIO(tcp, "127.0.0.1", dvr.port()));
		assertTrue(sdk.GetIO(tcp, io));
		assertEquals(4, io.NumSensor);
		assertEquals(4, io.NumRelay);
		assertEquals(0x2, io.Sensor[0]);
		assertEquals(0, io.Relay[0]);
		// Setting relay 2 high shows up as 0x2 in relay word 0, and the device sees relay 2 on.
		assertTrue(sdk.SetIO(tcp, 0, 2, avsDefine.ALARM_STATUS.ALARM_HIGH.getValue()));
		assertTrue(sdk.GetIO(tcp, io));
		assertEquals(0x2, io.Relay[0]);
		assertTrue(state.relayOn(2));
		sdk.CloseIO(tcp);
	}

	/**
	 * Copies a LocalDateTime field by field into a SYSTEMTIME; both count months from 1 to 12.
	 */
	private SYSTEMTIME at(LocalDateTime t) {
		SYSTEMTIME st = new SYSTEMTIME();
		st.wYear = (short) t.getYear();
		st.wMonth = (short) t.getMonthValue();
		st.wDay = (short) t.getDayOfMonth();
		st.wHour = (short) t.getHour();
		st.wMinute = (short) t.getMinute();
		st.wSecond = (short) t.getSecond();
		return st;
	}

	/** A recording: 1002 with its first and last frame times; seek and read give frames in time order. */
	@Test
	public void openFileSeekAndRead() throws Exception {
		// Ten minutes of recording on camera 2 from 10:00 today; opening at 10:02 must report the
		// recording's own begin and end, not the time asked for.
		LocalDateTime ten = LocalDate.now().atTime(10, 0);
		state.record(2, ten, ten.plusMinutes(10));
		J2C_codec j2c = new J2C_codec();
		SYSTEMTIME st = at(ten.plusMinutes(2));
		assertEquals(1002, sdk.OpenFile(tcp, "127.0.0.1", dvr.port(), "admin", "123", 2, st));
		assertEquals(sdk.SystemTimeToFileTime(at(ten)), sdk.ftDownloadBeginTime);
		assertEquals(sdk.SystemTimeToFileTime(at(ten.plusMinutes(10))), sdk.ftDownloadEndTime);
		int ms = sdk.GetTimeOffset(sdk.ftDownloadBeginTime, sdk.SystemTimeToFileTime(st));
		// 10:02 is 2 minutes, or 120000 ms, after the begin.
		assertEquals(120000, ms);
		assertTrue(sdk.SeekFile(tcp, ms, j2c) > 0);
		// The seek lands on the frame at exactly 10:02, and the next read on the frame 500 ms
		// later.
		assertEquals(sdk.SystemTimeToFileTime(st), j2c.getRecordTime());
		assertTrue(sdk.ReadFile(tcp, j2c) > 0);
		assertEquals(sdk.AddFileTime(sdk.SystemTimeToFileTime(st), 500), j2c.getRecordTime());
		SYSTEMTIME back = new SYSTEMTIME();
		// Converting back drops the half second, leaving 10:02.
		sdk.FileTimeToSystemTime(j2c.getRecordTime(), back);
		assertEquals(2, back.wMinute);
		assertEquals(10, back.wHour);
	}

	@Test
	public void openFileWithoutRecordingIs1012() throws Exception {
		LocalDateTime ten = LocalDate.now().atTime(10, 0);
		state.record(2, ten, ten.plusMinutes(10));
		// 11:00 lies in an hour with no recording, so the DVR answers NO_RECORD, which is 1012.
		assertEquals(1012, sdk.OpenFile(tcp, "127.0.0.1", dvr.port(), "admin", "123", 2, at(ten.plusHours(1))));
	}
}
