/*
 * Turns a list of string maps into list-view rows, one row per map, each showing the map's
 * "StateName" value in a single text view. The list is held by reference, so a caller that changes
 * it must then notify the adapter.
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

public class StateAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private LayoutInflater mInflater = null;

	public StateAdapter(Context context, List<Map<String, String>> list) {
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
		// Each element must be a HashMap, because this cast throws for any other Map type.
		HashMap<String, String> map = (HashMap<String, String>) this.list
				.get(position);
		Log.i("zxp------", map.toString());
		// A row is inflated and looked up only when no recycled view is passed in; the holder
		// saved as the tag lets a reused row skip findViewById.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = mInflater.inflate(
					R.layout.pingtai_wxfw_accept_detail_pg_item, null);
			holder.Title = (TextView) convertView
					.findViewById(R.id.pingtai_wxfw_accept_detail_pg_item_name);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// The single text view shows whatever is stored under "StateName" for this position.
		holder.Title.setText(map.get("StateName"));

		return convertView;
	}

	class viewHolder {
		private TextView Title;
	}
}
