/*
 * Finds the launcher activity through the package manager, runs it through the full lifecycle, and
 * renders its window's decor view into a PNG. asSubclass makes the test fail if the launcher is
 * not MainActivity or a subclass of it.
 */
package com.misatro.photo.overlapping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/** The start: launches the manifest's launcher and writes its screen to target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.misatro.photo.overlapping");
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		View window = Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent).setup().get()
				.getWindow().getDecorView();
		// setup has already laid out the decor view, so its size is the screenshot size. The path
		// is relative to the working directory, and FileOutputStream does not create the target
		// folder.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/main-screen.png"));
	}
}
