/*
 * Offers three connection choices, LAN, WAN and P2P, each opening its own popup. On creation it
 * sets cfg.is_login_try to 1 and stores itself in cfg.g_act_pop_network, so the chosen popup can
 * close it after saving. On resume it finishes once is_login_try is no longer 1 and
 * is_login_success is 1, which the login task sets. Touches that no view consumes also close it.
 */
package com.renrira;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class act_pop_network extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView(R.layout.wnd_pop_network);

        // Consuming clicks on the panel keeps them away from onTouchEvent, which would finish the
        // popup.
        LinearLayout ll = (LinearLayout)findViewById(R.id.wnd_pop_network);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_click_inside( v );
            }
        } );

        Button bt_lan = (Button)findViewById(R.id.bt_lan);
        bt_lan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_lan( v );
            }
        } );

        Button bt_wan = (Button)findViewById(R.id.bt_wan);
        bt_wan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_wan( v );
            }
        } );

        Button bt_p2p = (Button)findViewById(R.id.bt_p2p);
        bt_p2p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_p2p( v );
            }
        } );

        // This must run before any child popup's OK is pressed, since those call finish on
        // cfg.g_act_pop_network.
        cfg.is_login_try = 1;
        cfg.g_act_pop_network = this;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both conditions are needed: while a try is still marked as in progress, an earlier
        // success does not close the chooser.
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

    public void on_bt_network_yes( View v ) {
        this.finish();
    }

    public void on_bt_network_no( View v ) {
        this.finish();
    }

    public void on_bt_lan( View v ) {
        Intent it = new Intent(this,act_pop_local.class);
        startActivity( it );
    }

    public void on_bt_wan( View v ) {
        Intent it = new Intent(this,act_pop_ddns.class);
        startActivity( it );
    }

    public void on_bt_p2p( View v ) {
        Intent it = new Intent(this,act_pop_p2p.class);
        startActivity( it );
    }
}
