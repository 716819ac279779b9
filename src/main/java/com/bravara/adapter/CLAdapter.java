package com.bravara.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.example.fragmenttabhost_njlg.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the 材料 rows of WGXX_Check; each map needs Material_Name and Material_Num.
 */
public class CLAdapter extends SimpleAdapter {

	public CLAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, R.layout.wode_baoxiu_check_wgxx_item,
				new String[] { "Material_Name", "Material_Num" }, new int[] {
						R.id.wode_baoxiu_check_wgxx_item_name,
						R.id.wode_baoxiu_check_wgxx_item_value });
	}
}
