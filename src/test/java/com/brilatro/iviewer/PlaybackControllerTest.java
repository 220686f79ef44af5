/*
 * Tests PlaybackController against an old-protocol DVR whose state records channel 2 (index 1)
 * from 10:00 to 10:10 on today's date, as set up before each test. A test opens the screen either
 * from Ishow's playback button or directly with liveIntent, and keeps its controller in pb so
 * tearDown can pass it to close along with the device. play then chooses the channel and start
 * time and presses Play. The checks read the shown time text, the picture, files under external
 * storage and the titles of dialogs.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.io.File;
import java.time.LocalDate;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.OldDvr;

/** Playback of an old-protocol DVR's recording, channel 2 recorded from 10:00 to 10:10 today. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PlaybackControllerTest {

	private Device dvr;
	private ActivityController<PlaybackController> pb;
	/**
	 * ISO date with each '-' turned into '/', so the year comes first; the shown time is expected
	 * to begin with it, then two spaces, then the clock time.
	 */
	private final String today = LocalDate.now().toString().replace('-', '/');

	@Before
	public void setUp() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		// Index 1 is the channel shown as "Camera 02", and the recording covers only 10:00 to
		// 10:10, so a start at 11:00 finds nothing.
		OldDvr.state(dvr).record(1, LocalDate.now().atTime(10, 0), LocalDate.now().atTime(10, 10));
	}

	@After
	public void tearDown() throws Exception {
		close(pb, dvr);
	}

	/**
	 * Keeping the controller in pb lets tearDown close it even when a later assertion fails.
	 */
	private PlaybackController open(Intent i) {
		pb = Robolectric.buildActivity(PlaybackController.class, i).setup();
		return pb.get();
	}

	/** Picks channel 2 and the start time, then taps Play. */
	private static void play(PlaybackController p, int hour, int minute) {
		((Spinner) p.findViewById(R.id.PlaybackChannelSpnr)).setSelection(1);
		idle(25);
		// Seconds are passed as 0, so play(p, 10, 2) asks for 10:02:00.
		setTime(p, R.id.TimePickerBtn, hour, minute, 0);
		tap(p.findViewById(R.id.PlayBackStartAndPuase));
	}

	/**
	 * The label is read as text and compared by prefix and by String.compareTo, which orders times
	 * correctly only because the date and the clock time are zero-padded to a fixed width.
	 */
	private static String shownTime(PlaybackController p) {
		return ((TextView) p.findViewById(R.id.PlayBackCurrentTime)).getText().toString();
	}

	@Test
	public void fromLiveViewPlaysChannelTwoFrom1002ThenNextAndExit() throws Exception {
		// The SD card is made available before the screen opens; the no-SD-card test leaves this
		// out and gets warning dialogs instead.
		sdCard();
		Ishow live = Robolectric.buildActivity(Ishow.class, liveIntent(dvr, "123")).setup().get();
		waitFor("live picture", () -> shows(live.findViewById(R.id.PrtrSingleImage), 0));
		tap(live.findViewById(R.id.PlayBackBtn));
		Intent i = started(live);
		assertEquals(PlaybackController.class.getName(), i.getComponent().getClassName());

		PlaybackController p = open(i);
		assertEquals(4, ((Spinner) p.findViewById(R.id.PlaybackChannelSpnr)).getCount());
		tap(p.findViewById(R.id.DatePickerBtn));
		// The date set button is pressed with nothing changed, so playback stays on today's date,
		// as the prefix check below expects.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.DateSetBtn));
		play(p, 10, 2);
		// The prefix "10:02:0" allows any second from 00 to 09, because playback may have moved on
		// a few seconds before the check.
		waitFor("channel 2 at 10:02", () -> shows(p.findViewById(R.id.PlayBackImage), 1)
				&& shownTime(p).startsWith(today + "  10:02:0"));
		String first = shownTime(p);
		// Passes only once a later time is shown, so playback must be advancing rather than
		// resting on one frame.
		waitFor("time advancing", () -> shownTime(p).compareTo(first) > 0);
		assertEquals("Camera 02", ((TextView) p.findViewById(R.id.PlayBackCamTxt)).getText().toString());
		// The recording is downloaded into Download.dvr at the storage root, and Exit must delete
		// it, as checked below.
		File download = new File(Environment.getExternalStorageDirectory(), "Download.dvr");
		assertTrue(download.length() > 0);
		tap(p.findViewById(R.id.PlayBackSnapshot));
		assertEquals("Message", dialogTitle());
		// Snapshot shows a "Message" dialog and writes exactly one file into DvrViewer/Snapshot.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DvrViewer/Snapshot").listFiles().length);

		tap(p.findViewById(R.id.PlayBackNextBtn));
		// Next sets the start field to 10:05:00, three minutes after the 10:02 start.
		assertEquals("  10:05:00", ((TextView) p.findViewById(R.id.TimePickerBtn)).getText().toString());

		tap(p.findViewById(R.id.PlayBackExitBtn));
		assertFalse(download.exists());
		assertTrue(p.isFinishing());
	}

	@Test
	public void seekForwardPlaysFromTheChosenSecond() throws Exception {
		sdCard();
		PlaybackController p = open(liveIntent(dvr, "123"));
		play(p, 10, 2);
		SeekBar bar = p.findViewById(R.id.seek);
		// The wait treats secondary progress as seconds downloaded, so at 90 the seek to 60 lands
		// inside the downloaded part.
		waitFor("90 s downloaded", () -> bar.getSecondaryProgress() >= 90);

		// The listener is called directly, in the start, set progress and stop order of a finger
		// drag.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(60);
		drag.onStopTrackingTouch(bar);
		// Progress 60 from a 10:02 start is 10:03, hence the "10:03:0" prefix.
		waitFor("playing from 10:03", () -> shownTime(p).startsWith(today + "  10:03:0")
				&& shows(p.findViewById(R.id.PlayBackImage), 1));
	}

	/** Spinners here call back on layout, when their selection changes, as on a device. */
	@Test
	public void channelPickedAfterTurningToLandscapeAndBackPlays() throws Exception {
		// Set before the screen opens so its spinners see it, and cleared in finally so the other
		// tests keep the default spinner behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			sdCard();
			PlaybackController p = open(liveIntent(dvr, "123"));
			for (String turn : new String[] { "+land", "+port" }) {
				RuntimeEnvironment.setQualifiers(turn);
				pb.configurationChange();
				idle(25);
			}
			play(p, 10, 2);
			assertEquals("Camera 02", ((TextView) p.findViewById(R.id.PlayBackCamTxt)).getText().toString());
			waitFor("channel 2 picture", () -> shows(p.findViewById(R.id.PlayBackImage), 1));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void noRecordAt1100SaysSoAndLiveReturnsToLiveView() throws Exception {
		sdCard();
		PlaybackController p = open(liveIntent(dvr, "123"));
		play(p, 11, 0);
		// 11:00 lies after the 10:00 to 10:10 recording, so Play gets the no-record dialog.
		assertEquals(" No record data! ", dialogTitle());

		tap(p.findViewById(R.id.PlayBackLiveBtn));
		assertEquals(Ishow.class.getName(), started(p).getComponent().getClassName());
	}

	@Test
	public void withoutSdCardPlaySaysNoSdCardAgain() throws Exception {
		// Without an SD card the screen warns once when it opens and again on Play; the two titles
		// differ only in their spaces, so the strings must match exactly.
		PlaybackController p = open(liveIntent(dvr, "123"));
		assertEquals("  No SD CARD!  ", dialogTitle());
		ShadowDialog.getLatestDialog().dismiss();

		tap(p.findViewById(R.id.DatePickerBtn));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.DateSetBtn));
		tap(p.findViewById(R.id.PlayBackStartAndPuase));
		assertEquals(" No SD CARD! ", dialogTitle());
	}

	@Test
	public void openedJustAfterMidnightStartsLateYesterdayAndNextAndPreviousCrossTheDay() throws Exception {
		// The zone returned here is put back as the default in finally, so later tests run in
		// their usual zone.
		TimeZone zone = justAfterMidnight();
		try {
			sdCard();
			PlaybackController p = open(liveIntent(dvr, "123"));
			startsLateYesterdayAndNextAndPreviousCrossTheDay(p);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
