/*
 * Renders reply rows of the jyxc_hf_item layout from a list of string maps, one row per map, with
 * view holders cached in each row's tag. Each row shows the reply HTML in a WebView, the time, the
 * user name, the praise count, a floor number taken from the position, an official-reply icon and
 * a checkbox state driven by PID.
 */
package com.bravara.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FTAdapter extends BaseAdapter {
	
	private List<Map<String, String>> list;
	private Context context;
	private LayoutInflater mInflater = null;
	

	/**
	 * Logs list.toString(), so a null list throws here.
	 */
	public FTAdapter(Context context, List<Map<String, String>> list) {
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
		// The cast requires HashMap entries in the list.
		HashMap<String, String> map = (HashMap<String, String>) list
				.get(position);
		Log.i("zxp------", map.toString());
		viewHolder holder;
		if (convertView == null) {
			// New rows are inflated from the parent's context. The following line blocks
			// descendant focus, so the WebView and CheckBox do not take focus away from the row
			// itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.jyxc_hf_item, null);
			
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewHolder();
			holder.tv_sj = (TextView) convertView.findViewById(R.id.jyxc_hf_item_time);//时间
			holder.tv_content = (WebView) convertView.findViewById(R.id.jyxc_hf_item_content);//回复内容
			holder.tv_name = (TextView) convertView.findViewById(R.id.jyxc_hf_item_name);//回复人
			holder.tv_lc=(TextView) convertView.findViewById(R.id.jyxc_hf_item_lc);//楼层
			holder.tv_dzs=(TextView) convertView.findViewById(R.id.jyxc_hf_item_dzs);//点赞数量
			holder.iv_gf = (ImageView) convertView.findViewById(R.id.jyxc_hf_item_image);//官方回复标识
			holder.cb_dz=(CheckBox) convertView.findViewById(R.id.jyxc_hf_item_checkBox);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// CommentDes is loaded as UTF-8 HTML markup, not as plain text.
		holder.tv_content.loadDataWithBaseURL(null,map.get("CommentDes").toString(),"text/html","UTF-8", null);
		// Two trailing spaces separate the time from the next view.
		holder.tv_sj.setText(map.get("CommentTime").toString()+"  ");
		holder.tv_name.setText(map.get("UserName").toString());
		holder.tv_dzs.setText(map.get("Priase"));
		// The floor label is the position plus one, padded with spaces, so position 0 shows "   1F
		// ".
		holder.tv_lc.setText("   "+String.valueOf(position+1)+"F   ");
		Log.i("gggggffffff", map.get("Officialreply"));
		System.out.println("官方？？"+map.get("Officialreply"));
		// Officialreply "0" sets the guanfang background and any other value sets back. A missing
		// key throws NullPointerException.
		if(map.get("Officialreply").equals("0")){
			holder.iv_gf.setBackgroundResource(R.drawable.guanfang);
		}else{
			holder.iv_gf.setBackgroundResource(R.drawable.back);
		}
		// PID is compared with the text "null": that exact string unchecks the box, any other
		// string checks it, and a missing key throws.
		if(!map.get("PID").equals("null")){
			holder.cb_dz.setChecked(true);
		}else{
			holder.cb_dz.setChecked(false);
		}
		return convertView;
	}

	class viewHolder {
		TextView tv_sj;
		WebView tv_content;
		TextView tv_name;
		TextView tv_lc;
		TextView tv_dzs;
		TextView tv_dpt;
		ImageView iv_gf;
		CheckBox cb_dz;
	}
}
