/*
 * Helpers shared by the NVR screen tests. liveIntent and recordingNvr prepare a Device and the
 * intent that opens a screen; tap, tapUntil, swipe and setTime act as a user would. waitFor,
 * started and dialogTitle poll through idle, which advances the main looper's clock and sleeps for
 * the same time, so the app's other threads make progress as well. close ends a test by destroying
 * the screen, quitting the other loopers and stopping the Device, in that order.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import standin.Device;
import standin.Nvr;

/**
 * Steps shared by the E/P-series NVR screen tests: the extras DVRList hands to actNewIshow for
 * a stand-in NVR, bounded waits that keep the main looper (and its clock) running while the
 * app's own threads work, and a user's tap.
 */
final class NvrScreens {

	/** The colour Device.frame paints channel ch (0-based) with. */
	static final int[] CHANNEL_RGB = { 0xC62828, 0x2E7D32, 0x1565C0, 0xF9A825 };

	private NvrScreens() {
	}

	/** What DVRList puts in the intent when an E-series NVR accepts the login. */
	static Intent liveIntent(Device nvr, String password) {
		Intent i = new Intent();
		// rowID must be a long extra; IP is the loopback address where the Device is reached at
		// port().
		i.putExtra("rowID", 1L);
		i.putExtra("Name", nvr.name);
		i.putExtra("IP", "127.0.0.1");
		i.putExtra("Port", nvr.port());
		i.putExtra("ID", nvr.user);
		i.putExtra("PW", password);
		i.putExtra("DvrPriority", 1);
		i.putExtra("Remembercheck", 1);
		i.putExtra("SplitNum", 1);
		i.putExtra("StartChannel", 0);
		return i;
	}

	/** An NVR recording channel 1 from 09:00 to 09:20 today, and an SD card for the download. */
	static Device recordingNvr() throws IOException {
		Device nvr = new Device("nvr", "NVR1", "admin", "123", 4, 0);
		Nvr.State st = Nvr.of(nvr);
		// Cleared first, so the recording added here is the only one listed.
		st.recordings.clear();
		st.recordings.add(new Nvr.Recording(0, Nvr.today(9, 0, 0), Nvr.today(9, 20, 0)));
		sdCard();
		return nvr;
	}

	/**
	 * Closes the screen if it is still open, lets its threads end, and switches the device off.
	 * The threads the live view shows its progress dialogs on loop until the process ends; they
	 * are quit here, so that a late dismiss does not run while the next test sets up.
	 */
	static void close(ActivityController<?> screen, Device device) throws IOException {
		// Skipped when no screen was built or the test already destroyed it.
		if (screen != null && !screen.get().isDestroyed())
			screen.pause().stop().destroy();
		// Gives the screen's threads 300 ms on both clocks to wind down before the loopers are
		// quit.
		idle(300);
		for (Looper looper : ShadowLooper.getAllLoopers())
			if (looper != Looper.getMainLooper())
				looper.quit();
		if (device != null)
			device.stop();
	}

	/** An SD card with room to spare, as the playback screens ask for. */
	static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 = 1048576 blocks in total, with 1 << 19 = 524288 free and available, half the
		// card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	static void waitFor(String what, BooleanSupplier ok) {
		// ok is checked before every 25 ms idle, for up to 20 s of real time, so a condition that
		// already holds returns at once.
		long end = System.currentTimeMillis() + 20000;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			idle(25);
		}
	}

	/** Lets ms pass on the main looper's clock and in real time. */
	static void idle(int ms) {
		// Runs every main-looper task due within ms, then sleeps just as long, so both posted
		// delays and the app's threads get the time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	/** A user's tap: only on a shown control that takes taps. */
	static void tap(View v) {
		// Runs pending main-looper work first so the view's state is current, and again after the
		// click so the work the click posted has run when tap returns.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("not tappable: " + v, v.isShown() && v.isClickable());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps (again, as a user does when a busy screen ignored the tap) until ok holds. */
	static void tapUntil(String what, View v, BooleanSupplier ok) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			waitFor(what + ": control tappable", () -> v.isShown() && v.isClickable());
			tap(v);
			// Each try waits up to 120 × 25 = 3000 ms of idle time before tapping again; the 20 s
			// limit is checked only between tries, so the whole loop can run a few seconds past
			// it.
			for (int i = 0; i < 120; i++) {
				if (ok.getAsBoolean())
					return;
				idle(25);
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
		}
	}

	/** The next activity a started, once it has started one. */
	static Intent started(Activity a) {
		// peek leaves the intent queued and getNextStartedActivity then removes it, so each call
		// returns a different start.
		waitFor("next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Sets a time through the time dialog that the button opens, typing each field. */
	static void setTime(Activity a, int button, int h, int m, int s) {
		tap(a.findViewById(button));
		Dialog d = ShadowDialog.getLatestDialog();
		int[] ids = { R.id.numberPicker_hour, R.id.numberPicker_minute, R.id.numberPicker_second };
		int[] v = { h, m, s };
		for (int i = 0; i < 3; i++)
			((TowNumberPicker) d.findViewById(ids[i])).valueText.setText(String.valueOf(v[i]));
		tap(d.findViewById(R.id.TimeSetBtn));
	}

	/** The title the last dialog shows, once one is showing; null when it shows none. */
	static String dialogTitle() {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View t = ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
		// Also null when the title view exists but is hidden.
		return t != null && t.isShown() ? ((TextView) t).getText().toString() : null;
	}

	/** True when the view shows a picture whose corner has channel ch's colour. */
	static boolean shows(ImageView v, int ch) {
		Drawable d = v.getDrawable();
		// Anything other than a BitmapDrawable with a bitmap, or a bitmap narrower than 640
		// pixels, counts as no picture.
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null)
			return false;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		if (b.getWidth() < 640)
			return false;
		// ch indexes CHANNEL_RGB, so it must lie from 0 to 3; the red, green and blue of pixel (8,
		// 8) must each be within 7 of the channel's colour.
		int p = b.getPixel(8, 8), c = CHANNEL_RGB[ch];
		return Math.abs(Color.red(p) - (c >> 16 & 255)) < 8 && Math.abs(Color.green(p) - (c >> 8 & 255)) < 8
				&& Math.abs(Color.blue(p) - (c & 255)) < 8;
	}

	/** Makes the default zone one where the local clock reads 00:01 now; returns the zone it was. */
	static TimeZone justAfterMidnight() {
		TimeZone zone = TimeZone.getDefault();
		long utcMinute = System.currentTimeMillis() / 60000 % 1440;
		// Offset in minutes that brings the UTC minute of the day to 1, kept between -720 and 719.
		// At UTC minute 600, (1 - 600 + 2160) % 1440 - 720 = -599, giving GMT-09:59, so 10:00 UTC
		// reads 00:01; at minute 0 it gives GMT+00:01. The clock reads 00:01 only until that
		// minute ends.
		long offset = (1 - utcMinute + 1440 + 720) % 1440 - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
		return zone;
	}

	/** A finger drawn across v from its right to its left side. */
	static void swipe(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// At the view's vertical middle, from 80% to 20% of its width, in window coordinates as
		// the activity receives them.
		float y = at[1] + v.getHeight() / 2f, right = at[0] + v.getWidth() * 0.8f, left = at[0] + v.getWidth() * 0.2f;
		long t = SystemClock.uptimeMillis();
		// Down, move and up are 50 ms apart, and all share t as the gesture's down time.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (right + left) / 2, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, left, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A playback screen opened at 00:01 starts at yesterday's 23:5x; Next and Previous cross midnight with the date. */
	static void startsLateYesterdayAndNextAndPreviousCrossTheDay(Activity p) {
		DateTimeFormatter day = DateTimeFormatter.ofPattern("MM/dd/yyyy");
		// The leading space makes the expected date match a date button text that starts with a
		// space.
		String today = " " + LocalDate.now().format(day), yesterday = " " + LocalDate.now().minusDays(1).format(day);
		assertEquals(yesterday + " 23:5", shownStart(p));
		tap(p.findViewById(R.id.PlayBackNextBtn));
		assertEquals(today + " 00:0", shownStart(p));
		tap(p.findViewById(R.id.PlayBackPreviousBtn));
		assertEquals(yesterday + " 23:5", shownStart(p));
	}

	/** A playback screen's start date and its time to the ten minutes, as the picker buttons show them. */
	private static String shownStart(Activity p) {
		// The trimmed time's first four characters, such as "23:5" for a time in the 23:50s; a
		// shorter text would throw.
		return ((TextView) p.findViewById(R.id.DatePickerBtn)).getText() + " "
				+ ((TextView) p.findViewById(R.id.TimePickerBtn)).getText().toString().trim().substring(0, 4);
	}
}
