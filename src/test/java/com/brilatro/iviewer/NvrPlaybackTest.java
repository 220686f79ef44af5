/*
 * Tests the playback screen against a Device whose recordings are listed in its Nvr.State, with
 * the card mounted by recordingNvr. The screen is reached either from the live view's playback
 * control or built directly from liveIntent. A time is typed into the picker dialog, Start is
 * tapped, and the played picture is recognised by its channel colour. screen holds the last
 * controller built, so tearDown closes it along with the Device.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Device;
import standin.Nvr;

/** Playback by time of an NVR recording channel 1 from 09:00 to 09:20 today. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NvrPlaybackTest {

	private Device nvr;
	/**
	 * Wildcard type so one field can hold either the live controller or the playback controller.
	 */
	private ActivityController<?> screen;

	@Before
	public void setUp() throws Exception {
		nvr = recordingNvr();
	}

	@After
	public void tearDown() throws Exception {
		close(screen, nvr);
	}

	@Test
	public void playbackFromLiveShowsPicturesWithTimeAdvancingAndLiveReturns() {
		ActivityController<actNewIshow> live = Robolectric.buildActivity(actNewIshow.class, liveIntent(nvr, "123")).setup();
		screen = live;
		actNewIshow a = live.get();
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
		tap(a.findViewById(R.id.PlayBackBtn));
		tap(a.findViewById(R.id.PrtrTime));
		Intent pb = started(a);
		assertEquals(actPlaybackController.class.getName(), pb.getComponent().getClassName());
		// The live screen is destroyed before playback is built, and screen is moved to the
		// playback controller next.
		live.pause().stop().destroy();

		ActivityController<actPlaybackController> c = Robolectric.buildActivity(actPlaybackController.class, pb).setup();
		screen = c;
		actPlaybackController p = c.get();
		setTime(p, R.id.TimePickerBtn, 9, 2, 0);
		tap(p.findViewById(R.id.PlayBackStartAndPuase));
		waitFor("channel 1 recording", () -> shows(p.findViewById(R.id.PlayBackImage), 0));
		TextView now = p.findViewById(R.id.PlayBackCurrentTime);
		// The current-time text ends in two spaces and the time; a reading from 09:02:02 to
		// 09:02:09 shows playback has moved on from its 09:02:00 start.
		waitFor("time past 09:02:02", () -> now.getText().toString().matches(".*  09:02:0[2-9]"));

		tap(p.findViewById(R.id.PlayBackLiveBtn));
		assertEquals(actNewIshow.class.getName(), started(p).getComponent().getClassName());
		waitFor("playback closed", p::isFinishing);
	}

	/**
	 * ch is both the channel spinner's position and the colour index expected in the picture, so
	 * channel ch + 1 needs a recording at the given time.
	 */
	private actPlaybackController playing(int ch, int h, int m, int sec) {
		ActivityController<actPlaybackController> c = Robolectric.buildActivity(actPlaybackController.class, liveIntent(nvr, "123")).setup();
		screen = c;
		actPlaybackController p = c.get();
		((Spinner) p.findViewById(R.id.PlaybackChannelSpnr)).setSelection(ch);
		setTime(p, R.id.TimePickerBtn, h, m, sec);
		tap(p.findViewById(R.id.PlayBackStartAndPuase));
		waitFor("channel " + (ch + 1) + " recording", () -> shows(p.findViewById(R.id.PlayBackImage), ch));
		return p;
	}

	@Test
	public void channelPickedAfterTurningToLandscapeAndBackPlays() {
		// spinners call back only when their selection changes, as on a device
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// recordingNvr records only channel index 0, so index 1 gets its own recording here.
			Nvr.of(nvr).recordings.add(new Nvr.Recording(1, Nvr.today(9, 0, 0), Nvr.today(9, 20, 0)));
			ActivityController<actPlaybackController> c = Robolectric.buildActivity(actPlaybackController.class, liveIntent(nvr, "123")).setup();
			screen = c;
			// Turns to landscape and back to portrait before any channel is picked, running the
			// looper 25 ms after each change.
			for (String turn : new String[] { "+land", "+port" }) {
				RuntimeEnvironment.setQualifiers(turn);
				c.configurationChange();
				idle(25);
			}
			actPlaybackController p = c.get();
			((Spinner) p.findViewById(R.id.PlaybackChannelSpnr)).setSelection(1);
			setTime(p, R.id.TimePickerBtn, 9, 2, 0);
			tap(p.findViewById(R.id.PlayBackStartAndPuase));
			waitFor("channel 2 recording", () -> shows(p.findViewById(R.id.PlayBackImage), 1));
		} finally {
			// Cleared so that later tests keep the default spinner behaviour.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void posLinesShowAtTheirTime() {
		Nvr.of(nvr).recordings.add(new Nvr.Recording(1, Nvr.today(9, 0, 0), Nvr.today(9, 20, 0)));
		// Starts channel 2 at 09:02:08; the waits expect the first receipt line alone, then both
		// lines.
		actPlaybackController p = playing(1, 9, 2, 8);
		tap(p.findViewById(R.id.PlayBackPOS));
		TextView pos = p.findViewById(R.id.PrtrPlaybackPOSTextView);
		assertTrue(pos.isShown());
		waitFor("the 09:02:10 line", () -> pos.getText().toString().equals("RECEIPT 0042\n"));
		waitFor("the 09:02:15 line", () -> pos.getText().toString().equals("RECEIPT 0042\n1 COFFEE 2.50\n"));
	}

	@Test
	public void playbackSnapshotWritesJpeg() {
		actPlaybackController p = playing(0, 9, 2, 0);
		long start = System.currentTimeMillis();
		tap(p.findViewById(R.id.PlayBackSnapshot));
		// Counts only names made of digits whose value is no smaller than the time taken before
		// the tap, so older snapshots in the folder are ignored.
		File[] shots = new File("/sdcard/Aver/Snapshot/").listFiles((d, n) -> n.matches("\\d+\\.jpg") && Long.parseLong(n.replace(".jpg", "")) >= start);
		assertTrue(shots != null && shots.length == 1 && shots[0].length() > 0);
		// Deleted so this snapshot does not stay in the folder for later tests.
		shots[0].delete();
		assertEquals("Message", dialogTitle());
	}

	@Test
	public void noRecordingSaysNoRecordDataAndExitCloses() {
		ActivityController<actPlaybackController> c = Robolectric.buildActivity(actPlaybackController.class, liveIntent(nvr, "123")).setup();
		screen = c;
		actPlaybackController p = c.get();
		// 10:00 lies outside the 09:00 to 09:20 recording, so no data is found; 09:02 lies inside
		// it, so the second refusal comes from the removed card.
		setTime(p, R.id.TimePickerBtn, 10, 0, 0);
		tap(p.findViewById(R.id.PlayBackStartAndPuase));
		assertEquals(" No record data! ", dialogTitle());
		setTime(p, R.id.TimePickerBtn, 9, 2, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(p.findViewById(R.id.PlayBackStartAndPuase));
		assertEquals(" No SD CARD! ", dialogTitle());

		tap(p.findViewById(R.id.PlayBackExitBtn));
		assertTrue(p.isFinishing());
	}

	@Test
	public void liveDuringPlaybackOnAFailingCardSaysSo() {
		actPlaybackController p = playing(0, 9, 2, 0);
		// An empty folder where the download file goes: deleting it succeeds with no file there.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Download.dvr").mkdir());
		tap(p.findViewById(R.id.PlayBackLiveBtn));
		assertEquals(" Your SD-CARD failed! ", dialogTitle());
	}

	@Test
	public void openedJustAfterMidnightStartsLateYesterdayAndNextAndPreviousCrossTheDay() {
		// The screen is built after the zone change, so it opens at local 00:01; the old zone is
		// restored even when an assertion fails.
		TimeZone zone = justAfterMidnight();
		try {
			ActivityController<actPlaybackController> c = Robolectric.buildActivity(actPlaybackController.class, liveIntent(nvr, "123")).setup();
			screen = c;
			actPlaybackController p = c.get();
			startsLateYesterdayAndNextAndPreviousCrossTheDay(p);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
