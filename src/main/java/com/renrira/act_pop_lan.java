/*
 * Popup that scans the local network and lists the devices found. onCreate shows a spinner and
 * runs task_get_lan, which calls cfg.get_server off the UI thread. onPostExecute dismisses the
 * spinner and passes the returned array to load_lan_data, which builds name and ip rows for an
 * adapter_login list. A touch outside the popup or the Cancel button closes it.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//scan the lan for devices
public class act_pop_lan extends Activity {         

	ProgressDialog _progress_dialog; 
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wnd_pop_lan);
        
        //inhibit the action when click in the screen
		LinearLayout layout = (LinearLayout) findViewById(R.id.wnd_pop_lan);
		layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				on_click_inside(v);
				
			}
        });
		
		//cancel button
		Button bt_cancel=(Button)findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				on_bt_cancel(v);				
			}
		});		
		_progress_dialog=new ProgressDialog(this);
		
        new task_get_lan().execute("");
        // Published in cfg so other code can reach this popup.
        cfg.a_act_pop_lan=this;
	};
	
	public void onResume() {	
		super.onResume();
	}
	
	//close when touched outside
	public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity, i.e. one outside the layout, closes the popup.
        finish();
        
        return true;
    }

	//inhibit the action when click inside
	public void on_click_inside(View v){        
		
	}
	public void on_bt_cancel(View v){
		finish();
	}
	
    public void load_lan_data(String[] result) {
    	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    	// result[0] is the count n; when n is 0, one row is made with an empty name and result[1]
    	// as the ip.
    	int n=cfg.string_to_int(result[0]);
    	if(n==0){
    		Map<String, Object> line = new HashMap<String, Object>();
    		line.put("name", "");
    		line.put("ip", result[1]);
    		data.add(line);    		
    	}
    	else{
	    	// Otherwise pairs sit at [2i] and [2i+1], e.g. n of 2 reads [2],[3] and [4],[5].
	    	for(int i=1;i<=n;i++){
	    		Map<String, Object> line = new HashMap<String, Object>();
	    		line.put("name", result[i*2]);
	    		line.put("ip", result[i*2+1]);
	    		data.add(line);
	    	}
    	}
    	ListView lv = (ListView) findViewById(R.id.lv_lan);
    	adapter_login adapter = new adapter_login(this,data, lv);
    	lv.setAdapter(adapter);
    }
    
    
//get the lan devices in background
private class task_get_lan extends AsyncTask<String, Void, String[]> {
	
    protected String[] doInBackground(String... urls) {
    	return cfg.get_server();
    }
    
    protected void onPreExecute() {
		_progress_dialog.setTitle("");
		_progress_dialog.setMessage(getResources().getString(R.string.lan_scaning));			 
		_progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progress_dialog.show();
	} 
  
    protected void onPostExecute(String[] result) {
    	cfg.Log(String.format("%s %s", result[0],result[1]));
 		_progress_dialog.dismiss();
	 
 		load_lan_data(result);
        	             
     }
	}


}
