/*
 * Fetches the reply ranking on a background thread and shows it in a list. The thread replaces
 * list and then posts "done1". The handler runs on the main thread and builds the adapter only
 * then, so the list view is touched only there.
 */
package com.bravara.pingtai;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.ReplyAdapter;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务监督排行: the departments ranked by their replies to suggestions.
 */
public class FWJD_Ranking extends Activity {
	private String url = "http://service.example/sspwcf/SspService/getReplyRanking";
	private ListView listView;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The only tag used here; it signals this handler that the thread has finished.
			if (msg.obj.equals("done1")) {
				listView.setAdapter(new ReplyAdapter(FWJD_Ranking.this, list));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pingtai_fwjd_ranking);
		listView = (ListView) findViewById(R.id.pingtai_fwjd_ranking_listview);
		findViewById(R.id.pingtai_fwjd_ranking_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					// If the request or parsing fails, list keeps its initial empty value. "done1"
					// is still sent, so an empty list is shown.
					list = ParseUtil.getInfoList2(HttpUtil.sendGet(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = "done1";
				myHandler.sendMessage(msg);
			}
		}).start();
	}
}
