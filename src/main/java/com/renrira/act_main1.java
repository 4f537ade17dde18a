/*
 * Home screen. Two images switch the language, one opens the soft-lock screen, and nine area
 * buttons, 0 to 8, each open act_main2 through start_area, which first stores the index in
 * cfg.area_id. onResume releases any open camera, takes over cfg.context and applies the soft-lock
 * gate. A language change saves the choice, updates the locale and restarts this activity.
 */
package com.renrira;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class act_main1 extends Activity {
	FrameLayout fl_language1;
	FrameLayout fl_language2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		app_hmy.getInstance().addActivity(this);
		
		
		setContentView(R.layout.wnd_main1);
		
		ImageView iv_language_0=(ImageView)this.findViewById(R.id.iv_language_0);
		iv_language_0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				set_language(0);	
			}
		});	
		ImageView iv_language_1=(ImageView)this.findViewById(R.id.iv_language_1);
		iv_language_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				set_language(1);	
			}
		});	
		
		

		TextView tv_area_head=(TextView)this.findViewById(R.id.tv_area_head);
		
		// English labels are longer, so the area header gets a smaller size of 8 times the display
		// density; at density 2.0 that is 16 in the default scaled unit of setTextSize.
		if (cfg.language==1){
			DisplayMetrics dm = getResources().getDisplayMetrics(); 
			float f=dm.density;
			tv_area_head.setTextSize(8*f);
		}
		
		ImageView iv_softlock_0=(ImageView)this.findViewById(R.id.iv_softlock_0);
		iv_softlock_0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                on_softlock();
            }

        });

		ImageView bt_area_0=(ImageView)this.findViewById(R.id.bt_area_0);
		bt_area_0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(0);
            }

        });
		
		ImageView bt_area_1=(ImageView)this.findViewById(R.id.bt_area_1);
		bt_area_1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(1);
            }

        });
		

		ImageView bt_area_2=(ImageView)this.findViewById(R.id.bt_area_2);
		bt_area_2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(2);
            }

        });
		

		ImageView bt_area_3=(ImageView)this.findViewById(R.id.bt_area_3);
		bt_area_3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(3);
            }

        });
		
		ImageView bt_area_4=(ImageView)this.findViewById(R.id.bt_area_4);
		bt_area_4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(4);
            }

        });
		
		ImageView bt_area_5=(ImageView)this.findViewById(R.id.bt_area_5);
		bt_area_5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(5);
            }

        });
		
		ImageView bt_area_6=(ImageView)this.findViewById(R.id.bt_area_6);
		bt_area_6.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(6);
            }

        });
		
		ImageView bt_area_7=(ImageView)this.findViewById(R.id.bt_area_7);
		bt_area_7.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(7);
            }

        });
		
		ImageView bt_area_8=(ImageView)this.findViewById(R.id.bt_area_8);
		bt_area_8.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                start_area(8);
            }

        });
	}
	
	
	
	/**
	 * The area travels in cfg.area_id, not in the intent; the return value is always 0 and the
	 * click handlers ignore it.
	 */
	public int start_area(int id) {
		
		cfg.area_id=id;
		Intent intent = new Intent(this, act_main2.class);
		startActivity(intent);
		return 0;
	}
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
  	   // Only the first back event opens the exit dialog; returning false leaves the key
  	   // unconsumed.
  	   if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){   
  		 cfg.dialog_exit();
  	   }    
  	    return false;   
  	} 
	@Override
	public void onResume() {

		// Resuming, for example on return from an area screen, resets a_mode to 0 and stops and
		// clears any camera connection, so no connection outlives the area screen.
		cfg.a_mode=0;
		if (cfg.cam != null){
			cfg.cam.stopConnect();
			cfg.cam = null;
		}
		super.onResume();
		cfg.context = this;
		cfg.Log("************* in main 1");
		
		// The direct-exit flag is one-shot: it is cleared before dialog_exit, so the next resume
		// does not exit again.
		if (cfg.a_is_softlock_direct_exit==1){
			cfg.a_is_softlock_direct_exit=0;
			cfg.dialog_exit();			
		}else{
			// Until the soft lock has been passed, a stored non-empty a_softlock_password sends
			// the user to act_pop_soft. With no password a notice is shown instead, only while
			// a_is_softlock_msg is still 0, and the flag is then set to 1.
			if (cfg.a_is_softlock_success != 1) {
				String a_password2 = cfg.cfg_get(act_main1.this,"a_softlock_password");
				if (a_password2.length() > 0) {
					Intent intent = new Intent(this, act_pop_soft.class);
					startActivity(intent);
				} else {
					if (cfg.a_is_softlock_msg == 0) {
						cfg.MessageBox("提示",
								"初始无密码，忘记密码后请进入应用程序管理——FOSSG——清除数据后重新设置，按确定后才进入");
						cfg.a_is_softlock_msg = 1;
					}
				}
			}
		}
	}   
	@Override
	public void onPause() {
		super.onPause();
	}
	public void login(){
		Intent intent = new Intent(this, act_pop_login.class);
		startActivity(intent);
	}

	/**
	 * Saves the choice and switches the resource locale (0 Chinese, 1 English). It then starts a
	 * fresh act_main1 and finishes this one, so the layout reloads with the new strings.
	 */
	public void start_language(int language){
    	cfg.language=language;
 	
    	cfg.cfg_set_int(this, "language", language);
    	Resources resources=getResources();
		Configuration config = getResources().getConfiguration();
		
		switch(language){
		case 0:
			config.locale =Locale.SIMPLIFIED_CHINESE;
			break;
		case 1:
			config.locale =Locale.ENGLISH;
			break;
		}
		
		resources.updateConfiguration(config, null); 
		
		Intent intent = new Intent(getApplicationContext(),act_main1.class);
		startActivity(intent);
		finish();
		
	}
	
	/**
	 * Handler for both language images: logs the index and passes it to start_language.
	 */
	public void set_language(int t){
		cfg.Log(String.format("%d",t));
		start_language(t);
	}
	
	/**
	 * Opens act_pop_softlock on top of this screen without finishing it, so onResume runs again on
	 * return.
	 */
	public void on_softlock(){
		Intent intent = new Intent(getApplicationContext(),act_pop_softlock.class);
		startActivity(intent);

	}
}
