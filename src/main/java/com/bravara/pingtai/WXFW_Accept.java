package com.bravara.pingtai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.WXFWAdapter;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.ToastUtil;
import com.bravara.view.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXFW_Accept extends  Activity implements XListView.IXListViewListener{
	private Context context;  
	private ImageView 	iv_back,search;
	private XListView 	listview;
	private EditText editText;
	private TextView 	tv_all,tv_dxy,tv_dpg;
	private String url,url_basic="/rspwcf/RspService/mgrepairedlist/";
	private int page=1;
	private int request;// first-page loads (start, tab, refresh) are numbered; only the latest one's rows show
	private WXFWAdapter adapter;
	private List<Map<String, String>> list=new ArrayList<Map<String,String>>();  
	private List<Map<String, String>> list_more=new ArrayList<Map<String,String>>(); 
	private String updatetime,InfoID,yuming;
	private Handler mHandler;  
	private SharedPreferences sp;
	private String userID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.pingtai_wxfw_accept);
		sp=getSharedPreferences("passwordFile", MODE_PRIVATE);
		// "hh" is used as the id when no login id has been saved.
		userID=sp.getString("id", "hh");
		yuming="http://lg24h.example";
		// Field initializers run before onCreate, so state is already "sl" here. With the default
		// userID this gives ".../mgrepairedlist/sl/hh/", and page is appended per request, e.g.
		// ".../sl/hh/1".
		url=yuming+url_basic+state+"/"+userID+"/";
		System.out.println(url);
		setupView();
		addlistener();
		repairedlist();
		
	}

	private void setupView(){
		iv_back=(ImageView) findViewById(R.id.pingtai_wxfw_accept_back);
		listview=(XListView)findViewById(R.id.pingtai_wxfw_accept_listview);
		tv_all=(TextView) findViewById(R.id.pingtai_wxfw_accept_all);
		tv_dxy=(TextView) findViewById(R.id.pingtai_wxfw_accept_dxy);
		tv_dpg=(TextView) findViewById(R.id.pingtai_wxfw_accept_dpg);
		editText=(EditText)findViewById(R.id.pingtai_wxfw_accept_ett);
		search=(ImageView)findViewById(R.id.pingtai_wxfw_accept_search);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this); 
	}

	private void addlistener(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv_all.setBackgroundResource(R.drawable.btn_pm);
				tv_dxy.setBackgroundColor(Color.TRANSPARENT);
				tv_dpg.setBackgroundColor(Color.TRANSPARENT);
				// Each tab clears the rows (and tells the list so), sets its state code and restarts
				// at page 1. The rebuilt URL then loads only that filter's first page.
				list.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				state="sl";
				page=1;
				url=yuming+url_basic+state+"/"+userID+"/";
				repairedlist();
			}
		});
		tv_dxy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv_dxy.setBackgroundResource(R.drawable.btn_pm);
				tv_all.setBackgroundColor(Color.TRANSPARENT);
				tv_dpg.setBackgroundColor(Color.TRANSPARENT);
				list.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				state="1";
				page=1;
				url=yuming+url_basic+state+"/"+userID+"/";
				repairedlist();
			}
		});
		tv_dpg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv_dpg.setBackgroundResource(R.drawable.btn_pm);
				tv_dxy.setBackgroundColor(Color.TRANSPARENT);
				tv_all.setBackgroundColor(Color.TRANSPARENT);
				list.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				state="2";
				page=1;
				url=yuming+url_basic+state+"/"+userID+"/";
				repairedlist();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String s=editText.getText().toString();
				// Searches the shown rows first and falls back to the last fetched page when none
				// are shown (none when that fetch failed). Only an exact Bserial match counts, and
				// only the first match is shown, in a one-row adapter of its own.
				if(list.size()!=0){
					boolean flag=true;
					for(int i=0 ;i < list.size();i++){
						if(s.equals(list.get(i).get("Bserial"))){
							List<Map<String, String>> ls=new ArrayList<Map<String,String>>();
							flag=false;
							ls.add(list.get(i));
			    			listview.setAdapter(new WXFWAdapter(WXFW_Accept.this, ls));
							return;
						}
					}
					if(flag)
						ToastUtil.show(WXFW_Accept.this, "未查找数据");
				}else{
					boolean flag=true;
					for(int i=0;list_more!=null&&i<list_more.size();i++){
						if(s.equals(list_more.get(i).get("Bserial"))){
							List<Map<String, String>> ls=new ArrayList<Map<String,String>>();
							flag=false;
							ls.add(list_more.get(i));
			    			listview.setAdapter(new WXFWAdapter(WXFW_Accept.this, ls));
							break;
						}
					}
					if(flag)
						ToastUtil.show(WXFW_Accept.this, "未查找数据");
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override   
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {    
            	HashMap<String,String> map=(HashMap<String,String>) listview.getAdapter().getItem(position);
            	InfoID=map.get("InfoID");
            	Intent i=new Intent(WXFW_Accept.this,WXFW_Accept_Detail.class);
            	i.putExtra("InfoID", InfoID);
            	// Always opens the detail with state "sl", whichever tab is active. This screen is
            	// finished, so going back does not return to it.
            	i.putExtra("state", "sl");
            	startActivity(i);
            	finish();
            }      
        });
	}

	/**
	 * Created on the main thread, so the runnables update views there rather than on the fetch
	 * threads. A page's rows come with its message into list_more; the result of a request that a
	 * later tab or refresh replaced is dropped. The runnables run at once, so no other result can
	 * take list_more before they read it.
	 */
	private Handler myHandler = new Handler() {  
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {   
			if(msg.arg1!=request)
				return;
			list_more=(List<Map<String, String>>) msg.getData().getSerializable("list");
			if(msg.obj.equals("done1")){
				runnable1.run();
			}
			if(msg.obj.equals("done2")){
				runnable2.run();
			}
		}  
	};  
	String state = "sl";
	/**
	 * First page: replaces all rows and installs a new adapter. A failed fetch leaves no rows.
	 */
	Runnable runnable1 = new Runnable(){  
		public void run() {  
			list.clear();
			if(list_more!=null){
				list.addAll(list_more);
				adapter = new WXFWAdapter(getApplicationContext(), list);
				listview.setAdapter(adapter);
				onLoad();
			}else{
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				onLoad();
			}
		}  
	}; 
	
	/**
	 * Next page: appends to the existing rows. It relies on the adapter that runnable1 set on the
	 * first load, and puts it back on the list when a search result is shown. A failed page is
	 * asked for again on the next load-more.
	 */
	Runnable runnable2 = new Runnable(){  
		public void run() {  
			if(list_more!=null){
				list.addAll(list_more);
				if(((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()!=adapter)
					listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				onLoad();
			}else{
				page--;
				onLoad();
			}
		}  
	}; 
	/**
	 * Fetches on a background thread. The rows (null when the request or parse fails) go with the
	 * message, and "done1" triggers the replace path.
	 */
	private void repairedlist(){
		final int mine=++request;
		new Thread(new Runnable() {  
			public void run() {  
				String result = HttpUtil.sendGet(url+page);
				System.out.println(result);
				List<Map<String, String>> rows;
				try {
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					rows = null;
					e.printStackTrace();
				}  
				Message msg =new Message();
				msg.obj="done1";
				msg.arg1=mine;
				msg.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(msg);
			}  
		}).start();
	}
	/**
	 * Same fetch as repairedlist but signals "done2", so rows are appended instead of replaced.
	 */
	private void repairedlist_more(){
		final int mine=request;
		new Thread(new Runnable() {  
			public void run() {  
				String result = HttpUtil.sendGet(url+page);
				List<Map<String, String>> rows;
				try {
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					rows = null;
					e.printStackTrace();
				}  
				Message msg =new Message();
				msg.obj="done2";
				msg.arg1=mine;
				msg.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = sDateFormat.format(curDate);
		listview.stopRefresh();// 停止刷新
		listview.stopLoadMore();// 停止加载
		listview.setRefreshTime(str);// 设置更新时间
	}
	@Override
	public void onRefresh() {
		page = 1;
		repairedlist();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, so the first load-more asks for page 2.
		page++;
		repairedlist_more();
	}

	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}
}
