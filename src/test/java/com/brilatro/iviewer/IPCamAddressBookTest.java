/*
 * Tests the IP camera address book, whose list, add form and edit form are all views of one
 * actAddressBook activity, found by id through it. Static helpers open the book, fill and submit
 * the add form, and read or check list rows. Each helper idles the main looper after acting so
 * that posted updates run. The last tests also drive IPCamSearch against an IpCam answer on
 * loopback, and follow connecting threads through DVRListTest.workers and Gate. Tests that set
 * system properties clear them in finally blocks.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.net.DatagramSocket;
import java.net.Socket;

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

/** The IP camera address book, its add and edit forms and delete. */
@RunWith(RobolectricTestRunner.class)
public class IPCamAddressBookTest {

	static actAddressBook open() {
		actAddressBook book = Robolectric.buildActivity(actAddressBook.class).setup().get();
		// Idled so that anything setup posted has run before a test reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return book;
	}

	/** Add, fill the add form and press Done. */
	static void add(actAddressBook book, String name, String ip, String port, String user, String pw, boolean remember) {
		// The add form opens inside the same activity, so its fields are found through book.
		book.findViewById(R.AddressBookView.Add_btn).performClick();
		((EditText) book.findViewById(R.AddIPCamView.Name)).setText(name);
		((EditText) book.findViewById(R.AddIPCamView.IP)).setText(ip);
		((EditText) book.findViewById(R.AddIPCamView.PORT)).setText(port);
		((EditText) book.findViewById(R.AddIPCamView.ID)).setText(user);
		((EditText) book.findViewById(R.AddIPCamView.PW)).setText(pw);
		((CheckBox) book.findViewById(R.AddIPCamView.Addremembercheck)).setChecked(remember);
		book.findViewById(R.AddIPCamView.done).performClick();
		// Idling after done lets the list update before rows are read. When a check fails, the
		// form stays shown and the caller reads the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(actAddressBook book) {
		return (ListView) book.findViewById(R.id.listView1);
	}

	static String rowText(actAddressBook book, int i) {
		View row = list(book).getChildAt(i);
		return ((TextView) row.findViewById(R.AddressBookListView.id)).getText() + " "
				+ ((TextView) row.findViewById(R.AddressBookListView.nick_name)).getText();
	}

	static void check(actAddressBook book, int i) {
		// Clicks the row's checkbox, not the row itself, because tapping a row starts a
		// connection, as the last tests show.
		list(book).getChildAt(i).findViewById(R.AddressBookListView.chkbox_number).performClick();
	}

	@Test
	public void addedCameraIsListedAndCheckingItEnablesEditAndDelete() {
		actAddressBook book = open();
		View edit = book.findViewById(R.AddressBookView.button_edit), del = book.findViewById(R.AddressBookView.Del_btn);
		// Edit starts disabled while nothing is checked.
		assertFalse(edit.isEnabled());

		add(book, "Door", "127.0.0.1", "8554", "admin", "1234", true);

		// After a good add, the book view is shown again in place of the form.
		assertTrue(book.findViewById(R.AddressBookView.AddressBookView).isShown());
		assertEquals(1, list(book).getAdapter().getCount());
		assertEquals("Door 127.0.0.1:8554", rowText(book, 0));
		check(book, 0);
		assertTrue(edit.isEnabled());
		assertTrue(del.isEnabled());
	}

	@Test
	public void addFormChecksNameIpPortUserInOrder() {
		actAddressBook book = open();
		// Each case breaks one field and keeps the earlier ones valid, so it gets past the earlier
		// checks to the one it breaks. The broken fields are an empty name, an empty IP, port
		// 70000 (above the 65535 a TCP port allows) and an empty user.
		String[][] cases = { { "", "127.0.0.1", "80", "admin" }, { "Door", "", "80", "admin" },
				{ "Door", "127.0.0.1", "70000", "admin" }, { "Door", "127.0.0.1", "80", "" } };
		int[] toasts = { R.string.IPCAM_IDS_Name_ERROR, R.string.IPCAM_IDS_IP_ERROR, R.string.IPCAM_IDS_PORT_ERROR,
				R.string.IPCAM_IDS_USER_ERROR };
		for (int i = 0; i < cases.length; i++) {
			// The form stays open after a rejected add, so it is cancelled before add presses Add
			// again.
			if (i > 0)
				book.findViewById(R.AddIPCamView.cancel).performClick();
			add(book, cases[i][0], cases[i][1], cases[i][2], cases[i][3], "", false);
			assertEquals(RuntimeEnvironment.getApplication().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(book.findViewById(R.AddIPCamView.AddIPCamView).isShown());
		}
		book.findViewById(R.AddIPCamView.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No rejected case left a camera behind.
		assertEquals(0, list(book).getAdapter().getCount());
	}

	@Test
	public void editChangesTheCheckedCamera() {
		actAddressBook book = open();
		add(book, "Door", "127.0.0.1", "8554", "admin", "1234", true);
		check(book, 0);
		book.findViewById(R.AddressBookView.button_edit).performClick();

		// Edit opens the checked camera's values in the edit form.
		assertTrue(book.findViewById(R.EditIPCamView.EditIPCamView).isShown());
		EditText name = (EditText) book.findViewById(R.EditIPCamView.Name);
		assertEquals("Door", name.getText().toString());
		assertEquals("8554", ((EditText) book.findViewById(R.EditIPCamView.PORT)).getText().toString());
		name.setText("Back door");
		book.findViewById(R.EditIPCamView.done).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Done replaces the camera rather than adding a new one, so the count stays 1.
		assertEquals(1, list(book).getAdapter().getCount());
		assertEquals("Back door 127.0.0.1:8554", rowText(book, 0));
	}

	@Test
	public void deleteRemovesCheckedCamerasAfterConfirm() {
		actAddressBook book = open();
		add(book, "Door", "127.0.0.1", "8554", "admin", "1234", true);
		add(book, "Yard", "127.0.0.1", "8555", "admin", "1234", true);
		// Only Yard, the second row, is checked, so the confirmed delete leaves Door.
		check(book, 1);
		book.findViewById(R.AddressBookView.Del_btn).performClick();

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, list(book).getAdapter().getCount());
		assertEquals("Door 127.0.0.1:8554", rowText(book, 0));
	}

	private static String model(actAddressBook book) {
		// Reads the model shown in the edit form's input_Model text.
		return ((TextView) book.findViewById(R.EditIPCamView.input_Model)).getText().toString();
	}

	/** The add form saves the model its own spinner shows, whatever model was picked in the edit form. */
	@Test
	public void addFormSavesItsOwnModelAfterAnEdit() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner tells only a change, as on Android
		try {
			actAddressBook book = open();
			add(book, "Door", "127.0.0.1", "8554", "admin", "1234", true);
			check(book, 0);
			book.findViewById(R.AddressBookView.button_edit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			((Spinner) book.findViewById(R.EditIPCamView.spinner_Model)).setSelection(5);
			shadowOf(Looper.getMainLooper()).idle();
			book.findViewById(R.EditIPCamView.cancel).performClick();

			add(book, "Yard", "127.0.0.1", "8555", "admin", "1234", true);
			check(book, 1);
			book.findViewById(R.AddressBookView.button_edit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Yard was added without touching the add form's spinner, so it is saved with the
			// model that spinner showed, FV1306, not the one picked in the edit form.
			assertEquals("FV1306", model(book));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	/** A found camera of a model the spinner does not list opens in the form and is saved with its model;
	 *  editing it later opens it the same. */
	@Test
	public void cameraOfAnUnlistedModelOpensInTheForms() throws Exception {
		// Points the camera search at loopback and at the port IpCam.searchPort() gives.
		System.setProperty("ipcam.search.address", "127.0.0.1");
		System.setProperty("ipcam.search.port", String.valueOf(IpCam.searchPort()));
		System.setProperty("ipcam.search.localport", "0");
		Device cam = new Device("ipcam", "Yard", "admin", "1234", 1, 0);
		// The camera answers the search as model FD9999, which the model spinner does not list.
		DatagramSocket answer = IpCam.answerSearch(cam, "127.0.0.1", "FD9999");
		try {
			IPCamSearch search = Robolectric.buildActivity(IPCamSearch.class).setup().get();
			ListView found = (ListView) search.findViewById(R.id.searchlist);
			IPCamLiveViewTest.waitUntil(() -> found.getChildCount() == 1);
			found.getChildAt(0).findViewById(R.DVRAddressbookItem.checkbox).performClick();
			search.findViewById(R.id.Add_btn).performClick();
			// Add on the search screen starts actAddressBook with the found camera. The camera
			// opens in the edit form with its model shown as found.
			actAddressBook form = Robolectric.buildActivity(actAddressBook.class, shadowOf(search).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("FD9999", model(form));
			((EditText) form.findViewById(R.EditIPCamView.ID)).setText("admin");
			// Only the user ID is typed; done saves the camera with the model from the search.
			form.findViewById(R.EditIPCamView.done).performClick();

			// A fresh book must show the saved model again when the camera is edited.
			actAddressBook book = open();
			check(book, 0);
			book.findViewById(R.AddressBookView.button_edit).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("FD9999", model(book));
		} finally {
			// Closed in finally so that the answering socket, the camera and the search properties
			// never carry over into other tests.
			answer.close();
			cam.stop();
			System.clearProperty("ipcam.search.address");
			System.clearProperty("ipcam.search.port");
			System.clearProperty("ipcam.search.localport");
		}
	}

	/** A camera that does not answer: the book survives leaving it and coming back, the tap ends in
	 *  "Connection Failed" and its connecting thread ends. */
	@Test
	public void failedConnectionLeavesNoThreadBehind() throws Exception {
		// Counts actAddressBook worker threads before anything connects; the count must fall back
		// to this baseline.
		int idle = DVRListTest.workers(actAddressBook.class);
		ActivityController<actAddressBook> screen = Robolectric.buildActivity(actAddressBook.class).setup();
		actAddressBook book = screen.get();
		// Port 1 on loopback, where the test expects the connection to fail.
		add(book, "Door", "127.0.0.1", "1", "admin", "1234", true);
		// The book goes through comeBack before the tap and must still connect and report
		// afterwards.
		DVRListTest.comeBack(screen);
		// Tapping the row, not its checkbox, starts a connection.
		list(book).performItemClick(list(book).getChildAt(0), 0, 0);
		NvrScreens.waitFor("Connection Failed", () -> "Connection Failed".equals(ShadowToast.getTextOfLatestToast()));
		// Passes only when the worker count returns to the baseline, which shows the failed
		// attempt left no thread running.
		NvrScreens.waitFor("the connecting thread to end", () -> DVRListTest.workers(actAddressBook.class) == idle);
	}

	/** Cancel stops a connection the camera is slow to answer; after the next tap only the new attempt
	 *  opens the live view, however late the cancelled one gets its answer. */
	@Test
	public void cancelledConnectionStaysCancelledWhenTheCameraIsTappedAgain() throws Exception {
		Device cam = new Device("ipcam", "CAM1", "admin", "1234", 1, 0);
		try (DVRListTest.Gate slow = new DVRListTest.Gate("127.0.0.1")) {
			actAddressBook book = open();
			// The camera's port is the gate's, so every connection attempt is held at the gate
			// until it is passed.
			add(book, "Door", "127.0.0.1", String.valueOf(slow.port()), "admin", "1234", true);
			// The baseline is taken after the add, so only connection threads count.
			int idle = DVRListTest.workers(actAddressBook.class);
			list(book).performItemClick(list(book).getChildAt(0), 0, 0);
			Socket cancelled = slow.next();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			list(book).performItemClick(list(book).getChildAt(0), 0, 0);
			Socket current = slow.next();
			// The cancelled attempt is released first, with the camera's real port, so it could
			// connect if it were still live.
			DVRListTest.Gate.pass(cancelled, cam.port());
			// One thread above the baseline means the cancelled attempt has ended while the
			// current one still waits at the gate.
			NvrScreens.waitFor("the cancelled attempt to end", () -> DVRListTest.workers(actAddressBook.class) == idle + 1);
			// No live view may start from the cancelled attempt.
			assertNull(shadowOf(book).peekNextStartedActivity());
			DVRListTest.Gate.pass(current, cam.port());
			// Only the current attempt's answer opens actIPCamLiveView.
			assertEquals(actIPCamLiveView.class.getName(), NvrScreens.started(book).getComponent().getClassName());
		} finally {
			cam.stop();
		}
	}
}
