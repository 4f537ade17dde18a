/*
 * Stand-in for the camera library's set-up calls (the device SDK, with its P2P relay and native
 * decoders, can't be had here). It opens no connection and reads nothing of its key.
 */
package com.thinker.camlib;

public class CamLib {
	public static int initIpcamLib(Integer operatorID, Integer errCode, String key, String server, int port1, int port2) {
		return 0;
	}

	public static void deinitIpcamLib() {
	}
}
