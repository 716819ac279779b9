/*
 * Posts a new suggestion after two checks: the user must be logged in, and the title and content
 * must not be empty. The body sent is a JSON object built from the user fields stored in the
 * shared preferences, the label of the checked type button, the title and the content. The post
 * runs on a worker thread, which stores the raw reply in result and then sends a "done1" message
 * to myHandler. myHandler reads result on the main thread, then either closes the screen or shows
 * a failure toast and leaves the form as it is.
 */
package com.bravara.woyao;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.pingtai.WXFW_Accept_Detail;
import com.bravara.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我要发帖: a new suggestion of one of the four types; login required.
 */
public class WY_FWJD extends Activity {
	/**
	 * Read by the worker thread at the moment it posts, so a change made before the tap is the
	 * address used.
	 */
	private String url = "http://service.example/sspwcf/SspService/savesspinfo";
	private SharedPreferences sp;
	private RadioGroup rg_type;
	private EditText et_title, et_content;
	/**
	 * Shared between threads: written by the worker before it sends its message, and read only
	 * inside myHandler after that message arrives.
	 */
	private String result;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only the reply that is exactly a quoted JSON string counts as success: the body "ok"
			// with its double quotes. Any other body, even ok without quotes, shows the failure
			// toast and keeps the screen open.
			if (msg.obj.equals("done1")) {
				if ("\"ok\"".equals(result)) {
					ToastUtil.show(WY_FWJD.this, "发布成功！！！");
					finish();
				} else {
					ToastUtil.show(WY_FWJD.this, "发布失败！！！");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.woyao_fwjd);
		// A successful login writes this same file; submit reads loginState, id, name and Nickname
		// from it at tap time.
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		rg_type = (RadioGroup) findViewById(R.id.woyao_fwjd_type);
		et_title = (EditText) findViewById(R.id.woyao_fwjd_title);
		et_content = (EditText) findViewById(R.id.woyao_fwjd_content);
		findViewById(R.id.woyao_fwjd_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.woyao_fwjd_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String title = et_title.getText().toString();
		String content = et_content.getText().toString();
		// The login check runs before the field check, so a logged-out user with empty fields sees
		// only the login toast. A missing loginState reads as "" and counts as logged out.
		if (!sp.getString("loginState", "").equals("true")) {
			ToastUtil.show(this, "登陆之后才能发帖！");
		} else if (title.equals("") || content.equals("")) {
			ToastUtil.show(this, "标题和内容不能为空！");
		} else {
			// All values are read on the main thread before the worker starts. Missing user fields
			// go out as empty strings.
			final Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("BuserID", sp.getString("id", ""));
			map.put("BuserName", sp.getString("name", ""));
			map.put("Nickname", sp.getString("Nickname", ""));
			map.put("TypeName", ((RadioButton) findViewById(rg_type.getCheckedRadioButtonId()))
					.getText().toString());
			map.put("Title", title);
			map.put("Bcontent", content);
			new Thread(new Runnable() {
				public void run() {
					// The post runs off the main thread; the message hands the handling of result
					// back to myHandler's thread.
					result = WXFW_Accept_Detail.postData(url, new JSONObject(map));
					Message msg = new Message();
					msg.obj = "done1";
					myHandler.sendMessage(msg);
				}
			}).start();
		}
	}
}
