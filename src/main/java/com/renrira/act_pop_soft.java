/*
 * A blocking unlock screen asks for the soft-lock password and compares it with the value read
 * from the a_softlock_password setting. A match sets cfg.a_is_softlock_success to 1 and closes the
 * screen, while a mismatch shows an error toast and keeps it open. Touches outside the form cannot
 * dismiss it, and the back key calls cfg.dialog_exit instead.
 */
package com.renrira;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class act_pop_soft extends Activity {
	public EditText edit_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_hmy.getInstance().addActivity(this);
	
		setContentView(R.layout.wnd_pop_soft);
		
		//monitor touch inside of layout
		LinearLayout l = (LinearLayout) findViewById(R.id.wnd_pop_soft);
		l.setOnClickListener(new View.OnClickListener() {
	 	 	public void onClick(View v) {
	   			on_click_inside(v);
	  		} 
		});
				
		//怎么设置 click
		Button bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
	 	 	public void onClick(View v) {
	   			on_bt_ok(v); 
	  		} 
		});
		edit_password = (EditText) findViewById(R.id.edit_password);
		
		// The flag is cleared on each creation, so a new lock screen always starts with it at 0.
		cfg.a_is_softlock_direct_exit=0;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// cfg.context is reassigned on every resume, so code that reads it sees this screen while
		// it is in front.
		cfg.context=this;
	}
	
	//拦截所有touch
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes touches that reach the activity outside the popup, so tapping
		// around the form does not close it.
		return true;
	}
	
	//阻止点击内部
	public void on_click_inside(View v) {		
	}
	
	public void on_bt_ok(View v) {
		String a_password1=edit_password.getText().toString();
		String a_password2=cfg.cfg_get(this, "a_softlock_password");
		
		// compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
		// match.
		if(a_password1.compareTo(a_password2)==0){
			cfg.a_is_softlock_success=1;
			Toast.makeText(getApplicationContext(),"success", Toast.LENGTH_SHORT).show();
			
			finish();
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	//向上返回 = 退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
         		//监控/拦截/屏蔽返回键 
    			cfg.dialog_exit();
         	// Back goes to cfg.dialog_exit instead of super.onKeyDown, so pressing it does not
         	// simply close the lock screen.
         	return false; 
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
