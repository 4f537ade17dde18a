/*
 * Starts the package manager's launch intent through app_case, sleeps, then starts the activity
 * named by the intent app_case.next returns. It then walks that screen's decor view for visible
 * texts, reports a showing alert dialog and draws the decor view into a PNG.
 */
package com.renrira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric from the launcher the manifest names, lets act_main's
 * one-second timer run, then prints the screen that opened with its texts and saves it as
 * target/start.png (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class start_app {
	/**
	 * Depth-first walk: isShown is true only when the view and all its ancestors are visible, so
	 * texts in hidden branches are skipped; Button and EditText are TextView subclasses, so their
	 * labels print too.
	 */
	static void texts(View v) {
		if (v instanceof TextView && v.isShown()) System.out.println("  text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renrira");
		Activity pre = app_case.controller(act_main.class, launcher).get();
		System.out.println("launcher: " + pre.getClass().getSimpleName());
		// 1200 ms leaves 200 ms beyond the one-second timer before the next intent is read.
		Thread.sleep(1200);
		Intent next = app_case.next();
		Activity screen = app_case.controller(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
		app_case.idle();
		System.out.println("open: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		texts(root);
		// The latest dialog may be one that was already dismissed, hence the isShowing check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		// createBitmap throws when width or height is zero, so the root must already be laid out.
		Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("renrira.classes") + "/../start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/start.png");
	}
}
