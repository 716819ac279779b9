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

import java.io.Serializable;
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
	private int request;// 整页加载（切换标签、刷新）的序号：只有最近一次的结果会显示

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
				// carrying over; the adapter is told at once, so the list view never lays out or
				// takes a touch on rows that are gone. runnable1 fills the list when the new data
				// arrives.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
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
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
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
		final int mine = ++request;
		// 开启一个工作线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 调用发送GET请求的方法，返回一个字符串
				String result = HttpUtil.sendGet(url + page);
				// 解析返回的字符串，返回一个列表
				// The rows go to the main thread with the message, tagged with this request's
				// number; they are null when the request or the parse failed.
				List<Map<String, String>> rows = null;
				try {
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 发送一个消息给Handler主线程
				Message msg = new Message();
				msg.obj = "done1";
				msg.arg1 = mine;
				msg.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(msg);
			}
		}).start();

	}

	private void mysspinfolist_more() {
		final int mine = request;
		// 开启一个工作线程
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 调用发送GET请求的方法，返回一个字符串
				String result = HttpUtil.sendGet(url + page);
				// 解析返回的字符串，返回一个列表

				// Handed over like the first page's rows, with the number of the page load that
				// this page continues.
				List<Map<String, String>> rows = null;
				try {
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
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
	 * Created on the main thread, so every runnable runs where view updates are allowed. A result
	 * of a request that a later tab switch or refresh replaced is dropped; the later one shows its
	 * rows and ends the indicators. The runnable runs at once, so no other result can take
	 * list_more before it reads it.
	 */
	private Handler myHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != request) {
				return;
			}
			list_more = (List<Map<String, String>>) msg.getData().getSerializable("list");
			// 判断消息的类型
			if (msg.obj.equals("done1")) {
				// 调用主线程更新数据源
				runnable1.run();
			}
			if (msg.obj.equals("done2")) {
				// 调用主线程更新数据源
				runnable2.run();
			}

		}

	};

	/**
	 * Replaces the contents for page 1 or a tab switch. A null (failed) result leaves the list
	 * empty, tells the adapter so and ends the refresh.
	 */
	Runnable runnable1 = new Runnable() {

		public void run() {
			// 更新ListView的数据源
			list.clear();
				if (list_more != null) {
					list.addAll(list_more);
					adapter = new FWJDAdapter(WoDe_FaTie.this, list);
					listview.setAdapter(adapter);
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				onLoad();
			
		}

	};

	/**
	 * Appends a later page and depends on runnable1 having created the adapter. A failed page
	 * appends nothing and steps page back, so the next load-more asks for it again.
	 */
	Runnable runnable2 = new Runnable() {

		public void run() {
			// 更新ListView的数据源
			if (list_more != null) {
				list.addAll(list_more);
				adapter.notifyDataSetChanged();// 通知数据源内容已改变，更新视图
			} else {
				page--;
			}
			onLoad();

		}

	};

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
