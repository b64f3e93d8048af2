/*
 * Smoke-tests start-up. The activity is resolved from the manifest's launch intent rather than
 * named in the code, run through setup and any pending main-looper work, then drawn as a whole
 * window three times into an ARGB bitmap. The bitmap is written as a PNG at quality 100, which PNG
 * ignores because it is lossless. Nothing is asserted: the test fails only if start-up, drawing or
 * writing the file throws.
 */
package com.Selnedor.DetectorGO;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches the manifest's launcher activity, draws its first frames and saves
 * what its window shows as target/radar-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostRadarStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		for (int frame = 0; frame < 3; frame++)
			window.draw(new Canvas(screen));
		// The path is relative to the working directory, and FileOutputStream throws
		// FileNotFoundException if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/radar-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/radar-screen.png");
	}
}
