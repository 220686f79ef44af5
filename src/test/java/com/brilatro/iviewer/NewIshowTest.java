/*
 * Exercises the live view against a four-channel Device on the loopback port. Each test connects
 * through liveIntent, steers the screen with taps, swipes and touches, and recognises pictures by
 * their corner colour through shows. Tests set up the Device's Nvr.State (lost, forbidden, PTZ or
 * streamless channels) before connecting, and afterwards read what it logged (PTZ commands,
 * microphone audio). Tests that need more channels stop the Device from setUp and make another
 * one, and tearDown closes whichever screen and Device are current.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AVerFeaturesInterface.PTZ_Control;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.Nvr;

/** The E/P-series live view against a stand-in NVR with four channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewIshowTest {

	private Device nvr;
	/**
	 * Nvr.State of the Device made in setUp; tests that replace that Device reach the new one's
	 * state through Nvr.of.
	 */
	private Nvr.State st;
	private ActivityController<actNewIshow> live;

	@Before
	public void setUp() throws Exception {
		nvr = new Device("nvr", "NVR1", "admin", "123", 4, 0);
		st = Nvr.of(nvr);
		live = null;
	}

	@After
	public void tearDown() throws Exception {
		close(live, nvr);
	}

	/**
	 * Stores the controller in live so tearDown can close the screen; it does not wait for a
	 * picture, so failing logins can be tested too.
	 */
	private actNewIshow start(String password) {
		live = Robolectric.buildActivity(actNewIshow.class, liveIntent(nvr, password)).setup();
		return live.get();
	}

	private actNewIshow connected() {
		actNewIshow a = start("123");
		ImageView single = a.findViewById(R.id.PrtrSingleImage);
		// Returns only once channel 1's colour shows in the single picture, waiting up to 20 s.
		waitFor("channel 1 picture", () -> shows(single, 0));
		return a;
	}

	/** The time at which the NVR has logged the PTZ command. */
	private long whenLogged(String command) throws InterruptedException {
		// Polls every millisecond for up to 20 s without running the main looper, so the returned
		// time is within about a millisecond of when the entry first appeared in ptzLog.
		long end = System.currentTimeMillis() + 20000;
		while (!st.ptzLog.contains(command)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + command);
			Thread.sleep(1);
		}
		return System.currentTimeMillis();
	}

	@Test
	public void liveViewShowsChannelsSplitsSelectsAndExits() {
		actNewIshow a = connected();
		assertEquals("Camera 01", ((TextView) a.findViewById(R.id.PrtrSingleCamTxt)).getText().toString());

		// The first toggle opens the four tiles, and tile i must carry the colour of channel index
		// i.
		tap(a.findViewById(R.id.PrtrChNumSwtich));
		int[] tiles = { R.id.Prtr4Image01, R.id.Prtr4Image02, R.id.Prtr4Image03, R.id.Prtr4Image04 };
		waitFor("four tiles", () -> {
			for (int i = 0; i < 4; i++)
				if (!shows(a.findViewById(tiles[i]), i))
					return false;
			return true;
		});
		assertEquals("Camera 04", ((TextView) a.findViewById(R.id.Prtr4Cam04Txt)).getText().toString());

		// The toggle back can be ignored while the screen is busy, so it is repeated until the
		// single box shows.
		tapUntil("single view", a.findViewById(R.id.PrtrChNumSwtich),
				() -> a.findViewById(R.id.PrtrSingleScreenBigBox).isShown());
		ImageView single = a.findViewById(R.id.PrtrSingleImage);
		tapUntil("channel 3 picture", a.findViewById(R.id.PrtrCh03), () -> shows(single, 2));

		tap(a.findViewById(R.id.ExitBtn));
		Intent next = started(a);
		assertEquals(DVRList.class.getName(), next.getComponent().getClassName());
		waitFor("live view closed", a::isFinishing);
	}

	@Test
	public void tapOnAQuadTileOpensItInSingleView() {
		actNewIshow a = connected();
		tap(a.findViewById(R.id.PrtrChNumSwtich));
		waitFor("four tiles", () -> shows(a.findViewById(R.id.Prtr4Image02), 1));

		// a tap on the top-right tile, in the coordinates of the live layout that takes touches
		View quad = a.findViewById(R.id.Prtr4ScreenBox), root = a.findViewById(R.id.PrtrLive);
		// Three quarters across and one quarter down the quad box, which is the middle of its
		// top-right tile: for a box 0 to 480 wide and 0 to 400 tall, x = 360 and y = 100.
		float x = (quad.getLeft() + quad.getRight() * 3) / 4f, y = (quad.getTop() * 3 + quad.getBottom()) / 4f;
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up comes 50 ms after down, well inside the platform's long-press time.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("channel 2 in single view", () -> a.findViewById(R.id.PrtrSingleScreenBigBox).isShown()
				&& shows(a.findViewById(R.id.PrtrSingleImage), 1));
	}

	@Test
	public void nextPageOfA32ChannelNvrSelectsChannel18() throws Exception {
		// The Device from setUp is stopped before its replacement is made, and st still points at
		// the stopped Device's state.
		nvr.stop();
		nvr = new Device("nvr", "NVR32", "admin", "123", 32, 0);
		actNewIshow a = connected();
		tap(a.findViewById(R.id.PrtrNextPage));
		TextView button2 = a.findViewById(R.id.PrtrCh02);
		// Next page turns button 2 into channel 18, so a page spans 16 channels; on a 32-channel
		// device that is the last page, and its Next control no longer takes taps.
		assertEquals("18", button2.getText().toString());
		assertFalse(a.findViewById(R.id.PrtrNextPage).isClickable());
		ImageView single = a.findViewById(R.id.PrtrSingleImage);
		// Channel 18 is index 17, and 17 % 8 = 1, so the picture must carry CHANNEL_RGB[1].
		tapUntil("channel 18 picture", button2, () -> shows(single, 17 % 8));
		assertEquals("Camera 18", ((TextView) a.findViewById(R.id.PrtrSingleCamTxt)).getText().toString());
	}

	@Test
	public void rotationKeepsThePicture() {
		actNewIshow a = connected();
		RuntimeEnvironment.setQualifiers("+land");
		live.configurationChange();
		assertTrue(a.findViewById(R.id.LscpLive).isShown());
		assertFalse(a.findViewById(R.id.PrtrLive).isShown());
		ImageView land = a.findViewById(R.id.LscpSingleImage);
		// The landscape picture must show right after the change; clearing it and waiting again
		// then requires fresh frames in landscape.
		assertTrue(shows(land, 0));
		land.setImageDrawable(null);
		waitFor("frames in the landscape view", () -> shows(land, 0));
	}

	@Test
	public void lostAndForbiddenChannelsAreMarkedInTheFourTiles() {
		// Set before connecting, so the state is in place at login: channel 2 reports lost video
		// and channel 4 refuses access.
		st.lost[1] = true;
		st.access[3] = false;
		actNewIshow a = connected();
		tap(a.findViewById(R.id.PrtrChNumSwtich));
		TextView cam2 = a.findViewById(R.id.Prtr4Cam02Txt), cam4 = a.findViewById(R.id.Prtr4Cam04Txt);
		waitFor("video loss and not authorized", () -> cam2.getText().toString().equals("Video Loss")
				&& cam4.getText().toString().equals("Not Authorized"));
		assertTrue(shows(a.findViewById(R.id.Prtr4Image01), 0));
	}

	@Test
	public void forbiddenChannelPastTheFirstFourSaysNotAuthorized() throws Exception {
		nvr.stop();
		nvr = new Device("nvr", "NVR8", "admin", "123", 8, 0);
		// st belongs to the stopped Device, so channel 6's access is cut on the new Device's
		// state.
		Nvr.of(nvr).access[5] = false;
		actNewIshow a = connected();
		TextView caption = a.findViewById(R.id.PrtrSingleCamTxt);
		tapUntil("channel 6 not authorized", a.findViewById(R.id.PrtrCh06),
				() -> caption.getText().toString().equals("Not Authorized"));

		View split = a.findViewById(R.id.PrtrChNumSwtich);
		waitFor("split control", split::isClickable);
		tap(split);
		// Channel 6 sits in the second tile, so the four tiles hold channels 5 to 8.
		TextView cam6 = a.findViewById(R.id.Prtr4Cam02Txt);
		waitFor("tile of channel 6", () -> cam6.getText().toString().equals("Not Authorized"));
		// Ten checks over about a second: the caption must stay as it is and not be replaced by a
		// later update.
		for (int i = 0; i < 10; i++) {
			idle(100);
			assertEquals("Not Authorized", cam6.getText().toString());
		}
	}

	@Test
	public void wrongPasswordKeepsRetryingWithoutPicture() {
		actNewIshow a = start("wrong");
		TextView status = a.findViewById(R.id.PrtrNetworkStatusBar);
		// Only the prefix of the status text is fixed, and no channel 1 picture may be showing by
		// then.
		waitFor("login refused", () -> status.getText().toString().startsWith("[1002]"));
		assertFalse(shows(a.findViewById(R.id.PrtrSingleImage), 0));
	}

	@Test
	public void channelWithoutStreamSaysSo() {
		st.noStream[0] = true;
		actNewIshow a = start("123");
		TextView status = a.findViewById(R.id.PrtrNetworkStatusBar);
		waitFor("no stream", () -> status.getText().toString().equals("[1005] Fail to receive video streaming"));
		assertFalse(shows(a.findViewById(R.id.PrtrSingleImage), 0));
	}

	@Test
	public void endOfStreamReturnsToTheList() throws Exception {
		actNewIshow a = connected();
		st.endSessions();
		assertEquals(DVRList.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void swipeInSingleViewStepsToTheNextChannelOnItsPage() throws Exception {
		nvr.stop();
		nvr = new Device("nvr", "NVR32", "admin", "123", 32, 0);
		actNewIshow a = connected();
		View bar = a.findViewById(R.id.PrtrNetworkStatusBar);
		ImageView single = a.findViewById(R.id.PrtrSingleImage);
		TextView caption = a.findViewById(R.id.PrtrSingleCamTxt);
		// A right-to-left swipe on the status bar steps from channel 1 to channel 2.
		swipe(a, bar);
		waitFor("channel 2 picture", () -> shows(single, 1));

		tap(a.findViewById(R.id.PrtrNextPage));
		// On the second page, button 15 is channel 31. A swipe there reaches 32, and button 1
		// still reading 17 shows the page did not change.
		tapUntil("channel 31", a.findViewById(R.id.PrtrCh15), () -> caption.getText().toString().equals("Camera 31"));
		swipe(a, bar);
		waitFor("channel 32", () -> caption.getText().toString().equals("Camera 32"));
		assertEquals("17", ((TextView) a.findViewById(R.id.PrtrCh01)).getText().toString());
	}

	@Test
	public void fourTilesAfterAChannelOfAnotherPageKeepStreaming() throws Exception {
		nvr.stop();
		nvr = new Device("nvr", "NVR20", "admin", "123", 20, 0);
		actNewIshow a = connected();
		TextView caption = a.findViewById(R.id.PrtrSingleCamTxt);
		tap(a.findViewById(R.id.PrtrNextPage));
		// Twenty channels: channel 18 is picked on the second page, then the page is turned back
		// before the four tiles open.
		tapUntil("channel 18", a.findViewById(R.id.PrtrCh02), () -> caption.getText().toString().equals("Camera 18"));
		tap(a.findViewById(R.id.PrtrPreviousPage));
		View split = a.findViewById(R.id.PrtrChNumSwtich);
		waitFor("split control", split::isClickable);
		tap(split);
		ImageView tile4 = a.findViewById(R.id.Prtr4Image04);
		// Channel 20 is index 19, and 19 % 8 = 3, the colour expected in tile 4; clearing the tile
		// and waiting again requires new frames there.
		waitFor("channel 20 in tile 4", () -> shows(tile4, 19 % 8));
		tile4.setImageDrawable(null);
		waitFor("further frames in tile 4", () -> shows(tile4, 19 % 8));
	}

	@Test
	public void snapshotWritesJpegOfThePicture() {
		sdCard();
		actNewIshow a = connected();
		File dir = new File(Environment.getExternalStorageDirectory(), "Aver/Snapshot");
		tap(a.findViewById(R.id.PrtrSnapshot));
		// tap runs the main looper after the click, so the folder is read without waiting, and
		// exactly one non-empty .jpg must be in it.
		File[] shots = dir.listFiles((d, n) -> n.endsWith(".jpg"));
		assertTrue(shots != null && shots.length == 1 && shots[0].length() > 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ptzLeftSpeedAndPresetReachTheCamera() throws Exception {
		// Only channel 2 (index 1) gets PTZ, and every command logged below names 1.
		st.ptz[1] = true;
		actNewIshow a = connected();
		ImageView single = a.findViewById(R.id.PrtrSingleImage);
		tapUntil("channel 2 picture", a.findViewById(R.id.PrtrCh02), () -> shows(single, 1));
		tap(a.findViewById(R.id.PrtrOther));
		tap(a.findViewById(R.id.PrtrPtz));
		assertTrue(a.findViewById(R.id.PrtrPtzBox).isShown());

		tap(a.findViewById(R.id.PrtrLeftBtn));
		String left = "PTZ 1 " + PTZ_Control.AVIOPT_PTZ_MOVE_LEFT.getValue(), stop = "PTZ 1 " + PTZ_Control.AVIOPT_PTZ_STOP.getValue();
		// A single tap on Left must log a move, then a stop at least 150 ms later, and nothing
		// else.
		long moved = whenLogged(left), stopped = whenLogged(stop);
		assertTrue("stop " + (stopped - moved) + " ms after the move", stopped - moved >= 150);
		assertEquals(List.of(left, stop), new ArrayList<>(st.ptzLog));

		tap(a.findViewById(R.id.PrtrSpeedUpBtn));
		assertEquals("Speed 2", ((TextView) a.findViewById(R.id.PrtrSpeedBtn)).getText().toString());
		tap(a.findViewById(R.id.PrtrPresetBtn));
		android.widget.Spinner presets = a.findViewById(R.id.PrtrPtzPresetSpinner);
		// Spinner position 2 is logged as preset 3; idle lets the selection settle on the main
		// looper before Go is tapped.
		presets.setSelection(2);
		idle(50);
		tap(a.findViewById(R.id.PrtrPresetGoBtn));
		assertEquals(List.of(left, stop, "SPEED 1 2", "PRESET 1 3"), new ArrayList<>(st.ptzLog));
	}

	@Test
	public void cameraWithoutPtzKeepsPtzOff() {
		actNewIshow a = connected();
		ImageView single = a.findViewById(R.id.PrtrSingleImage);
		tapUntil("channel 3 picture", a.findViewById(R.id.PrtrCh03), () -> shows(single, 2));
		tap(a.findViewById(R.id.PrtrOther));
		// No Nvr.State flag gives channel 3 PTZ here, so the PTZ control must not take taps.
		assertFalse(a.findViewById(R.id.PrtrPtz).isClickable());
	}

	@Test
	public void posLinesOfTheCameraAppearInThePosBox() {
		actNewIshow a = connected();
		ImageView single = a.findViewById(R.id.PrtrSingleImage);
		tapUntil("channel 2 picture", a.findViewById(R.id.PrtrCh02), () -> shows(single, 1));
		tap(a.findViewById(R.id.PrtrOther));
		tap(a.findViewById(R.id.PrtrPOS));
		TextView pos = a.findViewById(R.id.PrtrPOSTextView);
		// The two receipt lines arrive joined by a newline; contains allows other text around
		// them.
		waitFor("POS lines", () -> pos.getText().toString().contains("RECEIPT 0042\n1 COFFEE 2.50"));
		assertTrue(pos.isShown());
	}

	@Test
	public void talkSendsMicrophoneAndPlaysTheNvrsAudio() {
		AtomicInteger heard = new AtomicInteger();
		// Counts only non-zero bytes written to any AudioTrack, so silence does not count as
		// hearing the Device's audio.
		ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> {
			for (byte b : data)
				if (b != 0)
					heard.incrementAndGet();
		};
		// The listener is registered statically, so it is removed in finally.
		ShadowAudioTrack.addAudioDataListener(ear);
		try {
			actNewIshow a = connected();
			tap(a.findViewById(R.id.PrtrTwoWayAudio));
			// Two-way audio must both send microphone PCM to the Device and play sound from it.
			waitFor("PCM at the NVR and its tone here", () -> st.audioIn.size() > 0 && heard.get() > 0);

			AudioManager am = (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
			// Volume is 3 before the microphone tap: talking raises music volume to its maximum,
			// and ending two-way audio puts the 3 back.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
			tap(a.findViewById(R.id.PrtrMicrophone));
			assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
			tap(a.findViewById(R.id.PrtrTwoWayAudio));
			assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(ear);
		}
	}

	@Test
	public void leavingWhileTalkingEndsTheTalkWithoutAThreadFailing() {
		List<Throwable> failed = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects uncaught exceptions from every thread so that a failing one fails the test
		// instead of going unseen; the previous handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));
		try {
			actNewIshow a = connected();
			tap(a.findViewById(R.id.PrtrTwoWayAudio));
			waitFor("PCM at the NVR", () -> st.audioIn.size() > 0);
			// Leaving while talking must finish the screen on its own; the lifecycle then runs to
			// destroy, and 1.5 s is allowed for late thread failures.
			live.userLeaving();
			waitFor("live view closing", a::isFinishing);
			live.pause().stop().destroy();
			idle(1500);
			assertEquals(List.of(), failed);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void busyNvrSaysServerBusy() throws Exception {
		// Another client on the Device's port logs in and starts audio before the screen exists.
		// Its replies are read so that session is set up before connected() runs, and
		// try-with-resources keeps it open until the end.
		try (Socket other = new Socket("127.0.0.1", nvr.port())) {
			OutputStream o = other.getOutputStream();
			BufferedReader r = new BufferedReader(new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8));
			o.write("LOGIN admin 123\nAUDIOSTART\n".getBytes(StandardCharsets.UTF_8));
			r.readLine();
			r.readLine();
			assertEquals("1 0 0", r.readLine());

			actNewIshow a = connected();
			tap(a.findViewById(R.id.PrtrTwoWayAudio));
			// The refusal shows as an alert titled Server Busy and leaves the microphone control
			// hidden.
			assertEquals("Server Busy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			assertFalse(a.findViewById(R.id.PrtrMicrophone).isShown());
		}
	}
}
