/*
 * A popup lets the user set the soft-lock password by typing it twice. Entries shorter than six
 * characters are rejected first. When both entries match, the first is saved under
 * a_softlock_password with cfg.cfg_set, the key that act_pop_soft reads back. Touches outside the
 * form are consumed, so only the OK button acts.
 */
package com.renrira;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class act_pop_softlock extends Activity {
	public EditText edit_password1;
	public EditText edit_password2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		 setContentView(R.layout.wnd_pop_softlock);
		
		//monitor touch inside of layout
		LinearLayout l = (LinearLayout) findViewById(R.id.wnd_pop_softlock);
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
		edit_password1 = (EditText) findViewById(R.id.edit_password1);
		edit_password2 = (EditText) findViewById(R.id.edit_password2);
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	//拦截所有touch
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch that reaches the activity keeps taps outside the popup from
		// closing it.
		return true;
	}
	
	//阻止点击内部
	public void on_click_inside(View v) {		
	}
	
	public void on_bt_ok(View v) {
		String a_password1=edit_password1.getText().toString();
		String a_password2=edit_password2.getText().toString();
		// Length is checked before equality, so a five-character password typed identically twice
		// still gets the minimum-length toast and nothing is saved.
		if(a_password1.length()<6){
			Toast.makeText(getApplicationContext(), "密码最小6位", Toast.LENGTH_SHORT).show();
		}else if(a_password1.compareTo(a_password2)==0){
			// Only the first field is stored because equality with the second has just been
			// checked. Both error branches leave the screen open so the user can retry.
			cfg.cfg_set(this, "a_softlock_password", a_password1);
			Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "密码不一致", Toast.LENGTH_SHORT).show();
		}
		
	}
}
