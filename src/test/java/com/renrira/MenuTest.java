/*
 * Tests of the act_main start screen, the act_main1 menu, the soft-lock popups and the exit
 * dialog. The language and the soft-lock password are stored as preferences through cfg.cfg_set
 * and cfg_set_int; the tests set them before opening a screen and then check both the screen's
 * text and the stored values.
 */
package com.renrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Start, language, soft lock and exit. */
public class MenuTest extends app_case {
	@Test
	public void start_applies_saved_language_and_opens_the_main_menu_after_its_timer() throws Exception {
		cfg.cfg_set_int(RuntimeEnvironment.getApplication(), "language", 0);
		act_main pre = open(act_main.class);
		// No screen starts at once: act_main opens the menu only after its timer, which until()
		// lets run.
		assertNull(next());
		until(() -> pre.isFinishing());
		act_main1 menu = follow(act_main1.class);
		assertEquals("区域", text(menu, R.id.tv_area_head));
		assertEquals("客厅", text(menu, R.id.tv_area_0));
	}

	@Test
	public void language_buttons_save_the_choice_and_reopen_the_menu_in_it() {
		act_main1 menu = open(act_main1.class);
		// Each language button saves its index, finishes the menu and starts a new one in that
		// language.
		click(menu, R.id.iv_language_1);
		assertEquals(1, cfg.cfg_get_int(menu, "language"));
		assertTrue(menu.isFinishing());
		act_main1 english = follow(act_main1.class);
		assertEquals("Living room", text(english, R.id.tv_area_0));
		click(english, R.id.iv_language_0);
		assertEquals(0, cfg.cfg_get_int(menu, "language"));
		assertEquals("客厅", text(follow(act_main1.class), R.id.tv_area_0));
	}

	@Test
	public void soft_lock_password_needs_six_chars_entered_twice() {
		act_main1 menu = open(act_main1.class);
		click(menu, R.id.iv_softlock_0);
		act_pop_softlock pop = follow(act_pop_softlock.class);
		// Five characters are refused first; then differing entries are refused; nothing is saved
		// and the popup stays open until both fields hold the same six characters.
		type(pop, R.id.edit_password1, "abc12");
		type(pop, R.id.edit_password2, "abc12");
		click(pop, R.id.bt_ok);
		assertEquals("密码最小6位", toast());
		type(pop, R.id.edit_password1, "abc123");
		type(pop, R.id.edit_password2, "abc124");
		click(pop, R.id.bt_ok);
		assertEquals("密码不一致", toast());
		assertEquals("", pref("a_softlock_password"));
		assertFalse(pop.isFinishing());
		type(pop, R.id.edit_password2, "abc123");
		click(pop, R.id.bt_ok);
		assertEquals("abc123", pref("a_softlock_password"));
		assertTrue(pop.isFinishing());
	}

	@Test
	public void without_password_the_notice_shows_once() {
		// Opened with no saved password and a_is_softlock_msg at 0, so the notice dialog shows.
		org.robolectric.android.controller.ActivityController<act_main1> c = controller(act_main1.class, null);
		AlertDialog notice = dialog();
		assertTrue(notice.isShowing());
		c.pause().resume();
		// After pause and resume the latest dialog is the same one and no screen started, so the
		// notice is not repeated.
		assertEquals(notice, dialog());
		assertNull(next());
	}

	@Test
	public void saved_password_locks_the_menu_until_it_is_typed() {
		// Saved before the menu opens, so the menu starts act_pop_soft at once.
		cfg.cfg_set(RuntimeEnvironment.getApplication(), "a_softlock_password", "abc123");
		open(act_main1.class);
		act_pop_soft lock = follow(act_pop_soft.class);
		type(lock, R.id.edit_password, "abc124");
		click(lock, R.id.bt_ok);
		assertEquals(lock.getString(R.string.password_error), toast());
		assertFalse(lock.isFinishing());
		// Back on the lock screen raises a dialog; its negative button dismisses it and leaves the
		// lock screen open for another try.
		back(lock);
		assertTrue(dialog().isShowing());
		press(DialogInterface.BUTTON_NEGATIVE);
		type(lock, R.id.edit_password, "abc123");
		click(lock, R.id.bt_ok);
		assertTrue(lock.isFinishing());
		// a_is_softlock_success records the unlock.
		assertEquals(1, cfg.a_is_softlock_success);
	}

	@Test
	public void exit_dialog_cancel_keeps_the_app_and_ok_finishes_every_screen() {
		cfg.cfg_set(RuntimeEnvironment.getApplication(), "a_softlock_password", "abc123");
		act_main1 menu = open(act_main1.class);
		act_pop_soft lock = follow(act_pop_soft.class);
		// With three screens open, the exit dialog's ok must also finish screens other than the
		// one it was raised on.
		act_login login = open(act_login.class);
		back(menu);
		press(DialogInterface.BUTTON_NEGATIVE);
		// Cancel dismisses the dialog and keeps every screen.
		assertFalse(dialog().isShowing());
		back(login);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing() || login.isFinishing());
		back(lock);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing() && lock.isFinishing() && login.isFinishing());
	}
}
