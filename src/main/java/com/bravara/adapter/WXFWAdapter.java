/*
 * Turns a list of string maps into list-view rows, filling five text views per row from the keys
 * "Bcontent", "Bserial", "Bstate", "AcceptPersonName" and "Area_Name". A row is inflated once and
 * then reused through a holder kept in the view's tag. The list is held by reference, so a caller
 * that changes it must then notify the adapter.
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

public class WXFWAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private LayoutInflater mInflater = null;

	public WXFWAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		Log.i("zxp......", list.toString());
	}

	@Override
	public int getCount() {
		// Count, item and id all come straight from the held list, and an item's id is its
		// position.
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
		viewHolder holder = null;
		// Each element must be a HashMap, or this cast throws.
		HashMap<String, String> map = (HashMap<String, String>) this.list
				.get(position);
		Log.i("zxp------", map.toString());
		// Only a call with no recycled view inflates and looks up; a reused view brings its holder
		// back through getTag, so the tag must be set on every newly inflated view.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.pingtai_wxfw_item, null);
			holder = new viewHolder();

			holder.tv_title = (TextView) convertView
					.findViewById(R.id.pingtai_wxfw_item_bt);
			holder.tv_sj = (TextView) convertView
					.findViewById(R.id.pingtai_wxfw_item_sj);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.pingtai_wxfw_item_state);
			holder.tv_dept = (TextView) convertView
					.findViewById(R.id.pingtai_wxfw_item_dept);
			holder.tv_project = (TextView) convertView
					.findViewById(R.id.pingtai_wxfw_item_project);

			convertView.setTag(holder);

		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// All five keys must be present, since calling toString on a missing value throws
		// NullPointerException.
		holder.tv_title.setText(map.get("Bcontent").toString());
		holder.tv_sj.setText(map.get("Bserial").toString());
		holder.tv_state.setText(map.get("Bstate").toString());
		holder.tv_dept.setText(map.get("AcceptPersonName").toString());
		holder.tv_project.setText(map.get("Area_Name").toString());
		return convertView;
	}

	// 优化ListView
	class viewHolder {
		TextView tv_title;
		TextView tv_sj;
		TextView tv_state;
		TextView tv_dept;
		TextView tv_project;
	}
}
