package com.brilatro.iviewer;

import static com.brilatro.iviewer.NvrScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brilatro.iviewer_hd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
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

	@Test
	public void smoke() throws Exception {
		dvr = new Device("dvr", "DVR1", "admin", "123", 4, 0);
		Intent i = new Intent();
		i.putExtra("IP", "127.0.0.1");
		i.putExtra("Port", dvr.port());
		i.putExtra("ID", "admin");
		i.putExtra("PW", "123");
		i.putExtra("SplitNum", 1);
		i.putExtra("StartChannel", 0);
		live = Robolectric.buildActivity(Ishow.class, i).setup();
		Ishow a = live.get();
		TextView status = a.findViewById(R.id.PrtrNetworkStatusBar);
		waitFor("status", () -> status.getText().length() > 0);
		System.out.println("STATUS " + status.getText());
		assertNotNull(a.findViewById(R.id.PrtrFocusOutBtn));
		a.findViewById(R.id.PrtrPtzBox).setVisibility(android.view.View.VISIBLE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.view.View root = a.getWindow().getDecorView();
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		try (java.io.FileOutputStream f = new java.io.FileOutputStream("/tmp/oldscreens/ishow.png")) { shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, f); }
	}
}
