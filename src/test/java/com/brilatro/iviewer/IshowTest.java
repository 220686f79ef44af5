/*
 * Tests the live view Ishow against dvr Devices. While the stream runs, the tests change the
 * device's OldDvr.State to drop the link, force a reset or send larger frames, and read back the
 * PTZ moves, speed, preset and audio the view sent. NvrScreens helpers build the intent with
 * liveIntent, wait with waitFor, tap, swipe and check with shows whether an image view holds a
 * given channel's picture. Each test keeps the device and controller in fields, so tearDown can
 * close them even after a failure. A fixed screen size keeps layout coordinates and snapshot sizes
 * the same from run to run.
 */
package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.OldDvr;

/** Live view, PTZ, snapshot and two-way audio of an old-protocol DVR on Ishow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class IshowTest {

	private Device dvr;
	private OldDvr.State st;
	private ActivityController<Ishow> live;

	@After
	public void tearDown() throws Exception {
		// Also clears the audio port property that the talk tests set.
		close(live, dvr);
		System.clearProperty("dvr.audio.port");
	}

	/**
	 * A DVR with 4 channels, channel 3 without video, channel 4 not permitted and PTZ on the
	 * cameras in ptz; Ishow opened as DVRList opens it, showing channel 1.
	 */
	private Ishow connect(long ptz) throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		st = OldDvr.state(dvr);
		// Channels are counted from 0 in the state, so 2 is channel 3.
		st.lost.add(2);
		// Bits 0 to 2 are set, so channels 1 to 3 are permitted and channel 4 is not.
		st.permitted = 0x7;
		// ptz is a channel bit mask: 0xF gives all four channels PTZ, while 0xE (binary 1110)
		// leaves channel 1 without it.
		st.ptz = ptz;
		live = Robolectric.buildActivity(Ishow.class, liveIntent(dvr, "123")).setup();
		Ishow a = live.get();
		// Index 0 is channel 1. The view opens on it.
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
		return a;
	}

	private static String text(Ishow a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void channelOneThenTwoThenFourTilesThenExit() throws Exception {
		Ishow a = connect(0xF);
		assertEquals("Camera 01", text(a, R.id.PrtrSingleCamTxt));

		tap(a.findViewById(R.id.PrtrCh02));
		waitFor("channel 2 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 1));
		assertEquals("Camera 02", text(a, R.id.PrtrSingleCamTxt));

		tap(a.findViewById(R.id.PrtrChNumSwtich));
		// Tile 3 shows the video-loss text because of st.lost, and tile 4 the not-authorized text
		// because of permitted.
		waitFor("four tiles", () -> shows(a.findViewById(R.id.Prtr4Image01), 0) && shows(a.findViewById(R.id.Prtr4Image02), 1)
				&& text(a, R.id.Prtr4Cam03Txt).equals("Video Loss") && text(a, R.id.Prtr4Cam04Txt).equals("Not Authorized"));
		assertTrue(a.findViewById(R.id.Prtr4ScreenBox).isShown());

		tap(a.findViewById(R.id.ExitBtn));
		// Exit returns to DVRList.
		assertEquals(DVRList.class.getName(), started(a).getComponent().getClassName());
	}

	@Test
	public void lostLinkShowsStreamFailureThenReconnects() throws Exception {
		Ishow a = connect(0xF);
		// Stopping the device mid-stream must first report the stream failure, then a failed
		// reconnect, in that order.
		dvr.stop();
		waitFor("stream failure", () -> text(a, R.id.PrtrNetworkStatusBar).equals("[1005] Fail to receive video streaming"));
		waitFor("reconnect attempt", () -> text(a, R.id.PrtrNetworkStatusBar).equals("[1002] Connection failed or authentication error"));
	}

	@Test
	public void ptzUpSpeedAndPresetReachTheDvr() throws Exception {
		Ishow a = connect(0xF);
		tap(a.findViewById(R.id.PrtrPtzSwtich));
		assertTrue(a.findViewById(R.id.PrtrPtzArrowBox).isShown());
		assertEquals("Speed 2", text(a, R.id.PrtrSpeedBtn));

		tap(a.findViewById(R.id.PrtrUpBtn));
		// One tap sends a move and then a stop for the camera at index 0, in that order.
		waitFor("up then stop", () -> st.ptzLog.equals(Arrays.asList("0 PTZ_Up", "0 PTZ_STOP")));

		tap(a.findViewById(R.id.PrtrSpeedUpBtn));
		assertEquals("Speed 3", text(a, R.id.PrtrSpeedBtn));
		// The new speed is both shown on the button and sent to the device for camera 0.
		waitFor("speed 3", () -> Integer.valueOf(3).equals(st.speed.get(0)));

		tap(a.findViewById(R.id.PrtrPresetBtn));
		((Spinner) a.findViewById(R.id.PrtrPtzPresetSpinner)).setSelection(2);
		tap(a.findViewById(R.id.PrtrPresetGoBtn));
		// Spinner position 2 reaches the device as preset 2.
		waitFor("preset 2", () -> Integer.valueOf(2).equals(st.preset.get(0)));
	}

	@Test
	public void cameraWithoutPtzKeepsThePtzSwitchOff() throws Exception {
		// With 0xE, channel 1, the one shown, has no PTZ, so the switch cannot be clicked and the
		// PTZ box stays hidden.
		Ishow a = connect(0xE);
		assertFalse(a.findViewById(R.id.PrtrPtzSwtich).isClickable());
		assertFalse(a.findViewById(R.id.PrtrPtzBox).isShown());
	}

	@Test
	public void snapshotWritesAJpegOfThePictureShown() throws Exception {
		// Storage is prepared before the view starts, so the snapshot can be written.
		sdCard();
		Ishow a = connect(0xF);
		tap(a.findViewById(R.id.PrtrSnapshot));
		assertEquals("Message", dialogTitle());

		// Exactly one file, so the folder must hold nothing else from earlier runs.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "Aver/Snapshot").listFiles();
		assertEquals(1, shots.length);
		byte[] jpeg = Files.readAllBytes(shots[0].toPath());
		// A JPEG file always starts with the bytes FF D8.
		assertTrue(shots[0].getName().endsWith(".jpg") && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
		Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		ImageView shown = a.findViewById(R.id.PrtrSingleImage);
		// The saved picture has the width of the image view, so the snapshot is taken at the size
		// shown.
		assertEquals(shown.getWidth(), b.getWidth());
		// Samples near the top-right corner, at 90% across and 10% down, and compares each colour
		// part with channel 1's colour. The margin of 12 allows for JPEG loss.
		int p = b.getPixel(b.getWidth() * 9 / 10, b.getHeight() / 10), c = CHANNEL_RGB[0];
		assertTrue(Math.abs(Color.red(p) - (c >> 16 & 255)) < 12 && Math.abs(Color.green(p) - (c >> 8 & 255)) < 12
				&& Math.abs(Color.blue(p) - (c & 255)) < 12);
	}

	/** A microphone that delivers its buffer in real time (22050 Hz, 16 bit). */
	private static void microphone() {
		// The source is set for the whole test, so both talk tests call this before connecting.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
				// Every byte becomes 0x40, so the PCM sent is never silence.
				Arrays.fill(b, off, off + size, (byte) 0x40);
				try {
					// Sleeps for the buffer's playing time. 16-bit samples at 22050 Hz make 44100
					// bytes a second, so 4410 bytes take 100 ms.
					Thread.sleep(size * 1000L / 44100);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set, so the reading thread can still see that it
					// was asked to stop.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	@Test
	public void talkSendsMicrophonePcmAndPlaysTheDvrsTone() throws Exception {
		microphone();
		AtomicLong played = new AtomicLong();
		// Counts the bytes handed to any AudioTrack, so played shows that the device's audio
		// reached playback.
		ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.addAndGet(pcm.length));
		Ishow a = connect(0xF);
		// The property is set once the device exists, so the talk connection can go to its port.
		System.setProperty("dvr.audio.port", String.valueOf(dvr.port()));
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// The volume is saved now, to check that ending the talk restores it.
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		View talk = a.findViewById(R.id.PrtrTwoWayAudio);
		tap(talk);
		assertEquals("Connecting...", ShadowToast.getTextOfLatestToast());
		// Sound must travel both ways: PCM reaches the device and its tone is played.
		waitFor("PCM at the DVR and its tone played", () -> st.audioReceived > 0 && played.get() > 0);

		tap(a.findViewById(R.id.PrtrMicrophone));
		// Tapping the microphone raises the music stream to its maximum.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// The talk button is not clickable at once, so the second tap waits for it.
		waitFor("talk tappable again", talk::isClickable);
		tap(talk);
		assertEquals("Disconnecting...", ShadowToast.getTextOfLatestToast());
		// Ending the talk puts the volume back and hides the microphone button.
		assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(a.findViewById(R.id.PrtrMicrophone).isShown());
	}

	@Test
	public void leavingDuringTalkEndsTheAudioThreadsWithoutFailing() throws Exception {
		microphone();
		List<Throwable> failed = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions that escape any thread. The finally block puts the previous handler
		// back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.add(e));
		try {
			Ishow a = connect(0xF);
			System.setProperty("dvr.audio.port", String.valueOf(dvr.port()));
			tap(a.findViewById(R.id.PrtrTwoWayAudio));
			waitFor("PCM at the DVR", () -> st.audioReceived > 0);

			// The view is destroyed while talk is on. A second of idle gives the audio threads
			// time to end, and none of them may throw.
			live.pause().stop().destroy();
			idle(1000);
			assertEquals(Arrays.asList(), failed);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void resetWhileFetchingTheConfigurationIsReportedAndRetried() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		st = OldDvr.state(dvr);
		// One reset while the configuration is fetched must be reported, and the retry must then
		// bring up channel 1.
		st.configResets = 1;
		live = Robolectric.buildActivity(Ishow.class, liveIntent(dvr, "123")).setup();
		Ishow a = live.get();
		waitFor("reset reported", () -> text(a, R.id.PrtrNetworkStatusBar).equals("[1003] Network is disconnected"));
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
	}

	@Test
	public void hdFramesShowVideoFailedAndTheStreamGoesOn() throws Exception {
		Ishow a = connect(0xF);
		// Larger frames show the failure text while the stream keeps running. Returning to the
		// Device's size brings the picture back.
		st.width = 1280;
		st.height = 720;
		waitFor("video failed", () -> text(a, R.id.PrtrNetworkStatusBar).equals("Video Failed"));
		st.width = Device.WIDTH;
		st.height = Device.HEIGHT;
		waitFor("channel 1 picture again", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
	}

	@Test
	public void tapOnAQuadTileOpensItInSingleView() throws Exception {
		Ishow a = connect(0xF);
		tap(a.findViewById(R.id.PrtrChNumSwtich));
		waitFor("four tiles", () -> shows(a.findViewById(R.id.Prtr4Image02), 1));

		// a tap on the top-right tile, in the coordinates of the live layout that takes touches
		View quad = a.findViewById(R.id.Prtr4ScreenBox), root = a.findViewById(R.id.PrtrLive);
		// A point three quarters across and one quarter down, inside the top-right tile of the 2
		// by 2 grid. For left 0, right 360, top 100 and bottom 460, that is (270, 190).
		float x = (quad.getLeft() + quad.getRight() * 3) / 4f, y = (quad.getTop() * 3 + quad.getBottom()) / 4f;
		// A down and an up at the same point, 50 ms apart, make a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("channel 2 in single view", () -> a.findViewById(R.id.PrtrSingleScreenBigBox).isShown()
				&& shows(a.findViewById(R.id.PrtrSingleImage), 1));
		assertEquals("Camera 02", text(a, R.id.PrtrSingleCamTxt));
	}

	@Test
	public void swipeInSingleViewStepsToTheNextChannelOnItsPage() throws Exception {
		// a 32-channel DVR opened on channel 31, on the page of channels 17 to 32
		dvr = new Device("dvr", "DVR1", "admin", "123", 32, 0);
		// StartChannel counts from 0, so 30 opens channel 31.
		live = Robolectric.buildActivity(Ishow.class, liveIntent(dvr, "123").putExtra("StartChannel", 30)).setup();
		Ishow a = live.get();
		waitFor("channel 31", () -> text(a, R.id.PrtrSingleCamTxt).equals("Camera 31"));
		// A swipe in single view steps to the next channel.
		swipe(a, a.findViewById(R.id.PrtrNetworkStatusBar));
		waitFor("channel 32", () -> text(a, R.id.PrtrSingleCamTxt).equals("Camera 32"));
		// The first channel button still reads 17, so the page did not change.
		assertEquals("17", ((Button) a.findViewById(R.id.PrtrCh01)).getText().toString());
	}

	@Test
	public void startOnChannel21ShowsItsPageAndButton() throws Exception {
		// a 32-channel DVR, opened on channel 21 as the playback screen's Live button does
		dvr = new Device("dvr", "DVR1", "admin", "123", 32, 0);
		// StartChannel 20 opens channel 21, the fifth on the page that starts at 17, so its button
		// is PrtrCh05.
		live = Robolectric.buildActivity(Ishow.class, liveIntent(dvr, "123").putExtra("StartChannel", 20)).setup();
		Ishow a = live.get();
		waitFor("channel 21", () -> text(a, R.id.PrtrSingleCamTxt).equals("Camera 21"));
		Button b = a.findViewById(R.id.PrtrCh05);
		assertEquals("21", b.getText().toString());
		// The button of the channel shown has this text colour.
		assertEquals(Color.rgb(53, 184, 251), b.getCurrentTextColor());
	}
}
