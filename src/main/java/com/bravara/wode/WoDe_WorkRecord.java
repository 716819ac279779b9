package com.bravara.wode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.AsyncTask.Job_KaoQingAsyncTask;
import com.bravara.AsyncTask.PhoneCheckAsyncTask;
import com.bravara.AsyncTask.WorkRecordAsyncTask;
import com.bravara.adapter.WXFWAdapter;
import com.bravara.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 工作记录: three tabs, 工作记录, 考勤 and 电话回访, each loaded page by page through its own AsyncTask,
 * which hands the rows back through accpt, onRefreshaccpt and onLoadMoreaccpt.
 */
public class WoDe_WorkRecord extends Activity implements XListView.IXListViewListener {
	private XListView listview;
	private TextView tv_title;
	private TextView[] tabs;
	private int tab = 0;
	private int page = 1;
	private String userID;
	private String url_basic = "http://repair.example/rspwcf/RspService/";
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private WXFWAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wode_workrecord);
		userID = getSharedPreferences("passwordFile", MODE_PRIVATE).getString("id", "hh");
		tv_title = (TextView) findViewById(R.id.wode_workrecord_title);
		listview = (XListView) findViewById(R.id.wode_workrecord_listview);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.wode_workrecord_gzjl),
				(TextView) findViewById(R.id.wode_workrecord_kq),
				(TextView) findViewById(R.id.wode_workrecord_dhhf) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		findViewById(R.id.wode_workrecord_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		selectTab(0);
	}

	private void selectTab(int index) {
		tab = index;
		page = 1;
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				tabs[i].setBackgroundResource(R.drawable.btn_pm);
			} else {
				tabs[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}
		tv_title.setText(tabs[index].getText());
		// The other tab's rows go at once, so a load that fails doesn't leave them under this title.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		load("frist");
	}

	/**
	 * WorkRecordAsyncTask requests its URL as given, so the page goes into it; the other two append
	 * "/" + page themselves. A load-more asks for the next page; page is raised only when that page
	 * has come (onLoadMoreaccpt), so a failed page is asked for again.
	 */
	private void load(String bz) {
		String p = String.valueOf(bz.equals("more") ? page + 1 : page);
		if (tab == 0) {
			new WorkRecordAsyncTask(this, listview).execute(
					url_basic + "workrecordlist/" + userID + "/" + p, p, bz);
		} else if (tab == 1) {
			new Job_KaoQingAsyncTask(this, listview).execute(
					url_basic + "kaoqinglist/" + userID, p, bz);
		} else {
			new PhoneCheckAsyncTask(this, listview).execute(
					url_basic + "phonechecklist/" + userID, p, bz);
		}
	}

	public void accpt(List<Map<String, String>> rows) {
		list.clear();
		list.addAll(rows);
		adapter = new WXFWAdapter(this, list);
		listview.setAdapter(adapter);
	}

	public void onRefreshaccpt(List<Map<String, String>> rows) {
		accpt(rows);
		onLoad();
	}

	public void onLoadMoreaccpt(List<Map<String, String>> rows) {
		page++;
		list.addAll(rows);
		adapter.notifyDataSetChanged();
		onLoad();
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	@Override
	public void onRefresh() {
		page = 1;
		load("refresh");
	}

	@Override
	public void onLoadMore() {
		load("more");
	}
}
