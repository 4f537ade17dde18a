/*
 * Tests of the LAN scan in act_pop_lan, of cfg.get_server and of the act_login screen. lan_camera
 * runs the camera in the renrira_cam network namespace, so the scan's broadcast and its answer
 * cross a real interface. get_server returns an array whose element 0 is "1" with one camera,
 * element 2 the name and element 3 the address, while element 1 holds the failure text when
 * nothing is found. The last scan test removes the host interface address to reach the no-network
 * case and puts it back in finally.
 */
package com.renrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramSocket;

/**
 * The LAN scan of act_pop_lan and the login screen. The scan's broadcast stays in
 * the project's network namespaces: the camera stand-in answers from renrira_cam.
 */
public class LanTest extends app_case {
	/**
	 * Builds the row through the adapter as the list would, with no recycled view.
	 */
	static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	static void exec(String command) throws Exception {
		// The command is split on spaces, so no argument may hold one; inheritIO shows its output
		// and waitFor blocks until it ends.
		new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor();
	}

	@Test
	public void lan_search_lists_cameras_and_select_fills_the_ip_field() throws Exception {
		int port = lan_camera("Hall cam");
		act_main1 menu = open(act_main1.class);
		click(menu, R.id.bt_area_0);
		follow(act_main2.class);
		click(follow(act_pop_network.class), R.id.bt_lan);
		ActivityController<act_pop_local> local = follow_controller(act_pop_local.class);
		click(local.get(), R.id.bt_search_lan);
		act_pop_lan lan = follow(act_pop_lan.class);
		ListView lv = (ListView) lan.findViewById(R.id.lv_lan);
		// The adapter is set only when the background scan ends.
		until(() -> lv.getAdapter() != null);
		View cam = row(lv, 0);
		assertEquals("Hall cam", text(cam, R.id.login_name));
		assertEquals("10.211.0.2:" + port, text(cam, R.id.login_ip));
		// Selecting finishes the lan popup; the local popup shows the pick only after pause and
		// resume.
		cam.findViewById(R.id.login_bt_iv).performClick();
		assertTrue(lan.isFinishing());
		local.pause().resume();
		assertEquals("10.211.0.2:" + port, text(local.get(), R.id.edit_local_id));
	}

	@Test
	public void scan_names_a_camera_without_name_anonymous() throws Exception {
		int port = lan_camera("");
		// get_server reads its strings through cfg.context, which fresh_app clears.
		cfg.context = RuntimeEnvironment.getApplication();
		String[] found = cfg.get_server();
		assertEquals("1", found[0]);
		// A camera that answers with an empty name is listed as R.string.anonymous.
		assertEquals(cfg.context.getString(R.string.anonymous), found[2]);
		assertEquals("10.211.0.2:" + port, found[3]);
	}

	@Test
	public void scan_without_answer_or_network_shows_why_in_an_unselectable_row() throws Exception {
		// No camera is started, so the scan gets no answer.
		cfg.context = RuntimeEnvironment.getApplication();
		act_pop_lan lan = open(act_pop_lan.class);
		ListView lv = (ListView) lan.findViewById(R.id.lv_lan);
		until(() -> lv.getAdapter() != null);
		assertEquals(lan.getString(R.string.lan_failed), text(row(lv, 0), R.id.login_ip));
		// The failure row hides its select button so it cannot be picked.
		assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.login_bt_iv).getVisibility());
		click(lan, R.id.bt_cancel);
		assertTrue(lan.isFinishing());
		// With port 10000 held by this socket, the scan also reports lan_failed.
		try (DatagramSocket busy = new DatagramSocket(10000)) {
			assertEquals(lan.getString(R.string.lan_failed), cfg.get_server()[1]);
		}
		// Without this interface address the scan reports wifi_failed instead; finally restores it
		// so later tests can still scan.
		exec("ip addr del 10.211.0.1/24 dev renrira_a");
		try {
			assertEquals(lan.getString(R.string.wifi_failed), cfg.get_server()[1]);
		} finally {
			exec("ip addr add 10.211.0.1/24 dev renrira_a");
		}
	}

	/**
	 * The custom view of the latest dialog; tests read its children by position.
	 */
	static ViewGroup dialog_view() {
		return (ViewGroup) shadowOf(dialog()).getView();
	}

	@Test
	public void login_screen_asks_language_scans_and_logs_in_to_the_pick() throws Exception {
		lan_camera("Hall cam");
		open(act_login.class);
		// The language prompt's negative button picks language 1.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, cfg.cfg_get_int(RuntimeEnvironment.getApplication(), "language"));
		AlertDialog prompt = dialog();
		act_login login = follow(act_login.class);
		// The reopened act_login shows no second prompt: the latest dialog is still the first one.
		assertEquals(prompt, dialog());
		click(login, R.id.iv_lan);
		// The scan result comes up as a dialog titled lan_select once the scan ends; its child 0
		// is the list.
		until(() -> login.getString(R.string.lan_select).equals(String.valueOf(shadowOf(dialog()).getTitle())));
		View cam = row((ListView) dialog_view().getChildAt(0), 0);
		assertEquals("Hall cam", text(cam, R.id.login_name));
		cam.findViewById(R.id.login_bt_iv).performClick();
		((EditText) dialog_view().getChildAt(1)).setText(PWD);
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> login.getString(R.string.login_success).equals(shadowOf(dialog()).getTitle().toString()));
		// Confirming the success dialog starts act_main and finishes the login screen.
		press(DialogInterface.BUTTON_POSITIVE);
		follow(act_main.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void login_screen_wan_address_is_saved_and_a_wrong_password_fails() throws Exception {
		camera(0);
		// The is_language extra is passed, and the test clicks iv_wan without answering a language
		// prompt as the previous test does.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), act_login.class).putExtra("is_language", 1L);
		act_login login = controller(act_login.class, i).get();
		click(login, R.id.iv_wan);
		((EditText) dialog_view().getChildAt(0)).setText("127.0.0.1:" + camera.port);
		// Confirming saves the address under "url"; the next dialog asks for the password as its
		// child 1.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("127.0.0.1:" + camera.port, pref("url"));
		((EditText) dialog_view().getChildAt(1)).setText("wrong");
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> login.getString(R.string.login_failed).equals(shadowOf(dialog()).getMessage().toString()));
	}
}
