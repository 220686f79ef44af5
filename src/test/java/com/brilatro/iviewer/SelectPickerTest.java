/*
 * Runs each check on both picker activities, SelectPickerController and actSelectPickerController,
 * by looping over the two classes and naming the class in assertion messages so a failure shows
 * which screen it came from. start opens a screen with 4 channels, position 1 and an IP. The test
 * then drives the date and time dialogs, built from FourNumberPicker and TowNumberPicker widgets,
 * and closes the screen with Done or Cancel. Results are read from the activity's result code and
 * intent through Robolectric's shadow. Several tests also check main-looper timing: the long-press
 * repeat and the date dialog's scheduled work must both stop.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The two picker screens return the chosen channel, date and time; Cancel returns nothing. */
@RunWith(RobolectricTestRunner.class)
public class SelectPickerTest {

	/**
	 * Use open when only the activity is needed, and start when the test must drive its lifecycle
	 * further.
	 */
	private static Activity open(Class<? extends Activity> screen) {
		return start(screen).get();
	}

	private static ActivityController<? extends Activity> start(Class<? extends Activity> screen) {
		// Position 1 is why the channel spinner starts on "Camera 02"; the IP comes back unchanged
		// in the result extras.
		Intent intent = new Intent().putExtra("NumOfChannel", 4).putExtra("Position", 1).putExtra("IP", "127.0.0.1");
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** What a user's keyboard or paste does to the box: replaces the selected (all) text. */
	private static void type(EditText box, String text) {
		box.getText().replace(0, box.getText().length(), text);
	}

	/**
	 * Taps Done and returns the result extras; Cancel leaves no result intent, so call this only
	 * where Done is expected to set one.
	 */
	private static Bundle done(Activity picker) {
		picker.findViewById(R.id.PickerDoneBtn).performClick();
		return shadowOf(picker).getResultIntent().getExtras();
	}

	@Test
	public void doneReturnsChannelDateAndTime() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			Activity picker = open(screen);
			Spinner channel = (Spinner) picker.findViewById(R.id.PlaybackChannelSpnr);
			// The trailing spaces are part of the spinner item string.
			assertEquals("Camera 02     ", channel.getSelectedItem());
			channel.setSelection(2);
			// Idling lets the spinner's selection be handled before the dialogs are used.
			shadowOf(Looper.getMainLooper()).idle();

			// The year is read before the dialog opens, and the expected value is year + 1 because
			// increment is tapped once.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			picker.findViewById(R.id.DatePickerBtn).performClick();
			Dialog date = ShadowDialog.getLatestDialog();
			((FourNumberPicker) date.findViewById(R.id.newdatePicker_year)).increment.performClick();
			((TowNumberPicker) date.findViewById(R.id.newdatePicker_month)).valueText.setText("2");
			((TowNumberPicker) date.findViewById(R.id.newdatePicker_day)).valueText.setText("15");
			// The month and day are set through valueText without key events, so the pickers have
			// to take the typed text when Set is pressed.
			date.findViewById(R.id.DateSetBtn).performClick();
			// Month 2 and day 15 show zero-padded after two leading spaces, as "  02/15/" followed
			// by the year.
			assertEquals("  02/15/" + (year + 1), ((TextView) picker.findViewById(R.id.DatePickertext)).getText().toString());

			picker.findViewById(R.id.TimePickerBtn).performClick();
			Dialog time = ShadowDialog.getLatestDialog();
			((TowNumberPicker) time.findViewById(R.id.numberPicker_hour)).valueText.setText("7");
			((TowNumberPicker) time.findViewById(R.id.numberPicker_minute)).valueText.setText("30");
			((TowNumberPicker) time.findViewById(R.id.numberPicker_second)).valueText.setText("5");
			time.findViewById(R.id.TimeSetBtn).performClick();
			// 7, 30 and 5 show padded as "07:30:05".
			assertEquals("  07:30:05", ((TextView) picker.findViewById(R.id.TimePickertext)).getText().toString());

			picker.findViewById(R.id.PickerDoneBtn).performClick();
			assertTrue(picker.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			Bundle r = shadowOf(picker).getResultIntent().getExtras();
			// The extras are unpadded ints: Position 2 after setSelection(2), Month 2 as typed,
			// and hour, minute and second 7, 30 and 5.
			assertEquals(screen.getSimpleName(), "2/" + (year + 1) + "-2-15 7:30:5 127.0.0.1",
					r.getInt("Position") + "/" + r.getInt("Year") + "-" + r.getInt("Month") + "-" + r.getInt("Day") + " "
							+ r.getInt("Hour") + ":" + r.getInt("Minute") + ":" + r.getInt("Second") + " " + r.getString("IP"));
		}
	}

	@Test
	public void cancelReturnsNoResult() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			Activity picker = open(screen);
			// Cancel must finish with RESULT_CANCELED and set no result intent at all.
			picker.findViewById(R.id.PickerExitBtn).performClick();
			assertTrue(picker.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
			assertNull(shadowOf(picker).getResultIntent());
		}
	}

	@Test
	public void yearCanBeTypedDigitByDigit() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			Activity picker = open(screen);
			String next = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
			picker.findViewById(R.id.DatePickerBtn).performClick();
			Dialog date = ShadowDialog.getLatestDialog();
			EditText year = ((FourNumberPicker) date.findViewById(R.id.newdatePicker_year)).valueText;
			// The first digit replaces the whole text and the rest are appended one by one, so the
			// shorter in-between values must stand until all four digits are in.
			type(year, next.substring(0, 1));
			for (char digit : next.substring(1).toCharArray()) year.getText().append(digit);
			assertEquals(screen.getSimpleName(), next, year.getText().toString());
			date.findViewById(R.id.DateSetBtn).performClick();
			assertTrue(((TextView) picker.findViewById(R.id.DatePickertext)).getText().toString().endsWith("/" + next));
			// The typed year must reach both the date label and the Year extra.
			assertEquals(Integer.parseInt(next), done(picker).getInt("Year"));
		}
	}

	@Test
	public void longPressRepeatStopsWhenTheTouchIsCancelled() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			Activity picker = open(screen);
			picker.findViewById(R.id.DatePickerBtn).performClick();
			Dialog date = ShadowDialog.getLatestDialog();
			FourNumberPicker year = (FourNumberPicker) date.findViewById(R.id.newdatePicker_year);
			TowNumberPicker month = (TowNumberPicker) date.findViewById(R.id.newdatePicker_month);
			// Both long clicks start a repeat, and 120 ms of idling lets some steps run before the
			// touch is cancelled.
			year.increment.performLongClick();
			month.decrement.performLongClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
			// A scrolling parent takes the gesture over: the buttons get ACTION_CANCEL, not ACTION_UP.
			year.increment.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
			month.decrement.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
			// The values are captured after the cancel, and 500 ms more idling must leave them
			// unchanged.
			String held = year.getValue() + "/" + month.getValue();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(screen.getSimpleName(), held, year.getValue() + "/" + month.getValue());
		}
	}

	@Test
	public void threeMinutesBackJustAfterMidnightIsYesterdayLate() {
		TimeZone zone = NvrScreens.justAfterMidnight();
		try {
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DATE, -1);
			// The day is formatted in the zone set above, one calendar day back.
			String day = new SimpleDateFormat("MM/dd/yyyy").format(yesterday.getTime());
			for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
				Activity picker = open(screen);
				// Just after midnight, three minutes back is yesterday between 23:50 and 23:59, so
				// only the first six characters of the time ("  23:5") are compared, which allows
				// any minute in that range.
				assertEquals(screen.getSimpleName(), "  " + day + "  23:5",
						((TextView) picker.findViewById(R.id.DatePickertext)).getText() + ""
								+ ((TextView) picker.findViewById(R.id.TimePickertext)).getText().subSequence(0, 6));
				picker.findViewById(R.id.TimePickerBtn).performClick();
				Dialog time = ShadowDialog.getLatestDialog();
				// The hour dialog opens on 23, the time already shown, not on the current hour.
				assertEquals(23, ((TowNumberPicker) time.findViewById(R.id.numberPicker_hour)).getValue());
				time.findViewById(R.id.TimeSetBtn).performClick();
				Bundle r = done(picker);
				// Done returns yesterday's day of the month with hour 23, so the date rolled back
				// together with the time.
				assertEquals(yesterday.get(Calendar.DATE) + " 23", r.getInt("Day") + " " + r.getInt("Hour"));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void cancelledTimeDialogKeepsTheChosenTime() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			Activity picker = open(screen);
			picker.findViewById(R.id.TimePickerBtn).performClick();
			Dialog time = ShadowDialog.getLatestDialog();
			type(((TowNumberPicker) time.findViewById(R.id.numberPicker_hour)).valueText, "7");
			type(((TowNumberPicker) time.findViewById(R.id.numberPicker_minute)).valueText, "30");
			type(((TowNumberPicker) time.findViewById(R.id.numberPicker_second)).valueText, "5");
			time.findViewById(R.id.TimeSetBtn).performClick();
			picker.findViewById(R.id.TimePickerBtn).performClick();
			// Cancel on the reopened dialog must leave the time set earlier both in the label and
			// in the Done result.
			ShadowDialog.getLatestDialog().findViewById(R.id.TimeCancelBtn).performClick();
			assertEquals("  07:30:05", ((TextView) picker.findViewById(R.id.TimePickertext)).getText().toString());
			Bundle r = done(picker);
			assertEquals(screen.getSimpleName(), "7:30:5", r.getInt("Hour") + ":" + r.getInt("Minute") + ":" + r.getInt("Second"));
		}
	}

	@Test
	public void destroyWithDateDialogOpenStopsItsPoller() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			ActivityController<? extends Activity> picker = start(screen);
			picker.get().findViewById(R.id.DatePickerBtn).performClick();
			// Rotation while the date dialog is open destroys the screen.
			picker.pause().stop().destroy();
			// After destroy and a second of idling the queue must be empty;
			// getNextScheduledTaskTime gives Duration.ZERO when no task is pending.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertEquals(screen.getSimpleName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		}
	}
}
