/*
 * Transfers a repair order to another department in two round trips. onCreate loads the
 * departments on a worker thread and signals "done1", and the handler turns them into the list's
 * adapter. A tap opens showReasonDialog for that row. Its confirm posts the transfer on another
 * thread, stores the reply in result and signals "done2". The handler then either reports success
 * and returns to the accept list, or reports failure and stays open so the user can pick again.
 */
package com.bravara.pingtai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 转单: lists the departments; a tap asks for the reason and moves the order (extra "InfoID") to the
 * chosen department.
 */
public class WXFW_Accept_Detail_ZD extends Activity {
	private String yuming = "http://lg24h.example";
	private String InfoID, BuserName;
	private ListView listView;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Written by the posting thread before it sends "done2", and read only by the handler for that
	 * message.
	 */
	private String result;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj.equals("done1")) {
				listView.setAdapter(new SimpleAdapter(WXFW_Accept_Detail_ZD.this, list,
						R.layout.pingtai_wxfw_accept_detail_pg_item, new String[] { "Dept_Name" },
						new int[] { R.id.pingtai_wxfw_accept_detail_pg_item_name }));
			}
			if (msg.obj.equals("done2")) {
				// Success only when the body is exactly the JSON string "ok", quotes included;
				// anything else, null too, shows the failure toast.
				if ("\"ok\"".equals(result)) {
					Toast.makeText(getApplicationContext(), "转单成功", Toast.LENGTH_SHORT).show();
					// The accept list is opened anew and this screen is closed, so back does not
					// return to a transferred order.
					startActivity(new Intent(WXFW_Accept_Detail_ZD.this, WXFW_Accept.class));
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "转单失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView; requesting it ahead of
		// super.onCreate is also allowed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingtai_wxfw_accept_detail_zd);
		InfoID = getIntent().getStringExtra("InfoID");
		// Sent as UserName with the transfer; null when the extra is absent.
		BuserName = getIntent().getStringExtra("BuserName");
		listView = (ListView) findViewById(R.id.pingtai_wxfw_accept_detail_zd_listview);
		findViewById(R.id.pingtai_wxfw_accept_detail_zd_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row map is the one the adapter shows at this position, since both use the
				// list the worker thread stored.
				showReasonDialog(list.get(position));
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					list = ParseUtil.getInfoList2(HttpUtil.sendGet(yuming
							+ "/rspwcf/RspService/getRepair_Dept"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after a failure, so the handler still sets an adapter, in that case on
				// the initial empty list.
				sendDone("done1");
			}
		}).start();
	}

	private void sendDone(String tag) {
		Message msg = new Message();
		msg.obj = tag;
		myHandler.sendMessage(msg);
	}

	/**
	 * Asks for the reason; an empty one is refused, as for a rejection.
	 */
	private void showReasonDialog(final Map<String, String> dept) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pingtai_wxfw_accept_detail_zd_dialog, null);
		final EditText et_zdyy = (EditText) view
				.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_reason);
		Button btn_confirm = (Button) view
				.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_confirm);
		Button btn_cancel = (Button) view
				.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_cancel);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view, 0, 0, 0, 0);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String zdyy = et_zdyy.getText().toString();
				// Checked before dismiss, so an empty reason keeps the dialog open for another
				// try.
				if (zdyy.equals("")) {
					Toast.makeText(WXFW_Accept_Detail_ZD.this, "请填写转单原因，亲",
							Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				new Thread(new Runnable() {
					public void run() {
						// Department fields are copied from the tapped row and the order from the
						// extras; the remaining fields are sent as empty strings.
						Map<String, Object> map = new LinkedHashMap<String, Object>();
						map.put("Dept_Name", dept.get("Dept_Name"));
						map.put("Dept_Person", dept.get("Dept_Person"));
						map.put("Dept_Serial", dept.get("Dept_Serial"));
						map.put("InfoID", InfoID);
						map.put("Person_Mobile", dept.get("Person_Mobile"));
						map.put("UserName", BuserName);
						map.put("Worker_ID", "");
						map.put("Worker_Name", "");
						map.put("bhyy", "");
						map.put("sltype", "转单");
						map.put("zdyy", zdyy);
						map.put("ztyy", "");
						result = WXFW_Accept_Detail.postData(yuming + "/rspwcf/RspService/sl",
								new JSONObject(map));
						sendDone("done2");
					}
				}).start();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
