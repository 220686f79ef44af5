/*
 * Tests the event log path: from the live view to EventLogPlayback, on to EventLogSearch, and back
 * to playback, against the NVR from recordingNvr. The NvrScreens helpers do the tapping, waiting
 * and reading of started intents. Each test sets a search window on EventLogPlayback with
 * eventScreen, opens EventLogSearch from the intent EventList starts, and reads its list rows. The
 * current activity controller is kept in screen so that tearDown can close it together with the
 * NVR.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;
import standin.Nvr;

/**
 * Event log search and playback, against an NVR recording channel 1 from 09:00 to
 * 09:20 today, with a motion event on channel 1 at 09:05 and a sensor event on channel 2 at 09:30.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventLogTest {

	private Device nvr;
	/**
	 * Holds whichever controller a test built last. Tests that move on to a new screen destroy the
	 * old one first, so tearDown is left with a single controller to close.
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

	/** EventLogPlayback as the live view opens it, with the search window set from h1 to h2. */
	private EventLogPlayback eventScreen(Intent fromLive, int h1, int h2) {
		ActivityController<EventLogPlayback> c = Robolectric.buildActivity(EventLogPlayback.class, fromLive).setup();
		screen = c;
		EventLogPlayback e = c.get();
		// Minutes and seconds are set to zero, so the window runs from h1:00:00 to h2:00:00.
		setTime(e, R.id.StartTimePickerBtn, h1, 0, 0);
		setTime(e, R.id.EndTimePickerBtn, h2, 0, 0);
		return e;
	}

	private static String row(ListView list, int i) {
		// Row text is the name and address joined by a space, for example Camera 1/Motion
		// MM/dd/yyyy 09:05:00.
		return ((TextView) list.getChildAt(i).findViewById(R.DVRAddressbookItem.name)).getText() + " "
				+ ((TextView) list.getChildAt(i).findViewById(R.DVRAddressbookItem.address)).getText();
	}

	@Test
	public void eventFromLiveSearchesTheChosenWindow() {
		ActivityController<actNewIshow> live = Robolectric.buildActivity(actNewIshow.class, liveIntent(nvr, "123")).setup();
		screen = live;
		actNewIshow a = live.get();
		// Waits for channel 1's picture so that the live view is running before the playback and
		// event buttons are tapped.
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
		tap(a.findViewById(R.id.PlayBackBtn));
		tap(a.findViewById(R.id.PrtrEvent));
		Intent ev = started(a);
		assertEquals(EventLogPlayback.class.getName(), ev.getComponent().getClassName());
		// The live view is destroyed before EventLogPlayback is built from its intent.
		live.pause().stop().destroy();

		EventLogPlayback e = eventScreen(ev, 9, 10);
		tap(e.findViewById(R.id.EventList));
		Intent search = started(e);
		assertEquals(EventLogSearch.class.getName(), search.getComponent().getClassName());
		// The search receives the window as hours plus today's day of month. The default of -1
		// makes a missing extra fail.
		assertEquals(9, search.getIntExtra("StartHour", -1));
		assertEquals(10, search.getIntExtra("EndHour", -1));
		assertEquals(LocalDate.now().getDayOfMonth(), search.getIntExtra("Day", -1));
	}

	@Test
	public void searchListsEventsAndTapPlaysTheEvent() {
		EventLogPlayback e = eventScreen(liveIntent(nvr, "123"), 9, 10);
		tap(e.findViewById(R.id.EventList));
		Intent search = started(e);

		EventLogSearch s = Robolectric.buildActivity(EventLogSearch.class, search).setup().get();
		idle(50);
		ListView list = s.findViewById(R.id.searchlist);
		String day = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
		// Only events inside 09:00 to 10:00 are listed: the motion event at 09:05 and the sensor
		// event at 09:30, in time order.
		assertEquals(2, list.getChildCount());
		assertEquals("Camera 1/Motion " + day + " 09:05:00", row(list, 0));
		assertEquals("Camera 2/Sensor " + day + " 09:30:00", row(list, 1));

		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		Intent play = started(s);
		assertEquals(EventLogPlayback.class.getName(), play.getComponent().getClassName());
		// Tapping an event starts playback and finishes the search screen.
		assertTrue(s.isFinishing());
		screen.pause().stop().destroy();

		ActivityController<EventLogPlayback> c = Robolectric.buildActivity(EventLogPlayback.class, play).setup();
		screen = c;
		EventLogPlayback p = c.get();
		// Playback starts on tap. The clock must reach 09:05, the event's time; any seconds digit
		// is accepted, so a few seconds of play still match.
		tap(p.findViewById(R.id.PlayBackStartAndPuase));
		waitFor("channel 1 from 09:05", () -> shows(p.findViewById(R.id.PlayBackImage), 0));
		TextView now = p.findViewById(R.id.PlayBackCurrentTime);
		waitFor("time 09:05", () -> now.getText().toString().matches(".*  09:05:0\\d"));
	}

	@Test
	public void searchClosedByTheSystemLetsTheNextSearchIn() {
		// The recorder takes one session at a time. The second search can list events only if the
		// first one, destroyed as the system would destroy it, has given its session up.
		Nvr.of(nvr).maxSessions = 1;
		EventLogPlayback e = eventScreen(liveIntent(nvr, "123"), 9, 10);
		tap(e.findViewById(R.id.EventList));
		Intent search = started(e);
		idle(300);
		Robolectric.buildActivity(EventLogSearch.class, search).setup().pause().stop().destroy();
		idle(300);

		EventLogSearch s = Robolectric.buildActivity(EventLogSearch.class, search).setup().get();
		idle(50);
		assertEquals(2, ((ListView) s.findViewById(R.id.searchlist)).getChildCount());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		// Adds 23 motion events on channel index 0 at 09:10:00 to 09:10:22. With the two events
		// from recordingNvr, that makes 25 in the window.
		for (int i = 0; i < 23; i++)
			Nvr.of(nvr).events.add(new Nvr.Event(Nvr.today(9, 10, i), 0, "Motion Detected"));
		EventLogPlayback e = eventScreen(liveIntent(nvr, "123"), 9, 10);
		tap(e.findViewById(R.id.EventList));
		EventLogSearch s = Robolectric.buildActivity(EventLogSearch.class, started(e)).setup().get();
		idle(50);
		ListView list = s.findViewById(R.id.searchlist);
		// The first page holds 20 rows. Selecting row 19, the last one loaded, and then row 24
		// brings in the other five, with the 09:30 sensor event last.
		assertEquals(20, list.getAdapter().getCount());
		list.setSelection(19);
		idle(50);
		list.setSelection(24);
		idle(50);
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("Camera 2/Sensor " + LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) + " 09:30:00",
				row(list, list.getChildCount() - 1));
	}

	@Test
	public void emptyWindowSaysNotFoundAndOkReturns() {
		// 11:00 to 12:00 holds none of the events, so the search answers with a Not Found dialog
		// whose OK goes back to EventLogPlayback.
		EventLogPlayback e = eventScreen(liveIntent(nvr, "123"), 11, 12);
		tap(e.findViewById(R.id.EventList));
		EventLogSearch s = Robolectric.buildActivity(EventLogSearch.class, started(e)).setup().get();
		idle(50);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not Found", shadowOf(d).getTitle().toString());
		tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(EventLogPlayback.class.getName(), started(s).getComponent().getClassName());
	}
}
