package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.DVRAddressBookDB;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/** The NVR search lists the recorders that answer and adds one (AddDvr) or several (addMutiNVR). */
@RunWith(RobolectricTestRunner.class)
public class DVRSearchTest {

	/**
	 * Slots are filled per test, and the last test fills only the first two, so stopNvrs has to
	 * skip null entries.
	 */
	private final Device[] nvrs = new Device[3];

	private void startNvrs() throws Exception {
		StringBuilder ports = new StringBuilder();
		for (int i = 0; i < nvrs.length; i++) {
			nvrs[i] = new Device("nvr", "NVR" + (i + 1), "admin", "123", 4, "127.0.0." + (i + 2), 0);
			ports.append("127.0.0.").append(i + 2).append(':').append(nvrs[i].port()).append(',');
		}
		System.setProperty("nvr.search.ports", ports.toString());
	}

	@After
	public void stopNvrs() throws Exception {
		// Cleared so that a later test never inherits these ports.
		System.clearProperty("nvr.search.ports");
		for (Device d : nvrs)
			if (d != null)
				d.stop();
	}

	/** The search screen the last search opened. */
	private ActivityController<DVRSearch> screen;

	/** Opens the search from the DVR list. */
	private ListView open() {
		DVRList list = Robolectric.buildActivity(DVRList.class).setup().get();
		list.findViewById(R.id.button_serach).performClick();
		// The search screen is built from the intent DVRList started, so it gets whatever extras
		// DVRList puts in it. The controller is kept in screen so that a test can hand it to
		// DVRListTest.comeBack.
		screen = Robolectric.buildActivity(DVRSearch.class, shadowOf(list).getNextStartedActivity()).setup();
		return (ListView) screen.get().findViewById(R.id.searchlist);
	}

	private static void lay(ListView l) {
		// A ListView has no child rows until it is measured and laid out. The 480 by 800 size
		// gives room for every row, so getChildAt finds all of them.
		l.measure(0, 0);
		l.layout(0, 0, 480, 800);
	}

	/** Opens the search from the DVR list and waits (bounded) until the search has ended. */
	private ListView search() throws InterruptedException {
		ListView l = open();
		// Polls up to 100 times at 50 ms, about five seconds, and idles the main looper each round
		// so that results posted to the UI thread reach the adapter. It stops early once three
		// rows are in and does not fail on timeout; the caller's asserts catch that.
		for (int i = 0; i < 100 && (l.getAdapter() == null || l.getAdapter().getCount() < 3); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		lay(l);
		return l;
	}

	private static TextView cell(ListView l, int row, int id) {
		// Row indexes count laid-out children, so the list must have been through lay first.
		return (TextView) l.getChildAt(row).findViewById(id);
	}

	private static String saved() {
		// Each row of getAll(1) becomes column1|column3|column4; the tests compare these with
		// name, port and user ID. The book already holds Demo Site|80|1 before anything is added,
		// so every expected value begins with it.
		Cursor c = new DVRAddressBookDB(RuntimeEnvironment.getApplication()).getAll(1);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(1)).append('|').append(c.getInt(3)).append('|').append(c.getString(4)).append(';');
		c.close();
		return s.toString();
	}

	@Test
	public void searchListsRecordersAndAddsOneOrSeveral() throws Exception {
		startNvrs();
		ListView l = search();
		// The test expects rows in the order of the addresses in nvr.search.ports, so row 0 is
		// NVR1 at 127.0.0.2.
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("NVR1", cell(l, 0, R.DVRAddressbookItem.name).getText().toString());
		assertEquals("127.0.0.2:" + nvrs[0].port(), cell(l, 0, R.DVRAddressbookItem.address).getText().toString());
		assertTrue(cell(l, 0, R.DVRAddressbookItem.checkbox).isEnabled());

		// one checked: AddDvr opens with its name, address and port; the user adds the login
		cell(l, 1, R.DVRAddressbookItem.checkbox).performClick();
		// The running search screen is reached through its static DVRSearchActivity field.
		DVRSearch s = DVRSearch.DVRSearchActivity;
		s.findViewById(R.id.Add_btn).performClick();
		// The AddDvr intent is taken before the search screen goes through comeBack, and AddDvr is
		// built from it afterwards.
		Intent one = shadowOf(s).getNextStartedActivity();
		DVRListTest.comeBack(screen); // as when the user backs out of AddDvr
		AddDvr add = Robolectric.buildActivity(AddDvr.class, one).setup().get();
		assertEquals("NVR2", ((EditText) add.findViewById(R.id.Name)).getText().toString());
		// Name and port come from the checked row, NVR2, leaving only the login to type.
		assertEquals(String.valueOf(nvrs[1].port()), ((EditText) add.findViewById(R.id.PORT)).getText().toString());
		((EditText) add.findViewById(R.id.ID)).setText("admin");
		add.findViewById(R.id.save).performClick();
		// Saving in AddDvr also finishes the search screen it was opened from.
		assertTrue(s.isFinishing());
		assertEquals("Demo Site|80|1;NVR2|" + nvrs[1].port() + "|admin;", saved());

		// the saved recorder shows disabled, the others stay enabled
		l = search();
		assertTrue(cell(l, 0, R.DVRAddressbookItem.checkbox).isEnabled());
		assertFalse(cell(l, 1, R.DVRAddressbookItem.checkbox).isEnabled());
		assertTrue(cell(l, 2, R.DVRAddressbookItem.checkbox).isEnabled());
	}

	@Test
	public void severalCheckedAreSavedWithOneLogin() throws Exception {
		startNvrs();
		ListView l = search();
		// With two rows checked, NVR1 and NVR3, Add asks for confirmation first and then opens
		// addMutiNVR instead of AddDvr.
		cell(l, 0, R.DVRAddressbookItem.checkbox).performClick();
		cell(l, 2, R.DVRAddressbookItem.checkbox).performClick();
		DVRSearch s = DVRSearch.DVRSearchActivity;
		s.findViewById(R.id.Add_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Yes"
		// Idled so the dialog's click handler runs and starts addMutiNVR before its intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		addMutiNVR multi = Robolectric.buildActivity(addMutiNVR.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// Each checked recorder is listed as name, newline, (address:port) and a blank line, in
		// list order.
		assertEquals("NVR1\n(127.0.0.2:" + nvrs[0].port() + ")\n\nNVR3\n(127.0.0.4:" + nvrs[2].port() + ")\n\n",
				((TextView) multi.findViewById(R.AddNVRSearch.NVR)).getText().toString());

		multi.findViewById(R.AddNVRSearch.done).performClick();
		// Done with an empty user ID shows this toast and keeps the form open.
		assertEquals("Please enter the user ID", ShadowToast.getTextOfLatestToast());
		assertFalse(multi.isFinishing());

		((EditText) multi.findViewById(R.AddNVRSearch.ID)).setText("admin");
		((EditText) multi.findViewById(R.AddNVRSearch.PW)).setText("123");
		multi.findViewById(R.AddNVRSearch.Editremembercheck).performClick();
		// With a login entered, done finishes both the form and the search and starts DVRList.
		// Both recorders are saved with the same user ID.
		multi.findViewById(R.AddNVRSearch.done).performClick();
		assertTrue(multi.isFinishing());
		assertTrue(s.isFinishing());
		assertEquals(DVRList.class.getName(), shadowOf(multi).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Demo Site|80|1;NVR1|" + nvrs[0].port() + "|admin;NVR3|" + nvrs[2].port() + "|admin;", saved());
	}

	/** A recorder slow to answer: its result comes while the list already shows the first one; the list
	 *  and its adapter change together, on the UI thread. */
	@Test
	public void resultComingWhileTheListIsShownIsTakenInWhole() throws Exception {
		nvrs[0] = new Device("nvr", "NVR1", "admin", "123", 4, "127.0.0.2", 0);
		nvrs[1] = new Device("nvr", "NVR2", "admin", "123", 4, 0);
		try (DVRListTest.Gate slow = new DVRListTest.Gate("127.0.0.3")) {
			System.setProperty("nvr.search.ports", "127.0.0.2:" + nvrs[0].port() + ",127.0.0.3:" + slow.port());
			ListView l = open();
			// next returns the search's connection to the gate. The test holds it until the list
			// already shows NVR1.
			Socket second = slow.next();
			NvrScreens.waitFor("the first result", () -> l.getAdapter() != null);
			lay(l);
			// Lets the held connection through with NVR2's port, so its answer arrives while the
			// first row is already on screen.
			DVRListTest.Gate.pass(second, nvrs[1].port());
			for (int i = 0; i < 400 && DVRListTest.workers(DVRSearch.class) > 0; i++)
				Thread.sleep(5); // the search ends while the UI thread does not run
			// Checked before the main looper runs. If the search thread had changed the adapter's
			// rows directly, the list's count would lag behind the adapter's.
			assertEquals("rows the list shows and rows its adapter has", l.getCount(), l.getAdapter().getCount());
			shadowOf(Looper.getMainLooper()).idle();
			lay(l);
			// The posted update lands only after idling, bringing the adapter to two rows with
			// NVR2 second.
			assertEquals(2, l.getAdapter().getCount());
			assertEquals("NVR2", cell(l, 1, R.DVRAddressbookItem.name).getText().toString());
		}
	}
}
