/*
 * Runs the address book screens (DVRList, AddDvr, DVREdit) under Robolectric on rows saved through
 * DVRAddressBookDB. Each test checks both the rows on screen and the table behind them through
 * saved(). The connect tests put Device instances on loopback ports, tap a row, and wait for a
 * started screen or a toast. Gate sits between the app and a device to hold connections for the
 * cancellation test. workers counts the screen's threads, so tests can check that none are left
 * running.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;
import com.veltazo.model.DVRAddressBookDB;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

/** The DVR/NVR address book: list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class DVRListTest {

	private static void save(String name, String ip, int port) {
		// Saves the row with remember "1", so tapping it asks for no password.
		save(name, ip, port, "1");
	}

	private static void save(String name, String ip, int port, String remember) {
		DVRAddressBookDB db = new DVRAddressBookDB(RuntimeEnvironment.getApplication()).open();
		// The leading 1 matches the one saved() passes to getAll; port, priority and remember are
		// passed as strings.
		db.create(1, name, ip, String.valueOf(port), "admin", "123", "1", remember);
		db.close();
	}

	private static DVRList openList() {
		// setup runs create, start and resume, so the list is filled when this returns.
		return Robolectric.buildActivity(DVRList.class).setup().get();
	}

	private static ListView rows(DVRList list) {
		ListView l = (ListView) list.findViewById(R.id.list);
		// A ListView creates its row views only during layout, so without measure and layout
		// getChildAt would return null.
		l.measure(0, 0);
		l.layout(0, 0, 480, 800);
		return l;
	}

	private static String name(ListView l, int i) {
		// i counts on-screen children, which matches the row position only while the list is not
		// scrolled.
		return ((TextView) l.getChildAt(i).findViewById(R.DVRAddressbookItem.name)).getText().toString();
	}

	private static void check(ListView l, int i) {
		l.getChildAt(i).findViewById(R.DVRAddressbookItem.checkbox).performClick();
	}

	private static String started(android.app.Activity a) {
		// getNextStartedActivity also takes the intent off the queue, so a second call sees the
		// next one.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Names in the List table (the demo row included). */
	private static String saved() {
		// Each row comes out as name|ip|port; in table order.
		Cursor c = new DVRAddressBookDB(RuntimeEnvironment.getApplication()).getAll(1);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getInt(3)).append(';');
		c.close();
		return s.toString();
	}

	/** The user leaves the screen and comes back to it. Android then requeries each cursor the screen
	 *  manages and throws when one cannot be; Robolectric keeps that list itself and skips the requery,
	 *  so it is done here. */
	static void comeBack(ActivityController<? extends Activity> screen) {
		screen.pause().stop();
		// Pause and stop come first, and every managed cursor must requery before the restart.
		for (Cursor c : shadowOf(screen.get()).getManagedCursors())
			assertTrue("a cursor the screen manages cannot be requeried", c.requery());
		screen.restart().start().resume();
	}

	/** Live threads running code of the screen's own inner classes (its worker threads). */
	static int workers(Class<? extends Activity> screen) {
		int n = 0;
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith(screen.getName() + "$")) {
					// The break counts each thread once, however many of its frames belong to the
					// screen.
					n++;
					break;
				}
		return n;
	}

	/** A loopback port in front of a device that is slow to answer: it holds each connection until the
	 *  test passes it on, or after open(port) passes every new one on at once. */
	static final class Gate implements Closeable {
		private final ServerSocket server;
		private final BlockingQueue<Socket> held = new LinkedBlockingQueue<>();
		/**
		 * Written by the test thread and read by the accept thread, hence volatile; 0 means hold.
		 */
		private volatile int to;

		Gate(String host) throws IOException {
			// Port 0 picks a free port on the given host, with a backlog of 50.
			server = new ServerSocket(0, 50, InetAddress.getByName(host));
			new Thread(() -> {
				try {
					while (true) {
						Socket s = server.accept();
						// After open, new connections are passed on at once; before it, they wait
						// in held.
						if (to != 0)
							pass(s, to);
						else
							held.add(s);
					}
				} catch (IOException e) {
					// closed
				}
			}).start();
		}

		int port() {
			return server.getLocalPort();
		}

		/** The next connection held here. */
		Socket next() throws InterruptedException {
			// Waits at most 20 seconds and fails the test if no connection came.
			Socket s = held.poll(20, TimeUnit.SECONDS);
			assertNotNull("no connection came", s);
			return s;
		}

		void open(int port) {
			to = port;
		}

		/** Joins s to the device at the loopback port, both ways. */
		static void pass(Socket s, int port) throws IOException {
			// Opens a new connection to the device and starts one pump each way; it returns at
			// once.
			Socket d = new Socket(InetAddress.getLoopbackAddress(), port);
			pump(s, d);
			pump(d, s);
		}

		private static void pump(Socket from, Socket to) {
			new Thread(() -> {
				try {
					// Copies until the sender's end of stream, then half-closes the other side so
					// its reader sees the end too.
					from.getInputStream().transferTo(to.getOutputStream());
					to.shutdownOutput();
				} catch (IOException e) {
					// a side closed
				}
			}).start();
		}

		@Override
		public void close() throws IOException {
			// Closing the server ends the accept loop through its IOException; held sockets are
			// closed here, while passed ones are left to their pumps.
			server.close();
			for (Socket s : held)
				s.close();
		}
	}

	/** The saved rows show, the seeded demo row does not; Edit needs exactly one check, Delete one or more. */
	@Test
	public void listShowsSavedRowsAndChecksEnableEditAndDelete() {
		// Opening the list once first puts its demo row in the table before these rows are saved;
		// the list itself does not show that row.
		openList().finish();
		save("Shop", "127.0.0.1", 8081);
		save("Home", "home.example", 80);
		DVRList list = openList();
		ListView l = rows(list);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Shop", name(l, 0));
		// The address shows as ip, space, colon, space, port.
		assertEquals("home.example : 80", ((TextView) l.getChildAt(1).findViewById(R.DVRAddressbookItem.address)).getText().toString());
		View edit = list.findViewById(R.id.button_edit), del = list.findViewById(R.id.Del_btn);
		// With nothing checked both buttons are off; one check turns both on, and a second check
		// turns Edit off again.
		assertFalse(edit.isEnabled());
		assertFalse(del.isEnabled());
		check(l, 0);
		assertTrue(edit.isEnabled());
		assertTrue(del.isEnabled());
		check(l, 1);
		assertFalse(edit.isEnabled());
		assertTrue(del.isEnabled());
		check(l, 0);
		assertTrue(edit.isEnabled());
		check(l, 1);
		assertFalse(edit.isEnabled());
		assertFalse(del.isEnabled());
	}

	/** Add checks name, IP or domain, port and user in that order (a toast each), then saves and returns to the list. */
	@Test
	public void addChecksEachFieldThenSaves() {
		DVRList list = openList();
		list.findViewById(R.id.Add_btn).performClick();
		assertEquals(AddDvr.class.getName(), started(list));
		AddDvr add = Robolectric.buildActivity(AddDvr.class).setup().get();
		// Each try is name, IP, port, user and the expected toast: the name is required, "1.2.3"
		// has three parts, 256 is over 255, 70000 is over 65535, an empty port fails even with a
		// domain, and the user must not be empty.
		String[][] tries = {
				{ "", "127.0.0.1", "8081", "admin", "Please enter the name" },
				{ "Shop", "1.2.3", "8081", "admin", "Please enter a valid IP or domain" },
				{ "Shop", "256.1.1.1", "8081", "admin", "Please enter a valid IP or domain" },
				{ "Shop", "127.0.0.1", "70000", "admin", "Please enter a valid port" },
				{ "Shop", "dvr.example", "", "admin", "Please enter a valid port" },
				{ "Shop", "127.0.0.1", "8081", "", "Please enter the user ID" } };
		for (String[] t : tries) {
			type(add, t[0], t[1], t[2], t[3], "123");
			add.findViewById(R.id.save).performClick();
			assertEquals(t[4], ShadowToast.getTextOfLatestToast());
			// A failed save keeps the screen open.
			assertFalse(add.isFinishing());
		}
		type(add, "Shop", "dvr.example", "8081", "admin", "123");
		add.findViewById(R.id.save).performClick();
		assertTrue(add.isFinishing());
		assertEquals(DVRList.class.getName(), started(add));
		// The new row comes after the demo row, with port 8081 stored.
		assertEquals("Demo Site|demo-site.example|80;Shop|dvr.example|8081;", saved());
		assertEquals("Shop", name(rows(openList()), 0));
	}

	private static void type(android.app.Activity a, String name, String ip, String port, String user, String pw) {
		((EditText) a.findViewById(R.id.Name)).setText(name);
		((EditText) a.findViewById(R.id.IP)).setText(ip);
		((EditText) a.findViewById(R.id.PORT)).setText(port);
		((EditText) a.findViewById(R.id.ID)).setText(user);
		((EditText) a.findViewById(R.id.PW)).setText(pw);
	}

	/** Edit opens the checked row, checks the fields like Add and updates the row. */
	@Test
	public void editUpdatesTheCheckedRow() {
		openList().finish();
		save("Shop", "127.0.0.1", 8081);
		save("Home", "home.example", 80);
		DVRList list = openList();
		// The second row, Home, is the one checked.
		check(rows(list), 1);
		list.findViewById(R.id.button_edit).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The intent that Edit started is replayed to build DVREdit with its extras.
		DVREdit edit = Robolectric.buildActivity(DVREdit.class, intent).setup().get();
		assertEquals("Home", ((EditText) edit.findViewById(R.id.Name)).getText().toString());
		assertEquals("80", ((EditText) edit.findViewById(R.id.PORT)).getText().toString());
		((EditText) edit.findViewById(R.id.IP)).setText("home.");
		edit.findViewById(R.id.save).performClick();
		assertEquals("Please enter a valid IP or domain", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.IP)).setText("cottage.example");
		((EditText) edit.findViewById(R.id.Name)).setText("Cottage");
		edit.findViewById(R.id.save).performClick();
		assertEquals(DVRList.class.getName(), started(edit));
		// Home is replaced in its place by Cottage, port 80 is kept, and no row is added.
		assertEquals("Demo Site|demo-site.example|80;Shop|127.0.0.1|8081;Cottage|cottage.example|80;", saved());
	}

	/** Delete removes the checked rows once the dialog is confirmed; Cancel keeps them. */
	@Test
	public void deleteRemovesCheckedRowsAfterConfirm() {
		openList().finish();
		save("Shop", "127.0.0.1", 8081);
		save("Home", "home.example", 80);
		save("Barn", "barn.example", 80);
		ActivityController<DVRList> screen = Robolectric.buildActivity(DVRList.class).setup();
		DVRList list = screen.get();
		ListView l = rows(list);
		check(l, 0);
		// Shop and Barn are checked, and Home is left unchecked.
		check(l, 2);
		list.findViewById(R.id.Del_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// In this dialog the negative button cancels, so nothing is deleted.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the click posted before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, l.getAdapter().getCount());
		list.findViewById(R.id.Del_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		l = rows(list);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("Home", name(l, 0));
		// Nothing is checked after the delete, so Delete turns off.
		assertFalse(list.findViewById(R.id.Del_btn).isEnabled());
		assertEquals("Demo Site|demo-site.example|80;Home|home.example|80;", saved());
		// After leaving and coming back, Home must still show, with the screen's cursors
		// requeried.
		comeBack(screen);
		assertEquals("Home", name(rows(list), 0));
	}

	/** The list the last connect tapped in. */
	private static ActivityController<DVRList> screen;

	/** Taps row i (the list's own item click) and waits, bounded, for a started screen or a toast. */
	private static Intent connect(int i, String typedPassword) throws InterruptedException {
		// Toasts are counted before the tap so that only a new toast ends the wait.
		int toasts = ShadowToast.shownToastCount();
		screen = Robolectric.buildActivity(DVRList.class).setup();
		DVRList list = screen.get();
		ListView l = rows(list);
		// Position and id are both i.
		l.performItemClick(l.getChildAt(i), i, i);
		if (typedPassword != null) {
			// The password dialog's view is its EditText.
			AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(ask).getView()).setText(typedPassword);
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "OK"
			shadowOf(Looper.getMainLooper()).idle();
		}
		// At most 300 rounds of 50 ms, which is 15 seconds; each round idles the main looper so
		// work posted to the main thread runs.
		for (int n = 0; n < 300 && shadowOf(list).peekNextStartedActivity() == null && ShadowToast.shownToastCount() == toasts; n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// null when no screen was started, as after a failed login.
		return shadowOf(list).getNextStartedActivity();
	}

	/** A tap asks the recorder over HTTP which protocol it speaks and logs in: an old DVR opens Ishow, an
	 *  E-series NVR actNewIshow, with the row's extras; a password not remembered is asked; a wrong one fails. */
	@Test
	public void connectOpensTheRecordersLiveView() throws Exception {
		Device dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		Device nvr = new Device("nvr", "NVR1", "admin", "123", 4, 0);
		try {
			// Old is remembered and New is not, so only New asks for a password.
			openList().finish();
			save("Old", "127.0.0.1", dvr.port());
			save("New", "127.0.0.1", nvr.port(), "0");
			Intent live = connect(0, null);
			assertEquals(Ishow.class.getName(), live.getComponent().getClassName());
			Bundle b = live.getExtras();
			// The extras are joined into one string; StartChannel defaults to -1 so a missing key
			// would show.
			assertEquals("Old 127.0.0.1:" + dvr.port() + " admin/123 split 1 from 0", b.getString("Name") + " " + b.getString("IP") + ":"
					+ b.getInt("Port") + " " + b.getString("ID") + "/" + b.getString("PW") + " split " + b.getInt("SplitNum")
					+ " from " + b.getInt("StartChannel", -1));

			live = connect(1, "123");
			assertEquals(actNewIshow.class.getName(), live.getComponent().getClassName());
			assertEquals(nvr.port(), live.getExtras().getInt("Port"));
			assertEquals("123", live.getExtras().getString("PW"));

			// A wrong typed password starts nothing and shows a toast.
			assertEquals(null, connect(1, "wrong"));
			assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
		} finally {
			dvr.stop();
			nvr.stop();
		}
	}

	/** An old DVR refuses a wrong password, and an address where nothing answers fails too; the list
	 *  stays usable after leaving it and coming back, and no connecting thread is left behind. */
	@Test
	public void connectFailsOnWrongPasswordOrNoRecorder() throws Exception {
		// Threads of DVRList left by earlier tests are counted first, so the final check measures
		// only this test's threads.
		int idle = workers(DVRList.class);
		Device dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		try {
			openList().finish();
			save("Old", "127.0.0.1", dvr.port(), "0");
			assertEquals(null, connect(0, "wrong"));
			assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
			// Coming back after a failed connect must leave the screen's cursors requeryable.
			comeBack(screen);
		} finally {
			dvr.stop();
		}
		// With the device stopped, nothing answers on its port, and exactly one toast must follow.
		int toasts = ShadowToast.shownToastCount();
		assertEquals(null, connect(0, "123"));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Connection Failed", ShadowToast.getTextOfLatestToast());
		// The threads of both attempts must end.
		NvrScreens.waitFor("the connecting threads to end", () -> workers(DVRList.class) == idle);
	}

	/** Back cancels a connection the recorder is slow to answer; after the next tap only the new
	 *  attempt opens the live view, however late the cancelled one gets its answer. */
	@Test
	public void cancelledConnectionStaysCancelledWhenTheSiteIsTappedAgain() throws Exception {
		Device dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		try (Gate slow = new Gate("127.0.0.1")) {
			openList().finish();
			save("Slow", "127.0.0.1", slow.port());
			// Counted after the first list is finished and before any tap.
			int idle = workers(DVRList.class);
			DVRList list = openList();
			ListView l = rows(list);
			l.performItemClick(l.getChildAt(0), 0, 0);
			// The first attempt's connection is held at the gate, so its login stays pending.
			Socket cancelled = slow.next();
			// Back on the latest dialog cancels that attempt.
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			l.performItemClick(l.getChildAt(0), 0, 0);
			// The second tap's connection is held as well.
			Socket current = slow.next();
			// From here on, new connections go straight to the device, so any later connection of
			// either login is not held.
			slow.open(dvr.port());
			// The cancelled attempt now gets its answer, late.
			Gate.pass(cancelled, dvr.port());
			// Only the current attempt's thread may remain.
			NvrScreens.waitFor("the cancelled attempt to end", () -> workers(DVRList.class) == idle + 1);
			// The late answer must not open the live view.
			assertNull(shadowOf(list).peekNextStartedActivity());
			Gate.pass(current, dvr.port());
			// Once the current attempt is let through, the old DVR's live view opens.
			assertEquals(Ishow.class.getName(), NvrScreens.started(list).getComponent().getClassName());
		} finally {
			dvr.stop();
		}
	}
}
