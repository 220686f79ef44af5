/*
 * Drives the start screen's buttons and the version screen. Each click goes to a freshly built
 * start screen, which must finish itself, and the intent it started is read from its shadow. The
 * version test passes the intent from the version button straight into the VersionInfo screen it
 * names.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

	private Intent click(int id) {
		// A new screen for each call, since a click finishes the screen that took it.
		actLoginView start = Robolectric.buildActivity(actLoginView.class).setup().get();
		start.findViewById(id).performClick();
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	/** Each start-screen button opens its screen. */
	@Test
	public void startScreenButtonsOpenTheirScreens() {
		assertEquals(DVRList.class.getName(), click(R.id.butLoginD_NVR).getComponent().getClassName());
		assertEquals(actAddressBook.class.getName(), click(R.id.butLoginIPCam).getComponent().getClassName());
		assertEquals(VersionInfo.class.getName(), click(R.id.Versionbtn).getComponent().getClassName());
	}

	/** The version screen lists the manifest's version and its exit returns to the start screen. */
	@Test
	public void versionScreenShowsVersionAndReturns() {
		VersionInfo info = Robolectric.buildActivity(VersionInfo.class, click(R.id.Versionbtn)).setup().get();
		ListView list = (ListView) info.findViewById(R.id.VersionList);
		// The list creates its row views only when it is measured and laid out; without this,
		// getChildAt(0) would find no row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("Version 1.0.62", ((TextView) list.getChildAt(0)).getText().toString());
		info.findViewById(R.id.VersionExit).performClick();
		assertEquals(actLoginView.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}
}
