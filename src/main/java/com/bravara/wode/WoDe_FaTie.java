package com.bravara.wode;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.bravara.adapter.FWJDAdapter;
import com.bravara.dating.JianYanXianCe_HuiFu;
import com.bravara.denglu.DengLu;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的发帖
 */
public class WoDe_FaTie extends Activity implements XListView.IXListViewListener {
	private int page=1;// 页码
	private SharedPreferences sp;
	private FWJDAdapter adapter;
	private ImageView iv_back;
	private TextView tv_wdft, tv_title, tv_wdgt;
	private XListView listview;
	private String url_lxid;
	private String InfoID,Title;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_more = new ArrayList<Map<String, String>>();
	private String loginState;
	private String userID;
	private String yuming;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wode_fatie);
		sp = this.getSharedPreferences("passwordFile", Activity.MODE_PRIVATE);

		loginState = sp.getString("loginState", "hh");
		userID = sp.getString("id", "hh");
		yuming = "http://repair.example";
		// "ft" lists the user's own posts and "gt" lists replies. The tab listeners switch between
		// them and rebuild url.
		url_lxid = "ft";
		if (loginState.equals("true")) {
			// The page is appended on each request, e.g. page 1 of replies requests
			// ".../mysspinfolist/<userID>/all/gt/1".
			url = yuming + "/sspwcf/SspService/mysspinfolist/"+userID+"/all/" + url_lxid + "/";
			setupView();
			addListener();
			// Views are set up first here. The result is handled on the main thread after onCreate
			// returns in either case.
			mysspinfolist();
			System.out.println(url);
		}
		 else {
			Intent intent = new Intent(this, DengLu.class);
			startActivity(intent);
			this.finish();
			Toast.makeText(this, "请先登录!", Toast.LENGTH_LONG).show();
		}
	}

	private void setupView() {
		iv_back = (ImageView) findViewById(R.id.wode_fatie_back);
		tv_title = (TextView) findViewById(R.id.wode_fatie_title);
		tv_wdft = (TextView) findViewById(R.id.wode_fatie_wdft);
		tv_wdgt = (TextView) findViewById(R.id.wode_fatie_wdgt);
		listview = (XListView) findViewById(R.id.wode_fatie_listview);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}

	private void addListener() {

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_wdft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_title.setText("我的发帖");
				tv_wdgt.setBackgroundColor(Color.TRANSPARENT);
				tv_wdft.setBackgroundResource(R.drawable.btn_pm);
				// Clearing the list and resetting page stops rows and paging from the other tab
				// carrying over. runnable1 clears the list again when the new data arrives.
				list.clear();
				url_lxid = "ft";
				page=1;
				// url holds url_lxid as text, so it has to be rebuilt after the type changes.
				url = yuming + "/sspwcf/SspService/mysspinfolist/"+userID+"/all/" + url_lxid + "/";
				mysspinfolist();
			}
		});
		tv_wdgt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_title.setText("我的跟帖");
				tv_wdgt.setBackgroundResource(R.drawable.btn_pm);
				tv_wdft.setBackgroundColor(Color.TRANSPARENT);
				list.clear();
				url_lxid = "gt";
				page=1;
				url = yuming + "/sspwcf/SspService/mysspinfolist/"+userID+"/all/" + url_lxid + "/";
				mysspinfolist();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Items must be HashMap instances with "InfoID" and "Title" keys, or the cast fails.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获得点击项
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) listview
						.getAdapter().getItem(position);

				InfoID = map.get("InfoID");// 获得当前消息的InfoID
				Title = map.get("Title");// 获得当前消息的Title
				Intent intent = new Intent(WoDe_FaTie.this,
						JianYanXianCe_HuiFu.class);
				intent.putExtra("InfoID", InfoID);
				intent.putExtra("Title", Title);
				// The flag is always "wdft", whichever tab is active.
				intent.putExtra("jmbz", "wdft");// 进入此界面的标志
				startActivity(intent);
			}
		});
	}

	private void mysspinfolist() {
		// 开启一个工作线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 调用发送GET请求的方法，返回一个字符串
				String result = HttpUtil.sendGet(url + page);
				// 解析返回的字符串，返回一个列表
				try {
					// A parse exception leaves list_more holding the previous request's data,
					// which the handler then applies.
					list_more = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 发送一个消息给Handler主线程
				Message msg = new Message();
				msg.obj = "done1";
				myHandler.sendMessage(msg);
			}
		}).start();

	}

	private void mysspinfolist_more() {
		// 开启一个工作线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 调用发送GET请求的方法，返回一个字符串
				String result = HttpUtil.sendGet(url + page);
				// 解析返回的字符串，返回一个列表

				try {
					// Same shared field as the first-page load, so the last request to finish
					// decides what the handler reads.
					list_more = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 发送一个消息给Handler主线程
				Message msg = new Message();
				msg.obj = "done2";
				myHandler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * Created on the main thread, so every posted runnable runs where view updates are allowed.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 判断消息的类型
			if (msg.obj.equals("done1")) {
				// 调用主线程更新数据源
				myHandler.post(runnable1);
			}
			if (msg.obj.equals("done2")) {
				// 调用主线程更新数据源
				myHandler.post(runnable2);
			}

		}

	};

	/**
	 * Replaces the contents for page 1 or a tab switch. A null result empties the list but keeps
	 * the old adapter and skips onLoad.
	 */
	Runnable runnable1 = new Runnable() {

		public void run() {
			// 更新ListView的数据源
			list.clear();
				if (list_more != null) {
					list.addAll(list_more);
					adapter = new FWJDAdapter(WoDe_FaTie.this, list);
					listview.setAdapter(adapter);
					onLoad();
				}
			
		}

	};

	/**
	 * Appends a later page and depends on runnable1 having created the adapter.
	 */
	Runnable runnable2 = new Runnable() {

		public void run() {
			// 更新ListView的数据源
			if (list_more != null) {
				list.addAll(list_more);
				adapter.notifyDataSetChanged();// 通知数据源内容已改变，更新视图
				onLoad();
			}

		}

	};

	/**
	 * 停止刷新，停止加载，更新刷新时间
	 */
	private void onLoad() {
		// "hh" gives a 12-hour hour with no AM/PM marker; 14:05 appears as 02:05.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String refreshTime = sDateFormat.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(refreshTime);

	}

	@Override
	public void onRefresh() {
		// 下拉时触发refresh事件，从第一页重新加载
		page = 1;
		mysspinfolist();
	}

	/**
	 * Page is incremented before fetching, so the first load-more on either tab requests page 2.
	 */
	@Override
	public void onLoadMore() {
		// 滚动到底部时触发loadMore事件，加载下一页
		page++;
		mysspinfolist_more();
	}

}
