/*
 * Fills jyxc_item rows from a list of string maps, reusing each row's views through a viewHolder
 * stored in its tag. Title, read count, reply count, time and InfoID are copied as text, and
 * TypeName selects one of four icons.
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

public class FWJDAdapter extends BaseAdapter
{

	private List<Map<String, String>> list;
	private Context context;
	private LayoutInflater mInflater = null;

	/**
	 * The list is held by reference and must contain HashMap entries, because getView casts each
	 * one.
	 */
	public FWJDAdapter(Context context, List<Map<String, String>> list)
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
		HashMap<String, String> map = (HashMap<String, String>) list.get(position);
		viewHolder vh;
		if (convertView == null)
		{
			vh = new viewHolder();
			// The holder is built only for newly inflated rows and is fetched back through getTag
			// on reuse.
			convertView = mInflater.inflate(R.layout.jyxc_item, null);
			vh.Title = (TextView) convertView.findViewById(R.id.jyxc_item_bt);//标题
			vh.TypeName = (ImageView) convertView.findViewById(R.id.jyxc_item_lx);//信息标识
			vh.ReadCount = (TextView) convertView.findViewById(R.id.jyxc_item_dj);//点击量
			vh.ReplyCount = (TextView) convertView.findViewById(R.id.jyxc_item_sl);//回复数量
			vh.Btime = (TextView) convertView.findViewById(R.id.jyxc_item_sj);//时间
			vh.InfoID = (TextView) convertView.findViewById(R.id.jyxc_item_id);//信息ID

			convertView.setTag(vh);
		} else
		{
			vh = (viewHolder) convertView.getTag();
		}

		// TextView.setText treats a null value as empty text, so an absent key among these five
		// leaves the view blank instead of throwing.
		vh.Title.setText(map.get("Title"));
		vh.ReadCount.setText(map.get("ReadCount"));
		vh.ReplyCount.setText(map.get("ReplyCount"));
		vh.Btime.setText(map.get("Btime"));
		vh.InfoID.setText(map.get("InfoID"));
		// Each of the four fixed TypeName strings maps to its own ffffff drawable. A missing key
		// throws on toString, and an unmatched name sets no image, so a reused row keeps its
		// earlier icon.
		if (map.get("TypeName").toString().equals("咨询"))
		{
			vh.TypeName.setImageResource(R.drawable.ffffff_05);
		}
		else if (map.get("TypeName").toString().equals("建议"))
		{
			vh.TypeName.setImageResource(R.drawable.ffffff_07);
		}
		else if (map.get("TypeName").toString().equals("投诉"))
		{
			vh.TypeName.setImageResource(R.drawable.ffffff_12);
		}
		else if (map.get("TypeName").toString().equals("表扬"))
		{
			vh.TypeName.setImageResource(R.drawable.ffffff_13);
		}
		return convertView;
	}

	class viewHolder
	{

		private TextView InfoID;// 信息ID
		private TextView Title;// 标题
		private TextView ReplyCount;// 回复数量
		private TextView ReadCount;// 点击量
		private TextView Btime;// 时间
		private TextView BuserName;
		private ImageView TypeName;// 信息标识

	}
}
