/*
 * Builds the main tabbed screen and drives the camera link and the device commands. onCreate
 * splits a caret-separated script from cfg into groups of three fields, each becoming a tab that
 * hosts act_sub plus a radio button label, and radio checks switch tabs by tag. onResume creates
 * the shared cfg.cam for mode 1 or 2 and attaches this activity as its listener; onPause detaches
 * it. cameraMsg posts through handler so the status icon is redrawn on the thread that built the
 * handler. run_code either opens the video screen or sends a two-byte command over HTTP, and
 * CodeTask polls for a reply and writes the result into the status text views held in cfg.
 */
package com.renrira;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.thinker.camlib.CamMsgListener;
import com.thinker.camlib.Ipcamera;

import java.util.Date;

public class act_main2  extends TabActivity implements CamMsgListener {

	TabHost _th_main;
	progress_dialog_small _progress_dialog;
	/**
	 * Radio button ids, matched by position to the script groups: group i labels id_main_bts[i]
	 * and is selected by it.
	 */
	int[]    id_main_bts={R.id.bt_main_1,R.id.bt_main_2,R.id.bt_main_3};
	String[] title_main =new String[] {"Video","Door","Window"};	
	String[] tag_main =new String[] {"tab_main_1","tab_main_2","tab_main_3"}; 
	
	/**
	 * Set to 1 when run_code starts a CodeTask and back to 0 in its onPostExecute; public static,
	 * so any class can read it.
	 */
	public static int is_code_running=0;
	public ImageView iv_live=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_hmy.getInstance().addActivity(this); 
		
		cfg.Log("main begin");
		_progress_dialog=new progress_dialog_small(this);
		_progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
		
		// Each tab takes three caret-separated fields: [3i] is the tab tag and label, and [3i+2]
		// goes to act_sub as tab_data; [3i+1] is not read here.
		Intent[] intent_main = new Intent[10];
		try{
			setContentView(R.layout.wnd_main2); 
			_th_main=this.getTabHost();
			
			String[] datas;
			int size;
			// A language of 0 picks the zh script; any other value picks the en script.
			if(cfg.language==0) datas=cfg.script_zh.split("\\^");
			else datas=cfg.script_en.split("\\^");
			
			
			// Integer division drops a trailing partial group, e.g. 7 fields give 2 tabs.
			size=datas.length/3;
			cfg.Log(String.format("datas : %d",size));
			// Published in cfg so other screens can reach this activity.
			cfg.g_act_main2=this;
			for(int i=0;i<size;i++){
				intent_main[i]=new Intent(this,act_sub.class);
				Bundle b1=new Bundle();
				b1.putLong("tab_id",i);
				b1.putString("tab_data",datas[i*3+2]);				
				intent_main[i].putExtras(b1);
				_th_main.addTab(_th_main.newTabSpec(datas[i*3]).setContent(intent_main[i]).setIndicator(datas[i*3]));				
				((RadioButton) this.findViewById(id_main_bts[i])).setText(datas[i*3]);
			}
			
		    // The listener maps the checked id back to its index and switches to that group's tag.
		    RadioGroup rg=(RadioGroup) this.findViewById(R.id.rg_main);
		    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					for (int i=0;i<size;i++){
						if (checkedId==id_main_bts[i]) {
							_th_main.setCurrentTabByTag(datas[(i)*3]);
						}						
					}					
				}
			});
		    // Checking the first button fires the listener, so the first tab is shown at start.
		    rg.check(id_main_bts[0]);			
		}
		catch (Exception ex){
			// Any exception here is only logged, and the screen keeps whatever tabs were added
			// before it.
			cfg.Log(ex.getMessage());
		}
		
	    // Must run before any camera message, because cameraMsg calls set_camera_icon_worker,
	    // which uses handler.
	    set_camera_icon_init();
	    
	    iv_live=(ImageView)findViewById(R.id.iv_live);
	    
		// Without a successful login, mode is reset to 0 and the network popup opens over this
		// screen.
		if(cfg.is_login_success==0) {
			cfg.a_mode=0;
			Intent intent = new Intent(act_main2.this,act_pop_network.class);
			startActivity(intent);
		}
	}
	
	//capture exit key
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// The first press of Back is consumed so it does not close the tabs; repeats and all other
		// keys return false without calling super.
		cfg.Log("repeat "+event.getRepeatCount());
	    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
	        return true;
	    }else{
	        return false;
	    }				
	}
	
	//resume, create the data interface
	@Override
	public void onResume() {			
		super.onResume();
		// cfg.context points at this activity while it is in front.
		cfg.context=this;
		//login success,and look the message
		if(cfg.is_login_success_message==1) {
			cfg.is_login_success_message=0;
			cfg.MessageBox("",getResources().getString(R.string.login_success));
		}
		
		// A camera is created only when none exists; mode 1 and mode 2 build one, other modes
		// leave cfg.cam null.
		if(cfg.cam==null){			
			if(cfg.a_mode==2) {
				  cfg.cam=new Ipcamera(0,1,
							cfg.a_p2p_id,"IPC-E8ABFA0AAD09","127.0.0.1",30000,0,cfg.a_username,cfg.a_password,null);
					cfg.cam.mode=2;
					cfg.cam.internet_mode=2;
					cfg.cam.attachListener(this);			
					// Mode 2 connects by the p2p id with 10 as the second argument; mode 1 below
					// uses host and port with 5.
					int re=cfg.cam.startConnect(true,10);
					if(re<0) cfg.Log("Connect fail,and error="+re);
					cfg.Log("cam new "+cfg.cam.toString());
		
			}
			
			if(cfg.a_mode==1) {
				cfg.cam=new Ipcamera(0,1,
						null,"IPC-E8ABFA0AAD09","127.0.0.1",30000,0,cfg.a_username,cfg.a_password,null);
			
				cfg.cam.mode=1;
				cfg.cam.internet_mode=1;
			
				cfg.cam.host=cfg.a_ip;
				cfg.cam.port=cfg.a_port;
			
				cfg.cam.attachListener(this);			
				int re=cfg.cam.startConnect(true,5);
				if(re<0) cfg.Log("Connect fail,and error="+re);
				cfg.Log("cam new "+cfg.cam.toString());
					
			}
		}else{  //the cam already exist
			// An existing camera only gets this activity reattached, since onPause detached it.
			cfg.cam.attachListener(this);
		}
		// Redraws the icon at once from the current status, without waiting for a camera message.
		set_camera_icon_user();
	};	
	
	@Override
	public void onPause() {
		// Detach before super so a paused activity gets no camera callbacks.
		if(cfg.cam!=null) cfg.cam.detachListener();
		super.onPause();
	}
			
	public void on_recv_video(Drawable d){}
	
	public void login(){
		Intent intent = new Intent(this,act_pop_login.class);
		startActivity(intent);
	}
	
	
	//run code in background
	public void run_code(String code){
        // "999" only opens the video screen; no command is sent.
        if(code.compareTo("999")==0) {
        	Intent intent = new Intent(this,act_video2.class);
    		startActivity(intent);    		
        }else{
        	is_code_running=1;
        	// The number is split into two decimal halves, e.g. "2101" gives 21 and 1, so the data
        	// field is "%21%01"; "182" gives "%01%82".
        	int icode=cfg.string_to_int(code);
        	cfg.Log("code :"+code);
        	byte[] codes=new byte[2];
        	codes[0]=(byte) (icode /100);
        	codes[1]=(byte) (icode % 100);
        	cfg.Log(String.format("%d %d",codes[0],codes[1]));
        	String url=String.format("http://%s:%d/write_comm.cgi?user=%s&pwd=%s&data=%%%02d%%%02d&length=2",
        			cfg.a_ip,cfg.a_port,Uri.encode(cfg.a_username),Uri.encode(cfg.a_password),icode /100,icode % 100);
        	// querying_id tells onPostExecute which status view to mark unavailable when no known
        	// reply comes back.
        	if(icode==182 || icode==183 || icode==2101 ) cfg.querying_id=1;
        	if(icode==184 || icode==185 || icode==2102 ) cfg.querying_id=2;
        	if(icode==288 || icode==289 || icode==8889 ) cfg.querying_id=3;
        	new CodeTask().execute(url);    	    	
        	cfg.Log(cfg.cam.toString());
        }    	
    }
	
	//set the icon
	public void set_camera_icon_init(){
	    Handler.Callback handleMessage = new Handler.Callback() { 			
	        public boolean handleMessage(Message msg) { 	
	        	if(msg.arg1==1) set_camera_icon_user();
	            return false; 
	         } 
	     }; 
	     handler = new Handler(handleMessage); 	    
	}
	
	//in the main thread	
	public void set_camera_icon_user(){
		if(cfg.cam==null || cfg.cam.camera_status==0 || 
				cfg.cam.camera_status==5 || cfg.cam.camera_status==6){
			iv_live.setImageResource(R.drawable.bt_ca_00a);
			cfg.Log(" **** set live dis");
		}
		else if(cfg.cam.camera_status==1 || cfg.cam.camera_status==2
				|| cfg.cam.camera_status==4
				){
			iv_live.setImageResource(R.drawable.bt_ca_00b);
			cfg.Log("**** set not live ing");		
		}
		else{
			iv_live.setImageResource(R.drawable.bt_ca_00c);
			cfg.Log("**** set not live ok");
		}
		
	}
	/**
	 * Sends through handler so that a caller on any thread gets the redraw done on the handler's
	 * thread.
	 */
	public void set_camera_icon_worker(){	 
		Message msg = handler.obtainMessage(); 
         msg.arg1 = 1;  		 
		 handler.sendMessage(msg); 
	}
	public Handler handler;

	/**
	  * camera message interface
	  */
	@Override
	public void cameraMsg(Message msg) {		  
		System.out.println("----------->"+msg);		  
		switch (msg.what) {		
		  case 39:
		      break;
		  case 40:
              break;
          case 0:
              // connection status in arg1, 3 means connected
        	  set_camera_icon_worker();      
        	  if (msg.arg1 == 4) {	        		  
               
              } else if (msg.arg1 == 3) {		
            	  
            	  cfg.Log("connect success");
            	  cfg.cam_reset_ipport();      	
              } else if (msg.arg1 == 2) {             

                } else if (msg.arg1 == 1) {    
                			
                } else if (msg.arg1 == 0) {                	
                } else {
                }
		      break;
          default:
        	  cfg.Log("messsage "+msg.what);
		      break;  
		}
	}
	
	//run code task
	private class CodeTask extends AsyncTask<String, Void, String> {
		 public String ret_code;
		 @Override
		 protected void onPreExecute() {
			 // The dialog is nearly opaque (alpha 0.9) and leaves the screen behind it undimmed.
			 Window window = _progress_dialog.getWindow();
	         WindowManager.LayoutParams lp = window.getAttributes();
	         lp.alpha = 0.9f;
	         lp.dimAmount=0.0f;
			 window.setAttributes(lp);
			 _progress_dialog.show();
			 cfg.Log("show");		
			 
			 // Cleared on each run so an old reply can't be mapped again.
			 ret_code="";
		 }
	
	     @Override
	     protected String doInBackground(String... urls) {	
	    	cfg.Log("start");
	    	String str=cfg.url_get_to_String(urls[0]);
	    	cfg.Log(String.format("code run (%s)",str));	    	
		
	    	int n_fail=0;
		    long time1 = new Date().getTime();

		    cfg.Log("0");
	    	// Up to 50 reads with a 180 ms pause after each; the first read (i 0) is not checked,
	    	// a read without "Array" counts as a failure, and more than 5 failures stop the loop.
	    	for(int i=0;i<50;i++){
	    		cfg.Log("a");
	    		String url_read=String.format("http://%s:%d/read_comm.cgi?user=%s&pwd=%s",cfg.a_ip,cfg.a_port,Uri.encode(cfg.a_username),Uri.encode(cfg.a_password));
		    	cfg.Log("b");
	    		String read=cfg.url_get_to_String(url_read);
		    	cfg.Log("c");
	    		cfg.Log(read);
	    		try {
					Thread.sleep(180);
				} catch (Exception e) {}
	    		if(i>0) {
	    			if(read.indexOf("Array")==-1) n_fail++;
	    			cfg.Log(String.format("fail %d",n_fail));
	    			if(n_fail>5) break;
	    			String tmp_ret_code=cfg.get_match_string(read,"(",")");
	    			// The text between "(" and ")" is taken as the reply only when longer than 2
	    			// characters, and it ends the loop.
	    			if(tmp_ret_code.length()>2) {
	    				ret_code=tmp_ret_code;
	    				break;
	    			}
	    		}
	    		
	    		long time2 = new Date().getTime();
	    		// Wall-clock cap: the loop stops once 15000 ms have passed since before the first
	    		// read.
	    		if((time2-time1)>15000) {
	    			cfg.Log(String.format("time %d",(time2-time1)));
	    			break;
	    		}
	    	}
	    	return str;	    	
	     }
	     
	     @Override
	     protected void onPostExecute(String result) {
	    	cfg.Log("end");
			// hide rather than dismiss keeps the dialog for the next run.
			_progress_dialog.hide();	
			is_code_running=0;			

			cfg.Log(String.format("ret_code (%s)",ret_code));
			if(ret_code==null) ret_code="";
			// Substrings are tested in order and the first match sets one view, e.g. "129,130"
			// sets tv_s0 to opened; with no match, the view picked by querying_id is marked
			// unavailable and a toast is shown.
			if(ret_code.indexOf("129,130")!=-1) {
				cfg.Log("set 1");
				cfg.tv_s0.setText(getResources().getString(R.string.opened));
			}
			else if(ret_code.indexOf("129,131")!=-1) {
				cfg.Log("set 2");
				cfg.tv_s0.setText(getResources().getString(R.string.closed));
			}
			else if(ret_code.indexOf("129,132")!=-1) {
				cfg.Log("set 3");
				cfg.tv_s1.setText(getResources().getString(R.string.opened));
			}
			else if(ret_code.indexOf("129,133")!=-1) {
				cfg.Log("set 4");
				cfg.tv_s1.setText(getResources().getString(R.string.closed));
			}
			else if(ret_code.indexOf("130,135")!=-1) {
				cfg.Log("set 5");
				cfg.tv_s2.setText(getResources().getString(R.string.fang_opened));
			}
			else if(ret_code.indexOf("130,134")!=-1 || ret_code.indexOf("133,145")!=-1) {
				cfg.Log("set 6");
				cfg.tv_s2.setText(getResources().getString(R.string.fang_closed));
			}
			else if(ret_code.indexOf("145,146")!=-1) {
				cfg.Log("set 7");
				cfg.tv_s2.setText(getResources().getString(R.string.enrolled));
			}
			else {
				cfg.Log("set 7");
				if(cfg.querying_id==1) cfg.tv_s0.setText(getResources().getString(R.string.status_unavailable));
				if(cfg.querying_id==2) cfg.tv_s1.setText(getResources().getString(R.string.status_unavailable));
				if(cfg.querying_id==3) cfg.tv_s2.setText(getResources().getString(R.string.status_unavailable));
				Toast toast = Toast.makeText(getApplicationContext(),
						"无法获取状态，请检查网络或设备", Toast.LENGTH_SHORT);
				toast.show();
			}
	     }

	     
	}
	


}
