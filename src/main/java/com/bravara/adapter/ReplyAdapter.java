/*
 * Lists a ranking of reply statistics from a list of string maps in the
 * pingtai_fwjd_ranking_reply_item layout, one row per map. Rows are reused through a ViewHolder
 * kept in the view tag. Each row shows a rank number, a department name, a reply count and a reply
 * time.
 */
package com.bravara.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * Logging list.toString() means a null list throws in the constructor.
	 */
	public ReplyAdapter(Context context, List<Map<String, String>> list) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		Log.i("zxp......", list.toString());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-HashMap entry fails this cast.
		HashMap<String, String> map = (HashMap<String, String>) list
				.get(position);
		Log.i("zxp------", map.toString());
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pingtai_fwjd_ranking_reply_item, null);
			holder = new ViewHolder();
			holder.tv_deptName = (TextView) convertView
					.findViewById(R.id.pingtai_fwjd_ranking_reply_item_deptName);
			holder.tv_gzl = (TextView) convertView
					.findViewById(R.id.pingtai_fwjd_ranking_reply_item_gzl);
			holder.tv_wxf = (TextView) convertView
					.findViewById(R.id.pingtai_fwjd_ranking_reply_item_wxf);
			holder.tv_ycsl = (TextView) convertView
					.findViewById(R.id.pingtai_fwjd_ranking_reply_item_ycsl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Field names and contents differ: tv_wxf gets ReplyCount, tv_gzl gets AcceptDeptName and
		// tv_ycsl gets ReplyTime. Each key is read with toString, so a missing one throws.
		holder.tv_wxf.setText(map.get("ReplyCount").toString());
		holder.tv_gzl.setText(map.get("AcceptDeptName").toString());
		// tv_deptName holds the rank, which is the position plus one, so the first map shows 1 and
		// the tenth shows 10.
		holder.tv_deptName.setText(String.valueOf(position+1));
		holder.tv_ycsl.setText(map.get("ReplyTime").toString());
		return convertView;
	}

	class ViewHolder {

		TextView tv_deptName;
		TextView tv_gzl;
		TextView tv_wxf;
		TextView tv_ycsl;
	}
}
