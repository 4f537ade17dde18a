/*
 * Shows a live camera picture and steers the camera over HTTP. onResume points the shared
 * cfg.context at this activity and starts VideoTask. VideoTask sends the chosen resolution, opens
 * a raw socket to the stream, cuts image frames out of the multipart reply and hands them to the
 * UI thread. There each frame is shown, and one frame is saved when cfg.is_shooting is 1. Buttons
 * and swipes pass command names to run_code, which maps each name to a numeric value and starts
 * one VideoCodeTask per request. onPause cancels the stream task, and each resume builds a new
 * one.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class act_video extends Activity implements GestureDetector.OnGestureListener {
	
	ImageView _iv_video;
	ProgressDialog _progress_dialog;
	/**
	 * Set only between onResume and onPause; onPause cancels the task and clears the field.
	 */
	VideoTask _task;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_hmy.getInstance().addActivity(this);

		_progress_dialog = new ProgressDialog(this);
		
		try {
		setContentView(R.layout.wnd_video);
		
		_iv_video = (ImageView) this.findViewById(R.id.iv_video);
		
        //建立手势感应器，用于实现滑屏
        detector=new GestureDetector(this);
        
        // Direction arrows send their tag's command on press and PTZ_STOP on release, so the
        // camera moves only while the finger is down. Returning true for ACTION_DOWN makes Android
        // deliver the matching ACTION_UP to this listener. The listener reaches run_code through
        // cfg.context, which onResume sets to this activity.
        View.OnTouchListener ontouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {			
				
				boolean ret = false;
				if(event.getAction()==MotionEvent.ACTION_DOWN) {

					v.setSelected(true);
					String tag = (String) v.getTag();
					act_video a = (act_video)cfg.context;
					a.run_code(tag);
					
					ret = true;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);
					String tag = "PTZ_STOP";
					act_video a = (act_video)cfg.context;
					a.run_code(tag);
					
					ret = true;
				}
				
				return ret;
			}
        };
        
        // Center and patrol buttons send one command per tap and no stop on release. The view tag
        // must be a name from run_code's table, or nothing is sent.
        View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				
				cfg.Log(String.format("click %s", v.getTag()));
				String tag = (String) v.getTag();
				act_video a = (act_video)cfg.context;
				a.run_code(tag);
			}
        };
        
        ImageView iv_vup = (ImageView) this.findViewById(R.id.iv_vup); 
        ImageView iv_vdown = (ImageView) this.findViewById(R.id.iv_vdown);
        ImageView iv_vleft = (ImageView) this.findViewById(R.id.iv_vleft);
        ImageView iv_vright = (ImageView) this.findViewById(R.id.iv_vright);

        ImageView iv_vleftup = (ImageView) this.findViewById(R.id.iv_vleftup);
        ImageView iv_vleftdown = (ImageView) this.findViewById(R.id.iv_vleftdown);
        ImageView iv_vrightup = (ImageView) this.findViewById(R.id.iv_vrightup);
        ImageView iv_vrightdown = (ImageView) this.findViewById(R.id.iv_vrightdown);
        
        ImageView iv_vcenter = (ImageView) this.findViewById(R.id.iv_vcenter);
        
        iv_vup.setOnTouchListener(ontouch);
        iv_vdown.setOnTouchListener(ontouch);
        iv_vleft.setOnTouchListener(ontouch);
        iv_vright.setOnTouchListener(ontouch);        

        iv_vleftup.setOnTouchListener(ontouch);
        iv_vleftdown.setOnTouchListener(ontouch);
        iv_vrightup.setOnTouchListener(ontouch);
        iv_vrightdown.setOnTouchListener(ontouch);
        
        iv_vcenter.setOnClickListener(onclick);
        
        ImageView iv_vh = (ImageView) this.findViewById(R.id.iv_vh);		
        iv_vh.setOnClickListener(onclick);
        ImageView iv_vh_stop = (ImageView) this.findViewById(R.id.iv_vh_stop);
        iv_vh_stop.setOnClickListener(onclick);
        ImageView iv_vv = (ImageView) this.findViewById(R.id.iv_vv);
        iv_vv.setOnClickListener(onclick);
        ImageView iv_vv_stop = (ImageView) this.findViewById(R.id.iv_vv_stop);
        iv_vv_stop.setOnClickListener(onclick);
        
        ImageView iv_shoot = (ImageView) this.findViewById(R.id.iv_shoot);
        iv_shoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cfg.Log("shoot");
				// The flag is read and cleared on the UI thread in onProgressUpdate, so the next
				// decoded frame is the one saved. The toast appears before any file exists.
				cfg.is_shooting = 1;
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.save), Toast.LENGTH_SHORT).show();
			}
        	
        });
        
        ImageView iv_resolution = (ImageView) this.findViewById(R.id.iv_resolution);
        iv_resolution.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cfg.Log("shoot");
				on_bt_ca_resolution(v);
			}
        });
		}catch (Exception e) {
			cfg.Log(e.getMessage());
		}
	}
	
	public void on_bt_ca_resolution(View view) {
		cfg.Log("click ca resolution ------------------------------");
		Intent intent = new Intent(this, act_pop_resolution.class);
		startActivity(intent);
	}
	
	public void run_code(String code){
    	// Flat list of name and value pairs: even indexes hold command names and odd indexes hold
    	// the value sent as command. Names are unique, so a known code queues exactly one request
    	// and an unknown code queues none.
    	String[] ary = "PTZ_STOP 6 TILT_UP 1 TILT_UP_STOP 6 TILT_DOWN 2 TILT_DOWN_STOP 6 PAN_LEFT 4 PAN_LEFT_STOP 6 PAN_RIGHT 5 PAN_RIGHT_STOP 6 PTZ_LEFT_UP 7 PTZ_RIGHT_UP 8 PTZ_LEFT_DOWN 9 PTZ_RIGHT_DOWN 10 PTZ_CENTER 17 PTZ_VPATROL 13 PTZ_VPATROL_STOP 6 PTZ_HPATROL 14 PTZ_HPATROL_STOP 6 IO_ON 95 IO_OFF 94 STEP_LEFT 4 STEP_RIGHT 5 STEP_UP 1 STEP_DOWN 2".split(" ");
    	for(int i = 0; i < ary.length; i += 2) {
    		if(code.compareTo(ary[i]) == 0) {
    			cfg.Log(String.format("code %s %s", code, ary[i + 1]));
    			
    			// param defaults to 0, and value 17 (PTZ_CENTER) gets 1. The swipe-only STEP_
    			// names share the value of the matching TILT_ or PAN_ command but add a fixed
    			// step, 30 horizontally and 18 vertically. For example, STEP_UP sends
    			// command=1&param=18 and TILT_UP sends command=1&param=0.
    			int step = 0;
    			
    			if(ary[i + 1].compareTo("17") == 0) {
    				step = 1;
    			}
    			if(ary[i].compareTo("STEP_LEFT") == 0) {
    				step = 30;
    			}
    			if(ary[i].compareTo("STEP_RIGHT") == 0) {
    				step = 30;
    			}
    			if(ary[i].compareTo("STEP_UP") == 0) {
    				step = 18;
    			}
    			if(ary[i].compareTo("STEP_DOWN") == 0) {
    				step = 18;
    			}
    			
    			// User and password are URL-encoded, but the address goes in as it is, so a
    			// host:port value in cfg.aim_ip works here.
    			String url = String.format("http://%s/ptz_control.cgi?user=%s&pwd=%s&param=%d&command=%s&json=1", 
    					cfg.aim_ip, Uri.encode(cfg.aim_user), Uri.encode(cfg.aim_pass),  step, ary[i + 1]);
    			VideoCodeTask task = new VideoCodeTask();
    			task.execute(url);
    		}
    	}
    }

	// hides the password query value so it does not end up in the log
	private static String mask_pwd(String url) {
		return url.replaceAll("pwd=[^&]*", "pwd=***");
	}
    
    /**
     * One GET per camera command; the reply is only logged, not checked.
     */
    private class VideoCodeTask extends AsyncTask<String, Void, String> {

    	@Override
		protected String doInBackground(String... urls) {
    		cfg.Log(String.format("begin video code url %s", mask_pwd(urls[0])));
    		String ret = cfg.url_get_to_String2(urls[0]);				
    		cfg.Log(String.format("end video code url %s(%s)", mask_pwd(urls[0]), ret));
    		return ret;
    	}
    }

	private class VideoTask extends AsyncTask<String, byte[], String> {
		
		@Override
		protected void onPreExecute() {
		}
				
		@Override
		protected String doInBackground(String... urls) {
			// Runs up to 100 rounds. Each round first resends resolution cfg.video_level with
			// reinit_camera and save, then makes up to 100 stream connections, so without cancel
			// the task can open up to 10,000 connections before it returns.
			for (int ik = 0; ik < 100; ik++) {
				if (isCancelled()) {
					break;
				}

				try {
					String url = String
							.format("http://%s/set_params.cgi?user=%s&pwd=%s&reinit_camera=1&save=1&resolution=%d&json=1",
									cfg.aim_ip, Uri.encode(cfg.aim_user), Uri.encode(cfg.aim_pass),
									cfg.video_level);
					cfg.Log(String.format("begin set level %s", mask_pwd(url)));
					String ret2 = cfg.url_get_to_String2(url);
					cfg.Log(String.format("end set level %s %s", mask_pwd(url), ret2));
				} catch (Exception ex) {
					cfg.Log(String.format("****************video network set error: %s",
							ex.toString()));
				}

				for (int ic = 0; ic < 100; ic++) {
					if (isCancelled()) {
						break;
					}

					Socket socket_video = null;
					try {
						// Splits an optional port from the address, so host:8080 gives host and
						// port 8080; without a colon, port 80 is used.
						String ip = cfg.aim_ip;
						int port = 80;
						int p1 = ip.indexOf(":");
						if (p1 != -1) {
							port = cfg
									.string_to_int(ip.substring(p1 + 1));
							ip = ip.substring(0, p1);
						}

						if (isCancelled()) {
							break;
						}

						socket_video = new Socket(ip, port);
						OutputStream os = socket_video.getOutputStream();
						InputStream ins = socket_video.getInputStream();

						String strUrl = String.format(
								"/videostream.cgi?user=%s&pwd=%s&stream=0",
								Uri.encode(cfg.aim_user), Uri.encode(cfg.aim_pass));
						// The request is written by hand over the socket so the reply can be read
						// as it arrives. The Host header carries cfg.aim_ip, including any port.
						String strGet = String
								.format("GET %s HTTP/1.1\r\nHost: %s\r\nConnection: keep-alive\r\n\r\n\r\n",
										strUrl, cfg.aim_ip);

						if (isCancelled()) {
							break;
						}

						os.write(strGet.getBytes("GB2312"));
						os.flush();

						// One buffer per connection collects bytes until a whole part is present,
						// and read_total counts the valid bytes at its start. When the buffer is
						// full, the read length is zero, read returns 0, and the connection is
						// closed and reopened.
						int bytes_length = 1000000;
						byte[] b = new byte[bytes_length];
						b[0] = 0;
						int read_total = 0;

						int sleep_step = 100;
						int timeout = 90;
						
						// CR LF CR LF is the blank line that ends each header block.
						byte[] cr = { 0x0d, 0x0a, 0x0d, 0x0a };						
						int is_timeout = 0;
						
						while (true) {
							if (isCancelled()) {
								break;
							}
							
							// wait until data arrives, giving up after about 9 seconds
							for (int ir = 0; ir < sleep_step; ir++) {
								if (isCancelled()) {
									break;
								}
								
								if (ins.available() > 0) {
									break;
								}							
									
								cfg.sleep(100);
								
								// The check comes after the sleep, so the wait ends after 92 calls
								// to cfg.sleep(100). is_timeout is declared per connection, so a
								// timeout drops only this socket, and the next ic pass reconnects.
								if(ir > timeout) {
									is_timeout = 1;
									break;
								}
							}
							
							if(is_timeout == 1) {
								break;
							}

							// Appends after the bytes already held, so a part split across reads
							// is joined.
							int read_len = ins.read(b, read_total, bytes_length
									- read_total);

							if (read_len <= 0) {
								break;
							}

							read_total += read_len;

							if (isCancelled()) {
								break;
							}

							// The code takes index as the start of the first blank line in the
							// buffered bytes; adding 4 makes it the header length including that
							// line. Each pass handles at most one header or one frame, so several
							// buffered frames are drained over later passes.
							int index = cfg.get_byte_index(b, read_total, cr,
									cr.length);
							if (index != -1) {

								index += 4;
								String str = new String(b, 0, index);

								// The HTTP reply header comes first and is dropped from the
								// buffer. The multipart header behind it is parsed on a later
								// pass.
								if (str.indexOf("HTTP") == 0) {
									cfg.shift_byte(b, read_total, index);
									read_total -= index;
								}

								// A part header is followed by its body and then 2 bytes that are
								// skipped with it. For example, a 70-byte header with
								// Content-Length 20000 needs read_total of at least 20072; bytes
								// 70 to 20069 are published and 20072 bytes are shifted out.
								if (str.indexOf("--ipcamera") == 0) {
									int content_length = cfg
											.string_to_int(cfg.get_match_string(
													str, "Content-Length: ",
													"\r\n"));

									// A negative length ends this connection.
									if (content_length < 0) {
										break;
									}

									if (content_length <= read_total - index - 2) {
										cfg.Log(String.format(
												"content_length %d %d %d", ik,
												ic, content_length));

										byte[] b_tmp = new byte[content_length];
										for (int k = 0; k < content_length; k++) {
											b_tmp[k] = b[index + k];
										}

										// A copy is sent because this thread shifts and refills
										// the buffer while the UI thread decodes.
										this.publishProgress(b_tmp);

										cfg.shift_byte(b, read_total,
												index + content_length + 2);
										read_total -= (index + content_length + 2);
									}
								}
							}
						}
					} catch (Exception ex) {
						cfg.Log(String.format("****************video network socket error: %s",
								ex.toString()));
					} finally {
						try {
							if (socket_video != null) socket_video.close();
						} catch (Exception ex) {
						}
					}
				}
			}

			return "";
		}
		
		/**
		 * Runs on the UI thread once for each published frame.
		 */
		protected void onProgressUpdate(byte[]... b) {

    		byte[] b_tmp = b[0];

    		Bitmap bmp = BitmapFactory.decodeByteArray(b_tmp, 0, b_tmp.length);		
			Drawable drawable = new BitmapDrawable(bmp);

			play_frame(drawable);
			
			if(cfg.is_shooting == 1) {								
				
				Time t=new Time();
				t.setToNow();
				int year = t.year;
				// Time.month counts from 0, so 1 is added. The name is year, month, day, hour,
				// minute and second at fixed widths, so two shots in the same second use the same
				// file name.
				int month = t.month + 1;
				int day = t.monthDay;
				int hour = t.hour;			
				int minute = t.minute;
				int second = t.second;
				
				String filename = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
				
				// Files go to a FOSSG folder under external storage; mkdirs creates it when
				// missing and has no effect when it exists.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				path = path + "/" + "FOSSG" + "/";
				 
				String fullname = path + filename + ".jpg";
				
				cfg.Log(path);
				cfg.Log(fullname);
				
				File directory = new File(path);
				directory.mkdirs();

				FileOutputStream fileOut = null;
				try {
				    fileOut = new FileOutputStream(fullname);
				    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);				    
				}catch (Exception e) {
			        e.printStackTrace();
			    } finally {
			       if (fileOut != null) {
			          try {
			        	  fileOut.flush();
			          } catch (Exception e4) {
			              e4.printStackTrace();
			          }
			          try {
			        	  fileOut.close();
			          } catch (Exception e3) {
			              e3.printStackTrace();
			          }
			        }
			    }
				
				// Cleared even when writing failed, so one tap saves at most one frame.
				cfg.is_shooting = 0;				
			}
    	}

		@Override
		protected void onPostExecute(String result) {
			cfg.Log("************************************ filished");
		}
	}
	
	public void play_frame(Drawable drawable) {
		_iv_video.setImageDrawable(drawable);
	}

	@Override
	public void onResume(){
		super.onResume();

		// The button listeners cast cfg.context back to act_video, so it must point here before
		// they fire.
		cfg.context = this;
		
		// A new task is needed on each resume, because an AsyncTask instance runs only once.
		_task = new VideoTask();
		// on the thread pool, so the endless stream leaves the serial queue to the PTZ commands
		_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}
	
	public void onPause(){
		// cancel(true) also interrupts the worker thread. The loops check isCancelled between
		// steps and stop at the next check.
		_task.cancel(true);
		_task = null;
		super.onPause();
	}
	
	GestureDetector detector;
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/**
	 * A swipe longer than 50 pixels on one axis sends a STEP_ command, and the horizontal axis is
	 * checked first. A leftward swipe sends STEP_RIGHT and an upward swipe sends STEP_UP. For
	 * example, a finger moving from x 300 to x 200 gives 100 > 50, so STEP_RIGHT is sent.
	 */
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
        boolean ret = false;
        
		final int FLIP_DISTANCE = 50;    
        if(event1.getX() - event2.getX() > FLIP_DISTANCE){
        	run_code("STEP_RIGHT");
            ret = true;
        }
        else if(event2.getX() - event1.getX() > FLIP_DISTANCE){
        	run_code("STEP_LEFT");
            ret = true;
        }
        else if(event1.getY() - event2.getY() > FLIP_DISTANCE){
        	run_code("STEP_UP");
            ret = true;
        }
        else if(event2.getY() - event1.getY() > FLIP_DISTANCE){
        	run_code("STEP_DOWN");
            ret = true;
        }
        
		return ret;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no button takes reach the gesture detector, which calls onFling back.
        return detector.onTouchEvent(event);
    }

	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
