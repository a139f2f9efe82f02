/*
 * Starts the app through AppHost and prints the test server's trade and quote ports. It then waits
 * 2.1 s so the splash can hand over, and prints the class and visible text of the activity now on
 * screen. Finally it draws every window of that activity onto one white bitmap and saves it as
 * target/start.png.
 */
package com.evvevik.chief.fso.mtrader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app from its launcher intent under Robolectric (the host),
 * lets the splash's 2 s pass, and shows what is on screen. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity activity = AppHost.launch();
		System.out.println("stand-in server: 127.0.0.1 trade " + AppHost.server().tradePort() + ", quote " + AppHost.server().quotePort());
		System.out.println("started: " + activity.getClass().getName());
		// 2100 ms is just past the splash's 2 s delay, so the timed hand-over has run before next
		// is asked.
		AppHost.idle(Duration.ofMillis(2100));
		// next gives null when no newer activity was started; the launched activity is then kept
		// as the one on screen.
		Activity next = AppHost.next(activity);
		if (next != null) {
			activity = next;
		}
		System.out.println("on screen: " + activity.getClass().getName());
		System.out.println("text: " + String.join(" | ", AppHost.visibleText(activity)));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's measured size, so the window must already be laid out;
		// createBitmap throws on a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// Drawing the windows in list order paints the activity's own view first and any dialog
		// over it.
		for (View window : AppHost.windows(activity)) {
			window.draw(canvas);
		}
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + png);
	}
}
