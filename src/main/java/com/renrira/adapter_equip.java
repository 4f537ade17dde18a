/*
 * Fills a list of devices, each described by one comma-separated string under the map key "line",
 * into rows with an icon, a name and up to three buttons. Clicking a button sends its code to
 * act_main2.run_code, reached through cfg.context, but only after is_connected finds the camera
 * connected. Rows whose third code is 2101, 2102 or 8889 publish their status text view to
 * cfg.tv_s0, tv_s1 or tv_s2 for other code to update.
 */
package com.renrira;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class adapter_equip extends ArrayAdapter<Map<String,Object>>
{
    private ListView listView;
    /**
     * Icon key, the first field of a line, mapped to a drawable resource id.
     */
    HashMap<String,Object> map_pic;
    /**
     * Fields of the row built last; each getView call overwrites it, so click handlers rely on
     * their own final copies instead.
     */
    public String args[];
    
	public adapter_equip(Activity context,List<Map<String, Object>> listObject,ListView listView)
	{
		super(context,0,listObject);
		this.listView=listView;
		
	    map_pic=new HashMap<String,Object>();
	    map_pic.put("aircondition01",R.drawable.aircondition01);
	    map_pic.put("cooker01",R.drawable.cooker01);
	    map_pic.put("curtain01",R.drawable.curtain01);
	    map_pic.put("dehumidifier01",R.drawable.dehumidifier01);
	    map_pic.put("door01",R.drawable.door01);
	    map_pic.put("door02",R.drawable.door02);
	    map_pic.put("dvd01",R.drawable.dvd01);
	    map_pic.put("envother",R.drawable.envother);
	    map_pic.put("fan01",R.drawable.fan01);
	    map_pic.put("heating01",R.drawable.heating01);
	    map_pic.put("homemovie01",R.drawable.homemovie01);
	    map_pic.put("ipcam01",R.drawable.ipcam01);
	    map_pic.put("light01",R.drawable.light01);
	    map_pic.put("mode01",R.drawable.mode01);
	    map_pic.put("plat001",R.drawable.plat001);
	    map_pic.put("plat002",R.drawable.plat002);
	    map_pic.put("plat003",R.drawable.plat003);
	    map_pic.put("plat004",R.drawable.plat004);
	    map_pic.put("plat005",R.drawable.plat005);
	    map_pic.put("plat006",R.drawable.plat006);
	    map_pic.put("security01",R.drawable.security01);
	    map_pic.put("setbox01",R.drawable.setbox01);
	    map_pic.put("thermos01",R.drawable.thermos01);
	    map_pic.put("tv01",R.drawable.tv01);
	}
	
	/**
	 * Returns 1 when cfg.cam_is_connected reports a connection; otherwise it shows a waiting toast
	 * and returns 0, so the caller skips the command.
	 */
	public int is_connected()
	{
		int ret=0;

		if(cfg.cam_is_connected()==0)
		{
			String msg="正在连接摄像头,这个过程视网络连接情况可能需要较长时间";
			Toast.makeText(cfg.context.getApplicationContext(),msg , Toast.LENGTH_SHORT).show();
		}
		else
		{
			ret=1;
		}
		
		return ret;
	}

	/**
	 * Returns 0 and opens act_pop_network when cfg.is_login_success is 0; otherwise returns 1.
	 */
	public int is_login()
	{
		int ret=1;

    	if(cfg.is_login_success==0)
    	{
    		Intent intent= new Intent(cfg.context,act_pop_network.class);
    		cfg.context.startActivity(intent);
    		ret=0;
    	}

    	return ret;
	}
	
	public View getView(int position, View convertView,ViewGroup parent)
	{
		Activity c=(Activity)getContext();
	    LayoutInflater inflater=c.getLayoutInflater();
	    View rowView=inflater.inflate(R.layout.ls_equip,null);

	    final Map<String, Object> map=getItem(position);
	    // The line must hold at least eight comma-separated fields, or the args lookups below
	    // throw; split drops trailing empty fields, so a line ending in empty codes also falls
	    // short.
	    String line=(String)map.get("line");
	    
	    // icon,name,label0,code0,label1,code1,label2,code2
	    args=line.split(",");
	    
	    ImageView pic=(ImageView)rowView.findViewById(R.id.equip_icon);
	    if(pic!=null)
	    {
	    	// The icon key must be in map_pic; an unknown key yields null, and unboxing it for
	    	// setImageResource throws.
	    	pic.setImageResource((Integer)map_pic.get(args[0]));
	    }

	    TextView name=(TextView)rowView.findViewById(R.id.equip_name);
	    String str=args[1];
	    // Wraps each parenthesised part in blue for Html.fromHtml: "Lamp(Hall)" becomes "Lamp<font
	    // color='#0000ff'>(Hall)</font>".
	    str=str.replaceAll("\\(","<font color='#0000ff'>(");
	    str=str.replaceAll("\\)",")</font>");
	    if(name!=null)
	    {
	    	name.setText(Html.fromHtml(str));
	    }

	    TextView bt0_tv=(TextView)rowView.findViewById(R.id.equip_bt0_tv);
	    if(bt0_tv!=null)
	    	bt0_tv.setText(args[2]);
	    
	    TextView bt1_tv=(TextView)rowView.findViewById(R.id.equip_bt1_tv);
	    if(bt1_tv!=null)
	    	bt1_tv.setText(args[4]);
	    
	    TextView bt2_tv=(TextView)rowView.findViewById(R.id.equip_bt2_tv);
	    if(bt2_tv!=null)
	    	bt2_tv.setText(args[6]);
	    
	    // Captured as finals so each row's listeners keep their own codes after args is reused by
	    // the next row.
	    final String code_bt0=args[3];
	    final String code_bt1=args[5];
	    final String code_bt2=args[7];
	    
	    ImageView bt0_iv=(ImageView)rowView.findViewById(R.id.equip_bt0_iv);
	    bt0_iv.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				if(is_connected()!=0)
				{
					cfg.Log(String.format("click %s",code_bt0));
					// The cast assumes cfg.context is an act_main2 when the row is tapped.
					act_main2 act=(act_main2)cfg.context;
					act.run_code(code_bt0);
				}
			}
	    });
	    
	    ImageView bt1_iv=(ImageView)rowView.findViewById(R.id.equip_bt1_iv);
	    bt1_iv.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				if(is_connected()!=0)
				{
					cfg.Log(String.format("click %s",code_bt1));
					act_main2 act=(act_main2)cfg.context;
					act.run_code(code_bt1);
				}
				
			}
	    });

	    // One status view is shared by all three of the hide rules below, so hiding any button
	    // hides it.
	    TextView tv_status=(TextView)rowView.findViewById(R.id.tv_status);
	    if(code_bt2.compareTo("2101")==0)
	    {
	    	cfg.tv_s0=tv_status;
	    }
	    if(code_bt2.compareTo("2102")==0)
	    {
	    	cfg.tv_s1=tv_status;
	    }
	    if(code_bt2.compareTo("8889")==0)
	    {
	    	cfg.tv_s2=tv_status;
	    }
	    
	    ImageView bt2_iv=(ImageView)rowView.findViewById(R.id.equip_bt2_iv);
	    bt2_iv.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				if(is_connected()!=0)
				{
					cfg.Log(String.format("click %s",code_bt2));
					act_main2 act=(act_main2)cfg.context;
					act.run_code(code_bt2);
				}
			}
	    });

	    // A label of "hide" hides that button, its label and the status view; INVISIBLE keeps
	    // their space, so the row layout does not shift.
	    if(args[2].compareTo("hide")==0)
	    {
	    	bt0_iv.setVisibility(View.INVISIBLE);
	    	bt0_tv.setVisibility(View.INVISIBLE);
	    	tv_status.setVisibility(View.INVISIBLE);
	    }
	    if(args[4].compareTo("hide")==0)
	    {
	    	bt1_iv.setVisibility(View.INVISIBLE);
	    	bt1_tv.setVisibility(View.INVISIBLE);
	    	tv_status.setVisibility(View.INVISIBLE);
	    }
	    if(args[6].compareTo("hide")==0)
	    {
	    	bt2_iv.setVisibility(View.INVISIBLE);
	    	bt2_tv.setVisibility(View.INVISIBLE);
	    	tv_status.setVisibility(View.INVISIBLE);
	    }

	    return rowView;
	}
}
