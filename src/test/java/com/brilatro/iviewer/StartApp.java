/*
 * Builds actLoginView, draws its window's decor view into an ARGB_8888 bitmap of the view's
 * laid-out size, and saves that bitmap as a PNG under the working directory. It asserts nothing,
 * so it passes unless setup, drawing or writing throws.
 */
package com.brilatro.iviewer;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start example: runs the launcher actLoginView under Robolectric (this project's
 * host) and writes what it shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		actLoginView activity = Robolectric.buildActivity(actLoginView.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// Width and height come from the layout done during setup, on the 360 by 640 dp screen set
		// by the qualifiers.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		File out = new File(System.getProperty("user.dir"), "target/start-screen.png");
		// The result of mkdirs is ignored; if the folder can't be made, the stream constructor
		// below throws.
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("start screen written to " + out);
	}
}
