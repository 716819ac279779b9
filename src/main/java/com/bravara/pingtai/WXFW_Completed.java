/*
 * Shows a paged list of completed repair orders fetched over HTTP for the stored user, with
 * pull-to-refresh, load-more, a search by serial and a permission check before opening a detail
 * screen. Worker threads fetch and parse a page, then send a message to myHandler, which on the
 * main thread passes the rows to runnable1 (replace the list) or runnable2 (append a page). The
 * request counter tags each fetch so stale replies are dropped, and page and list are shared
 * between the list callbacks and these runnables. Tapping a row stores its InfoID and Bserial,
 * then getqx fetches a permission flag that runnable3 reads to open the detail screen or show a
 * toast.
 */
package com.bravara.pingtai;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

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

public class WXFW_Completed extends Activity implements XListView.IXListViewListener{

	
	private ImageView iv_back,search;
	private SharedPreferences sp;
	private String InfoID,Bserial;
	private String userID,url;
	private String url_basic = "/rspwcf/RspService/wglist/dwg/year/0/0/0/0/";
	private String SysID = "YOUR_SYS_ID";
	private String Roles="repair-wg";
	private String yuming;
	private String biaozhi;
	private String urlqx;
	private EditText editText;
	private WXFWAdapter adapter;
	private Context context;
	private XListView listview;
	private String updatetime;
	/**
	 * Page number appended to url at fetch time: set to 1 on refresh, raised by load more, lowered
	 * again by runnable2 when that page fails.
	 */
	private int page = 1;
	private int request;// 首页加载（首次、刷新）的序号：只有最近一次的结果会显示
	
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list_more = new ArrayList<Map<String,String>>();
	// 每页的行随消息带到主线程；被新的刷新取代的请求的结果丢弃。runnable1、2 立即运行，别的结果取不走 list_more
	private Handler myHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Example: two refreshes in a row leave request at 2, so a late reply tagged 1 returns
			// here before list_more is overwritten.
			if(msg.obj.equals("done1")||msg.obj.equals("done2")){
				if(msg.arg1!=request)
					return;
				list_more = (List<Map<String, String>>) msg.getData().getSerializable("list");
			}
			if(msg.obj.equals("done1")){
				runnable1.run();
			}
			if(msg.obj.equals("done2")){
				runnable2.run();
			}
			if(msg.obj.equals("done3")){
                    myHandler.post(runnable3);
            }
		};
	};
	
	Runnable runnable3 = new Runnable() {
		
		@Override
		public void run() {
			// biaozhi is the raw response body: exactly "true" opens the detail screen, "false"
			// reports no permission, and any other text, including an empty one, is treated as a
			// failed lookup.
			if(biaozhi.length()!=0&&biaozhi.equals("true")){
				Intent intent = new Intent(WXFW_Completed.this,WXFW_Completed_detail.class);
				intent.putExtra("InfoID", InfoID);
				intent.putExtra("Bserial", Bserial);
				WXFW_Completed.this.startActivity(intent);
			}else if(biaozhi.length()!=0&&biaozhi.equals("false")){
				ToastUtil.show(WXFW_Completed.this, "你没有完工权限");
			}else{
				ToastUtil.show(WXFW_Completed.this, "获取权限失败，请重新尝试！");
			}
			
		}
	};
	Runnable runnable1 = new Runnable() {
		
		@Override
		public void run() {
			// Clearing first makes a first-page load replace the rows instead of appending; the
			// new adapter is the one runnable2 later compares against.
			list.clear();
			if(list_more!=null){	
				list.addAll(list_more);
				adapter = new WXFWAdapter(getApplicationContext(), list);
				listview.setAdapter(adapter);
				onLoad();
			}else{
				// 请求或解析失败：没有行
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				onLoad();
			}
		}
	};
	Runnable runnable2 = new Runnable() {
		
		@Override
		public void run() {
			if(list_more!=null){	
				list.addAll(list_more);
				// 查找后列表上是单行的结果，换回全部行
				if(((HeaderViewListAdapter) listview.getAdapter()).getWrappedAdapter()!=adapter)
					listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				onLoad();
			}else{
				// 这一页失败了，下次加载更多时重新请求
				page--;
				onLoad();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.pingtai_wxfw_completed);
		sp = this.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// "hh" is used when no id is stored and becomes a path segment of every request.
		userID = sp.getString("id", "hh");
		yuming = "http://repair.example";
		// The url ends with the user id and a slash so the page number can be appended, e.g. the
		// first page is url plus "1".
		url = yuming+url_basic+userID+"/";
		System.out.println(url);
		setupView();
		addlistener();
		repairedlist();
	}
	private void setupView() {
		iv_back = (ImageView) findViewById(R.id.pingtai_wxfw_completed_back);
		listview = (XListView) findViewById(R.id.pingtai_wxfw_completed_listview);
		editText = (EditText) findViewById(R.id.pingtai_wxfw_completed_ett);
		search = (ImageView) findViewById(R.id.pingtai_wxfw_completed_search);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}
	private void addlistener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = editText.getText().toString();
				// Matches the whole Bserial exactly. Searches the loaded rows, or the last fetched
				// page when none are loaded, and shows a one-row adapter that stays until a
				// refresh or a successful load more.
				if(list.size()!=0){
				for(int i=0;i<list.size();i++){
					if(str.equals(list.get(i).get("Bserial"))){
						List<Map<String, String>> ls = new ArrayList<Map<String,String>>();
						ls.add(list.get(i));
						listview.setAdapter(new WXFWAdapter(WXFW_Completed.this, ls));
						return;
					}
				}
				ToastUtil.show(WXFW_Completed.this, "未查找数据");
			}else{
				for(int i=0;list_more!=null&&i<list_more.size();i++){
					if(str.equals(list_more.get(i).get("Bserial"))){
						List<Map<String, String>> ls = new ArrayList<Map<String,String>>();
						ls.add(list_more.get(i));
						listview.setAdapter(new WXFWAdapter(WXFW_Completed.this, ls));
						return;
					}
			}
			ToastUtil.show(WXFW_Completed.this, "未查找数据");
			}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
            @Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
					// Reads the row from whichever adapter is set, so a row picked from search
					// results also works.
					HashMap<String, String> map = 
							(HashMap<String, String>) listview.getAdapter().getItem(position);
					InfoID = map.get("InfoID");
					Bserial = map.get("Bserial");
					getqx();
			}
		});
	}
	private void getqx() {
		// The permission URL combines the role, the user id and the system id.
		urlqx=yuming+"/pc/loginwcf/AuthorizeCore/"+Roles+"/"+userID+"/"+SysID;
		new Thread(new Runnable() {

			@Override
			public void run() {
				biaozhi = HttpUtil.sendGet(urlqx);
				Message msg = new Message();
					msg.obj = "done3";
					myHandler.sendMessage(msg);

			}
		}).start();
	}
	private void repairedlist(){
		// Raising the counter makes every earlier first-page or load-more reply stale.
		final int mine = ++request;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// page is read when the thread runs, not when it is started.
				String result = HttpUtil.sendGet(url+page);
				System.out.println(result);
				List<Map<String, String>> rows;
				try {
					// A parse exception gives null rows, which runnable1 treats as an empty
					// result.
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					rows = null;
					e.printStackTrace();
				} 
				 Message msg = new Message();
		         msg.obj = "done1";
		         msg.arg1 = mine;
		         msg.getData().putSerializable("list", (Serializable) rows);
		         myHandler.sendMessage(msg);
		         
			}
		}).start();
		
	}
	private void repairedlist_more(){
		// Load more reuses the current tag without raising it, so it is dropped only if a refresh
		// starts before it returns.
		final int mine = request;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.sendGet(url+page);
				List<Map<String, String>> rows;
				try {
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					rows = null;
					e.printStackTrace();
				} 
				 Message msg = new Message();
	                msg.obj = "done2";
	                msg.arg1 = mine;
	                msg.getData().putSerializable("list", (Serializable) rows);
	                myHandler.sendMessage(msg);
			}
		}).start();
		
	}
    private boolean isOpenNetwork() {  
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
        // Returns true only when an active network exists and reports itself available.
        if(connManager.getActiveNetworkInfo() != null) {  
        	return connManager.getActiveNetworkInfo().isAvailable();  
        }  
        return false;  
    }
    /**
     * Called after both success and failure so the pull indicators always stop, and stamps the
     * current time as the refresh time.
     */
    private void onLoad() {
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date curDate = new Date(System.currentTimeMillis());
		String str = sDateFormat.format(curDate);    
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}
	@Override
	public void onRefresh() {
		// Refresh always restarts from the first page.
		page = 1;
		repairedlist();
	}
	@Override
	public void onLoadMore() {
		// Raised before the request; runnable2 lowers it again if that page fails, so the same
		// page is retried next time.
		page ++;
		repairedlist_more();
	}
	
}
