package com.bravara.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.example.fragmenttabhost_njlg.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the 工时 rows of WGXX_Check; each map needs UserName and WorkHours.
 */
public class GSAdapter extends SimpleAdapter {

	public GSAdapter(Context context, List<Map<String, String>> list) {
		super(context, list, R.layout.wode_baoxiu_check_wgxx_item,
				new String[] { "UserName", "WorkHours" }, new int[] {
						R.id.wode_baoxiu_check_wgxx_item_name,
						R.id.wode_baoxiu_check_wgxx_item_value });
	}
}
