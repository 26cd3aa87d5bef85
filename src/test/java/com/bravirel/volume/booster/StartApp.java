/*
 * Four one-colour 48-pixel icons are put in the ad inventory before launch, and the paused looper
 * is given 200 ms for posted work. The decor view is then drawn once into a bitmap of its own size
 * and saved as a PNG. The class's NATIVE graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.bravirel.volume.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ads.network.AdItem;
import ads.network.AdManager;

/**
 * The start command's host: launches the launcher activity as a phone would, follows it into
 * MainActivity and writes what the screen shows to target/screen.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		int[] colours = { Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA };
		for (int i = 0; i < colours.length; i++) {
			Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			icon.eraseColor(colours[i]);
			// Store packages run from app0 to app3, so the four ads stay distinct by package.
			AdManager.inventory.add(new AdItem("Sample app " + (i + 1), "Tools", icon, "com.example.app" + i));
		}
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws FileNotFoundException.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
