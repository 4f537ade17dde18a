/*
 * Builds one row per map from its "name" and "ip" entries, each row with a select button, and
 * hides that button on rows whose name is empty.
 */
package com.renrira;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * LAN device list. Selecting a row asks act_login's credentials when the list is act_login's;
 * otherwise it hands its ip to cfg and closes cfg.a_act_pop_lan.
 */
public class adapter_login extends ArrayAdapter<Map<String,Object>>
{
    private ListView listView;
    
	public adapter_login(Activity context,List<Map<String, Object>> listObject,ListView listView)
	{
		super(context,0,listObject);
		this.listView=listView;
	}
	
	public View getView(int position, View convertView,ViewGroup parent)
	{
		Activity c=(Activity)getContext();
	    LayoutInflater inflater=c.getLayoutInflater();
	    View rowView=inflater.inflate(R.layout.ls_login,null);
	    
	    final Map<String, Object> map=getItem(position);
	    final String name=(String)map.get("name");
	    final String ip=(String)map.get("ip");
	    
	    cfg.Log(String.format("login %s %s",name,ip));
	    
	    TextView tv_name=(TextView)rowView.findViewById(R.id.login_name);
	    if(tv_name!=null)
	    	tv_name.setText(name);

	    TextView tv_ip=(TextView)rowView.findViewById(R.id.login_ip);
	    if(tv_ip!=null)
	    	tv_ip.setText(ip);

	    TextView bt_tv=(TextView)rowView.findViewById(R.id.login_bt_tv);
	    if(bt_tv!=null)
	    	bt_tv.setText(R.string.select);
	    
	    ImageView bt_iv=(ImageView)rowView.findViewById(R.id.login_bt_iv);
	    bt_iv.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				// Tested first, so when the list belongs to act_login the cfg fields below are
				// left untouched.
				if(getContext() instanceof act_login)
				{
					((act_login)getContext()).login(name,ip);
					return;
				}
				// Leaves the ip and a flag of 1 in cfg before finishing cfg.a_act_pop_lan, which
				// must be non-null at this point.
				cfg.a_lan_ip=ip;
				cfg.a_lan_ip_is_new=1;
				cfg.a_act_pop_lan.finish();
				
				cfg.Log(String.format("click %s finish",ip));
			}
	    });

	    // name must be non-null, since compareTo on a missing entry throws; an empty-name row
	    // still shows its name and ip texts.
	    if(name.compareTo("")==0)
	    {
	    	bt_iv.setVisibility(View.INVISIBLE);
	    	bt_tv.setVisibility(View.INVISIBLE);
	    }

	    return rowView;
	}
}
