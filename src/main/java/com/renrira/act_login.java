/*
 * Lets the user pick a target device, either from a LAN scan or by typing an address, then logs in
 * to it over HTTP and moves on to act_main on success. onCreate asks for a language unless the
 * is_language extra is set, then wires two image buttons: LAN runs ScanTask, whose result feeds
 * the selection list in load_data, and WAN opens the address dialog in get_wan_ip. Both paths end
 * in login, which collects user and password and calls get_login_result; that fills cfg.aim_* and
 * runs LoginTask. Both tasks share the one ProgressDialog built in onCreate.
 */
package com.renrira;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class act_login extends Activity {
	ImageView _iv_lan,_iv_wan;
	ImageView _iv_chinese,_iv_english;
	/**
	 * Created once in onCreate and reused by both background tasks: each sets its own message in
	 * onPreExecute and hides the dialog in onPostExecute.
	 */
	ProgressDialog _progress_dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_hmy.getInstance().addActivity(this);

		// Stays 0 when there are no extras or no is_language key, because getLong defaults to 0,
		// and 0 is the case that shows the language prompt; set_language relaunches with 1 so the
		// new screen skips it.
		long is_language=0;
		try{
			Bundle b = this.getIntent().getExtras();
			if (b != null){
				is_language=b.getLong("is_language");
			}
			
			if (is_language==0){
				AlertDialog ad_language=new AlertDialog.Builder(this).create();
				DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						// setButton sets the positive button (Chinese, 0) and setButton2 the
						// negative one (English, 1). Any other value keeps the current
						// cfg.language.
						case DialogInterface.BUTTON_POSITIVE:
							cfg.language=0;
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							cfg.language=1;
							break;
						}
						
						// Saves the choice and reopens this screen under the new locale.
						set_language(cfg.language);
						
					}
				};
				ad_language.setButton("中文", listener);
				ad_language.setButton2("English", listener);
				ad_language.show();
			}
			
			setContentView(R.layout.wnd_login);
			((TextView)findViewById(R.id.tv_lan)).setText(R.string.lan_login);
			((TextView)findViewById(R.id.tv_wan)).setText(R.string.wan_login);
			
			
			_iv_lan = (ImageView) this.findViewById(R.id.iv_lan);
			_iv_lan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new ScanTask().execute("");
				}
			});
			_iv_wan = (ImageView) this.findViewById(R.id.iv_wan);
			_iv_wan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					get_wan_ip();
				}
			});	
			
			// Must exist before any button can start a task, since both tasks use it in
			// onPreExecute.
			_progress_dialog=new ProgressDialog(this);
			
		}catch(Exception ex){
			cfg.Log(ex.getMessage());
		}
		
	}	
	/**
	 * Saves the choice under the language key and switches the resource locale: 0 gives Chinese, 1
	 * gives English, and any other value leaves the locale as it was. It then starts a fresh
	 * act_login with is_language set to 1, so that screen loads the translated strings without
	 * asking again.
	 */
	public void set_language(int language){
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
		Intent intent = new Intent(this, act_login.class);
		Bundle b = new Bundle();
		b.putLong("is_language", 1);
		intent.putExtras(b);
		startActivity(intent);
	}
	public void get_wan_ip(){
		// Dialogs here are built on cfg.context, which onResume points at this activity.
		AlertDialog.Builder mb = new AlertDialog.Builder(cfg.context);
		mb.setTitle(R.string.wan_input);
		LinearLayout laysub = new LinearLayout(cfg.context);
		laysub.setOrientation(LinearLayout.VERTICAL);
		final EditText et1 = new EditText(cfg.context);
		// Prefills the last address saved under url; cfg_get gives an empty string when nothing
		// was saved.
		String url=cfg_get("url");
		et1.setText(url);
		laysub.addView(et1);

		mb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A typed address has no device name, so the login dialog and the progress message
				// show an empty name.
				cfg.aim_name = "";
				cfg.aim_ip = et1.getText().toString();
				cfg_set("url", cfg.aim_ip);
				login(cfg.aim_name,cfg.aim_ip);
			}
		});
		mb.setView(laysub);
		mb.show();
	}
	/**
	 * result[0] holds the device count n, and from index 2 on each device takes a name and ip
	 * pair. For n=2, names come from result[2] and result[4] and addresses from result[3] and
	 * result[5]. When n is 0, a single row with an empty name and result[1] as the address is
	 * shown instead.
	 */
	public void load_data(String[] result){
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		int n=cfg.string_to_int(result[0]);
        if (n==0){
        	Map<String, Object> line = new HashMap<String, Object>();
            line.put("name", "");
            line.put("ip", result[1]);
            data.add(line);
        }else{
        	for(int i=1;i<=n;i++){
        		Map<String, Object> line = new HashMap<String, Object>();
        		line.put("name", result[i*2]);
        		line.put("ip", result[i*2+1]);
        		data.add(line);
        	}
        }
        
        AlertDialog.Builder mb = new AlertDialog.Builder(cfg.context);
	    mb.setTitle(R.string.lan_select);
	    LinearLayout laysub = new LinearLayout(cfg.context);
	    laysub.setOrientation(LinearLayout.VERTICAL);
	    
	    ListView lv = new ListView(cfg.context);
	    // Row taps are handled by adapter_login, which is given this activity; the dialog itself
	    // has only a cancel button.
	    final adapter_login adapter = new adapter_login(this, data, lv);
	    lv.setAdapter(adapter);
	    
		laysub.addView(lv);
        mb.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
        mb.setView(laysub);
		mb.show();        
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
         
  	   // Only the first back event opens the exit dialog, and repeats from a held key are ignored;
  	   // returning false leaves every key unconsumed.
  	   if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){   
  		 cfg.dialog_exit();
  	   }    
  	    return false;   
  	} 
	 @Override
		public void onResume(){
			// Points the shared cfg.context at this activity, so dialogs built from it attach
			// here.
			cfg.context=this;
			super.onResume();
		 }  
	 @Override
		public void onPause() {
			super.onPause();
		}
	  
	 /**
	  * The user field starts as admin and the password field starts empty; the login button passes
	  * both, with the chosen name and ip, to get_login_result.
	  */
	 public void login(final String name,final String ip){
	 	AlertDialog.Builder mb = new AlertDialog.Builder(cfg.context);
	 	mb.setTitle(R.string.login);
	 	LinearLayout laysub = new LinearLayout(cfg.context);
	 	laysub.setOrientation(LinearLayout.VERTICAL);
	 	final EditText et1 = new EditText(cfg.context);
	 	et1.setHint("");
	 	et1.setText("admin");
	 	
	 	final EditText et2 = new EditText(cfg.context);
	 	et2.setHint("");
	 	et2.setText("");

	 	laysub.addView(et1);
	 	laysub.addView(et2);

	 	mb.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
	 		public void onClick(DialogInterface dialog, int whichButton) {
	 			get_login_result(name,ip,et1.getText().toString(), et2.getText().toString());
	 		}
	 	});
	 	mb.setView(laysub);
	 	mb.show();
	 }

	 public void get_login_result(String name,String ip,String user,String pass){
	 	// Stored in cfg before the task starts, because the onPreExecute of LoginTask reads name,
	 	// ip and user from there to build its message.
	 	cfg.aim_name=name;
	 	cfg.aim_ip=ip;
	 	cfg.aim_user=user;
	 	cfg.aim_pass=pass;
	 	new LoginTask().execute(String.format("http://%s/write_onewire_byte.cgi",ip));
	 }
	public String cfg_get(String name){
			// cfg_get and cfg_set must use the same file name.
			SharedPreferences user=getSharedPreferences("WingateConfig", MODE_PRIVATE);
			return user.getString(name, "");
	}
	/**
	 * Writes one string under name and commits synchronously, so a later cfg_get sees it.
	 */
	public void cfg_set(String name,String value){
			
			SharedPreferences user=getSharedPreferences("WingateConfig", MODE_PRIVATE);
			SharedPreferences.Editor editor = user.edit();
			editor.putString(name, value);
			editor.commit(); 
	}
		
	 private class LoginTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				_progress_dialog.setTitle("");
				_progress_dialog.setMessage(String.format(
						getResources().getString(R.string.login_format),cfg.aim_name,cfg.aim_ip,cfg.aim_user)
						);
				_progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				_progress_dialog.show();
			}
			@Override
			protected String doInBackground(String... urls) {
				return cfg.url_get_to_String_pass(urls[0]);
			}
			protected void onPostExecute(final String result) {
				cfg.Log(result);
				
				// Counts as success only when the response has at least 10 characters and contains
				// no Unauth text. A 9-character reply, or any reply containing Unauth, shows the
				// failure message instead.
				if (result.length()>=10 && result.indexOf("Unauth")<0){
					AlertDialog.Builder mb = new AlertDialog.Builder(cfg.context);
					mb.setTitle(R.string.login_success);
		        	mb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							// Confirming opens act_main with is_login_success=1 and finishes this
							// screen, so back does not return to login.
							Intent intent = new Intent(act_login.this, act_main.class);
							Bundle b = new Bundle();
							b.putLong("is_login_success", 1);
							intent.putExtras(b);
							startActivity(intent);
							act_login.this.finish();
						}
					});
		        	mb.show();		
				}else{
					cfg.MessageBox("",  getResources().getString(R.string.login_failed));
				}

				_progress_dialog.hide();
			}
		}	
	 
		 private class ScanTask extends AsyncTask<String, Void, String[]> {
				@Override
				protected void onPreExecute() {
					_progress_dialog.setTitle("");
					_progress_dialog.setMessage(
							getResources().getString(R.string.lan_scaning)
							);
					_progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					_progress_dialog.show();
				}
				@Override
				protected String[] doInBackground(String... urls) {
					// The server lookup runs off the UI thread, and its array goes unchanged to
					// load_data.
					return cfg.get_server();
				}
				protected void onPostExecute(String[] result) {
					// Reads result[0] and result[1], so the array needs at least two entries.
					cfg.Log(String.format("%s %s",result[0],result[1]));
					
					load_data(result);
					
					_progress_dialog.hide();
					
				}
			}	
}
