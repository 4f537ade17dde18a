package com.renrira;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog act_main2 shows while a device command runs.
 */
public class progress_dialog_small extends ProgressDialog {
	public progress_dialog_small(Context context) {
		super(context);
	}
}
