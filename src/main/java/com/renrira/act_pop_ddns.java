/*
 * Popup that takes a DDNS id and credentials, resolves the id to an IP and port over HTTP, and
 * hands them to the app through cfg. onCreate seeds default values into cfg_area storage on first
 * run, then fills the fields and checkboxes from it. on_bt_ddns_ok saves the values and copies
 * them into cfg, then starts task_findip. The task fetches the id's page, takes the address from a
 * window.location redirect in it, splits off the port, sets mode 1 and calls task_finish.
 * task_finish closes this popup and cfg.g_act_pop_network.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

//resolve the ddns address to ip and port
public class act_pop_ddns extends Activity implements if_task_finish {         

	ProgressDialog _progress_dialog; 
	public EditText edit_ddns_id;

	public CheckBox cb_id;
	public CheckBox cb_username;
	public CheckBox cb_password;
	public EditText edit_username;
	public EditText edit_password;	
	
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wnd_pop_ddns);
        
        //make the default id, username and password
        if(cfg.cfg_area_get_int(this,"a_ddns_is_set")==-1){
        	cfg.cfg_area_set_int(this,"a_ddns_is_set",1);
        	cfg.cfg_area_set(this,"a_ddns_id","camera.example");
        	cfg.cfg_area_set(this,"a_ddns_username","admin");
        	cfg.cfg_area_set(this,"a_ddns_password","PASSWORD_PLACEHOLDER");
        	cfg.cfg_area_set_int(this,"a_ddns_save_id",1);        	
        	cfg.cfg_area_set_int(this,"a_ddns_save_username",1);        	
        	cfg.cfg_area_set_int(this,"a_ddns_save_password",1);        	
         }
        
        //read the basic id, username and password
        String a_ddns_id=cfg.cfg_area_get(this,"a_ddns_id");
        String a_ddns_username=cfg.cfg_area_get(this,"a_ddns_username");
        String a_ddns_password=cfg.cfg_area_get(this,"a_ddns_password");
        int a_ddns_save_id=cfg.cfg_area_get_int(this,"a_ddns_save_id");        
        int a_ddns_save_username=cfg.cfg_area_get_int(this,"a_ddns_save_username");        
        int a_ddns_save_password=cfg.cfg_area_get_int(this,"a_ddns_save_password");        

 		//Show information on the interface
        cb_id=(CheckBox)this.findViewById(R.id.cb_id);
        cb_username=(CheckBox)this.findViewById(R.id.cb_username);
        cb_password=(CheckBox)this.findViewById(R.id.cb_password);

        // Each checkbox is ticked only when its saved flag is exactly 1.
        cb_id.setChecked(a_ddns_save_id==1);
        cb_username.setChecked(a_ddns_save_username==1);
        cb_password.setChecked(a_ddns_save_password==1);
        
        //inhibit the action when click in the screen
		LinearLayout layout = (LinearLayout) findViewById(R.id.wnd_pop_ddns);
		// The layout takes clicks inside the popup, and on_click_inside does nothing with them.
		layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				on_click_inside(v);
				
			}
        });
		
		//ok button
		Button bt_ddns_ok=(Button)findViewById(R.id.bt_ddns_ok);
		bt_ddns_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				on_bt_ddns_ok(v);				
			}
		});        
		
        //show default ddns, username and password
        edit_ddns_id=(EditText)findViewById(R.id.edit_ddns_id);
        edit_username=(EditText)findViewById(R.id.edit_username);
        edit_password=(EditText)findViewById(R.id.edit_password);
        
        edit_ddns_id.setText(a_ddns_id);
        edit_username.setText(a_ddns_username);
        edit_password.setText(a_ddns_password);

        _progress_dialog=new ProgressDialog(this);
	};
	
	//close when login already succeeded
	public void onResume() {	
		super.onResume();
		// Closes once login has succeeded, unless a login attempt is marked in progress
		// (is_login_try of 1).
		if(cfg.is_login_try!=1 && cfg.is_login_success==1) {
			finish();
		}
	}
	
	//inhibit the action when click in the screen
	public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the popup are consumed, so they neither close it nor reach anything
        // else.
        return true;
    }

	//inhibit the action when click inside
	public void on_click_inside(View v){}

	//realy login
	public void on_bt_ddns_ok(View v){
		String a_ddns_id=edit_ddns_id.getText().toString();
		String a_ddns_username=edit_username.getText().toString();
		String a_ddns_password=edit_password.getText().toString();		

		int a_ddns_save_id=0;
		if(cb_id.isChecked()) a_ddns_save_id=1;
		int a_ddns_save_username=0;
		if(cb_username.isChecked()) a_ddns_save_username=1;
		int a_ddns_save_password=0;
		if(cb_password.isChecked()) a_ddns_save_password=1;
		
		cfg.cfg_area_set_int(this,"a_ddns_save_id",a_ddns_save_id); 
		cfg.cfg_area_set_int(this,"a_ddns_save_username",a_ddns_save_username);
		cfg.cfg_area_set_int(this,"a_ddns_save_password",a_ddns_save_password);
		
		// An unticked box stores an empty string, yet the typed values still go into cfg below for
		// this session.
		cfg.cfg_area_set(this,"a_ddns_id",(a_ddns_save_id==1)?a_ddns_id:"");
		cfg.cfg_area_set(this,"a_ddns_username",(a_ddns_save_username==1)?a_ddns_username:"");
		cfg.cfg_area_set(this,"a_ddns_password",(a_ddns_save_password==1)?a_ddns_password:"");

		// Mode 3 holds while resolving; success switches it to 1, and failure leaves it at 3.
		cfg.a_mode=3;
		cfg.a_ddns_id=a_ddns_id;
		cfg.a_username=a_ddns_username;
		cfg.a_password=a_ddns_password;
		
		task_findip task=new task_findip();
		// The task calls back through delegate to close the popups on success.
		task.delegate=this;
		task.execute();
	}
	
	@Override
    public void task_finish(){	
		finish();
		// Also closes the network popup, so cfg.g_act_pop_network must already be set.
		cfg.g_act_pop_network.finish();
	}

	
//resolve the ddns address in background
private class task_findip extends AsyncTask<String, Void, String> {
	public if_task_finish delegate=null;
	
	protected void onPreExecute() {	

		_progress_dialog.setTitle("");
		_progress_dialog.setMessage("正在解析ddns");			 
		_progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progress_dialog.show();

	}			

    protected String doInBackground(String... urls) {
    	String url_tmp,buf_tmp;
    	url_tmp=String.format("http://%s/",cfg.a_ddns_id);
    	cfg.Log("url: "+url_tmp);
       	buf_tmp=cfg.url_get_to_String_pass(url_tmp);
    	cfg.Log("buf: "+buf_tmp);
    	cfg.a_ddns_ipport=cfg.get_match_string(buf_tmp,"window.location='http://","'");
       	cfg.Log("ipport: "+cfg.a_ddns_ipport);
    	return "";
    }

    protected void onPostExecute(String result) {
 		_progress_dialog.dismiss();
 		
 		// A result shorter than 2 characters counts as failure: a toast is shown and the popup
 		// stays open for another try.
 		if(cfg.a_ddns_ipport.length()<2){
			String msg="无法解析ddns";
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();			
 		}
 		else{
 			String ipport=cfg.a_ddns_ipport;
 			String ip=ipport;
 			// Port 80 is used when there is no colon, e.g. "host:8080" gives host and 8080, while
 			// "host" gives host and 80.
 			int port=80;
 			int p1;
 			p1=ipport.indexOf(":");
 			if(p1!=-1) {
 				ip=ipport.substring(0,p1);
 				port=cfg.string_to_int(ipport.substring(p1+1));
 			}
 			cfg.a_ip=ip;
 			cfg.a_port=port;
 			cfg.a_mode=1;
 		
 			delegate.task_finish();
 		}
     }
	}


}
