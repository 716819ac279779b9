package com.bravara.wode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.WXFWAdapter;
import com.bravara.denglu.DengLu;
import com.bravara.pingtai.WXFW_Accept_Detail;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.view.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的报修
 */
public class WoDe_BaoXiu extends Activity implements XListView.IXListViewListener{
	private ImageView iv_back;
	private String InfoID;
	private XListView listview;
	private Context context;
	private String loginState;
	private String userID;
	private String yuming;
	private String url_basic="/rspwcf/RspService/myrepairedlist/";
	private String url="";
	private int page=1;// 页码
	private int request;// 首页加载（首次、刷新）的序号：只有最近一次的结果会显示
	private List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list_more=new ArrayList<Map<String,String>>();
	private WXFWAdapter adapter;
	private String updatetime;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wode_baoxiu);
		
		sp=this.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);

		loginState=sp.getString("loginState", "hh");
		System.out.println(loginState+"dddddddddddddd??");
		userID=sp.getString("id", "hh");
		yuming="http://repair.example";
		// Only the exact string "true" counts as logged in. A missing key reads as "hh" and sends
		// the user to the login screen.
		if(loginState.equals("true")){
			// The page number is appended on each request, so page 2 requests
			// ".../myrepairedlist/<userID>/all/2".
			url=yuming+url_basic+userID+"/all/";
			System.out.println(url);
			// The fetch starts before setupView, but its result is handled on the main thread
			// after onCreate returns, so listview is assigned by then.
			myrepairedlist();
			setupView();
			addListenter();
			
		}else{
			Intent intent=new Intent(this,DengLu.class);
			startActivity(intent);
			this.finish();
			// finish() does not end onCreate, so this toast still shows while the login screen
			// opens.
			Toast.makeText(this, "请先登录!", Toast.LENGTH_LONG).show();
		}
		
	}
	
 	public void myrepairedlist() {
		final int mine = ++request;
		// 开启一个工作线程
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 调用发送GET请求的方法，返回一个字符串
				String result = HttpUtil.sendGet(url+page);
				// 解析返回的字符串，返回一个列表
				List<Map<String, String>> rows;
			try	{
				// A failed request or parse hands null to the handler, never the previous
				// request's rows.
				rows = ParseUtil.getInfoList2(result);
			}catch(Exception e){e.printStackTrace();rows = null;}
				// 发送一个消息给Handler主线程
				Message msg = new Message();
				msg.obj = "done1";
				msg.arg1 = mine;
				msg.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(msg);
				
			}
		}).start();
		
	}
	public void myrepairedlist_more() {
		final int mine = request;
		// 开启一个工作线程
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 调用发送GET请求的方法，返回一个字符串
				String result = HttpUtil.sendGet(url+page);
				// 解析返回的字符串，返回一个列表
				List<Map<String, String>> rows;
				try {
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
					rows = null;
				}
				// 发送一个消息给Handler主线程
				Message msg = new Message();
				msg.obj = "done2";
				msg.arg1 = mine;
				msg.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(msg);
				
			}
		}).start();
		
	}
	/**
	 * Created on the main thread, so handleMessage and the runnables run there and may touch
	 * views. A page's rows come with its message; the result of a request that a later refresh
	 * replaced is dropped. The runnables run at once, so no other result can take list_more before
	 * they read it.
	 */
	private Handler myHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != request) {
				return;
			}
			list_more = (List<Map<String, String>>) msg.getData().getSerializable("list");
			if (msg.obj.equals("done1")) {
				runnable1.run();
			}
			if (msg.obj.equals("done2")) {
				runnable2.run();
			}

		}

	};

	/**
	 * Handles the first page: replaces the list contents and builds a new adapter. On a null parse
	 * result the list is left empty, the adapter is told so, and the refresh indicator stops.
	 */
	Runnable runnable1 = new Runnable() {
		public void run() {
			list.clear();
			if (list_more != null) {
				list.addAll(list_more);
				adapter = new WXFWAdapter(getApplicationContext(), list);
				listview.setAdapter(adapter);
			} else if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			onLoad();
		}
	};

	/**
	 * Handles later pages: appends to list and needs the adapter that runnable1 created. A failed
	 * page appends nothing and steps page back, so the next load-more asks for it again.
	 */
	Runnable runnable2 = new Runnable() {
		public void run() {
			if (list_more != null) {
				list.addAll(list_more);
				adapter.notifyDataSetChanged();// 通知数据源内容已改变，更新视图
			} else {
				page--;
			}
			onLoad();
		}
	};
	private void setupView() {
		iv_back=(ImageView)findViewById(R.id.wode_baoxiu_back);
		listview=(XListView) findViewById(R.id.wode_baoxiu_listview);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}
	private void addListenter(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			// Relies on the parsed items being HashMap instances; any other Map type throws
			// ClassCastException at the cast.
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position,long arg3) {
				// 获得点击项
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) listview
						.getAdapter().getItem(
								position);
				
				InfoID = map.get("InfoID");//获得当前消息的InfoID
				Intent intent=new Intent(WoDe_BaoXiu.this,WXFW_Accept_Detail.class);
				intent.putExtra("InfoID", InfoID);
				intent.putExtra("state", "cx");
				System.out.println(InfoID);
				startActivity(intent);
			}
		});
	}
	/**
	 * 停止刷新，停止加载，更新刷新时间
	 */
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String refreshTime = sDateFormat.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(refreshTime);

	}

	@Override
	public void onRefresh() {
		page = 1;
		myrepairedlist();

	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, so the first load-more fetches page 2.
		page++;
		myrepairedlist_more();

	}
	// 判断网络是否有效
		private boolean isOpenNetwork() {
			// 获取网络连接管理的对象
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// 得到网络连接信息
			if (connManager.getActiveNetworkInfo() != null) {
				// 判断当前网络是否可用
				return connManager.getActiveNetworkInfo().isAvailable();

			}
			return false;
		}
}
