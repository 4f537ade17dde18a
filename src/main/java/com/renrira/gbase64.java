package com.renrira;

import android.util.Base64;

/**
 * Base64 text of a byte range, as the Basic Authorization header takes it.
 */
public class gbase64 {
	public static String encode(byte[] data, int offset, int len) {
		return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
	}
}
