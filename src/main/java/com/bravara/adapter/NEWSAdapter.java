/*
 * Shows news rows from a list of string maps in the xuexiaoxinwen_item_text layout, one row per
 * map, with a tag-stored viewHolder so reused rows skip the view lookups. Each row lists the ID,
 * title, author and update time.
 */
package com.bravara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NEWSAdapter extends BaseAdapter {

	private List<Map<String, String>> list;
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * Stores the caller's list without copying it, and getCount and getItem read it directly.
	 */
	public NEWSAdapter(Context context, List<Map<String, String>> list) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		// Each entry must be a HashMap for this cast to succeed.
		HashMap<String, String> map = (HashMap<String, String>) list
				.get(position);
		viewHolder holder;
		if (convertView == null) {
			// New rows are inflated with the parent's context instead of the stored mInflater.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.xuexiaoxinwen_item_text, null);
			holder = new viewHolder();
			holder.tv_ID = (TextView) convertView.findViewById(R.id.xinwen_id);//ID
			holder.tv_Title = (TextView) convertView.findViewById(R.id.xinwen_biaoti);//标题
			holder.tv_Author = (TextView) convertView
					.findViewById(R.id.xinwen_text_zuozhe);//作者
			holder.tv_UpdateTime = (TextView) convertView
					.findViewById(R.id.xinwen_text_shijain);//时间
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// Each of the four keys is read with toString, so a map missing any of them throws
		// NullPointerException while binding.
		holder.tv_ID.setText(map.get("ID").toString());
		holder.tv_Title.setText(map.get("Title").toString());
		holder.tv_Author.setText(map.get("Author").toString());
		holder.tv_UpdateTime.setText(map.get("UpdateTime").toString());
		return convertView;
	}

	class viewHolder {
		TextView tv_ID;
		TextView tv_Title;
		TextView tv_Author;
		TextView tv_UpdateTime;
	}
}
