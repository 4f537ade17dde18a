/*
 * Tests of act_video2, which plays video through the camera library, of act_video, which fetches
 * video over HTTP, and of act_pop_resolution. Library calls are checked through the log lines
 * tagged "Ipcamera" that camlib_log gathers in order, so a substring of the joined log shows both
 * the calls and their order. HTTP calls are checked in the request log of the camera from
 * camera(). For hang-ups, a bare ServerSocket and hangs_up script the replies part by part.
 */
package com.renrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/** Live video through the camera library and over HTTP, and the resolution popup. */
public class VideoTest extends app_case {
	static List<String> camlib_log() {
		List<String> out = new ArrayList<String>();
		// Items come back in logging order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ipcamera")) out.add(item.msg);
		return out;
	}

	static void touch(View v, int action) {
		// Point 10,10 lies inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	static MotionEvent at(float x, float y) {
		// Gives a fling end point; the zero times do not matter for direction.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0);
	}

	/**
	 * Takes the app's next connection to device, answers with the parts given, half a second
	 * apart, and tells whether the app then hangs up (within fifteen seconds, past the stream's
	 * own nine-second wait for data).
	 */
	static boolean hangs_up(ServerSocket device, String... parts) throws Exception {
		try (Socket s = device.accept()) {
			for (String part : parts) {
				// ISO-8859-1 maps each char to one byte, so the headers go out exactly as written.
				s.getOutputStream().write(part.getBytes("ISO-8859-1"));
				Thread.sleep(500);
			}
			// The timeout is set only after the writes; read reaching -1 means the app closed the
			// connection, while a timeout means it kept the connection open.
			s.setSoTimeout(15000);
			while (s.getInputStream().read() != -1);
			return true;
		} catch (SocketTimeoutException ex) {
			return false;
		}
	}

	/** act_video2 as the camera row's open button starts it, from a connected area. */
	ActivityController<act_video2> live_video() throws Exception {
		// Button 1 of the first camera row opens live video.
		row(connected_area(), 0, 0).findViewById(R.id.equip_bt1_iv).performClick();
		return follow_controller(act_video2.class);
	}

	@Test
	public void camera_row_opens_live_video_with_pan_tilt_audio_and_talk() throws Exception {
		act_video2 video = live_video().get();
		// With fresh_app's video_level 4, the library is asked for 640x480.
		assertEquals(2, cfg.cam.video_status);
		assertTrue(camlib_log().contains("alterResolution 640x480"));
		// Down then up on iv_vup, followed by iv_vh, must log these three library calls in this
		// order.
		touch(video.findViewById(R.id.iv_vup), MotionEvent.ACTION_DOWN);
		touch(video.findViewById(R.id.iv_vup), MotionEvent.ACTION_UP);
		click(video, R.id.iv_vh);
		assertTrue(String.join("|", camlib_log()).contains("ptzControl 1 0|ptzControl 6 0|ptzControl 14 0"));
		click(video, R.id.iv_audio);
		assertEquals(1, cfg.cam.audio_status);
		assertEquals(R.drawable.bt_ca_01a, image(video, R.id.iv_audio));
		click(video, R.id.iv_speak);
		// Two taps leave talk off with the bt_ca_02b icon.
		click(video, R.id.iv_speak);
		assertEquals(0, cfg.cam.speak_status);
		assertEquals(R.drawable.bt_ca_02b, image(video, R.id.iv_speak));
		// Taking a shot sets is_shooting to 1 and shows the save toast.
		click(video, R.id.iv_shoot);
		assertEquals(1, cfg.is_shooting);
		assertEquals(video.getString(R.string.save), toast());
	}

	@Test
	public void centre_commands_flings_resolution_and_live_icon() throws Exception {
		ActivityController<act_video2> c = live_video();
		act_video2 video = c.get();
		click(video, R.id.iv_vcenter);
		click(video, R.id.iv_setcenter);
		assertEquals("设置当前位置为初始位", toast());
		// Drags along each axis in both directions return true, while the 40 by 40 diagonal drag
		// returns false.
		assertTrue(video.onFling(at(300, 100), at(200, 100), 0, 0));
		assertTrue(video.onFling(at(200, 100), at(300, 100), 0, 0));
		assertTrue(video.onFling(at(100, 300), at(100, 200), 0, 0));
		assertTrue(video.onFling(at(100, 200), at(100, 300), 0, 0));
		assertFalse(video.onFling(at(100, 100), at(140, 140), 0, 0));
		assertTrue(String.join("|", camlib_log()).contains(
				"ptzControl 17 1|ptzControl 16 1|ptzControl 5 30|ptzControl 4 30|ptzControl 1 18|ptzControl 2 18"));
		// Each level takes effect on resume: 3 gives 320x240 and 2 gives 176x144.
		cfg.video_level = 3;
		c.pause().resume();
		cfg.video_level = 2;
		c.pause().resume();
		assertTrue(camlib_log().contains("alterResolution 320x240"));
		assertTrue(camlib_log().contains("alterResolution 176x144"));
		assertEquals(R.drawable.bt_ca_00c, image(video, R.id.iv_live));
		cfg.cam.stopConnect();
		// After stopConnect the live icon goes back to bt_ca_00a.
		until(() -> image(video, R.id.iv_live) == R.drawable.bt_ca_00a);
	}

	@Test
	public void talk_stops_while_the_screen_is_away_and_comes_back_with_it() throws Exception {
		ActivityController<act_video2> c = live_video();
		// One tap turns talk on; pause turns it off and resume turns it on again.
		click(c.get(), R.id.iv_speak);
		c.pause();
		assertEquals(0, cfg.cam.speak_status);
		c.resume();
		assertEquals(1, cfg.cam.speak_status);
	}

	@Test
	public void resolution_buttons_set_the_video_level_and_close() throws Exception {
		act_video2 video = live_video().get();
		int[] buttons = { R.id.bt_resolution_1, R.id.bt_resolution_2, R.id.bt_resolution_3 };
		// Buttons 1 to 3 give levels 4, 3 and 2, that is 4 - i, and each closes the popup.
		for (int i = 0; i < 3; i++) {
			click(video, R.id.iv_resolution);
			act_pop_resolution pop = follow(act_pop_resolution.class);
			click(pop, buttons[i]);
			assertEquals(4 - i, cfg.video_level);
			assertTrue(pop.isFinishing());
		}
	}

	@Test
	public void http_video_shows_frames_moves_and_saves_a_snapshot() throws Exception {
		camera(0);
		// act_video takes its address and login from the aim_ fields.
		cfg.aim_ip = "127.0.0.1:" + camera.port;
		cfg.aim_user = USER;
		cfg.aim_pass = PWD;
		cfg.video_level = 3;
		ActivityController<act_video> c = controller(act_video.class, null);
		act_video video = c.get();
		// A BitmapDrawable appears once the first frame has been shown.
		until(() -> ((ImageView) video.findViewById(R.id.iv_video)).getDrawable() instanceof BitmapDrawable);
		// Level 3 is sent as resolution 3 in a set_params request.
		assertTrue(camera.requests.toString().contains("/set_params.cgi?user=admin&pwd=***&reinit_camera=1&save=1&resolution=3&json=1"));
		touch(video.findViewById(R.id.iv_vleft), MotionEvent.ACTION_DOWN);
		touch(video.findViewById(R.id.iv_vleft), MotionEvent.ACTION_UP);
		// Press and release of the left arrow send a move and a stop request in the background.
		until(() -> camera.requests.toString().contains("param=0&command=4&json=1")
				&& camera.requests.toString().contains("param=0&command=6&json=1"));
		click(video, R.id.iv_shoot);
		// is_shooting returns to 0 when the snapshot is written; exactly one non-empty jpg is then
		// in the folder.
		until(() -> cfg.is_shooting == 0);
		File[] shots = new File(Environment.getExternalStorageDirectory(), "FOSSG").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
		c.pause();
	}

	@Test
	public void http_video_hangs_up_after_an_answer_and_after_a_frame_it_cannot_read() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket device = new ServerSocket(0)) {
			cfg.aim_ip = "127.0.0.1:" + device.getLocalPort();
			ActivityController<act_video> c = controller(act_video.class, null);
			// The first connection is the set_params request, and after a complete JSON answer the
			// app must hang up. The second is the video stream, and a part header with no image
			// after it must also make the app hang up.
			assertTrue("set_params.cgi", hangs_up(device, "HTTP/1.1 200 OK\r\nContent-Length: 11\r\n\r\n{\"error\":0}"));
			assertTrue("videostream.cgi", hangs_up(device, "HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=ipcamera\r\n\r\n",
					"--ipcamera\r\nContent-Type: image/jpeg\r\n\r\n"));
			c.pause();
		}
	}
}
