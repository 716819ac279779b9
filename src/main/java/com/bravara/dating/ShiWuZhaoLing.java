/*
 * Lists lost-and-found posts page by page in an XListView. Pull-to-refresh reloads page 1 and
 * pull-up fetches the next page; both run on worker threads through HttpUtil.sendGet and
 * ParseUtil.getInfoList2. The rows return to myHandler inside the message's data bundle. runnable1
 * then replaces the shown rows with a first page, and runnable2 appends a later page to the list
 * the adapter holds. request ties each result to the refresh current when its load began, and page
 * tracks the last page asked for. Tapping a row opens ShiWuZhaoLing_XX with that row's "ID".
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
import com.bravara.adapter.SWZLAdapter;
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

/**
 * 失物招领
 */
public class ShiWuZhaoLing extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private XListView listview;
	private SWZLAdapter adapter;
	/**
	 * The adapter's own backing list, changed only on the main thread: runnable1 clears and
	 * refills it, runnable2 appends to it.
	 */
	private List<Map<String, String>> list =  new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_more = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_first; // 刷新得到的第一页，与加载更多的数据分开保存
	private String url;
	private String yuming;
	/**
	 * onRefresh resets it to 1, onLoadMore raises it before fetching, and a failed load-more
	 * lowers it again.
	 */
	private int page = 1;
	private int request; // 首页加载（首次、刷新）的序号：只有最近一次的结果会显示
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);		
		View v = inflater.inflate(R.layout.ershoushichang, null);	
		yuming = "http://campus.example";
		listview = (XListView) v.findViewById(R.id.freelook_listview);
		listview.setPullLoadEnable(true);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		// Replaces the listener set just above, so taps reach MyItemListner and not the fragment's
		// empty onItemClick.
		listview.setOnItemClickListener(MyItemListner );
		// The page number is appended at request time; page 3 requests this path followed by 3.
		url = yuming + "/dshwcf/DshService/getlostlist/";
		getlostlist();
		return v;
	}

	
	// 每页的行随消息带到主线程；被新的刷新取代的请求的结果丢弃。runnable1、2 立即运行，别的结果取不走 list_first、list_more
	Handler myHandler = new Handler()
	{
		 @SuppressWarnings("unchecked")
		 public void handleMessage(Message msg)
		{
			 if((msg.obj.equals("done1") || msg.obj.equals("done2")) && msg.arg1 != request){
				return;
			}
			 if(msg.obj.equals("done1")){
				list_first = (List<Map<String, String>>) msg.getData().getSerializable("list");
		 		runnable1.run();
		 	}
			 
			 if(msg.obj.equals("done2")){
				list_more = (List<Map<String, String>>) msg.getData().getSerializable("list");
		 		runnable2.run();
		 	}
			 
			 if(msg.obj.equals("done11")){
		 		myHandler.post(runnable11);
		 	}
		}
	 };
	
	private void getlostlist(){
		  // Incrementing first makes every older result stale. If a load-more was tagged 4 and a
		  // refresh now takes 5, the late "done2" tagged 4 is dropped.
		  final int mine = ++request;
		  new Thread(new Runnable() {	   
		   @Override
		   public void run() {
			   if (isOpenNetwork() )
				{
						String result =HttpUtil
								.sendGet(url + page);
						List<Map<String, String>> rows;
						try {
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
				}else{
					// After a three-second pause the first-page slot is answered with a "done1"
					// that carries no list, so runnable1 sees null. A "done11" follows to show the
					// warning.
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 页码已回到1：刷新失败，不留旧的行（否则加载更多时它们又来一次）
					myHandler.sendMessage(myHandler.obtainMessage(0, mine, 0, "done1"));
					Message msg = new Message();
					msg.obj = "done11";
					myHandler.sendMessage(msg);
				}
		 }
		}).start();
	}
	
	
	Runnable runnable1 = new Runnable(){
		public void run(){
			
			list.clear();
			// A fresh adapter is built for each successful first page; the failure branch only
			// notifies an adapter that already exists.
			if (list_first != null)
			{
				list.addAll(list_first);
				adapter = new SWZLAdapter(getActivity(), list);
				listview.setAdapter(adapter);			
				onLoad();
			}else{ //刷新失败：清空的列表通知adapter，停止刷新
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listview.stopRefresh();
			}
		}
	}; 
	
	
	/**
	 * "done11" carries no request tag, so this runs even after a newer refresh has begun; it stops
	 * both pull indicators.
	 */
	Runnable runnable11 = new Runnable(){
		public void run(){
			ToastUtil.show(ShiWuZhaoLing.this.getActivity(), "请检查网络！");
			listview.stopRefresh();
			listview.stopLoadMore();
		}
	}; 
	
	
	AdapterView.OnItemClickListener MyItemListner = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			// The row must be a HashMap whose "ID" value is a String, or the casts throw; that
			// value becomes the "ID" extra.
			String ID = (String) ((HashMap) listview.getAdapter().getItem(position)).get("ID");
			Intent intent = new Intent();
			intent.setClass(ShiWuZhaoLing.this.getActivity(),ShiWuZhaoLing_XX.class);	
			intent.putExtra("ID", ID);	
			startActivity(intent);
		}
	};
	
	
	Runnable runnable2 = new Runnable(){
		public void run(){
			if(list_more != null){
				list.addAll(list_more);
				adapter.notifyDataSetChanged();
				onLoad();
			}else{ //加载失败：页码退回，停止加载
				page--;
				listview.stopLoadMore();
			}
		}
	}; 
	
	
	 private void getlostlist_more(){
		  // Takes the current number without incrementing it, so this page is kept only if no
		  // refresh starts before it returns.
		  final int mine = request;
		  new Thread(new Runnable() {	   
			   public void run() {
				   if (isOpenNetwork())
					{
							String result =HttpUtil
									.sendGet(url + page);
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
					}else{
						page--; //没有网络：页码退回
						Message msg = new Message();
						msg.obj = "done11";
						myHandler.sendMessage(msg);
					}
			 }
			}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	@Override
	public void onRefresh() {
		page = 1;
		getlostlist();
	}

	@Override
	public void onLoadMore() {
		// With page 2 loaded this asks for page 3; on failure, runnable2 or the offline branch
		// returns page to 2.
		page++;
		getlostlist_more();
	}
	
	/**
	 * Called once rows are shown: it stops both pull indicators and stamps the current time as the
	 * last refresh time.
	 */
	private void onLoad(){
		SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		
		String   str   =   sDateFormat.format(curDate);   
		listview.stopRefresh();
		listview.stopLoadMore();
        listview.setRefreshTime(str);
    }
	
	private boolean isOpenNetwork( ){
		 ConnectivityManager connManager=(ConnectivityManager)getActivity().getSystemService( Context.CONNECTIVITY_SERVICE );
		 return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable( ) : false;
	 }
}
