/*
 * Binds a list of string maps to rows of the essc_item layout, one row per map, reusing inflated
 * rows through a viewHolder kept in each row's tag. Each row shows the title, the update time and
 * a labelled phone number, and picks an icon from the MarketType value.
 */
package com.bravara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ESSCAdapter extends BaseAdapter
{

	private List<Map<String, String>> list;
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * Keeps the caller's list reference, so getCount and getView read whatever that list holds at
	 * call time.
	 */
	public ESSCAdapter(Context context, List<Map<String, String>> list)
	{
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every entry must be a HashMap instance, or this cast fails.
		HashMap<String, String> map = (HashMap<String, String>) list.get(position);
		viewHolder vh;
		if (convertView == null)
		{
			vh = new viewHolder();
			convertView = mInflater.inflate(R.layout.essc_item, null);
			vh.Title = (TextView) convertView.findViewById(R.id.essc_item_title);
			vh.MarketType = (ImageView) convertView.findViewById(R.id.essc_item_lx);
			vh.UpdateTime = (TextView) convertView.findViewById(R.id.essc_item_time);
			vh.Mobile = (TextView) convertView.findViewById(R.id.essc_item_dh);
			vh.ID = (TextView) convertView.findViewById(R.id.essc_item_id);

			// The holder is stored in the tag so that recycled rows skip the findViewById lookups.
			convertView.setTag(vh);
		} else
		{
			vh = (viewHolder) convertView.getTag();
		}

		vh.Title.setText(map.get("Title"));
		vh.UpdateTime.setText(map.get("UpdateTime"));
		vh.Mobile.setText("电话:" + map.get("Mobile"));
		// This view gets the fixed text ID, and no map value is read for it.
		vh.ID.setText("ID");
		// MarketType "0" shows cs and "1" shows qg. A missing key throws on toString, and any
		// other value sets no image, so a reused row keeps its earlier icon.
		if (map.get("MarketType").toString().equals("0"))
		{
			vh.MarketType.setImageResource(R.drawable.cs);
		}else if (map.get("MarketType").toString().equals("1"))
		{
			vh.MarketType.setImageResource(R.drawable.qg);
		}
		return convertView;
	}

	class viewHolder
	{

		private TextView ID;// 信息ID
		private TextView Title;// 标题
		private TextView Mobile;// 联系电话
		private TextView UpdateTime;// 时间
		private ImageView MarketType;// 信息标识

	}
}
