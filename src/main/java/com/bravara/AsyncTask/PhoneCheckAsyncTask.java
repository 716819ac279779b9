/*
 * Runs a paged HTTP GET on a background thread and turns the reply into a list of string maps for
 * the WoDe_WorkRecord activity. A progress dialog is shown before the call and cancelled first in
 * onPostExecute. The page and flag passed to execute choose between the first-load, refresh and
 * load-more callbacks.
 */
package com.bravara.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.view.XListView;
import com.bravara.wode.WoDe_WorkRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneCheckAsyncTask extends AsyncTask<String, String, String>
{
	private Context context;
	private ProgressDialog dialog;
	private String page;
	private String bz;
	private WoDe_WorkRecord wwr;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private XListView listView;

	/**
	 * Works only when the context is a WoDe_WorkRecord, because of the cast.
	 */
	public PhoneCheckAsyncTask(Context context, XListView listView)
	{
		this.context = context;
		this.listView = listView;
		wwr = (WoDe_WorkRecord) context;

	}

	@Override
	protected void onPreExecute()
	{
		dialog = ProgressDialog.show(context, null, "正在加载你的车源信息......");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... url)
	{
		
		String result = null;
		try
		{
			page = url[1];
			bz = url[2];
			Log.d("debug", "这是第" + page + "页");
			// The page is appended as a path segment, so ("base", "1", flag) requests base/1.
			result = HttpUtil.sendGet(url[0] + "/" + page);
		} catch (Exception e)
		{
			System.out.println("出现异常" + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The dialog is cancelled before parsing, so it closes whether or not parsing succeeds.
		dialog.cancel();
		try
		{
			list = ParseUtil.getInfoList2(result);
			// "frist" selects accpt. Any other flag picks onRefreshaccpt for page "1" and
			// onLoadMoreaccpt for later pages.
			if(!bz.equals("frist")){
				if(page.equals("1")){
					wwr.onRefreshaccpt(list);
				}else{
					wwr.onLoadMoreaccpt(list);
				}
				}else{
					wwr.accpt(list);
				}
		} catch (Exception e)
		{
			// A failed request or parse hands the activity nothing, but the list's pull or
			// load-more must end so the user can try again.
			e.printStackTrace();
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}
}
