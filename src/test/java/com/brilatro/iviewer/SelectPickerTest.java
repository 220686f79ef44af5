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
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J33: the two picker screens return the chosen channel, date and time; Cancel returns nothing. */
@RunWith(RobolectricTestRunner.class)
public class SelectPickerTest {

	private static Activity open(Class<? extends Activity> screen) {
		Intent intent = new Intent().putExtra("NumOfChannel", 4).putExtra("Position", 1).putExtra("IP", "127.0.0.1");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void doneReturnsChannelDateAndTime() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			Activity picker = open(screen);
			Spinner channel = (Spinner) picker.findViewById(R.id.PlaybackChannelSpnr);
			assertEquals("Camera 02     ", channel.getSelectedItem());
			channel.setSelection(2);
			shadowOf(Looper.getMainLooper()).idle();

			int year = Calendar.getInstance().get(Calendar.YEAR);
			picker.findViewById(R.id.DatePickerBtn).performClick();
			Dialog date = ShadowDialog.getLatestDialog();
			((FourNumberPicker) date.findViewById(R.id.newdatePicker_year)).increment.performClick();
			((TowNumberPicker) date.findViewById(R.id.newdatePicker_month)).valueText.setText("2");
			((TowNumberPicker) date.findViewById(R.id.newdatePicker_day)).valueText.setText("15");
			date.findViewById(R.id.DateSetBtn).performClick();
			assertEquals("  02/15/" + (year + 1), ((TextView) picker.findViewById(R.id.DatePickertext)).getText().toString());

			picker.findViewById(R.id.TimePickerBtn).performClick();
			Dialog time = ShadowDialog.getLatestDialog();
			((TowNumberPicker) time.findViewById(R.id.numberPicker_hour)).valueText.setText("7");
			((TowNumberPicker) time.findViewById(R.id.numberPicker_minute)).valueText.setText("30");
			((TowNumberPicker) time.findViewById(R.id.numberPicker_second)).valueText.setText("5");
			time.findViewById(R.id.TimeSetBtn).performClick();
			assertEquals("  07:30:05", ((TextView) picker.findViewById(R.id.TimePickertext)).getText().toString());

			picker.findViewById(R.id.PickerDoneBtn).performClick();
			assertTrue(picker.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
			Bundle r = shadowOf(picker).getResultIntent().getExtras();
			assertEquals(screen.getSimpleName(), "2/" + (year + 1) + "-2-15 7:30:5 127.0.0.1",
					r.getInt("Position") + "/" + r.getInt("Year") + "-" + r.getInt("Month") + "-" + r.getInt("Day") + " "
							+ r.getInt("Hour") + ":" + r.getInt("Minute") + ":" + r.getInt("Second") + " " + r.getString("IP"));
		}
	}

	@Test
	public void cancelReturnsNoResult() {
		for (Class<? extends Activity> screen : java.util.List.of(SelectPickerController.class, actSelectPickerController.class)) {
			Activity picker = open(screen);
			picker.findViewById(R.id.PickerExitBtn).performClick();
			assertTrue(picker.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
			assertNull(shadowOf(picker).getResultIntent());
		}
	}
}
