/*
 * A tab screen shows three sub-tab slots built from a tab_data string of alternating name and list
 * fields separated by '|'. A tab change sets the sub index, and load_equip splits that index's
 * list field on ';' into rows for an adapter_equip bound to one shared ListView. State lives in
 * the parsed _datas array plus _main_id and _sub_id, which onCreate sets before any tab or list
 * work. The back key finishes cfg.g_act_main2.
 */
package com.renrira;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class act_sub extends Activity  {
	String _data ;
	String [] _datas;
	int _size;
	int _main_id;
	int _sub_id;
	
	TabHost _th_sub;
	ListView _lv_equip;
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
	
        app_hmy.getInstance().addActivity(this);   
        
        //读取信息
		Bundle bundle = this.getIntent().getExtras();     
		// The id arrives as a long extra and is narrowed to int.
		_main_id = (int) bundle.getLong("tab_id");
		
		_data = bundle.getString("tab_data");
		_datas = _data.split("\\|");
		// Name and list fields come in pairs, so the pair count gives the tab count. For example,
		// "a|x;y|b|z" splits into four fields, making _size 2, and an odd trailing field is
		// ignored.
		_size = _datas.length / 2;        
		cfg.Log(String.format("sub data %d", _datas.length));
        
		_sub_id = 0;
		
		
		try{
			//设置模板
			 setContentView(R.layout.wnd_sub);
			  
			//拿到句柄
			_th_sub = (TabHost) findViewById(R.id.th_sub);
			 
			//view的坑
			_th_sub.setup();
			
			//生成 tab的 view
 	    	View [] view_sub_tabs;
 	    	String [] title_sub;
 	    	int [] id_sub_tabs;
 	    	int i;
 	    	
			title_sub=new String [3];
 	    	view_sub_tabs=new View [3];
 	    	
 	    	for(i=0;i<3;i++){
 	    		title_sub[i]=String.format("sub_%d_%d", _main_id, i);
 	    	}
			
			// All three tabs use the same ListView as content, so switching tabs only changes what
			// load_equip fills into it.
			id_sub_tabs=new int []{R.id.lv_equip, R.id.lv_equip, R.id.lv_equip};
 	
 	    	//加tag
 	    	for (i=0;i<3;i++){
 	    		// Three tabs are added every time, and slots past _size get a placeholder
 	    		// indicator with an empty tag so the bar keeps three positions.
 	    		if(i<_size){
 	    			// The inflater takes the parent activity's context from getParent().
 	    			view_sub_tabs[i] =LayoutInflater.from(getParent()).inflate(
 							R.layout.bt_tab_sub,  null);
 	    			TextView title_sub_view=(TextView)view_sub_tabs[i].findViewById(R.id.tab_label);
					title_sub_view.setText(_datas[i*2]);
					_th_sub.addTab(
							_th_sub.newTabSpec(_datas[i*2])
							.setIndicator(view_sub_tabs[i])
							.setContent(id_sub_tabs[i]));							
 	    		}else{
 	    			view_sub_tabs[i] =LayoutInflater.from(getParent()).inflate(
 							R.layout.bt_tab_sub_null,  null);
 	    			_th_sub.addTab(
						_th_sub.newTabSpec("")
 	    									.setIndicator(view_sub_tabs[i])
							.setContent(id_sub_tabs[i]));	
 	    		}
 			}
			
			//注册对 view 的 监听 ,注册动作
			_th_sub.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabid) {
					cfg.Log(String.format("tab %d %s", _main_id,tabid));
					// Only the first _size names are scanned, so selecting a placeholder tab
					// leaves _sub_id as it was before the list reloads.
					for (int i = 0; i < _size; i++) {
						if(_datas[i*2]==tabid){
							 _sub_id=i;
						}
					}
					cfg.Log(String.format("tab %d %d", _main_id,_sub_id));
 					load_equip();
				}
			});

			_lv_equip=(ListView)findViewById(R.id.lv_equip);
			_lv_equip.setSelector(R.drawable.background_nocolor);
			
			//设置 selector 是为了填坑的
			//selector 就是某一项设置一个突出表现的颜色,改为 transparent 什么颜色都没有,不表现什么颜色
			
			_th_sub.setCurrentTab(1); //这2行先设置尾部, 再设置头部, 好像就可以了
			_th_sub.setCurrentTab(0);
			
			//打开就直接加载
			load_equip();
			
		}catch(Exception ex){
			// Any failure while building the tabs is only logged, which can leave the screen
			// partly set up.
			cfg.Log(ex.getMessage());
		}
	
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		cfg.Log("sub repeat "+event.getRepeatCount());
		// Only a first back press, with repeat count 0, finishes the main activity and is
		// consumed. Every other key returns false and is left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0) {
			//监控/拦截/屏蔽返回键 
				cfg.g_act_main2.finish();
			return true;
		}else{
			return false;
		}
	}
	
	@Override
    public void onResume(){
		// The list reloads on resume only while the first sub-tab is selected.
		if(_sub_id==0){
			load_equip();
		}
		super.onResume();
	}
	
	@Override 
    public void onPause(){
		super.onPause();
	}
	
	public void load_equip() {
		cfg.Log(String.format("load %d %d", _main_id,_sub_id));
		
		//生成listview
		String equip_data =_datas[_sub_id*2+1];
		cfg.Log(equip_data);
		
		String [] equips = equip_data.split(";");		
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();   	    	
		for (int i=0;i<equips.length;i++){
			cfg.Log(equips[i]);
			Map<String, Object> line = new HashMap<String, Object>();
		    line.put("line", equips[i]);
		    data.add(line);
		}     
		
	    // A new adapter is built on every load, so it replaces the previous rows rather than
	    // updating them.
	    adapter_equip adapter = new adapter_equip(this, data,
	    		 _lv_equip);
		_lv_equip.setAdapter(adapter);
	}
}
