/*
 * Collects a LAN address, a username and a password, prefilled from stored area settings. On OK it
 * writes the values to the shared cfg session and closes both itself and the network chooser.
 * Three save checkboxes decide whether each field is stored or stored as empty, while the session
 * always gets what was typed. A search button opens act_pop_lan; when that sets
 * cfg.a_lan_ip_is_new, the found address replaces the id field on resume. The OK path needs
 * act_pop_network to have been created first, since it finishes cfg.g_act_pop_network.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

public class act_pop_local extends Activity {

    ProgressDialog _progress_dialog;

    public EditText edit_local_id;
    public EditText edit_username;
    public EditText edit_password;

    public CheckBox cb_id;
    public CheckBox cb_username;
    public CheckBox cb_password;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView(R.layout.wnd_pop_local);

        // An int of -1 is taken to mean the area settings were never written, so the first run
        // seeds every field and turns all three save flags on.
        if( cfg.cfg_area_get_int( this, "a_local_is_set" ) == -1 ) {
            cfg.cfg_area_set_int( this, "a_local_is_set", 1 );
            cfg.cfg_area_set( this, "a_local_id", "" );
            cfg.cfg_area_set( this, "a_local_username", "admin" );
            cfg.cfg_area_set( this, "a_local_password", "CHANGE_ME" );
            cfg.cfg_area_set_int( this, "a_local_save_id", 1 );
            cfg.cfg_area_set_int( this, "a_local_save_username", 1 );
            cfg.cfg_area_set_int( this, "a_local_save_password", 1 );
        }

        String a_local_id = cfg.cfg_area_get( this, "a_local_id" );
        String a_local_username = cfg.cfg_area_get( this, "a_local_username" );
        String a_local_password = cfg.cfg_area_get( this, "a_local_password" );

        int a_local_save_id = cfg.cfg_area_get_int( this, "a_local_save_id" );
        int a_local_save_username = cfg.cfg_area_get_int( this, "a_local_save_username" );
        int a_local_save_password = cfg.cfg_area_get_int( this, "a_local_save_password" );

        cb_id       = (CheckBox)findViewById( R.id.cb_id );
        cb_username = (CheckBox)findViewById( R.id.cb_username );
        cb_password = (CheckBox)findViewById( R.id.cb_password );

        // Only a stored 1 counts as checked; 0, or any other stored number, leaves the box clear.
        cb_id.setChecked( a_local_save_id == 1 );
        cb_username.setChecked( a_local_save_username == 1 );
        cb_password.setChecked( a_local_save_password == 1 );

        LinearLayout ll = (LinearLayout)findViewById(R.id.wnd_pop_local);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_click_inside( v );
            }
        } );

        Button bt_local_ok = (Button)findViewById(R.id.bt_local_ok);
        bt_local_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_local_ok( v );
            }
        } );

        edit_local_id = (EditText)findViewById( R.id.edit_local_id );
        edit_username = (EditText)findViewById( R.id.edit_username );
        edit_password = (EditText)findViewById( R.id.edit_password );

        edit_local_id.setText( a_local_id );
        edit_username.setText( a_local_username );
        edit_password.setText( a_local_password );

        _progress_dialog = new ProgressDialog( this );

        Button bt_search_lan = (Button)findViewById( R.id.bt_search_lan );
        bt_search_lan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                on_bt_search_lan( view );
            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before use so the LAN result fills the field once, not on every
        // later resume.
        if( cfg.a_lan_ip_is_new == 1 ) {
            cfg.a_lan_ip_is_new = 0;
            edit_local_id.setText( cfg.a_lan_ip );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void on_click_inside( View v ) {
    }

    public void on_bt_search_lan( View v ) {
        Intent it = new Intent(this,act_pop_lan.class);
        startActivity( it );
    }

    public void on_bt_local_ok( View v ) {

        String a_local_id = edit_local_id.getText().toString();
        String a_local_username = edit_username.getText().toString();
        String a_local_password = edit_password.getText().toString();

        int a_local_save_id = 0;
        int a_local_save_username = 0;
        int a_local_save_password = 0;

        if( cb_id.isChecked() ) {
            a_local_save_id = 1;
        }
        if( cb_username.isChecked() ) {
            a_local_save_username = 1;
        }
        if( cb_password.isChecked() ) {
            a_local_save_password = 1;
        }

        cfg.cfg_area_set_int( this, "a_local_save_id", a_local_save_id );
        cfg.cfg_area_set_int( this, "a_local_save_username", a_local_save_username );
        cfg.cfg_area_set_int( this, "a_local_save_password", a_local_save_password );

        // An unchecked box stores an empty string, so that field shows blank on the next open. The
        // flags are stored above, so the box states survive as well.
        cfg.cfg_area_set( this, "a_local_id", (a_local_save_id == 1) ? (a_local_id) : ("") );
        cfg.cfg_area_set( this, "a_local_username", (a_local_save_username == 1) ? (a_local_username) : ("") );
        cfg.cfg_area_set( this, "a_local_password", (a_local_save_password == 1) ? (a_local_password) : ("") );

        // The session uses the typed values whatever the save boxes say.
        cfg.a_local_id = a_local_id;
        cfg.a_username = a_local_username;
        cfg.a_password = a_local_password;

        String ipport = cfg.a_local_id;
        String ip = "";
        int port = 0;

        {
            int i = ipport.indexOf( ":" );

            if( i != -1 ) {
                ip = ipport.substring( 0, i );
                port = cfg.string_to_int( ipport.substring( i+1 ) );
            }
        }

        cfg.a_ip = ip;
        cfg.a_port = port;
        // Mode 1 marks the local connection; act_pop_p2p sets 2 in the same field.
        cfg.a_mode = 1;

        this.finish();

        // Finishing the chooser as well returns to the activity that opened it, not to the
        // chooser.
        cfg.g_act_pop_network.finish();
    }
}
