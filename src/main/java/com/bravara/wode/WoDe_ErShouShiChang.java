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
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.ESSCAdapter;
import com.bravara.dating.ErShouShiChang_XX;
import com.bravara.denglu.DengLu;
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
 * 我的二手交易
 */
public class WoDe_ErShouShiChang extends Activity implements XListView.IXListViewListener{
	private ImageView iv_back;
	private TextView tv_title;
	private String ID;
	private XListView listview;
	private Context context;
	private String loginState;
	private String userID;
	private String yuming;
	private String url_basic="/dshwcf/DshService/Mygetmarketlist/";
	private String url="";
	private int page=1;// 页码
	private int request;// 首页加载（首次、刷新）的序号：只有最近一次的结果会显示
	private List<Map<String, String>> list=new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list_more=new ArrayList<Map<String,String>>();
	private ESSCAdapter adapter;
	private String updatetime;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the repair list layout and view ids; the title text set below tells the two
		// screens apart.
		setContentView(R.layout.wode_baoxiu);
		
		sp=this.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);

		loginState=sp.getString("loginState", "hh");
		System.out.println(loginState+"dddddddddddddd??");
		userID=sp.getString("id", "hh");
		yuming="http://repair.example";
		if(loginState.equals("true")){
			// This path has no "/all/" segment, so page 2 requests
			// ".../Mygetmarketlist/<userID>/2".
			url=yuming+url_basic+userID+"/";
			System.out.println(url);
			// The result is handled on the main thread only after onCreate returns, so setupView
			// below still runs before listview is used.
			Mygetmarketlist();
			setupView();
			addListenter();
			// Must come after setupView, which is where tv_title is assigned.
			tv_title.setText("我的出售求购");
			
		}else{
			Intent intent=new Intent(this,DengLu.class);
			startActivity(intent);
			this.finish();
			Toast.makeText(this, "请先登录!", Toast.LENGTH_LONG).show();
		}
		
	}
	
 	public void Mygetmarketlist() {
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
	public void Mygetmarketlist_more() {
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
	 * Built on the main thread, so the runnables can update the list view directly. A page's rows
	 * come with its message; the result of a request that a later refresh replaced is dropped.
	 * The runnables run at once, so no other result can take list_more before they read it.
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
	 * Replaces the list and creates the adapter. A null result leaves the list empty, tells the
	 * adapter so and stops the refresh indicator.
	 */
	Runnable runnable1 = new Runnable() {
		public void run() {
			list.clear();
			if (list_more != null) {
				list.addAll(list_more);
				adapter = new ESSCAdapter(WoDe_ErShouShiChang.this, list);
				listview.setAdapter(adapter);
			} else if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			onLoad();
		}
	};

	/**
	 * Appends a further page and requires the adapter from runnable1 to exist already. A failed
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
		tv_title=(TextView) findViewById(R.id.wode_baoxiu_title);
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
			
			// Items must be HashMap instances carrying an "ID" key; a different Map type fails the
			// cast.
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position,long arg3) {
				// 获得点击项
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) listview
						.getAdapter().getItem(
								position);
				
				ID = map.get("ID");//获得当前消息的ID
				Intent intent=new Intent(WoDe_ErShouShiChang.this,ErShouShiChang_XX.class);
				intent.putExtra("ID", ID);
				System.out.println(ID);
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
		Mygetmarketlist();

	}

	@Override
	public void onLoadMore() {
		// Page is raised before the request, so the first load-more asks for page 2.
		page++;
		Mygetmarketlist_more();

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
