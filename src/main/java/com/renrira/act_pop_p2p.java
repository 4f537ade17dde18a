/*
 * Collects a P2P id, a username and a password, prefilled from stored area settings that are
 * seeded on first run. On OK it saves them according to three checkboxes, sets the cfg session to
 * mode 2 with the typed values, and closes itself and the network chooser. It follows the same
 * store-or-blank scheme as act_pop_local but parses no address. It also finishes on resume once
 * the shared flags show a completed successful login.
 */
package com.renrira;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

public class act_pop_p2p extends Activity {

    public EditText edit_p2p_id;
    public EditText edit_username;
    public EditText edit_password;

    public CheckBox cb_id;
    public CheckBox cb_username;
    public CheckBox cb_password;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView(R.layout.wnd_pop_p2p);

        // A -1 from the int lookup is read as never written, so all six values and the is_set
        // marker are seeded together.
        if( cfg.cfg_area_get_int( this, "a_p2p_is_set" ) == -1 ) {
            cfg.cfg_area_set_int( this, "a_p2p_is_set", 1 );
            cfg.cfg_area_set( this, "a_p2p_id", "YOUR_P2P_ID" );
            cfg.cfg_area_set( this, "a_p2p_username", "admin" );
            cfg.cfg_area_set( this, "a_p2p_password", "CHANGE_ME" );
            cfg.cfg_area_set_int( this, "a_p2p_save_id", 1 );
            cfg.cfg_area_set_int( this, "a_p2p_save_username", 1 );
            cfg.cfg_area_set_int( this, "a_p2p_save_password", 1 );
        }

        String a_p2p_id = cfg.cfg_area_get( this, "a_p2p_id" );
        String a_p2p_username = cfg.cfg_area_get( this, "a_p2p_username" );
        String a_p2p_password = cfg.cfg_area_get( this, "a_p2p_password" );

        int a_p2p_save_id = cfg.cfg_area_get_int( this, "a_p2p_save_id" );
        int a_p2p_save_username = cfg.cfg_area_get_int( this, "a_p2p_save_username" );
        int a_p2p_save_password = cfg.cfg_area_get_int( this, "a_p2p_save_password" );

        cb_id       = (CheckBox)findViewById( R.id.cb_id );
        cb_username = (CheckBox)findViewById( R.id.cb_username );
        cb_password = (CheckBox)findViewById( R.id.cb_password );

        // Only a stored 1 checks a box; 0, which OK writes when a box was cleared, leaves it
        // clear.
        cb_id.setChecked( a_p2p_save_id == 1 );
        cb_username.setChecked( a_p2p_save_username == 1 );
        cb_password.setChecked( a_p2p_save_password == 1 );

        LinearLayout ll = (LinearLayout)findViewById(R.id.wnd_pop_p2p);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_click_inside( v );
            }
        } );

        Button bt_p2p_ok = (Button)findViewById(R.id.bt_p2p_ok);
        bt_p2p_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_p2p_ok( v );
            }
        } );

        edit_p2p_id = (EditText)findViewById( R.id.edit_p2p_id );
        edit_username = (EditText)findViewById( R.id.edit_username );
        edit_password = (EditText)findViewById( R.id.edit_password );

        edit_p2p_id.setText( a_p2p_id );
        edit_username.setText( a_p2p_username );
        edit_password.setText( a_p2p_password );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Closes the popup if a login finished successfully while it was in the background, using
        // the flags the login task sets.
        if( cfg.is_login_try != 1 ) {
            if( cfg.is_login_success == 1 ) {
                this.finish();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true without finishing keeps the popup open on touches outside its views.
        return true;
    }

    public void on_click_inside( View v ) {
    }

    public void on_bt_p2p_ok( View v ) {
        String a_p2p_id = edit_p2p_id.getText().toString();
        String a_p2p_username = edit_username.getText().toString();
        String a_p2p_password = edit_password.getText().toString();

        int a_p2p_save_id = 0;
        int a_p2p_save_username = 0;
        int a_p2p_save_password = 0;

        if( cb_id.isChecked() ) {
            a_p2p_save_id = 1;
        }
        if( cb_username.isChecked() ) {
            a_p2p_save_username = 1;
        }
        if( cb_password.isChecked() ) {
            a_p2p_save_password = 1;
        }

        cfg.cfg_area_set_int( this, "a_p2p_save_id", a_p2p_save_id );
        cfg.cfg_area_set_int( this, "a_p2p_save_username", a_p2p_save_username );
        cfg.cfg_area_set_int( this, "a_p2p_save_password", a_p2p_save_password );

        // Unchecked fields are stored as empty strings, so they come back blank on the next open,
        // while the session below still gets the typed text.
        cfg.cfg_area_set( this, "a_p2p_id", (a_p2p_save_id == 1) ? (a_p2p_id) : ("") );
        cfg.cfg_area_set( this, "a_p2p_username", (a_p2p_save_username == 1) ? (a_p2p_username) : ("") );
        cfg.cfg_area_set( this, "a_p2p_password", (a_p2p_save_password == 1) ? (a_p2p_password) : ("") );

        // Mode 2 marks P2P; act_pop_local sets 1 for local.
        cfg.a_mode = 2;
        cfg.a_p2p_id = a_p2p_id;
        cfg.a_username = a_p2p_username;
        cfg.a_password = a_p2p_password;

        this.finish();

        // This relies on act_pop_network having been created, since its onCreate sets
        // cfg.g_act_pop_network.
        cfg.g_act_pop_network.finish();
    }
}
