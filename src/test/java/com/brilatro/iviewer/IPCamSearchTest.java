/*
 * Tests the camera search screen against Device cameras that answer its probe, each through a
 * socket from IpCam.answerSearch that reports the host and model given. Before each test, system
 * properties aim the probe at loopback. After each test, the answer sockets are closed and the
 * devices stopped. Tests wait until both cameras are listed, tick rows by their name and follow
 * the started intents into actAddressBook or addMutiIPcam to save them. They then reopen the book
 * to count the rows it lists.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.IpCam;

/** Camera search (a UDP probe sent to the stand-in cameras on loopback), add one or several. */
@RunWith(RobolectricTestRunner.class)
public class IPCamSearchTest {

	private final List<Device> cams = new ArrayList<>();
	private final List<DatagramSocket> answers = new ArrayList<>();

	@Before
	public void pointSearchAtLoopback() throws IOException {
		// Loopback on IpCam.searchPort() is the probe's target. A local port of "0" leaves the
		// local port to the system.
		System.setProperty("ipcam.search.address", "127.0.0.1");
		System.setProperty("ipcam.search.port", String.valueOf(IpCam.searchPort()));
		System.setProperty("ipcam.search.localport", "0");
	}

	@After
	public void stopCameras() throws IOException {
		// Both lists may hold entries from a test that failed midway, so everything added is
		// released here.
		for (DatagramSocket s : answers)
			s.close();
		for (Device d : cams)
			d.stop();
	}

	/** A camera that answers the search from the loopback address host. */
	private Device camera(String name, String host, String model) throws IOException {
		// Every camera has user admin and password 1234, the pair the multi-add test types.
		Device d = new Device("ipcam", name, "admin", "1234", 1, 0);
		cams.add(d);
		// The answer reports host as the camera's address, so cameras on the one loopback device
		// appear at different addresses such as 127.0.0.2.
		answers.add(IpCam.answerSearch(d, host, model));
		return d;
	}

	private static ListView results(IPCamSearch search) throws InterruptedException {
		ListView found = (ListView) search.findViewById(R.id.searchlist);
		// Waits for exactly two rows, since every search test here starts two cameras. Any other
		// count fails once the wait's limit of about 10 s runs out.
		IPCamLiveViewTest.waitUntil(() -> found.getChildCount() == 2);
		return found;
	}

	/**
	 * Returns the checkbox of the row whose name text matches. Only the child views the list has
	 * laid out are searched.
	 */
	private static View row(ListView found, String name) {
		for (int i = 0; i < found.getChildCount(); i++) {
			View row = found.getChildAt(i);
			if (((TextView) row.findViewById(R.DVRAddressbookItem.name)).getText().toString().equals(name))
				return row.findViewById(R.DVRAddressbookItem.checkbox);
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void searchListsCamerasShowsTheSavedOneDisabledAndAddsOne() throws Exception {
		Device door = camera("Door", "127.0.0.1", "FD2020");
		camera("Yard", "127.0.0.2", "FB2026");
		actAddressBook book = IPCamAddressBookTest.open();
		// Door is saved with its real port, so the search must show it as already in the book.
		IPCamAddressBookTest.add(book, "Door", "127.0.0.1", String.valueOf(door.port()), "admin", "1234", true);

		book.findViewById(R.AddressBookView.button_serach).performClick();
		// The search is built from the intent the book's search button started.
		ActivityController<IPCamSearch> searching = Robolectric.buildActivity(IPCamSearch.class, shadowOf(book).getNextStartedActivity()).setup();
		IPCamSearch search = searching.get();
		ListView found = results(search);
		DVRListTest.comeBack(searching);
		// The saved camera's checkbox is disabled and the new one's enabled.
		assertFalse(row(found, "Door").isEnabled());
		assertTrue(row(found, "Yard").isEnabled());
		row(found, "Yard").performClick();
		// With one camera ticked, Add opens the book's edit form filled from the search result.
		search.findViewById(R.id.Add_btn).performClick();

		actAddressBook form = Robolectric.buildActivity(actAddressBook.class, shadowOf(search).getNextStartedActivity()).setup().get();
		assertTrue(form.findViewById(R.EditIPCamView.EditIPCamView).isShown());
		assertEquals("Yard", ((EditText) form.findViewById(R.EditIPCamView.Name)).getText().toString());
		assertEquals("127.0.0.2", ((EditText) form.findViewById(R.EditIPCamView.IP)).getText().toString());
		assertEquals("FB2026", ((TextView) form.findViewById(R.EditIPCamView.input_Model)).getText().toString());
		((EditText) form.findViewById(R.EditIPCamView.ID)).setText("admin");
		form.findViewById(R.EditIPCamView.done).performClick();

		// Saving from the form also finishes the search screen.
		assertTrue(search.isFinishing());
		actAddressBook after = IPCamAddressBookTest.open();
		assertEquals(2, IPCamAddressBookTest.list(after).getAdapter().getCount());
		// The row shows port 554 and not the Device's own port, so the saved port comes from the
		// search result.
		assertEquals("Yard 127.0.0.2:554", IPCamAddressBookTest.rowText(after, 1));
	}

	@Test
	public void severalCheckedCamerasAreAddedWithOneIdThroughAddMutiIPcam() throws Exception {
		camera("Yard", "127.0.0.2", "FB2026");
		camera("Gate", "127.0.0.3", "FD2020");
		IPCamSearch search = Robolectric.buildActivity(IPCamSearch.class).setup().get();
		ListView found = results(search);
		row(found, "Yard").performClick();
		row(found, "Gate").performClick();
		search.findViewById(R.id.Add_btn).performClick();
		// With two cameras ticked, Add asks in a dialog, and its negative button goes on to
		// addMutiIPcam. The start is posted to the main looper, hence the idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent muti = shadowOf(search).getNextStartedActivity();
		addMutiIPcam add = Robolectric.buildActivity(addMutiIPcam.class, muti).setup().get();
		((EditText) add.findViewById(R.AddNVRSearch.ID)).setText("admin");
		((EditText) add.findViewById(R.AddNVRSearch.PW)).setText("1234");
		((CheckBox) add.findViewById(R.AddNVRSearch.Editremembercheck)).setChecked(true);
		add.findViewById(R.AddNVRSearch.done).performClick();

		assertEquals(actAddressBook.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertTrue(search.isFinishing());
		actAddressBook book = IPCamAddressBookTest.open();
		assertEquals(2, IPCamAddressBookTest.list(book).getAdapter().getCount());
		// The two rows are joined so the check passes in either order.
		String rows = IPCamAddressBookTest.rowText(book, 0) + "|" + IPCamAddressBookTest.rowText(book, 1);
		assertTrue(rows, rows.contains("Yard 127.0.0.2:554") && rows.contains("Gate 127.0.0.3:554"));
	}

	@Test
	public void searchDialogIsAnAppWindowARotatedSearchFindsTheCamerasAgainAndCancelStopsAtOnce() throws Exception {
		camera("Yard", "127.0.0.2", "FB2026");
		camera("Gate", "127.0.0.3", "FD2020");
		// A free UDP port is taken and released, so the search binds a fixed local port. The
		// recreate below then shows that a new instance can bind the same port again.
		DatagramSocket free = new DatagramSocket(0);
		System.setProperty("ipcam.search.localport", String.valueOf(free.getLocalPort()));
		free.close();
		ActivityController<IPCamSearch> search = Robolectric.buildActivity(IPCamSearch.class).setup();
		// The search dialog is an ordinary application window.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
		results(search.get());

		// recreate destroys the activity and builds it again, as a rotation does, and the new
		// instance must list both cameras again.
		search.recreate();
		results(search.get());
		AlertDialog wait = (AlertDialog) ShadowDialog.getLatestDialog();
		long start = System.nanoTime();
		// The positive button cancels the search. The dialog must close within 5 s of the click.
		wait.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.isShowing());
		assertTrue(System.nanoTime() - start < 5_000_000_000L);
	}

	@Test
	public void addMutiIPcamWithoutIdSavesNothing() {
		Bundle found = new Bundle();
		found.putStringArrayList("name", new ArrayList<>(Arrays.asList("Yard", "Gate")));
		found.putStringArrayList("IP", new ArrayList<>(Arrays.asList("127.0.0.2", "127.0.0.3")));
		found.putIntegerArrayList("port", new ArrayList<>(Arrays.asList(554, 554)));
		found.putStringArrayList("Model", new ArrayList<>(Arrays.asList("FB2026", "FD2020")));
		addMutiIPcam add = Robolectric
				.buildActivity(addMutiIPcam.class, new Intent(RuntimeEnvironment.getApplication(), addMutiIPcam.class).putExtras(found))
				.setup().get();
		// done with no user id gives the user toast and stores neither camera.
		add.findViewById(R.AddNVRSearch.done).performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_USER_ERROR), ShadowToast.getTextOfLatestToast());
		assertEquals(0, IPCamAddressBookTest.list(IPCamAddressBookTest.open()).getAdapter().getCount());
	}
}
