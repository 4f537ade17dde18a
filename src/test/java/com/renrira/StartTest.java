package com.renrira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcher_opens_main_menu_in_saved_language_after_one_second() throws Exception {
		cfg.cfg_set_int(RuntimeEnvironment.getApplication(), "language", 1);
		act_main pre = Robolectric.buildActivity(act_main.class).setup().get();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(act_main1.class.getName(), next.getComponent().getClassName());
		act_main1 menu = Robolectric.buildActivity(act_main1.class, next).setup().get();
		assertEquals("Areas", ((TextView) menu.findViewById(R.id.tv_area_head)).getText().toString());
		System.out.println(pre.isFinishing());
	}
}
