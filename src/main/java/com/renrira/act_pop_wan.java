/*
 * A popup collects the address to log in to, prefilled from the saved wan_ip_show setting or from
 * cfg.default_url. On OK the text is saved, copied into cfg.aim_ip_show with aim_ip_show_use set
 * to 1, and login is started on the act_main2 held in cfg.context before the popup closes. Unlike
 * the lock popups, a touch reaching the activity outside the form closes it.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class act_pop_wan extends Activity {
	public EditText edit_wan;
	ProgressDialog _progress_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wnd_pop_wan);

		// monitor touch inside of layout
		LinearLayout l = (LinearLayout) findViewById(R.id.wnd_pop_wan);
		l.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				on_click_inside(v);
			}
		});

		// #怎么设置 click
		Button bt_wan_ok = (Button) findViewById(R.id.bt_wan_ok);
		bt_wan_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				on_bt_wan_ok(v);
			}
		});
		edit_wan = (EditText) findViewById(R.id.edit_wan);
		String ip_show = cfg.cfg_get(this, "wan_ip_show");
		// An empty saved value falls back to the default address.
		if (ip_show.length() < 1) {
			ip_show = cfg.default_url;
		}

		edit_wan.setText(ip_show);

		_progress_dialog = new ProgressDialog(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		// The popup closes itself on resume when is_login_success is 1 and is_login_try is
		// anything other than 1.
		if (cfg.is_login_try != 1&&cfg.is_login_success==1) {
			finish();
		}
	}

	// 拦截所有touch, 点外部关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 finish();
		return true;
	}

	// 阻止点击内部
	public void on_click_inside(View v) {
	}

	public void on_bt_wan_ok(View v) {
		String ip_show = edit_wan.getText().toString();
		cfg.cfg_set(this, "wan_ip_show", ip_show);

		cfg.aim_ip_show = ip_show;
		cfg.aim_ip_show_use = 1;
		
		// The cast requires cfg.context to currently hold an act_main2, and any other activity
		// there throws ClassCastException.
		act_main2 act=(act_main2)cfg.context;
		act.login();
		
		
		finish();
	}

}
