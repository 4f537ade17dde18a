/*
 * Stand-in for the camera library's video surface: a plain SurfaceView that a layout can inflate.
 */
package com.thinker.camlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MySurfaceView3 extends SurfaceView {
	public MySurfaceView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
