package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.OldDvr;

/** J10 live view and J12 snapshot of an old-protocol DVR on Ishow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class IshowTest {

	private Device dvr;
	private ActivityController<Ishow> live;

	@After
	public void tearDown() throws Exception {
		if (live != null && !live.get().isDestroyed())
			live.pause().stop().destroy();
		idle(300);
		dvr.stop();
	}

	/** A DVR with 4 channels, channel 3 without video and channel 4 not permitted; Ishow opened as DVRList opens it. */
	private Ishow connect() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		OldDvr.State st = OldDvr.state(dvr);
		st.lost.add(2);
		st.permitted = 0x7;
		live = Robolectric.buildActivity(Ishow.class, liveIntent(dvr, "123")).setup();
		Ishow a = live.get();
		waitFor("channel 1 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 0));
		return a;
	}

	private static String text(Ishow a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void j10_channelOneThenTwoThenFourTilesThenExit() throws Exception {
		Ishow a = connect();
		assertEquals("Camera 01", text(a, R.id.PrtrSingleCamTxt));

		tap(a.findViewById(R.id.PrtrCh02));
		waitFor("channel 2 picture", () -> shows(a.findViewById(R.id.PrtrSingleImage), 1));
		assertEquals("Camera 02", text(a, R.id.PrtrSingleCamTxt));

		tap(a.findViewById(R.id.PrtrChNumSwtich));
		waitFor("four tiles", () -> shows(a.findViewById(R.id.Prtr4Image01), 0) && shows(a.findViewById(R.id.Prtr4Image02), 1)
				&& text(a, R.id.Prtr4Cam03Txt).equals("Video Loss") && text(a, R.id.Prtr4Cam04Txt).equals("Not Authorized"));
		assertTrue(a.findViewById(R.id.Prtr4ScreenBox).isShown());

		tap(a.findViewById(R.id.ExitBtn));
		assertEquals(DVRList.class.getName(), started(a).getComponent().getClassName());
	}
}
