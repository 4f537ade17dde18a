/*
 * Splash step that restores the saved language and shows wnd_pre; one second later it initialises
 * the camera layer, applies the locale, and replaces itself with act_main1.
 */
package com.renrira;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class act_main extends Activity{
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		cfg.language=cfg.cfg_get_int(this,"language");
    	// Any stored value other than 0 or 1 falls back to 0, the Chinese locale.
    	if (cfg.language!=0 && cfg.language!=1){
    		cfg.language=0;
    	}
    	cfg.Log("language "+cfg.language);
		
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.wnd_pre);
			
			// A daemon timer runs the task once after 1000 ms on its own thread, so cam_init does
			// not block the UI thread.
			final Timer mTimer = new Timer(true);
			TimerTask mTimerTask = new TimerTask() {
				@Override
			    public void run() {
				
					cfg.cam_init();
					
					int language=cfg.language;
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
            	
					Intent intent = new Intent(act_main.this,act_main1.class);
					startActivity(intent);
					act_main.this.finish();
					
			        System.out.println("finish");
			        
			        // Cancelling after the single run lets the timer thread end.
			        mTimer.cancel();
			        
			        cfg.Log("haha");
			    }
			    		    
			};
			mTimer.schedule(mTimerTask, 1000);		
			
		
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}	  
	@Override
	public void onPause() {
		super.onPause();
	}

}
