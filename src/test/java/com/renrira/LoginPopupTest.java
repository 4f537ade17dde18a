/*
 * Tests of act_pop_wan, act_pop_login and act_pop_language. login_for opens the area screen, then
 * act_pop_wan directly, types an address and follows the act_pop_login that confirming starts. The
 * login tests then check what logging in leaves in cfg and preferences.
 */
package com.renrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The WAN address, camera login and language popups. */
public class LoginPopupTest extends app_case {
	/** act_pop_login as act_pop_wan opens it over act_main2, for the shown address. */
	act_pop_login login_for(String address) {
		cfg.a_is_softlock_msg = 1;
		act_main1 menu = open(act_main1.class);
		click(menu, R.id.bt_area_0);
		follow(act_main2.class);
		act_pop_wan wan = open(act_pop_wan.class);
		// The field starts out holding cfg.default_url.
		assertEquals(cfg.default_url, text(wan, R.id.edit_wan));
		type(wan, R.id.edit_wan, address);
		click(wan, R.id.bt_wan_ok);
		assertTrue(wan.isFinishing());
		return follow(act_pop_login.class);
	}

	@Test
	public void wan_address_is_saved_and_opens_the_login_popup() {
		login_for("cam.example:8080");
		assertEquals("cam.example:8080", pref("wan_ip_show"));
		// Confirming an address also sets aim_ip_show_use to 1.
		assertEquals(1, cfg.aim_ip_show_use);
	}

	@Test
	public void login_resolves_the_shown_address_and_checks_the_user() throws Exception {
		camera(0);
		act_pop_login login = login_for("127.0.0.1:" + camera.port);
		type(login, R.id.edit_password, PWD);
		click(login, R.id.bt_login_ok);
		until(() -> login.isFinishing());
		// Success sets is_login_success and aim_ip to the typed address, and saves the password
		// because the save box stays checked.
		assertEquals(1, cfg.is_login_success);
		assertEquals("127.0.0.1:" + camera.port, cfg.aim_ip);
		assertEquals(PWD, pref("aim_pass"));
	}

	@Test
	public void login_errors_and_save_boxes_are_told_by_toasts() throws Exception {
		camera(0);
		act_pop_login login = login_for("127.0.0.1:" + camera.port);
		type(login, R.id.edit_password, "wrong");
		click(login, R.id.bt_login_ok);
		until(() -> "提示：用户名或密码错".equals(toast()));
		// With the camera closed, the second attempt cannot connect and gives a different toast.
		camera.close();
		click(login, R.id.bt_login_ok);
		until(() -> "提示：无法连接服务器，请检查网络".equals(toast()));
		assertEquals(0, cfg.is_login_success);
		((CheckBox) login.findViewById(R.id.cb_password)).setChecked(false);
		assertEquals("不保存密码", toast());
		assertEquals("", pref("aim_pass"));
	}

	@Test
	public void language_popup_closes_on_cancel_touch_outside_and_login() {
		act_pop_language pop = open(act_pop_language.class);
		click(pop, R.id.bt_cancel);
		assertTrue(pop.isFinishing());
		pop = open(act_pop_language.class);
		// A touch far outside the popup window finishes it.
		pop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
		assertTrue(pop.isFinishing());
		ActivityController<act_pop_language> c = controller(act_pop_language.class, null);
		// Once a login has succeeded, resuming the popup finishes it.
		cfg.is_login_success = 1;
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}
}
