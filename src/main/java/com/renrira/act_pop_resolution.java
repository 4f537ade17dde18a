/*
 * A small popup lets the user pick one of three video levels. Each button writes its level into
 * the shared cfg.video_level and then closes the window through task_finish. The inner AsyncTask
 * shows the spinner dialog made in onCreate and fetches a URL's text on a background thread. Once
 * the fetch ends it logs the text, dismisses the dialog and hands control to its delegate's
 * task_finish.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class act_pop_resolution extends Activity implements if_task_finish {
	ProgressDialog _progress_dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cfg.Log("inside pop solotion ----------------------");
	
		setContentView(R.layout.wnd_pop_resolution);
		
		//monitor touch inside of layout
		LinearLayout l = (LinearLayout) findViewById(R.id.wnd_pop_resolution);
		// A do-nothing click handler on the root layout consumes taps on the popup body, so they
		// cause no action.
		l.setOnClickListener(new View.OnClickListener() {
	 	 	public void onClick(View v) {
	   			on_click_inside(v);
	  		} 
		});
				
		//怎么设置 click
		Button bt_resolution_1 = (Button) findViewById(R.id.bt_resolution_1);
		bt_resolution_1.setOnClickListener(new View.OnClickListener() {
	 	 	public void onClick(View v) {
	   			// The buttons map by position: the first stores level 4, the second 3 and the
	   			// third 2.
	   			set_resolution(4); 
	  		} 
		});
		Button bt_resolution_2 = (Button) findViewById(R.id.bt_resolution_2);
		bt_resolution_2.setOnClickListener(new View.OnClickListener() {
	 	 	public void onClick(View v) {
	   			set_resolution(3);
	  		} 
		});
		Button bt_resolution_3 = (Button) findViewById(R.id.bt_resolution_3);
		bt_resolution_3.setOnClickListener(new View.OnClickListener() {
	 	 	public void onClick(View v) {
	   			set_resolution(2);
	  		} 
		});
		
		// The dialog is created here because the inner task reads this field in onPreExecute and
		// onPostExecute, so it must exist before any task runs.
		_progress_dialog = new ProgressDialog(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	//设置分辨率
	public void set_resolution(int res) { 	
		cfg.Log(String.format("set res %d", res));
		// The level is only stored in the shared static here, and no request is sent, so other
		// code reading cfg.video_level picks it up.
		cfg.video_level = res;			
		task_finish();
	}
	
	//阻止点击内部
	public void on_click_inside(View v) {		
	}
	
	//设置之后,关闭窗口
	@Override
	public void task_finish() {
		// This is reached both directly from set_resolution and as the if_task_finish callback, so
		// each path ends by closing this activity.
		finish();
	}
	
	private class task_resolution extends AsyncTask<String, Void, String> {
		/**
		 * onPostExecute calls task_finish on this, so it has to be assigned before execute.
		 */
		public if_task_finish delegate = null;
		
		@Override
		protected void onPreExecute() {
			_progress_dialog.setTitle("");
			_progress_dialog.setMessage("设置中");
			_progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progress_dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// Only the first argument is read, so calling execute with no arguments would throw
			// here.
			String url = urls[0];
			String ret = cfg.url_get_to_String(url);
			cfg.Log(String.format("set res (%s)(%s)", url, ret));
			return ret;
		} 
	
		@Override
		protected void onPostExecute(String result) {	
			// This runs on the UI thread after doInBackground and dismisses the spinner before
			// passing control on. The fetched result is only logged.
			_progress_dialog.dismiss();
			delegate.task_finish();
		}
	}
}
