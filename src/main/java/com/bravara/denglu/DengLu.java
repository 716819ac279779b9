/*
 * Shows a login form, checks the entered account against a remote HTTP endpoint on a worker
 * thread, and reports the outcome back to the UI thread through a Handler. LoginThread calls
 * loginServer, which fills the id, name, type, Nickname and responseMsg fields, then sends a
 * message code. On success the handler writes the session fields and the remember-password flag to
 * the "passwordFile" preferences, broadcasts LOGIN_SUCCESS and switches to GeRenZhongXin. On the
 * next start, LoadUserdata reads the same preferences to prefill the form.
 */
package com.bravara.denglu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravara.utils.HttpUtil;
import com.example.fragmenttabhost_njlg.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DengLu extends Activity implements OnClickListener {

	/**
	 * id, name, type and Nickname are written by loginServer on the worker thread from the JSON
	 * keys MID, UserName, UserType and Nickname. The handler reads them only after the message is
	 * sent.
	 */
	private String id;
	private String name;
	private String username;
	private String password;
	private String type;
	private String Nickname;
	private EditText zhanghao;
	private EditText mima;
	private CheckBox jizhumima;
	private Button denglu;
	private SharedPreferences sp;
	/**
	 * Holds the raw response body at first, then "success" or "fail". LoginThread reports a login
	 * as successful only when the value is "success".
	 */
	private String responseMsg = "";
	private ImageView quxiao;
	
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟	
	private String NanJingyuming = "http://campus-service.example";
	
	/**
	 * Created during field initialisation on the UI thread, so LoginThread's messages run here,
	 * where Toasts and starting activities are allowed. Codes: 0 means accepted, 1 means a 200
	 * reply that is not "success", 2 means no 200 reply or an exception.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//登陆成功，接下来界面跳转等处理。写进文件中。
				boolean checkstatus = sp.getBoolean("checkstatus", false);
				if(jizhumima.isChecked()&&!checkstatus)//第一次记住密码
				{
					Editor editor = sp.edit();
					System.out.println("为射门么1");
					editor.putBoolean("checkstatus", true);
					editor.commit();
				}
				else if(!jizhumima.isChecked())
				{
					Editor editor = sp.edit();
					System.out.println("为射门么2");
					editor.putBoolean("checkstatus", false);
					editor.commit();
				}
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat sdformat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String LgTime = sdformat.format(date); // 登录时间
				System.out.println(LgTime);
				//写入SharedPreferences
				Editor editor = sp.edit();
				editor.putString("loginState", "true");
				editor.putString("id", id);
				editor.putString("name", name);
				editor.putString("time", LgTime);
				editor.putString("username", username);
				// With the box unchecked, no password is kept, so the next prefill has only the
				// username to show.
				editor.putString("password", jizhumima.isChecked() ? password : null); // 不记住密码时不保存密码
				editor.putString("type", type);
				editor.putString("Nickname", Nickname);
				editor.commit();
				//登录成功广播
				Intent loginBroadcast = new Intent();
				loginBroadcast.setAction("LOGIN_SUCCESS");
				loginBroadcast.putExtra("name", name);
				loginBroadcast.putExtra("id", id);
				loginBroadcast.putExtra("time", LgTime);
				loginBroadcast.putExtra("msg", "denglu");
				sendBroadcast(loginBroadcast);

				Toast.makeText(getApplicationContext(), "登录成功!",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("state", "1");
			    // state "1" is passed to the next screen, and finish() removes the login form from
			    // the back stack.
			    intent.setClass(DengLu.this, GeRenZhongXin.class);
			    startActivity(intent);
				finish();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "用户名或密码错误!",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "请检查您的网络！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.denglu2);

		zhanghao = (EditText) findViewById(R.id.denglu_zhanghao2);
		mima = (EditText) findViewById(R.id.denglu_mima2);
		jizhumima = (CheckBox) findViewById(R.id.denglu_jizhumima);
		denglu = (Button) findViewById(R.id.denglu_button);
		quxiao = (ImageView)findViewById(R.id.denglu_quxiao);
		quxiao.setOnClickListener(this);
		// sp must be assigned before LoadUserdata, which reads from it.
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		LoadUserdata(); //加载用户信息
		CheckNetworkState(); //检查网络
		
		denglu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.denglu_quxiao:
			finish();
			break;
		case R.id.denglu_button:
			//登录按钮
			username = zhanghao.getText().toString();
			password = mima.getText().toString();
			// The request and LoadingActivity start together, so the loading screen is shown while
			// the worker runs. The result arrives later through handler.
			Thread mythread = new Thread(new LoginThread());
			mythread.start();
			Intent intent = new Intent();
			intent.setClass(DengLu.this, LoadingActivity.class);
			startActivity(intent);
			break;
		}
	}

	/***
	 * 加载用户名密码
	 */
	private void LoadUserdata() {
		// The stored username and password are restored only when the remember flag was saved as
		// true. Otherwise both fields are cleared.
		boolean checkstatus = sp.getBoolean("checkstatus", false);
		if (checkstatus) {
			jizhumima.setChecked(true);
			String realUsername = sp.getString("username", ""); // 登录名
			String realPassword = sp.getString("password", ""); // 登录密码
			if (!realUsername.equals("") && realUsername != null
					|| !realPassword.equals("") || realPassword != null) {
				zhanghao.setText(realUsername);
				mima.setText(realPassword);
			}
		} else {
			jizhumima.setChecked(false);
			zhanghao.setText("");
			mima.setText("");
		}

	}

	/**
	 * 登陆验证
	 */
	private boolean loginServer(String username, String password) {
		// Returns true whenever the status is 200, even if the JSON parse then throws. In that
		// case responseMsg still holds the raw body, so LoginThread sends code 1 rather than 2.
		boolean loginValidate = false;

		// 用户名和密码作为路径段，需要编码
		String urlStr = this.NanJingyuming + "/pc/loginwcf/login/" + HttpUtil.encodePathSegment(username)
				+ "/" + HttpUtil.encodePathSegment(password);
		HttpGet request = new HttpGet(urlStr);

		HttpClient client= getHttpClient();
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {//返回200才是成功
				loginValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());

				// 解析服务器返回的Json数据
				JSONObject jsonObject = new JSONObject(responseMsg);
				id = jsonObject.getString("MID");
				name = jsonObject.getString("UserName");
				type = jsonObject.getString("UserType");
				Nickname = jsonObject.getString("Nickname");
				//写入sp
				Editor editor = sp.edit();
				editor.putString("name", name);
				editor.commit();
				
				// The server marks a rejected account with an id of "0". For example,
				// {"MID":"0",...} sets "fail", and the user sees the wrong-password toast.
				if (!id.equals("0")) {
					responseMsg = "success";
				} else {
					responseMsg = "fail";
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call builds its own client through getHttpClient, so shutting its connection
			// manager here does not affect later logins.
			client.getConnectionManager().shutdown();
		}
		return loginValidate;
	}

	class LoginThread implements Runnable {//登录线程
		@Override
		public void run() {
			// Reads the current form contents when the thread runs, not when the button was
			// pressed.
			username = zhanghao.getText().toString();
			password = mima.getText().toString();
			boolean checkstatus = jizhumima.isChecked();
			if (checkstatus) {//调用已记住的密码
				String realUsername = sp.getString("username", "");
				String realPassword = sp.getString("password", "");
				if (!realUsername.equals("") && realUsername != null
						|| !realPassword.equals("") || realPassword != null) {
					if (username.equals(realUsername)
							&& password.equals(realPassword))//如果比对相同则真实写入username和password
					{
						username = zhanghao.getText().toString();
						password = mima.getText().toString();
					}
				}

			}
			// Blocks this worker thread for up to the connect and socket timeouts before
			// returning.
			boolean loginValidate = loginServer(username, password);
			// obtainMessage takes a pooled Message already targeted at handler.
			Message msg = handler.obtainMessage();// 新建一个msg时最好这样做。
			if (loginValidate) {
				if (responseMsg.equals("success")) {
					msg.what = 0;//登陆成功
					handler.sendMessage(msg);
				} else {
					msg.what = 1;//用户名或密码错误
					handler.sendMessage(msg);
				}
			} else {
				msg.what = 2;//无网络
				handler.sendMessage(msg);
			}
		}
	}

	 /**
	  * Connecting is limited to 5 s and waiting for data to 10 s. When a timeout fires, execute
	  * throws, loginServer returns false, and the user gets code 2.
	  */
	 public HttpClient getHttpClient() {
		 HttpParams httpParameters = new BasicHttpParams();
	        // 设置连接超时
	        HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
	        // 设置 socket 超时
	        HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		 HttpClient httpClient = new DefaultHttpClient(httpParameters);
		return httpClient;
	} 
	 
	/****
	 * 检查网络状态
	 */
	public void CheckNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取GPRS网络连接状态（没有该网络的设备上为null）
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// UNKNOWN stands in for a missing network type, so the comparisons below never touch a
		// null NetworkInfo.
		State gprs = mobile == null ? State.UNKNOWN : mobile.getState();
		// 获取wifi网络连接状态
		NetworkInfo wlan = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wlan == null ? State.UNKNOWN : wlan.getState();
		if (gprs != State.CONNECTED && gprs != State.CONNECTING
				&& wifi != State.CONNECTED && wifi == State.CONNECTING) {
		}
	}

}
