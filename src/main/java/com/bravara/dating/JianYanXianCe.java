/*
 * Shows a paged list of suggestions from a web service and, on a tap, records a read before
 * opening the reply screen. sspbaseinfolist loads the first page or a refresh under a new request
 * number, and sspbaseinfolist_more loads the next page under the current one. Both hand their rows
 * to myHandler, which drops stale replies and runs runnable1 to replace the list or runnable2 to
 * append to it. A tap stores the row's InfoID, Title and BuserName, and runnable3 checks the reply
 * of saveReadcount before the reply screen opens.
 */
package com.bravara.dating;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.FWJDAdapter;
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

public class JianYanXianCe extends Fragment implements XListView.IXListViewListener ,AdapterView.OnItemClickListener{
	
	private XListView listview;
	
	private FWJDAdapter adapter;
	
	private int page=1;
	private int request;//首页加载（首次、刷新）的序号：只有最近一次的结果会显示
	
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();//保存第一次数据
	private List<Map<String, String>> list_more = new ArrayList<Map<String, String>>();//暂时保存加载更多数据
	
	private String url;//列表
	private String url_lxid;//列表
	private String url_readcount;//阅读数
	private String yuming;//域名
	
	private String InfoID;
	private String Title;             
	private String Btime;              
	private String Bcontent;           
	private String BuserName;          
	private String ReplyCount;         
	private String ReadCount;          
	private String TypeName; 
	private String resultString;
	
	private Context context;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v=inflater.inflate(R.layout.jianyanxiance, null);
		System.out.println("追踪>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>进入了建言献策模块");
		url_lxid="all";//获取所有
		
		listview=(XListView) v.findViewById(R.id.jyxc_listview);
		listview.setPullLoadEnable(true);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		
		yuming="http://campus-service.example";
		
		// The page number is appended to this URL, so the first page is
		// ".../sspbaseinfolist/all/1".
		url=yuming+"/sspwcf/SspService/sspbaseinfolist/"+url_lxid+"/";//列表的URL
		sspbaseinfolist();
		return v;
	}
	
	
	private void sspbaseinfolist() {
		final int mine = ++request;
		new Thread(new Runnable() {
			Message message = new Message();

			@Override
			public void run() {
				// The network check runs on the worker thread; without a network no request is
				// made at all.
				if(isOpenNetwork()){
					String result = HttpUtil.sendGet(url + page);
					List<Map<String, String>> rows;
					try {
						rows = ParseUtil.getInfoList2(result);
					} catch (Exception e) {
						e.printStackTrace();
						rows = null;
					}
					message.obj = "done1";
					message.arg1 = mine;
					message.getData().putSerializable("list", (Serializable) rows);
					myHandler.sendMessage(message);
				}
				else {
					try {
						Thread.sleep(3000);//点击后有延迟效果
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//页码已回到1：刷新失败，不留旧的行（否则加载更多时它们又来一次）
					myHandler.sendMessage(myHandler.obtainMessage(0, mine, 0, "done1"));
					// done11 carries no request number, so the handler never drops it; runnable11
					// stops the refresh and shows a network toast.
					message.obj="done11";
					myHandler.sendMessage(message);
				}
			}
		}).start();

	}
	
//	加载更多
	private void sspbaseinfolist_more(){
		// request is not raised: a refresh started while this runs makes its reply stale, so
		// old-page rows are not appended to the new first page.
		final int mine=request;
		new Thread(new Runnable() {
			Message message=new Message();
			@Override
			public void run() {
				String result=HttpUtil.sendGet(url+page);
				List<Map<String, String>> rows;
				try {
					rows=ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
					rows=null;
				}
				message.obj="done2";
				message.arg1=mine;
				message.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	private void onLoad() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = sDateFormat.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}


	//每页的行随消息带到主线程；被新的刷新取代的请求的结果丢弃。runnable1、2 立即运行，别的结果取不走 list_more
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only done1 and done2 carry a request number; done3 and done11 are handled whatever
			// request is current.
			if (msg.obj.equals("done1") || msg.obj.equals("done2")) {
				if (msg.arg1 != request) {
					return;
				}
				// list_more receives the rows of both first-page and load-more replies; runnable1
				// reads it as the first page.
				list_more = (List<Map<String, String>>) msg.getData().getSerializable("list");
			}
			if (msg.obj.equals("done1")) {//第一步
				runnable1.run();
			}
			if (msg.obj.equals("done2")) {//加载更多
				runnable2.run();
			}
			if(msg.obj.equals("done3")){//点击列表时阅读数加一
				myHandler.post(runnable3);
			}
			if(msg.obj.equals("done11")){//刷新失败
				myHandler.post(runnable11);
			}
		}
	};
	Runnable runnable1 = new Runnable() {//导入ListView
		@Override
		public void run() {
			list.clear();
			if (list_more!=null) {
				list.addAll(list_more);
				// A new adapter is built on each first-page load, over the same list object that
				// runnable2 appends to.
				adapter  = new FWJDAdapter(getActivity(), list);
				listview.setAdapter(adapter);
				onLoad();
			} else {//刷新失败：清空的列表通知adapter，停止刷新
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listview.stopRefresh();
			}
		}
	};
	Runnable runnable11 = new Runnable() {//刷新失败
		@Override
		public void run() {
			listview.stopRefresh();
			ToastUtil.show(getActivity(), "请检查网络！");
		}
	};
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (list_more!=null) {
				list.addAll(list_more);
				adapter.notifyDataSetChanged();
				onLoad();
			} else {//加载失败：页码退回
				// Example: going to page 3 fails, page falls back to 2, and the next load-more
				// asks for page 3 again.
				page--;
				listview.stopLoadMore();
			}
		}
	};
	Runnable runnable3 =new Runnable() {
		@Override
		public void run() {
			// Quote marks are stripped first, so a reply of "\"ok\"" counts as success; any other
			// reply shows the toast instead of opening the screen.
			if(resultString.replace("\"", "").equals("ok")){
				Intent intent=new Intent(getActivity(), JianYanXianCe_HuiFu.class);
				intent.putExtra("InfoID", InfoID);
				intent.putExtra("Title", Title);
				intent.putExtra("BuserName", BuserName);
				intent.putExtra("jmbz", "dtfwjdlb");
				startActivity(intent);
			}
			else {
				ToastUtil.show(getActivity(), "请检查网络！！！");
			}
		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view's own adapter is used because click positions count any header rows it
		// wraps around adapter.
		HashMap<String, String> map = (HashMap<String, String>) listview.getAdapter().getItem(position);
		InfoID = map.get("InfoID");//得到InfoID
		Title = map.get("Title");
		BuserName = map.get("BuserName");
		// The fields are set before the thread starts, so runnable3 passes this row's InfoID,
		// Title and BuserName to the reply screen.
		url_readcount=yuming+"/sspwcf/SspService/saveReadcount/"+InfoID;//保存阅读数
		saveReadcount();
	}
	
	private void saveReadcount() {
		new Thread(new Runnable() {
			Message message=new Message();
			@Override
			public void run() {
				// resultString is written on the worker thread before done3 is sent, so runnable3
				// reads this reply.
				resultString=HttpUtil.sendGet(url_readcount);
				message.obj="done3";
				myHandler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		       // page returns to 1 before the call because sspbaseinfolist requests url plus page.
		       page = 1;
		       sspbaseinfolist();
	}


	@Override
	public void onLoadMore() {
		       // page is raised before the request; runnable2 lowers it again if the load fails.
		       page++;
		       sspbaseinfolist_more();
	}
	
	private boolean isOpenNetwork() {  
	    ConnectivityManager connManager = (ConnectivityManager) getActivity()  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    // With no active network the method returns false; otherwise it returns whether that
	    // network is available.
	    if(connManager.getActiveNetworkInfo() != null) {  
	        return connManager.getActiveNetworkInfo().isAvailable();  
	    }  
	  
	    return false;  
	} 
	
}
