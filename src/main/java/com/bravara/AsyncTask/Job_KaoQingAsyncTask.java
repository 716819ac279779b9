/*
 * Loads one page of records over HTTP off the UI thread, parses the reply into a list of string
 * maps and passes it to the WoDe_WorkRecord activity. A progress dialog covers the request and is
 * cancelled when the result comes back. The page and flag given at execute time decide which
 * activity callback receives the list.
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

public class Job_KaoQingAsyncTask extends AsyncTask<String, String, String>
{
	private Context context;
	private ProgressDialog dialog;
	private String page;
	private String bz;
	private WoDe_WorkRecord wwr;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private XListView listView;

	
	/**
	 * The context must be a WoDe_WorkRecord, or this cast throws ClassCastException.
	 */
	public Job_KaoQingAsyncTask(Context context, XListView listView)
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
			// For params (base, "2", "more") this fetches base/2. If the request fails, result
			// stays null.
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
		dialog.cancel();
		try
		{
			list = ParseUtil.getInfoList2(result);
			// A bz of "frist" goes to accpt. Otherwise page "1" goes to onRefreshaccpt and any
			// other page goes to onLoadMoreaccpt.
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
