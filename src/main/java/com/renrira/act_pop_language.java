/*
 * Shows a popup whose only working control is a cancel button. It closes on cancel, on any touch
 * that no view consumes, and on resuming once the shared cfg flags show that a login attempt has
 * ended in success.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class act_pop_language extends Activity {

    ProgressDialog _progress_dialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView(R.layout.wnd_pop_language);

        // The empty click listener makes the panel clickable, so taps on it are consumed and never
        // reach onTouchEvent, which would close the popup.
        LinearLayout ll = (LinearLayout)findViewById(R.id.wnd_pop_language);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_click_inside( v );
            }
        } );

        Button bt_cancel = (Button)findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_cancel( v );
            }
        } );

        _progress_dialog = new ProgressDialog( this );
    }

    @Override
    public void onResume() {
        super.onResume();

        if( cfg.is_login_try != 1 ) {
            if( cfg.is_login_success == 1 ) {
                this.finish();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }

    public void on_click_inside( View v ) {
    }

    public void on_bt_cancel( View v ) {
        this.finish();
    }
}
