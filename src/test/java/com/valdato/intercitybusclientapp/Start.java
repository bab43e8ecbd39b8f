/*
 * Runs the launcher screen against the backend replacement and follows at most one screen it
 * starts, built from that intent. It prints the screen's visible texts and saves a picture of it
 * as a PNG.
 */
package com.valdato.intercitybusclientapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the launcher as a user opens it, with the backend replacement running.
 * Prints the screen reached and its texts, and writes a PNG of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		TestSupport.backend();
		Activity activity = Robolectric.buildActivity(WecomeActivity.class).setup().get();
		TestSupport.waitFor(() -> true);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// No started screen leaves the launcher as the screen reported. Otherwise the started
		// class is loaded by name and must be an Activity.
		if (next != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
			TestSupport.waitFor(() -> true);
		}
		System.out.println("Screen reached: " + activity.getClass().getSimpleName());
		View decor = activity.getWindow().getDecorView();
		printTexts(decor);
		// The native graphics mode set on the class lets draw() render real pixels into a bitmap
		// of the decor view's size.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new java.io.File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start.png");
	}

	private static void printTexts(View view) {
		// Only texts on screen are printed; an empty field prints its hint in brackets. Child
		// views are visited depth first.
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			if (text.length() > 0) System.out.println("  " + text.getText());
			else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
