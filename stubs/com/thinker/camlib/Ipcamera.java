/*
 * Stand-in for the camera library's camera (the device SDK can't be had here). It has no P2P
 * relay and no decoder: startConnect reaches the camera over TCP at host:port in every mode and
 * reports the status to the listener; the video, audio, talk and pan/tilt calls only keep their
 * state and write what they were given to the log.
 */
package com.thinker.camlib;

import android.os.Message;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

public class Ipcamera {
	static final String TAG = "Ipcamera";

	public String host;
	public int port;
	public int mode, internet_mode;
	public volatile int camera_status = 0;
	public int video_status = 0, audio_status = 0, speak_status = 0;

	String uid, name, user, pwd;
	CamMsgListener listener;
	MySurfaceView3 surface;
	Socket socket;

	public Ipcamera(int index, int type, String uid, String name, String host, int port, int channel,
			String user, String pwd, Object extra) {
		this.uid = uid;
		this.name = name;
		this.host = host;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
	}

	public void attachListener(CamMsgListener listener) {
		this.listener = listener;
	}

	public void detachListener() {
		listener = null;
	}

	public void attachSurfaceView(MySurfaceView3 surface) {
		this.surface = surface;
	}

	public void detachSurfaceView() {
		surface = null;
	}

	void set_status(int status) {
		camera_status = status;
		CamMsgListener l = listener;
		if (l != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = status;
			l.cameraMsg(msg);
		}
	}

	public int startConnect(boolean reconnect, final int timeout) {
		new Thread() {
			@Override
			public void run() {
				set_status(1);
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(host, port), timeout * 1000);
					socket = s;
					set_status(3);
				} catch (Exception ex) {
					Log.i(TAG, "connect " + host + ":" + port + " " + ex);
					set_status(5);
				}
			}
		}.start();
		return 0;
	}

	public void stopConnect() {
		try {
			if (socket != null) socket.close();
		} catch (Exception ex) {
		}
		socket = null;
		set_status(0);
	}

	public void playVideo(int channel) {
		Log.i(TAG, "playVideo " + channel);
		video_status = 2;
	}

	public void stopVideo() {
		Log.i(TAG, "stopVideo");
		video_status = 0;
	}

	public void playAudio(int buffer) {
		Log.i(TAG, "playAudio " + buffer);
		audio_status = 1;
	}

	public void stopAudio() {
		Log.i(TAG, "stopAudio");
		audio_status = 0;
	}

	public void startSpeak(int buffer) {
		Log.i(TAG, "startSpeak " + buffer);
		speak_status = 1;
	}

	public void stopSpeak() {
		Log.i(TAG, "stopSpeak");
		speak_status = 0;
	}

	public int alterResolution(int width, int height) {
		Log.i(TAG, "alterResolution " + width + "x" + height);
		return 0;
	}

	public void ptzControl(int command, int param) {
		Log.i(TAG, "ptzControl " + command + " " + param);
	}

	@Override
	public String toString() {
		return String.format("Ipcamera %s %s %s:%d mode %d status %d", uid, name, host, port, mode, camera_status);
	}
}
