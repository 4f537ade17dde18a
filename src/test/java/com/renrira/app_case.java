package com.renrira;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import camera.camera_standin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives the app as a user would under Robolectric: screens open the way the app starts them,
 * clicks and keys go to their real views, and the camera stand-in answers on loopback, or in the
 * camera's network namespace for the LAN scan.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class app_case {
	// the password holds a reserved URL character, so each request must carry it encoded
	static final String USER = "admin", PWD = "se&cret7";
	camera_standin camera;
	Process lan_camera;

	@Before
	public void fresh_app() {
		ReflectionHelpers.setStaticField(app_hmy.class, "instance", null);
		cfg.cam = null;
		cfg.context = null;
		cfg.a_mode = cfg.area_id = cfg.is_login_success = cfg.is_login_try = cfg.is_login_success_message = 0;
		cfg.a_is_softlock_success = cfg.a_is_softlock_msg = cfg.a_is_softlock_direct_exit = 0;
		cfg.language = cfg.aim_ip_show_use = cfg.is_shooting = 0;
		cfg.video_level = 4;
		cfg.querying_id = 1;
		cfg.a_lan_ip_is_new = 0;
	}

	@After
	public void stop_devices() throws Exception {
		if (cfg.cam != null) cfg.cam.stopConnect();
		if (camera != null) camera.close();
		if (lan_camera != null) lan_camera.destroyForcibly().waitFor();
	}

	camera_standin camera(int port) throws Exception {
		return camera = new camera_standin(port, USER, PWD, "");
	}

	/** The stand-in in the camera's namespace, answering the LAN scan; returns its HTTP port. */
	int lan_camera(String name) throws Exception {
		lan_camera = new ProcessBuilder("ip", "netns", "exec", "renrira_cam", "java", "-cp", System.getProperty("renrira.classes"),
				"camera.camera_standin", "0", USER, PWD, name).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(lan_camera.getInputStream()));
		String line;
		while (!(line = out.readLine()).startsWith("camera stand-in on port "));
		return Integer.parseInt(line.substring(24));
	}

	/** act_main2 of area 0, logged in and connected in mode 1 to the camera stand-in. */
	act_main2 connected_area() throws Exception {
		camera(0);
		cfg.a_is_softlock_msg = 1;
		cfg.is_login_success = 1;
		act_main1 menu = open(act_main1.class);
		cfg.a_mode = 1;
		cfg.a_ip = "127.0.0.1";
		cfg.a_port = camera.port;
		cfg.a_username = USER;
		cfg.a_password = PWD;
		click(menu, R.id.bt_area_0);
		act_main2 area = follow(act_main2.class);
		until(() -> cfg.cam_is_connected() == 1);
		return area;
	}

	/** Picks tab (0 to 2) with its radio button and gives row pos of its list, as the list builds it. */
	static View row(act_main2 area, int tab, int pos) {
		click(area, new int[] { R.id.bt_main_1, R.id.bt_main_2, R.id.bt_main_3 }[tab]);
		String tag = area.getTabHost().getCurrentTabTag();
		ListView lv = (ListView) area.getLocalActivityManager().getActivity(tag).findViewById(R.id.lv_equip);
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static <T extends Activity> ActivityController<T> controller(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup();
	}

	static <T extends Activity> T open(Class<T> c) {
		return controller(c, new Intent(RuntimeEnvironment.getApplication(), c)).get();
	}

	static Intent next() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen the app started last, checking that it is of class c. */
	static <T extends Activity> ActivityController<T> follow_controller(Class<T> c) {
		Intent i = next();
		assertTrue("expected " + c.getSimpleName() + ", got " + i, i != null && i.getComponent().getClassName().equals(c.getName()));
		return controller(c, i);
	}

	static <T extends Activity> T follow(Class<T> c) {
		return follow_controller(c).get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets background tasks run until the condition holds (ten seconds at most). */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("condition not reached", done.call());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog shown last. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String pref(String name) {
		return cfg.cfg_get(RuntimeEnvironment.getApplication(), name);
	}
}
