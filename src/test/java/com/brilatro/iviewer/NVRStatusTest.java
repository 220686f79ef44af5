/*
 * Walks from the live screen's Info control to the status screen and back, with a Device on the
 * loopback address. Status rows are compared as flattened text, so the checks do not depend on how
 * a row splits its label and value across views.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;

/** Info on the live view opens the NVR's status and Back returns to the live view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NVRStatusTest {

	private Device nvr;
	private ActivityController<actNewIshow> live;

	@After
	public void tearDown() throws Exception {
		// Either value may still be null when the test fails early; close accepts null for both.
		close(live, nvr);
	}

	/** The texts of the rows the list shows, one string per row. */
	private static List<String> rows(ListView list) {
		// Only rows the list has created views for are read, so a row outside the laid-out area
		// would be missing.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(texts(list.getChildAt(i)).trim());
		return out;
	}

	/**
	 * Joins every TextView's text depth first, each followed by a space. A row holding "Server
	 * Name" and "NVR1" gives "Server Name NVR1 ", which rows trims. Views that are neither
	 * TextViews nor groups add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void infoShowsTheNvrsStatusAndBackReturnsToLive() throws Exception {
		nvr = new Device("nvr", "NVR1", "admin", "123", 4, 0);
		live = Robolectric.buildActivity(actNewIshow.class, liveIntent(nvr, "123")).setup();
		actNewIshow a = live.get();
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
		// Info is reached through PrtrOther first; tap fails the test if either control is hidden
		// or does not take taps.
		tap(a.findViewById(R.id.PrtrOther));
		tap(a.findViewById(R.id.PrtrInfo_up));
		Intent status = started(a);
		assertEquals(NVRStatus.class.getName(), status.getComponent().getClassName());

		NVRStatus s = Robolectric.buildActivity(NVRStatus.class, status).setup().get();
		List<String> rows = rows(s.findViewById(R.id.StatusList));
		assertTrue(rows.toString(), rows.contains("Server Name NVR1"));
		assertTrue(rows.toString(), rows.contains("Firmware Version 1.0.1000.18"));
		assertTrue(rows.toString(), rows.contains("IPCam Module 1.0.0.12"));
		assertTrue(rows.toString(), rows.contains("Temperature 45\u2103/113\u02daF"));
		// The bandwidth changes between runs, so only its form is checked.
		assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("Received Bandwidth \\d+Bps")));

		tap(s.findViewById(R.id.back_NVRLive));
		Intent back = started(s);
		assertEquals(actNewIshow.class.getName(), back.getComponent().getClassName());
		// The Port extra must carry the device's port; a missing extra reads as 0 and fails the
		// check.
		assertEquals(nvr.port(), back.getIntExtra("Port", 0));
		assertTrue(s.isFinishing());
	}
}
