/*
 * Drives the app under Robolectric from launch until its screens stop changing. start gets the CMS
 * server's address from AppDriver, then loops: it lets AppDriver run pending activity starts and
 * finishes, takes the showing dialog or else the top activity, lays that window out, and compares
 * it and its visible texts with the last screen seen. A new screen resets a three-second quiet
 * timer. The loop ends once nothing has changed for that long or no activity is left open.
 */
package com.priveren.letstalk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start: Robolectric plays the device. The CMS stand-in starts, SplashActivity is
 * launched with the real application, and the activities it starts are followed until a screen
 * waits for the user; each screen reached is saved to target/screens and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Lets the test run as a plain Java program; JUnitCore.main exits the JVM with the run's
	 * outcome.
	 */
	public static void main(String[] args) {
		JUnitCore.main(AppStart.class.getName());
	}

	@Test
	public void start() throws Exception {
		System.out.println("CMS stand-in at " + AppDriver.cms());
		AppDriver.launch();
		String shown = "";
		Object screen = null;
		int screens = 0;
		// still marks when the screen last changed; the loop polls every 50 ms and stops after
		// 3000 ms without a change.
		for (long still = System.currentTimeMillis(); System.currentTimeMillis() - still < 3000; Thread.sleep(50)) {
			AppDriver.follow();
			Dialog dialog = ShadowDialog.getLatestDialog();
			Activity top = AppDriver.top();
			// With no activity left open, the app has ended itself and there is nothing left to
			// show.
			if (top == null)
				break;
			// A dialog counts only while it is showing; otherwise the top activity's window is
			// used.
			screen = dialog != null && dialog.isShowing() ? dialog : top;
			View view = screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : top.getWindow().getDecorView();
			// Gives the view an exact width of 480 pixels and a height of at most 800, so it has a
			// definite size to draw into.
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			StringBuilder texts = new StringBuilder();
			collect(view, texts);
			// The key joins the screen's toString, which names its class and identity, with its
			// texts. A new instance or any changed text therefore counts as a new screen.
			String now = screen + texts.toString();
			if (!now.equals(shown)) {
				shown = now;
				still = System.currentTimeMillis();
				// Files are numbered in the order reached, such as 1-SplashActivity.png.
				File file = new File("target/screens/" + ++screens + "-" + screen.getClass().getSimpleName() + ".png");
				save(view, file);
				System.out.println("Screen " + file + ":" + texts);
			}
		}
		System.out.println("Waiting for the user on " + screen);
	}

	private static void save(View view, File file) throws IOException {
		// Math.max(1, …) keeps createBitmap from getting a zero size, which it rejects, when the
		// view laid out empty.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden or gone view drops its whole subtree from the printed texts.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
