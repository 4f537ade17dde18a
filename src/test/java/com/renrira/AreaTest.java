/*
 * Tests of act_main2, the area screen, and the connection popups it leads to. open_area opens an
 * area from the act_main1 menu and leaves the area's controller and its act_pop_network popup in
 * fields; connection_popup then presses one network button and follows the LAN, DDNS or P2P popup
 * it starts. The tests check what confirming a popup writes to cfg and to the per-area
 * preferences. Tests that expect a camera connection change cfg, pause and resume the area
 * controller, and poll with until() for the background result.
 */
package com.renrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** An area, its connection popups and the camera status icon. */
public class AreaTest extends app_case {
	/**
	 * Kept as a controller so tests can pause and resume the area after changing cfg address
	 * fields.
	 */
	ActivityController<act_main2> area;
	/**
	 * The popup the area started on opening; tests check that it finishes along with the
	 * connection popup.
	 */
	act_pop_network network;

	/** Opens area id from the main menu; the network popup comes up while not logged in. */
	void open_area(int id) {
		// Set to 1 before the menu opens so the menu skips the notice dialog that MenuTest sees
		// with it left at 0 and no soft-lock password saved.
		cfg.a_is_softlock_msg = 1;
		act_main1 menu = open(act_main1.class);
		// id indexes the three area buttons, so only 0 to 2 work; for example id 2 clicks
		// bt_area_2.
		click(menu, new int[] { R.id.bt_area_0, R.id.bt_area_1, R.id.bt_area_2 }[id]);
		area = follow_controller(act_main2.class);
		// Started screens are taken in start order, so the area must be followed before the
		// network popup it started.
		network = follow(act_pop_network.class);
	}

	/** Opens area id and, from its network popup, the connection popup that button opens. */
	<T extends Activity> T connection_popup(int id, int button, Class<T> popup) {
		open_area(id);
		// button is bt_lan, bt_wan or bt_p2p; popup must be the class that button starts, or
		// follow fails its check.
		click(network, button);
		return follow(popup);
	}

	@Test
	public void area_shows_three_tabs_of_equipment_switched_by_radio_buttons() {
		open_area(2);
		assertEquals(2, cfg.area_id);
		act_main2 a = area.get();
		// The tab tags are the radio button texts, so they change with the language.
		assertEquals("开门平台", ((RadioButton) a.findViewById(R.id.bt_main_2)).getText());
		// The first tab is current before any radio button is clicked.
		assertEquals("监控平台", a.getTabHost().getCurrentTabTag());
		click(a, R.id.bt_main_2);
		assertEquals("开门平台", a.getTabHost().getCurrentTabTag());
		// The door tab of area 2 lists two rows.
		assertEquals(2, ((ListView) a.getLocalActivityManager().getActivity("开门平台").findViewById(R.id.lv_equip)).getCount());
		// row clicks the tab's radio button again and builds row 1 of tab 1, the second door,
		// through the adapter.
		View door2 = row(a, 1, 1);
		assertEquals("门锁2", ((TextView) door2.findViewById(R.id.equip_name)).getText().toString());
		assertEquals("刷新", ((TextView) door2.findViewById(R.id.equip_bt2_tv)).getText().toString());
		assertEquals(View.INVISIBLE, row(a, 0, 0).findViewById(R.id.equip_bt0_iv).getVisibility());
	}

	@Test
	public void english_area_takes_its_tabs_and_rows_from_script_en() {
		// Set before the menu opens so the area builds its tabs and rows in English.
		cfg.language = 1;
		open_area(0);
		assertEquals("Door", ((RadioButton) area.get().findViewById(R.id.bt_main_2)).getText());
		assertEquals("Door1", ((TextView) row(area.get(), 1, 0).findViewById(R.id.equip_name)).getText().toString());
	}

	@Test
	public void lan_login_takes_ip_port_and_connects_the_camera_in_mode_1() throws Exception {
		act_pop_local local = connection_popup(1, R.id.bt_lan, act_pop_local.class);
		assertEquals("admin", text(local, R.id.edit_username));
		assertEquals("CHANGE_ME", text(local, R.id.edit_password));
		// camera(0) lets the system pick a free port, read back as camera.port.
		camera(0);
		type(local, R.id.edit_local_id, "127.0.0.1:" + camera.port);
		type(local, R.id.edit_password, PWD);
		((CheckBox) local.findViewById(R.id.cb_password)).setChecked(false);
		click(local, R.id.bt_local_ok);
		assertTrue(local.isFinishing() && network.isFinishing());
		// Preferences are kept per area: area 1 stores under names ending in 1.
		assertEquals("127.0.0.1:" + camera.port, pref("a_local_id1"));
		assertEquals("", pref("a_local_password1"));
		// The area takes up the new address on resume and connects in mode 1.
		area.pause().resume();
		assertEquals(1, cfg.cam.mode);
		until(() -> cfg.cam_is_connected() == 1);
		assertEquals(camera.port, cfg.cam.port);
	}

	@Test
	public void lan_login_without_port_leaves_no_address() {
		// With no colon-separated port, ok leaves cfg.a_ip empty and cfg.a_port 0.
		act_pop_local local = connection_popup(0, R.id.bt_lan, act_pop_local.class);
		type(local, R.id.edit_local_id, "127.0.0.1");
		click(local, R.id.bt_local_ok);
		assertEquals("", cfg.a_ip);
		assertEquals(0, cfg.a_port);
	}

	@Test
	public void ddns_page_gives_ip_and_port_in_mode_1() throws Exception {
		// ok starts a background request to the typed host and port, hence the until() below; when
		// the page answers, mode 1 is set with that page's host and port.
		act_pop_ddns ddns = connection_popup(0, R.id.bt_wan, act_pop_ddns.class);
		assertEquals("camera.example", text(ddns, R.id.edit_ddns_id));
		camera(0);
		type(ddns, R.id.edit_ddns_id, "127.0.0.1:" + camera.port);
		click(ddns, R.id.bt_ddns_ok);
		until(() -> ddns.isFinishing());
		assertTrue(network.isFinishing());
		assertEquals(1, cfg.a_mode);
		assertEquals("127.0.0.1", cfg.a_ip);
		assertEquals(camera.port, cfg.a_port);
	}

	@Test
	public void ddns_address_that_gives_no_page_is_a_toast() throws Exception {
		act_pop_ddns ddns = connection_popup(0, R.id.bt_wan, act_pop_ddns.class);
		// Nothing listens on port 1, so the request fails, a toast reports it and the popup stays
		// open.
		type(ddns, R.id.edit_ddns_id, "127.0.0.1:1");
		click(ddns, R.id.bt_ddns_ok);
		until(() -> "无法解析ddns".equals(toast()));
		assertFalse(ddns.isFinishing());
	}

	@Test
	public void p2p_login_saves_per_area_and_takes_the_camera_address_on_connect() throws Exception {
		// P2P values are saved per area too, here under names ending in 2.
		act_pop_p2p p2p = connection_popup(2, R.id.bt_p2p, act_pop_p2p.class);
		assertEquals("YOUR_P2P_ID", text(p2p, R.id.edit_p2p_id));
		type(p2p, R.id.edit_p2p_id, "ABCD-123456");
		type(p2p, R.id.edit_password, PWD);
		click(p2p, R.id.bt_p2p_ok);
		assertTrue(p2p.isFinishing() && network.isFinishing());
		assertEquals("ABCD-123456", pref("a_p2p_id2"));
		assertEquals(2, cfg.a_mode);
		// The popup itself sets no address; a_ip and a_port are filled only after the area
		// reconnects, here expected as the local host on port 30000.
		camera(30000);
		area.pause().resume();
		until(() -> cfg.a_port == 30000);
		assertEquals("127.0.0.1", cfg.a_ip);
	}

	@Test
	public void live_icon_follows_the_camera_status() throws Exception {
		open_area(0);
		act_main2 a = area.get();
		// Icons: bt_ca_00a before any connection, bt_ca_00c once connected, bt_ca_00b after status
		// 1 arrives through cameraMsg.
		assertEquals(R.drawable.bt_ca_00a, image(a, R.id.iv_live));
		camera(0);
		cfg.a_mode = 1;
		cfg.a_ip = "127.0.0.1";
		cfg.a_port = camera.port;
		area.pause().resume();
		until(() -> image(a, R.id.iv_live) == R.drawable.bt_ca_00c);
		android.os.Message connecting = new android.os.Message();
		// cameraMsg reads the status from arg1; the field is set to the same value so the two
		// agree.
		connecting.arg1 = cfg.cam.camera_status = 1;
		a.cameraMsg(connecting);
		until(() -> image(a, R.id.iv_live) == R.drawable.bt_ca_00b);
		cfg.cam.stopConnect();
		// With cfg.cam cleared and port 1 unanswered, the next resume makes a new connection that
		// ends at status 5 and the idle icon.
		cfg.cam = null;
		cfg.a_port = 1;
		area.pause().resume();
		until(() -> cfg.cam.camera_status == 5);
		until(() -> image(a, R.id.iv_live) == R.drawable.bt_ca_00a);
	}
}
