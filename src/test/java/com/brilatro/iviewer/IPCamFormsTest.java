/*
 * Robolectric tests fill the add and edit camera forms, click their buttons and check what came of
 * it: the screen started next, the latest toast, the rows the address book lists through
 * IPCamAddressBookTest, or a row read back with AddressBookDB. The add tests fill fields in the
 * order of ADD, so the strings given to type must follow that order. A failed check must leave the
 * form open and save nothing. The row counts assume the book is empty when each test starts.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.AddressBookDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The stand-alone camera forms actAddIPCamView and actEditIPCamView. */
@RunWith(RobolectricTestRunner.class)
public class IPCamFormsTest {

	/**
	 * Field ids in the order type fills them: name, address, port, user id. Passing fewer than
	 * four strings leaves the later fields as they were. Passing more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] ADD = { R.AddIPCamView.Name, R.AddIPCamView.IP, R.AddIPCamView.PORT, R.AddIPCamView.ID };

	/**
	 * Sets each field in ADD to the string at the same position. It uses the add form's ids, so it
	 * only suits actAddIPCamView.
	 */
	private static void type(Activity form, String... text) {
		for (int i = 0; i < text.length; i++)
			((EditText) form.findViewById(ADD[i])).setText(text[i]);
	}

	/**
	 * Takes the next started intent off the shadow's queue and returns its target class. A second
	 * call sees the intent after it, and a click that started nothing ends in a
	 * NullPointerException here.
	 */
	private static String startedClass(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void addFormSavesACameraTheBookLists() {
		actAddIPCamView form = Robolectric.buildActivity(actAddIPCamView.class).setup().get();
		// The port is stored and listed as given, so the book row below reads the name, then
		// address:port.
		type(form, "Porch", "127.0.0.1", "8554", "admin");
		form.findViewById(R.AddIPCamView.done).performClick();

		assertEquals(actAddressBook.class.getName(), startedClass(form));
		// The book is opened fresh after the save, so its list comes from what the form stored.
		actAddressBook book = IPCamAddressBookTest.open();
		assertEquals(1, IPCamAddressBookTest.list(book).getAdapter().getCount());
		assertEquals("Porch 127.0.0.1:8554", IPCamAddressBookTest.rowText(book, 0));
	}

	@Test
	public void addFormWithABadPortSavesNothing() {
		actAddIPCamView form = Robolectric.buildActivity(actAddIPCamView.class).setup().get();
		// 70000 is above 65535, the largest TCP port, so the port check fails with its toast and
		// no row is written.
		type(form, "Porch", "127.0.0.1", "70000", "admin");
		form.findViewById(R.AddIPCamView.done).performClick();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_PORT_ERROR), ShadowToast.getTextOfLatestToast());
		assertEquals(0, IPCamAddressBookTest.list(IPCamAddressBookTest.open()).getAdapter().getCount());
	}

	@Test
	public void addFormWithAnInvalidFieldStaysOpenOnDoneAndConnect() {
		actAddIPCamView form = Robolectric.buildActivity(actAddIPCamView.class).setup().get();
		// An empty name fails on done with the name toast.
		type(form, "", "127.0.0.1", "8554", "admin");
		form.findViewById(R.AddIPCamView.done).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_Name_ERROR), ShadowToast.getTextOfLatestToast());

		// The name is now valid and the port empty, so Connect stops at the port check.
		type(form, "Porch", "127.0.0.1", "", "admin");
		form.findViewById(R.AddIPCamView.button_connect).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_PORT_ERROR), ShadowToast.getTextOfLatestToast());

		// With name and port valid, an empty user id gives the user toast, so that check comes
		// after the other two.
		type(form, "Porch", "127.0.0.1", "8554", "");
		form.findViewById(R.AddIPCamView.button_connect).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDS_USER_ERROR), ShadowToast.getTextOfLatestToast());

		// None of the three failures finishes the form, starts a screen or sets a result, and the
		// name typed last is still in its field.
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
		assertEquals("Porch", ((EditText) form.findViewById(R.AddIPCamView.Name)).getText().toString());
	}

	@Test
	public void editFormSavesTheChosenStreamAndKeepsTheStoredAudio() {
		AddressBookDB db = new AddressBookDB(RuntimeEnvironment.getApplication());
		// The row is stored with audio "true" and keeps its id for the edit intent and for the
		// read-back.
		long row = db.create("FD2020", "Porch", "127.0.0.1", "8554", "admin", "1234", "true", "1", "1", "1");
		// The extras carry the values the form shows. Port goes in as an int, while the row holds
		// it as text. No audio extra is passed, so the "true" read below can only come from the
		// stored row.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), actEditIPCamView.class).putExtra("rowID", row)
				.putExtra("Name", "Porch").putExtra("IP", "127.0.0.1").putExtra("Port", 8554).putExtra("ID", "admin")
				.putExtra("PW", "1234");
		actEditIPCamView form = Robolectric.buildActivity(actEditIPCamView.class, edit).setup().get();
		// button2 picks the stream that done then saves as "2".
		form.findViewById(R.EditIPCamView.button2).performClick();
		form.findViewById(R.EditIPCamView.done).performClick();

		Cursor saved = db.get(row);
		assertEquals("true", saved.getString(saved.getColumnIndex("Audio")));
		assertEquals("2", saved.getString(saved.getColumnIndex("Streaming")));
		// The cursor is closed by hand, since nothing else releases it.
		saved.close();
	}

	@Test
	public void editFormUpdatesTheCamera() {
		// This row's audio field is empty, unlike the one in the test above.
		long row = new AddressBookDB(RuntimeEnvironment.getApplication())
				.create("FD2020", "Porch", "127.0.0.1", "8554", "admin", "1234", "", "1", "1", "1");
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), actEditIPCamView.class).putExtra("rowID", row)
				.putExtra("Name", "Porch").putExtra("IP", "127.0.0.1").putExtra("Port", 8554).putExtra("ID", "admin")
				.putExtra("PW", "1234");
		actEditIPCamView form = Robolectric.buildActivity(actEditIPCamView.class, edit).setup().get();
		// The int Port extra appears in the field as the text "8554".
		assertEquals("8554", ((EditText) form.findViewById(R.EditIPCamView.PORT)).getText().toString());
		((EditText) form.findViewById(R.EditIPCamView.Name)).setText("Garden");
		form.findViewById(R.EditIPCamView.done).performClick();

		assertEquals(actAddressBook.class.getName(), startedClass(form));
		// The renamed camera is still the first row, with its address and port unchanged.
		assertEquals("Garden 127.0.0.1:8554", IPCamAddressBookTest.rowText(IPCamAddressBookTest.open(), 0));
	}
}
