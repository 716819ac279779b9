/*
 * Shows one item's details. It reads an "ID" from the starting intent, fetches that item's JSON on
 * a background thread, copies its fields into string members, and then fills the views on the main
 * thread. The worker signals the handler only when the network is up and the response parsed into
 * at least one element; otherwise the views stay unfilled. A click on the essc_xx_fh image
 * finishes the activity.
 */
package com.bravara.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ErShouShiChang_XX extends Activity {

	TextView xingming;
	TextView dianhua;
	TextView email;
	TextView QQ;
	TextView fabushijian;
	TextView jiage;
	TextView dizhi;
	ImageView img;// 照片
	TextView biaoti;
	TextView leixing;
	ImageView fanhui;

	String nr;// 描述
	WebView neirong;

	/**
	 * Set from the intent, then overwritten by each parsed element's "ID".
	 */
	String ID;// 列表ID
	String xm; // 姓名
	String dh; // 电话
	String yx; // 邮箱
	String qq; // QQ

	String jg; // 价格
	String fbsj;// 发布时间
	String dz; // 地址
	String bt; // 标题
	String lx;
	String url = "";
	private String yuming;

	WebViewClient webViewClient;
	WebSettings settings;

	/**
	 * Posts runnable1 on a "done" message, so the views are only written on the main thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj.equals("done")) {
				myHandler.post(runnable1);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.essc_xx);

		yuming = "http://service.example";

		// Views are bound before the fetch starts, because runnable1 writes to them.
		ZhaoDaoKongJian();
		Intent intent = getIntent();
		ID = intent.getStringExtra("ID");

		// If the extra is missing, the text "null" is appended to the address.
		url = yuming + "/dshwcf/DshService/GetMarketInfoList/" + ID; // 设置地址
		System.out.println(url);
		HuoQu();
	}

	public void HuoQu() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// The && skips the request when offline, and no message is sent on any failure, so
				// nothing is displayed.
				if (isOpenNetwork() && GetJsonObject()) { // 请求或解析失败时不显示
					Message msg = new Message();
					msg.obj = "done";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// "判断有没有网"
	private boolean isOpenNetwork() {
		// Returns true only when an active network exists and is available.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	public void ZhaoDaoKongJian() {
		biaoti = (TextView) findViewById(R.id.essc_xx_bt);
		leixing = (TextView) findViewById(R.id.essc_xx_lx);
		fabushijian = (TextView) findViewById(R.id.essc_xx_fbsj);
		dianhua = (TextView) findViewById(R.id.essc_xx_dh);
		xingming = (TextView) findViewById(R.id.essc_xx_xm);
		neirong = (WebView) findViewById(R.id.essc_xx_nr);
		jiage = (TextView) findViewById(R.id.essc_xx_jg);
		QQ = (TextView) findViewById(R.id.essc_xx_qq);
		email = (TextView) findViewById(R.id.essc_xx_email);
		dizhi = (TextView) findViewById(R.id.essc_xx_dz);
		fanhui = (ImageView) findViewById(R.id.essc_xx_fh);
		img = (ImageView) findViewById(R.id.essc_xx_img);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();// 结束本activity
			}
		});

	}

	Runnable runnable1 = new Runnable() { // 显示详情

		public void run() {
			biaoti.setText(bt);
			// Any MarketType other than "0", including the text "null", selects the second label.
			if (lx.equals("0")) {
				leixing.setText("出售"); // 类型
			} else {
				leixing.setText("求购"); // 类型
			}

			// The price string is shown as received, followed by a fixed suffix.
			jiage.setText(String.valueOf(jg) + "元"); // 价格

			// getString returns the text "null" for a JSON null, so these fields are shown empty
			// in that case.
			if (dh.equals("null")) { // 电话
				dianhua.setText("");
			} else {
				dianhua.setText(dh);
			}
			if (xm.equals("null")) { // 发布人
				xingming.setText("");
			} else {
				xingming.setText(xm);
			}

			if (fbsj.equals("null")) { // 发布时间
				fabushijian.setText("");
			} else {
				fabushijian.setText(fbsj);
			}
			if (qq.equals("null")) {// qq
				QQ.setText("");
			} else {
				QQ.setText(qq);
			}
			if (yx.equals("null")) {// 邮箱
				email.setText("");
			} else {
				email.setText(yx);
			}
			if (dz.equals("null")) { // 地址
				dizhi.setText("");
			} else {
				dizhi.setText(dz);
			}
			// The description is rendered as HTML in the web view with no base URL, and a "null"
			// value loads an empty page.
			if (nr.equals("null")) { // 内容
				neirong.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
			} else {
				neirong.loadDataWithBaseURL(null, nr, "text/html", "UTF-8",
						null);
			}
		}
	};

	/**
	 * Runs a blocking GET on url, so it must be called off the main thread. It returns true only
	 * when the body parses as a non-empty JSON array.
	 */
	private boolean GetJsonObject() {
		System.out.println(url);
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// Lines are joined without their line breaks before parsing.
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			reader.close();
			Log.i("json_str", builder.toString()); // 查看获取到的原始信息
			// A body that is not a JSON array throws here, and the method returns false.
			JSONArray jsonArray = new JSONArray(builder.toString());// 最外层是数组

			// Each element overwrites the same members, so with several elements the last one's
			// values are shown. A missing key makes getString throw, which also ends in false.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ID = jsonObject.getString("ID");// 列表ID
				System.out.println(ID);
				bt = jsonObject.getString("Title"); // 标题
				lx = jsonObject.getString("MarketType");// 类型
				xm = jsonObject.getString("Linkman");// 发布人
				dh = jsonObject.getString("Mobile"); // 电话

				jg = jsonObject.getString("Price"); // 价格
				nr = jsonObject.getString("Description"); // 内容
				fbsj = jsonObject.getString("UpdateTime");// 发布时间
				qq = jsonObject.getString("QQ");// QQ
				dz = jsonObject.getString("Address");// 地址
				yx = jsonObject.getString("Email"); // Email

			}
			// An empty array returns false, so no message is sent.
			return jsonArray.length() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down whether the request succeeds or fails.
			client.getConnectionManager().shutdown();
		}
		return false;
	}
}
