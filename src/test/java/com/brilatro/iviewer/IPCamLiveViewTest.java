/*
 * Tests the live view that opens when a camera in the address book is tapped, against a Device
 * camera started before each test and stopped after it. open adds the camera through
 * IPCamAddressBookTest, taps its row, waits for the book to start actIPCamLiveView and builds that
 * activity from the intent. connect goes on from there until a picture is shown. Frames come in on
 * other threads, so waitUntil alternates real sleeps with runs of the main looper. Native graphics
 * mode lets the tests read real pixels from the bitmaps shown and saved.
 */
package com.brilatro.iviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Device;

/** Tap a camera of the address book, its live view, Info, Exit and Snapshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IPCamLiveViewTest {

	/**
	 * The camera the book entry points at. Its port goes into the entry and is checked again in
	 * the info panel.
	 */
	private Device cam;

	@Before
	public void startCamera() throws Exception {
		// Each test gets a new camera, so no connection state carries over from the previous test.
		cam = new Device("ipcam", "Door", "admin", "1234", 1, 0);
	}

	@After
	public void stopCamera() throws Exception {
		// Runs even when the test fails, so the camera never outlives its test.
		cam.stop();
	}

	/**
	 * Polls up to 100 times. Each round sleeps 100 ms of real time for background threads, then
	 * runs the main-looper tasks due within 20 ms of simulated time. It gives up after about 10 s,
	 * and the last assert fails the test if the condition never held.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Adds the camera in the book and taps it; returns the live view it opens. */
	private ActivityController<actIPCamLiveView> open() throws InterruptedException {
		actAddressBook book = IPCamAddressBookTest.open();
		IPCamAddressBookTest.add(book, "Door", "127.0.0.1", String.valueOf(cam.port()), "admin", "1234", true);
		// Taps the first row, the camera just added. The start may come after the click returns,
		// so the wait uses peek, which leaves the intent queued for the next line.
		IPCamAddressBookTest.list(book).performItemClick(IPCamAddressBookTest.list(book).getChildAt(0), 0, 0);
		waitUntil(() -> shadowOf(book).peekNextStartedActivity() != null);
		Intent live = shadowOf(book).getNextStartedActivity();
		assertEquals(actIPCamLiveView.class.getName(), live.getComponent().getClassName());
		// setup runs create, start and resume. The controller is returned so callers can either
		// take the activity or drive its lifecycle.
		return Robolectric.buildActivity(actIPCamLiveView.class, live).setup();
	}

	/** The live view of open(), once it shows a picture. */
	private actIPCamLiveView connect() throws InterruptedException {
		actIPCamLiveView view = open().get();
		ImageView image = (ImageView) view.findViewById(R.IPCamLiveView.PrtrSingleImage);
		waitUntil(() -> {
			Drawable d = image.getDrawable();
			// Waiting for a 640-pixel-wide bitmap, not just any drawable, makes sure a decoded
			// frame of that size is in the view.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 640;
		});
		return view;
	}

	private void exit(actIPCamLiveView view) throws InterruptedException {
		view.findViewById(R.IPCamLiveView.ExitBtn).performClick();
		// Finishing may happen after the click returns, so this waits for it.
		waitUntil(() -> view.isFinishing());
	}

	@Test
	public void tapConnectsShowsTheCameraPictureAndInfoAndExitReturnsToTheBook() throws Exception {
		actIPCamLiveView view = connect();
		Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.IPCamLiveView.PrtrSingleImage)).getDrawable())
				.getBitmap();
		assertEquals(480, shown.getHeight());
		// The pixel at (8, 8) must match this ARGB value exactly.
		assertEquals(0xFFC62828, shown.getPixel(8, 8));

		view.findViewById(R.IPCamLiveView.Informationbtn).performClick();
		// Real time and looper time pass before the panel is read, so FPS and bitrate have had
		// time to become nonzero.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(view.findViewById(R.LiveInfoView.LiveInfoView).isShown());
		assertEquals("Door", ((TextView) view.findViewById(R.LiveInfoView.Name)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) view.findViewById(R.LiveInfoView.IP)).getText().toString());
		assertEquals(String.valueOf(cam.port()), ((TextView) view.findViewById(R.LiveInfoView.PORT)).getText().toString());
		assertEquals("2nd", ((TextView) view.findViewById(R.LiveInfoView.Streaming)).getText().toString());
		assertNotEquals("0", ((TextView) view.findViewById(R.LiveInfoView.FPS)).getText().toString());
		assertNotEquals("0bps", ((TextView) view.findViewById(R.LiveInfoView.Bitrate)).getText().toString());

		exit(view);
		// After Exit, the view starts the address book again.
		waitUntil(() -> shadowOf(view).peekNextStartedActivity() != null);
		assertEquals(actAddressBook.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitBeforeTheConnectionIsUpLeavesAtOnceToTheBook() throws Exception {
		actIPCamLiveView view = open().get();
		// Exit must return within half a second of the click even while the connection is still
		// being made, so leaving must not wait for it.
		long start = System.nanoTime();
		view.findViewById(R.IPCamLiveView.ExitBtn).performClick();
		assertTrue(System.nanoTime() - start < 500_000_000L);
		waitUntil(() -> view.isFinishing());
		assertEquals(actAddressBook.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closedLiveViewStopsTheStream() throws Exception {
		ActivityController<actIPCamLiveView> live = open();
		ImageView image = (ImageView) live.get().findViewById(R.IPCamLiveView.PrtrSingleImage);
		waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		// Runs the view through pause, stop and destroy. A second of real and looper time later,
		// the very same drawable object must still be shown, so no frame is posted after destroy.
		live.pause().stop().destroy();
		Drawable last = image.getDrawable();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertSame(last, image.getDrawable());
	}

	@Test
	public void snapshotWritesAJpegOfThePicture() throws Exception {
		actIPCamLiveView view = connect();
		// Storage is reported as mounted, so the snapshot has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File("/sdcard/Aver/Snapshot/");
		long start = System.currentTimeMillis();

		view.findViewById(R.IPCamLiveView.PrtrSnapshot).performClick();

		// Only files named by a millisecond time no earlier than the test's start count, so older
		// snapshots in the folder are ignored. The folder is listed right after the click without
		// waiting, so the file must already be written when the click returns.
		File[] shots = dir.listFiles((d, n) -> n.matches("\\d+\\.jpg") && Long.parseLong(n.replace(".jpg", "")) >= start);
		assertEquals(1, shots.length);
		File shot = shots[0];
		byte[] bytes = Files.readAllBytes(shot.toPath());
		// The file is deleted before the pixel checks, so a failed assert does not leave it
		// behind.
		shot.delete();
		Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Samples one eighth across and three quarters down, for example (80, 360) in a 640 by 480
		// picture.
		int px = jpeg.getPixel(jpeg.getWidth() / 8, jpeg.getHeight() * 3 / 4);
		assertTrue(Color.red(px) > 150 && Color.green(px) < 90 && Color.blue(px) < 90);
		// A dialog is still showing after the snapshot.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		exit(view);
	}

	@Test
	public void wrongPasswordAskedAtConnectGivesConnectionFailed() throws Exception {
		actAddressBook book = IPCamAddressBookTest.open();
		// This entry has an empty password, so tapping it asks for one in a dialog.
		IPCamAddressBookTest.add(book, "Door", "127.0.0.1", String.valueOf(cam.port()), "admin", "", false);
		IPCamAddressBookTest.list(book).performItemClick(IPCamAddressBookTest.list(book).getChildAt(0), 0, 0);

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("4321");
		// In this dialog, the negative button is the one that connects with the typed password.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		waitUntil(() -> "Connection Failed".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure no live view is started.
		assertNull(shadowOf(book).getNextStartedActivity());
	}
}
