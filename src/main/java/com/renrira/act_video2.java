/*
 * Shows live video from the shared camera object cfg.cam on a surface view and drives its pan and
 * tilt from on-screen arrow buttons, patrol and center buttons, and swipe gestures. Every control
 * ends in run_code, which looks a code string up in a name-to-number table and calls
 * cfg.cam.ptzControl. onResume attaches the surface and this activity as camera listener and
 * starts video, plus audio and talk if they were on before. onPause records the audio and talk
 * state, then stops and detaches everything. Camera messages arrive in cameraMsg, which refreshes
 * the live icon through a Handler and reapplies the resolution chosen by cfg.video_level.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.thinker.camlib.CamMsgListener;
import com.thinker.camlib.MySurfaceView3;

public class act_video2 extends Activity implements GestureDetector.OnGestureListener,SurfaceHolder.Callback,CamMsgListener
{

	/**
	 * Built in onCreate with this activity as its listener; onTouchEvent feeds it touches so that
	 * swipes reach onFling.
	 */
	GestureDetector detector;
	
	public MySurfaceView3 surface;
	public SurfaceHolder holder;
	public Handler handler;
	
	public ImageView iv_live=null;
	// audio and talk as the screen left them when paused, started again on resume
	int audio_on=0,speak_on=0;

	ProgressDialog _progress_dialog;
	
    /**
     * Wires the arrow buttons to act on press and release and the other buttons on click; the tag
     * string of each view is the code passed to run_code. Any exception while finding views is
     * only logged, so views after the failing one stay unwired.
     */
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	app_hmy.getInstance().addActivity(this);
    	_progress_dialog=new ProgressDialog(this);
    	
    	try
    	{
    		setContentView(R.layout.wnd_video2);
    		
	       	surface=(MySurfaceView3)findViewById(R.id.surfaceView1);
	       	holder=surface.getHolder();
	       	holder.addCallback(this);

	       	detector=new GestureDetector(this);
	       	
	    	// Press-and-hold control: ACTION_DOWN sends the view's tag, ACTION_UP always sends
	    	// PTZ_STOP, and other actions are left unconsumed. The activity is reached through
	    	// cfg.context, which onResume sets, so this relies on onResume having run before any
	    	// touch.
	    	View.OnTouchListener ontouch=new View.OnTouchListener()
	    	{
				public boolean onTouch(View v, MotionEvent event)
				{
		        	boolean ret=false;
		        	
		        	if(event.getAction()==MotionEvent.ACTION_DOWN)
		        	{
		        		v.setSelected(true);
						act_video2 act=(act_video2)cfg.context;
						act.run_code((String) v.getTag());
		        		ret=true;
		        	}
		        	else
		        	if(event.getAction()==MotionEvent.ACTION_UP)
		        	{
		        		v.setSelected(false);
						act_video2 act=(act_video2)cfg.context;
						act.run_code("PTZ_STOP");
		        		ret=true;
		        	}

		        	return ret;
				}
	    	};
	    	
	    	View.OnClickListener onclick=new View.OnClickListener()
	    	{
	    		public void onClick(View v)
	    		{
	    			cfg.Log(String.format("click %s",v.getTag()));
					act_video2 act=(act_video2)cfg.context;
					act.run_code((String) v.getTag());
	    		}
	    	};

	    	ImageView iv_vup=(ImageView)findViewById(R.id.iv_vup);
	    	ImageView iv_vdown=(ImageView)findViewById(R.id.iv_vdown);
	    	ImageView iv_vleft=(ImageView)findViewById(R.id.iv_vleft);
	    	ImageView iv_vright=(ImageView)findViewById(R.id.iv_vright);
	    	ImageView iv_vleftup=(ImageView)findViewById(R.id.iv_vleftup);
	    	ImageView iv_vleftdown=(ImageView)findViewById(R.id.iv_vleftdown);
	    	ImageView iv_vrightup=(ImageView)findViewById(R.id.iv_vrightup);
	    	ImageView iv_vrightdown=(ImageView)findViewById(R.id.iv_vrightdown);
	    	ImageView iv_vcenter=(ImageView)findViewById(R.id.iv_vcenter);
	    	ImageView iv_setcenter=(ImageView)findViewById(R.id.iv_setcenter);
	    	
	    	iv_vup.setOnTouchListener(ontouch);
	    	iv_vdown.setOnTouchListener(ontouch);
	    	iv_vleft.setOnTouchListener(ontouch);
	    	iv_vright.setOnTouchListener(ontouch);
	    	iv_vleftup.setOnTouchListener(ontouch);
	    	iv_vleftdown.setOnTouchListener(ontouch);
	    	iv_vrightup.setOnTouchListener(ontouch);
	    	iv_vrightdown.setOnTouchListener(ontouch);
	    	iv_vcenter.setOnClickListener(onclick);
	    	iv_setcenter.setOnClickListener(onclick);

	    	ImageView iv_vh=(ImageView)findViewById(R.id.iv_vh);
	    	iv_vh.setOnClickListener(onclick);
	    	ImageView iv_vh_stop=(ImageView)findViewById(R.id.iv_vh_stop);
	    	iv_vh_stop.setOnClickListener(onclick);

	    	ImageView iv_vv=(ImageView)findViewById(R.id.iv_vv);
	    	iv_vv.setOnClickListener(onclick);
	    	ImageView iv_vv_stop=(ImageView)findViewById(R.id.iv_vv_stop);
	    	iv_vv_stop.setOnClickListener(onclick);

	    	ImageView iv_shoot=(ImageView)findViewById(R.id.iv_shoot);
	    	iv_shoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			cfg.Log("shoot");
	    			// Only raises cfg.is_shooting and shows a toast; no frame is written here.
	    			cfg.is_shooting=1;
	    			Toast.makeText(getApplicationContext(),getResources().getString(R.string.save),Toast.LENGTH_SHORT).show();
				}
			});

	    	ImageView iv_resolution=(ImageView)findViewById(R.id.iv_resolution);
	    	iv_resolution.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			cfg.Log("shoot");
	    			on_bt_ca_resolution(v);
				}
			});

	    	final ImageView iv_audio=(ImageView)findViewById(R.id.iv_audio);
	    	iv_audio.setImageResource(R.drawable.bt_ca_01b);
	    	iv_audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Chooses start or stop from the camera's own audio_status, not from the icon
					// currently shown.
					if(cfg.cam.audio_status==0)
					{
						iv_audio.setImageResource(R.drawable.bt_ca_01a);
						cfg.cam.playAudio(500);
					}
					else
					{
						iv_audio.setImageResource(R.drawable.bt_ca_01b);
						cfg.cam.stopAudio();
					}
				}
			});

	    	final ImageView iv_speak=(ImageView)findViewById(R.id.iv_speak);
	    	iv_speak.setImageResource(R.drawable.bt_ca_02b);
	    	iv_speak.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cfg.cam.speak_status==0)
					{
						iv_speak.setImageResource(R.drawable.bt_ca_02a);
						cfg.cam.startSpeak(500);
					}
					else
					{
						iv_speak.setImageResource(R.drawable.bt_ca_02b);
						cfg.cam.stopSpeak();
					}
				}
			});
	    	
	    	// Must run before anything calls set_camera_icon_worker, which posts to the Handler
	    	// created here; iv_live is looked up after it, so set_camera_icon_user can only draw
	    	// once onCreate has finished.
	    	set_camera_icon_init();
	        iv_live=(ImageView)findViewById(R.id.iv_live);
    	}
    	catch(Exception e)
    	{
    		cfg.Log(e.getMessage());
    	}
    }

    public void on_bt_ca_resolution(View v) {
		cfg.Log("click ca resolution ------------------------------");
    	Intent intent= new Intent(this,act_pop_resolution.class);
    	startActivity(intent);
      }
    
    /**
     * Scans the table two entries at a time and, on a name match, sends its number as the command
     * with a param picked per command: 1 for 17 and 16, 30 for STEP_LEFT and STEP_RIGHT, 18 for
     * STEP_UP and STEP_DOWN, 0 otherwise. For example STEP_UP sends command 1 with param 18, while
     * TILT_UP sends command 1 with param 0. An unknown code sends nothing, and a null code throws
     * in compareTo.
     */
    public void run_code(String code)
    {
    	// pairs of command name and PTZ command number
    	String codes[]=
    	{
    		"PTZ_STOP",     "6",
    		"TILT_UP",      "1",
    		"TILT_UP_STOP", "6",
    		"TILT_DOWN",    "2",
    		"TILT_DOWN_STOP","6",
    		"PAN_LEFT",      "4",
    		"PAN_LEFT_STOP", "6",
    		"PAN_RIGHT",       "5",
    		"PAN_RIGHT_STOP",  "6",

    		"PTZ_LEFT_UP",    "7",
    		"PTZ_RIGHT_UP",   "8",
    		"PTZ_LEFT_DOWN",  "9",
    		"PTZ_RIGHT_DOWN", "10",

    		"PTZ_CENTER",     "17",
    		"PTZ_VPATROL",    "13",
    		"PTZ_VPATROL_STOP","6",
    		"PTZ_HPATROL",     "14",
    		"PTZ_HPATROL_STOP","6",

    		"IO_ON",          "95",
    		"IO_OFF",         "94",
    		
    		"STEP_LEFT","4",
    		"STEP_RIGHT","5",
    		"STEP_UP","1",
    		"STEP_DOWN","2",
    		
    		"SET_CENTER","16"
    	};
    	
    	for(int i=0;i<codes.length;i+=2)
    	{
    		if(code.compareTo(codes[i])==0)
    		{
    			cfg.Log(String.format("code %s %s", code,codes[i+1]));
    			int param=0;
    			if(codes[i+1].compareTo("17")==0)
    			{
    				param=1;
    			}
    			if(codes[i+1].compareTo("16")==0)
    			{
    				Toast.makeText(getApplicationContext(), "设置当前位置为初始位", Toast.LENGTH_SHORT).show();
    				param=1;
    			}
    			
    			if(codes[i].compareTo("STEP_LEFT")==0)
    			{
    				param=30;
    			}
    			if(codes[i].compareTo("STEP_RIGHT")==0)
    			{
    				param=30;
    			}
    			if(codes[i].compareTo("STEP_UP")==0)
    			{
    				param=18;
    			}
    			if(codes[i].compareTo("STEP_DOWN")==0)
    			{
    				param=18;
    			}
    			
    			int command=cfg.string_to_int(codes[i+1]);
    	    	cfg.cam.ptzControl(command, param);
    		}
    	}
    }

   	public void play_frame(Drawable values)
    {
   		
    }

   	@Override
   	public void onResume()
   	{
   		super.onResume();
   		// Set before the camera calls so that the touch and click handlers, which cast
   		// cfg.context, reach this instance.
   		cfg.context=this;

	    cfg.cam.attachSurfaceView(surface);
	    cfg.cam.attachListener(this);
	    
	    cfg.cam.playVideo(0);
	    // Both flags start at 0, so the first resume starts video only; later resumes restore what
	    // onPause recorded.
	    if(audio_on!=0) cfg.cam.playAudio(500);
	    if(speak_on!=0) cfg.cam.startSpeak(500);
	    
	    // Applied after playVideo so the stream runs at the size picked from cfg.video_level.
	    reset_resolution();
	    
	    cfg.Log("cam new "+cfg.cam.toString());
		set_camera_icon_user();
   }
   
   @Override public void onPause()
    {
	    // Read before the stop calls below so the next onResume can restore what was on.
	    audio_on=cfg.cam.audio_status;
	    speak_on=cfg.cam.speak_status;
	    cfg.cam.stopSpeak();
	    cfg.cam.stopAudio();
	    cfg.cam.stopVideo();
	    // Detached before the activity pauses so the camera no longer draws to this surface or
	    // sends messages here.
	    cfg.cam.detachSurfaceView();
	    cfg.cam.detachListener();
	    cfg.cam.stopAudio();
	    cfg.cam.stopVideo();
	    
        super.onPause();        
    }


	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	/**
	 * Minimum travel in pixels, along either axis, for a fling to count as a step.
	 */
	final int FLIP_DISTANCE = 50;
	
	/**
	 * The horizontal axis is tested first, so a diagonal swipe that passes the distance on both
	 * axes goes sideways. e1 is where the fling began: moving from x 300 to x 200 gives
	 * 300-200=100>50 and sends STEP_RIGHT, which is command 5 with param 30. Returns false when
	 * neither axis moved more than 50 pixels.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
		boolean ret=true;
		
 		if (e1.getX()-e2.getX()>FLIP_DISTANCE)
 		{
 			run_code("STEP_RIGHT");
 		}
		else
		if (e2.getX()-e1.getX()>FLIP_DISTANCE)
		{
 			run_code("STEP_LEFT");			
		}
		else
		if (e1.getY()-e2.getY()>FLIP_DISTANCE)
		{
 			run_code("STEP_UP");
		}
		else
		if (e2.getY()-e1.getY()>FLIP_DISTANCE)
		{
 			run_code("STEP_DOWN");
		}
		else
		{
			ret=false;
		}

		return ret;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only touches that no child view consumed reach this method, so swipes that start on a
		// button do not step the camera.
		return detector.onTouchEvent(event);
	}

	
	public void onLongPress(MotionEvent e)
	{
		
	}

	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return false;
	}

	
	public void onShowPress(MotionEvent e)
	{
		
	}

	
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

    private class VideoCodeTask extends AsyncTask<String, Void, String>
    {
    	protected String doInBackground(String... urls)
    	{
    		cfg.Log(String.format("begin video code url %s",urls[0]));
	        String ret=cfg.url_get_to_String2(urls[0]);
	        cfg.Log(String.format("end video code url %s(%s)",urls[0],ret));
	        return ret;
    	}
    }
    
    /**
     * Creates the Handler on the calling thread, the UI thread when called from onCreate; its
     * callback redraws the live icon for any message with arg1 equal to 1.
     */
    public void set_camera_icon_init()
    {
        handler=new Handler(new Handler.Callback()
        {
			public boolean handleMessage(Message msg)
			{
				if(msg.arg1==1)
				{
					act_video2.this.set_camera_icon_user();
				}
				return false;
			}
        }); 
    }
    
    /**
     * Maps cfg.cam.camera_status onto three live icons: a null camera or status 0, 5 or 6 gives
     * bt_ca_00a, status 1, 2 or 4 gives bt_ca_00b, and any other value gives bt_ca_00c. It touches
     * iv_live directly, so call it on the UI thread.
     */
    public void set_camera_icon_user()
    {
    	if((cfg.cam==null) || (cfg.cam.camera_status==0) || (cfg.cam.camera_status==5) || (cfg.cam.camera_status==6))
    	{
    		iv_live.setImageResource(R.drawable.bt_ca_00a);
    		cfg.Log(" **** set live dis");
    	}
    	else
    	if((cfg.cam.camera_status==1) || (cfg.cam.camera_status==2) || (cfg.cam.camera_status==4))
    	{
    		iv_live.setImageResource(R.drawable.bt_ca_00b);
    		cfg.Log("**** set not live ing");
    	}
    	else
    	{
    		iv_live.setImageResource(R.drawable.bt_ca_00c);
    		cfg.Log("**** set not live ok");
    	}
    }

    /**
     * Posts instead of calling set_camera_icon_user directly, so the icon changes on the Handler's
     * thread; handler is null until set_camera_icon_init has run.
     */
    public void set_camera_icon_worker()
    {
        Message msg=handler.obtainMessage();
        msg.arg1=1;
        handler.sendMessage(msg);
    }
 
    /**
     * Defaults to 640x480; cfg.video_level 3 picks 320x240 and 2 picks 176x144, and any other
     * level keeps the default. The result of alterResolution is only logged.
     */
    public void reset_resolution()
    {
        int w=640,h=480;
        
        if(cfg.video_level==3)
        {
             w=320;
             h=240;
        }
        
        if(cfg.video_level==2)
        {
             w=176;
             h=144;
        }

        int ret=cfg.cam.alterResolution(w,h);
        cfg.Log("**** resolu set ret "+ret+" "+cfg.cam.video_status+" "+cfg.cam.camera_status);
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void cameraMsg(Message msg) {
		System.out.println("----------->"+msg);
		// Only what values 0 and 1 are handled; every other message is ignored.
		switch(msg.what)
    	{
    		case 0:
	        	{
	        		// camera status changed
	        		set_camera_icon_worker();
	        		
	    	        if(msg.arg1==3)
	    	        {
	    	        	// connected: take the camera's address and start the video again
	    	        	cfg.cam_reset_ipport();
		    	        cfg.cam.playVideo(0);
		    	        reset_resolution();
	    	        }
	        	}
	        	break;
	        // Reapplies the resolution only while cfg.cam.video_status is 2.
	        case 1:
		        	{
	        			if(cfg.cam.video_status==2)			
	        			reset_resolution();
		        	}
		        	break;
	        default:
	        	break;
    	}
		
	}
}
