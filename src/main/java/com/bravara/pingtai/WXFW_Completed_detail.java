/*
 * Records the completion of a repair order. onCreate fetches the possible states on a worker
 * thread. On "done1" the handler shows them and preselects the first, and a tap on a row changes
 * the choice through selectState. Confirm runs submit, which gathers the fields on the main thread
 * and posts them from a worker thread. On "done2" the handler shows the outcome and, on success,
 * returns to the completed list.
 */
package com.bravara.pingtai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.StateAdapter;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 完工: the outcome picked from the states the server lists, the material, its quantity and the
 * hours, posted for the order in the extras InfoID and Bserial.
 */
public class WXFW_Completed_detail extends Activity {
	private String yuming = "http://repair.example";
	private String InfoID, StateID;
	private ListView listView;
	private TextView tv_state;
	private EditText et_name, et_num, et_hours;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Set by the posting thread just before "done2" is sent.
	 */
	private String result;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj.equals("done1")) {
				listView.setAdapter(new StateAdapter(WXFW_Completed_detail.this, list));
				// With no states nothing is chosen, and StateID stays null.
				if (list.size() != 0) {
					selectState(0);
				}
			}
			if (msg.obj.equals("done2")) {
				// Success only when the body is exactly the JSON string "ok", quotes included.
				if ("\"ok\"".equals(result)) {
					Toast.makeText(getApplicationContext(), "完工成功", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(WXFW_Completed_detail.this, WXFW_Completed.class));
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "完工失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingtai_wxfw_completed_detail);
		InfoID = getIntent().getStringExtra("InfoID");
		((TextView) findViewById(R.id.pingtai_wxfw_completed_detail_bserial)).setText(getIntent()
				.getStringExtra("Bserial"));
		tv_state = (TextView) findViewById(R.id.pingtai_wxfw_completed_detail_state);
		et_name = (EditText) findViewById(R.id.pingtai_wxfw_completed_detail_clmc);
		et_num = (EditText) findViewById(R.id.pingtai_wxfw_completed_detail_clsl);
		et_hours = (EditText) findViewById(R.id.pingtai_wxfw_completed_detail_gs);
		listView = (ListView) findViewById(R.id.pingtai_wxfw_completed_detail_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectState(position);
			}
		});
		findViewById(R.id.pingtai_wxfw_completed_detail_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.pingtai_wxfw_completed_detail_confirm).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						submit();
					}
				});
		new Thread(new Runnable() {
			public void run() {
				try {
					list = ParseUtil.getInfoList2(HttpUtil.sendGet(yuming
							+ "/rspwcf/RspService/getRepairState"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even when loading fails; list is then the initial empty one and no state is
				// preselected.
				sendDone("done1");
			}
		}).start();
	}

	private void selectState(int position) {
		// StateID is what gets posted; StateName only labels the choice.
		StateID = list.get(position).get("StateID");
		tv_state.setText(list.get(position).get("StateName"));
	}

	private void submit() {
		// The text fields are read here, on the main thread, and sent as typed; none is checked,
		// so empty fields go as empty strings.
		final Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("InfoID", InfoID);
		map.put("StateID", StateID);
		// The worker's name from the login preferences, or "" when none is stored.
		map.put("UserName", getSharedPreferences("passwordFile", MODE_PRIVATE).getString("name", ""));
		map.put("Material_Name", et_name.getText().toString());
		map.put("Material_Num", et_num.getText().toString());
		map.put("WorkHours", et_hours.getText().toString());
		new Thread(new Runnable() {
			public void run() {
				result = WXFW_Accept_Detail.postData(yuming + "/rspwcf/RspService/wg",
						new JSONObject(map));
				sendDone("done2");
			}
		}).start();
	}

	/**
	 * Tags the message so the one handler can tell the load ("done1") from the post ("done2").
	 */
	private void sendDone(String tag) {
		Message msg = new Message();
		msg.obj = tag;
		myHandler.sendMessage(msg);
	}
}
