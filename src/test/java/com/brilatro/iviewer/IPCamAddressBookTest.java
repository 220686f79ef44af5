package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25-J28: the IP camera address book, its add and edit forms and delete. */
@RunWith(RobolectricTestRunner.class)
public class IPCamAddressBookTest {

	static actAddressBook open() {
		actAddressBook book = Robolectric.buildActivity(actAddressBook.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return book;
	}

	/** Add, fill the add form and press Done. */
	static void add(actAddressBook book, String name, String ip, String port, String user, String pw, boolean remember) {
		book.findViewById(R.AddressBookView.Add_btn).performClick();
		((EditText) book.findViewById(R.AddIPCamView.Name)).setText(name);
		((EditText) book.findViewById(R.AddIPCamView.IP)).setText(ip);
		((EditText) book.findViewById(R.AddIPCamView.PORT)).setText(port);
		((EditText) book.findViewById(R.AddIPCamView.ID)).setText(user);
		((EditText) book.findViewById(R.AddIPCamView.PW)).setText(pw);
		((CheckBox) book.findViewById(R.AddIPCamView.Addremembercheck)).setChecked(remember);
		book.findViewById(R.AddIPCamView.done).performClick();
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
		list(book).getChildAt(i).findViewById(R.AddressBookListView.chkbox_number).performClick();
	}

	@Test
	public void addedCameraIsListedAndCheckingItEnablesEditAndDelete() {
		actAddressBook book = open();
		View edit = book.findViewById(R.AddressBookView.button_edit), del = book.findViewById(R.AddressBookView.Del_btn);
		assertFalse(edit.isEnabled());

		add(book, "Door", "127.0.0.1", "8554", "admin", "1234", true);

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
		String[][] cases = { { "", "127.0.0.1", "80", "admin" }, { "Door", "", "80", "admin" },
				{ "Door", "127.0.0.1", "70000", "admin" }, { "Door", "127.0.0.1", "80", "" } };
		int[] toasts = { R.string.IPCAM_IDS_Name_ERROR, R.string.IPCAM_IDS_IP_ERROR, R.string.IPCAM_IDS_PORT_ERROR,
				R.string.IPCAM_IDS_USER_ERROR };
		for (int i = 0; i < cases.length; i++) {
			if (i > 0)
				book.findViewById(R.AddIPCamView.cancel).performClick();
			add(book, cases[i][0], cases[i][1], cases[i][2], cases[i][3], "", false);
			assertEquals(RuntimeEnvironment.getApplication().getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(book.findViewById(R.AddIPCamView.AddIPCamView).isShown());
		}
		book.findViewById(R.AddIPCamView.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(book).getAdapter().getCount());
	}

	@Test
	public void editChangesTheCheckedCamera() {
		actAddressBook book = open();
		add(book, "Door", "127.0.0.1", "8554", "admin", "1234", true);
		check(book, 0);
		book.findViewById(R.AddressBookView.button_edit).performClick();

		assertTrue(book.findViewById(R.EditIPCamView.EditIPCamView).isShown());
		EditText name = (EditText) book.findViewById(R.EditIPCamView.Name);
		assertEquals("Door", name.getText().toString());
		assertEquals("8554", ((EditText) book.findViewById(R.EditIPCamView.PORT)).getText().toString());
		name.setText("Back door");
		book.findViewById(R.EditIPCamView.done).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, list(book).getAdapter().getCount());
		assertEquals("Back door 127.0.0.1:8554", rowText(book, 0));
	}

	@Test
	public void deleteRemovesCheckedCamerasAfterConfirm() {
		actAddressBook book = open();
		add(book, "Door", "127.0.0.1", "8554", "admin", "1234", true);
		add(book, "Yard", "127.0.0.1", "8555", "admin", "1234", true);
		check(book, 1);
		book.findViewById(R.AddressBookView.Del_btn).performClick();

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, list(book).getAdapter().getCount());
		assertEquals("Door 127.0.0.1:8554", rowText(book, 0));
	}
}
