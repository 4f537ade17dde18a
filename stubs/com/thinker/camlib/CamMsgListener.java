/*
 * Stand-in for the camera library's message listener (the device SDK can't be had here).
 */
package com.thinker.camlib;

import android.os.Message;

public interface CamMsgListener {
	void cameraMsg(Message msg);
}
