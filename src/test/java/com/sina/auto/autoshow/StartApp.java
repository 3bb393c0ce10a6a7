/*
 * Walks the app's start-up path as a phone would. It builds the launcher activity, waits for
 * either an upgrade dialog or the splash finishing, then follows the activity the splash started.
 * The home screen is reported as console text and as a PNG, and native graphics mode is what lets
 * the decor view draw real pixels into the bitmap.
 */
package com.sina.auto.autoshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (README): the app in its host, Robolectric, with the content server stand-in.
 * Launches the launcher activity, answers the upgrade dialog with "next", prints HomeUI's texts
 * and writes target/start/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.setUp();
		System.out.println("content server stand-in on port " + AppHost.server().port());
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is resolved from the manifest rather than named in code.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() drives the activity through create, start and resume, so the splash begins its
		// own work straight away.
		final Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		// Either outcome ends the wait: a dialog means a choice is needed, while finishing means
		// the splash moved on by itself.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || splash.isFinishing());
		AlertDialog upgrade = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (upgrade != null) {
			System.out.println("upgrade dialog: " + shadowOf(upgrade).getMessage());
			// Negative is the button that skips the upgrade, after which the splash is expected to
			// finish.
			upgrade.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppHost.waitFor(() -> splash.isFinishing());
		}
		// Robolectric records started activities without launching them, so the next one is taken
		// from the shadow and built by hand.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
		System.out.println(home.getClass().getSimpleName() + ":");
		printTexts(home.getWindow().getDecorView());
		// A dialog raised by the home screen is printed only while it is still showing.
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (notice != null && notice.isShowing()) {
			System.out.println("dialog: " + shadowOf(notice).getMessage());
		}
		View root = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// Loads the class named in the intent's component; an intent without a component would
		// fail at getComponent().
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static void printTexts(View view) {
		// Hidden and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
