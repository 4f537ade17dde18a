/*
 * Prompts for a username and password, prefilled from stored settings, and checks them against a
 * device over HTTP in a background task. OK stores the save choices and, depending on them, the
 * credentials, then runs task_login. That task shows a spinner, optionally resolves the real
 * device address from a redirect page, requests check_user.cgi and parses the reply. On success it
 * sets the shared login flags so the other popups finish on resume, and closes this one through
 * the if_task_finish callback. On failure it shows a toast and the popup stays open.
 */
package com.renrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class act_pop_login extends Activity implements if_task_finish {

    ProgressDialog _progress_dialog;

    public EditText edit_username;
    public EditText edit_password;

    public CheckBox cb_username;
    public CheckBox cb_password;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView(R.layout.wnd_pop_login);

        LinearLayout ll = (LinearLayout)findViewById(R.id.wnd_pop_login);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_click_inside( v );
            }
        } );

        Button bt_login_cancel = (Button)findViewById(R.id.bt_login_cancel);
        bt_login_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_login_cancel( v );
            }
        } );

        Button bt_login_ok = (Button)findViewById(R.id.bt_login_ok);
        bt_login_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                on_bt_login_ok( v );
            }
        } );

        edit_username = (EditText)findViewById(R.id.edit_username);
        edit_password = (EditText)findViewById(R.id.edit_password);

        cb_username = (CheckBox)findViewById(R.id.cb_username);
        cb_password = (CheckBox)findViewById(R.id.cb_password);

        cfg.aim_user = cfg.cfg_get( this, "aim_user" );
        cfg.aim_pass = cfg.cfg_get( this, "aim_pass" );
        cfg.aim_user_save = cfg.cfg_get_int( this, "aim_user_save" );
        cfg.aim_pass_save = cfg.cfg_get_int( this, "aim_pass_save" );

        // Stored save flags of -1 are read as never set and default to saving; an empty stored
        // user falls back to cfg.default_user.
        if( cfg.aim_user.length() < 1 ) { cfg.aim_user = cfg.default_user; }
        if( cfg.aim_user_save == -1 ) { cfg.aim_user_save = 1; }
        if( cfg.aim_pass_save == -1 ) { cfg.aim_pass_save = 1; }

        // The boxes are set before the change listeners below are attached, so loading neither
        // shows their toasts nor overwrites stored values.
        cb_username.setChecked( cfg.aim_user_save == 1);
        cb_password.setChecked( cfg.aim_pass_save == 1);

        edit_username.setText( cfg.aim_user );
        edit_password.setText( cfg.aim_pass );

        _progress_dialog = new ProgressDialog( this );

        // Unchecking resets the stored user to cfg.default_user at once, before OK is pressed;
        // checking again stores nothing until OK writes the field.
        cb_username.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String str;

                if (isChecked) {
                    str = "保存用户名";
                } else {
                    str = "不保存用户名";
                    cfg.cfg_set( getApplicationContext(), "aim_user", cfg.default_user );
                }

                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }
        } );

        // As with the user box, unchecking wipes the stored password right away.
        cb_password.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String str;

                if (isChecked) {
                    str = "保存密码";
                } else {
                    str = "不保存密码";
                    cfg.cfg_set( getApplicationContext(), "aim_pass", "" );
                }

                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }

    public void on_click_inside( View v ) {
    }

    public void on_bt_login_cancel( View v ) {
        this.finish();
    }

    public void on_bt_login_ok( View v ) {
        String username = edit_username.getText().toString();
        String password = edit_password.getText().toString();

        // The flags are written here as 0 or 1, so the -1 defaulting in onCreate only applies
        // before the first OK.
        cfg.aim_user_save = (cb_username.isChecked())?(1):(0);
        cfg.aim_pass_save = (cb_password.isChecked())?(1):(0);

        cfg.cfg_set_int( this, "aim_user_save", cfg.aim_user_save );
        cfg.cfg_set_int( this, "aim_pass_save", cfg.aim_pass_save );

        String ip = cfg.aim_ip;

        // cfg.aim_user and cfg.aim_pass hold the typed values for the request even when saving is
        // off and the stored copy is reset.
        cfg.aim_user = username;
        cfg.aim_pass = password;

        if( cfg.aim_user_save == 1 ) {
            cfg.cfg_set( this, "aim_user", cfg.aim_user );
        } else {
            cfg.cfg_set( this, "aim_user", cfg.default_user );
        }

        if( cfg.aim_pass_save == 1 ) {
            cfg.cfg_set( this, "aim_pass", cfg.aim_pass );
        } else {
            cfg.cfg_set( this, "aim_pass", "" );
        }

        task_login task = new task_login();
        task.delegate = this;
        task.execute( String.format("http://%s/check_user.cgi?json=1", ip) );
    }

    @Override
    public void task_finish() {
        this.finish();
    }

    private class task_login extends AsyncTask<String, Void, String> {

        public if_task_finish delegate = null;

        @Override
        protected void onPreExecute() {
            _progress_dialog.setTitle( "" );
            // Formats login_format with the name, the address (aim_ip when cfg.aim_ip_show_use is
            // 0, otherwise aim_ip_show) and the user.
            _progress_dialog.setMessage( String.format( getResources().getString(R.string.login_format), cfg.aim_name, (cfg.aim_ip_show_use == 0)?(cfg.aim_ip):(cfg.aim_ip_show), cfg.aim_user ) );

            _progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progress_dialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            String aim_ip   = "";

            // When the display address is in use, its page is fetched first. A match shorter than
            // 2 characters counts as none and keeps the current cfg.aim_ip. The result is written
            // back to cfg.aim_ip, so the request below and later ones use the resolved address.
            if( cfg.aim_ip_show_use == 1 ) {
                String url_tmp = String.format("http://%s/", cfg.aim_ip_show);
                String buf_tmp = cfg.url_get_to_String_pass(url_tmp);

                cfg.Log(buf_tmp);

                // the shown address redirects to the device's real address
                aim_ip = cfg.get_match_string(buf_tmp, "window.location='http://", "'");

                if (aim_ip.length() < 2) {
                    aim_ip = cfg.aim_ip;
                }

                cfg.aim_ip = aim_ip;
            }

            // User and password are URI-encoded so characters such as & or spaces cannot break the
            // query string.
            String url = String.format("http://%s/check_user.cgi?json=1&user=%s&pwd=%s", cfg.aim_ip, Uri.encode(cfg.aim_user), Uri.encode(cfg.aim_pass) );
            String ret = cfg.url_get_to_String( url );

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            _progress_dialog.dismiss();

            // The password is masked in the log, while the user and the raw reply are logged as
            // they are.
            cfg.Log( String.format("user:(%s)pass:(%s)result(%s)", cfg.aim_user, "***", result) );

            // A reply counts as success only if it has at least 10 characters and contains
            // "error":0, e.g. {"error":0} at 11 characters. is_login_try is reset to 0 so that
            // act_pop_network and the other popups finish when resumed.
            if( (result.length() >= 10) && (result.indexOf( "\"error\":0" ) != -1) ) {
                cfg.is_login_success = 1;
                cfg.is_login_success_message = 1;
                cfg.is_login_try = 0;

                delegate.task_finish();
            } else {
                // Any other reply, including an empty one, shows the network message; only a reply
                // containing "error":-1 switches it to the wrong-credentials message.
                String msg = "提示：无法连接服务器，请检查网络";

                if( result.indexOf( "\"error\":-1") != -1 ) {
                    msg = "提示：用户名或密码错";
                }

                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
