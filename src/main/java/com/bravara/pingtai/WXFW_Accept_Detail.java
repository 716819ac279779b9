/*
 * Shows one repair order, picked by the InfoID intent extra, and lets a user with the right role
 * respond to it, dispatch it, transfer it or reject it. onCreate starts three worker threads that
 * fetch the order header, its log and its photos into parallel lists. Each thread then posts a
 * "doneN" string to myHandler, which runs the matching runnable on the main thread to fill the
 * views. The operation button first asks the server for permission (done6) and then opens a popup;
 * a respond or reject choice posts JSON to urlsl and reports the reply (done4). Tapping a photo
 * saves it to external storage and opens it in another screen (done5).
 */
package com.bravara.pingtai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.main.ImageActivty;
import com.bravara.utils.HttpDownloader;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ToastUtil;
import com.bravara.wode.WGXX_Check;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WXFW_Accept_Detail extends Activity {
	/**
	 * Static because the static getBitmapFromServer builds image URLs from it; onCreate sets it
	 * before any worker thread starts.
	 */
	private static String yuming;
	private PopupWindow popupWindow;
	private ImageView iv_back, iv_cz, iv_img1, iv_img2;
	private TextView tv_project, tv_content, tv_time, tv_dept, tv_tel;
	private TextView tv_logtime, tv_logcontent;
	private ListView listView;
	private String id, type;
	private SharedPreferences sp;
	private String biaozhi;
	/**
	 * Static because the static postData stores the reply body here for runnable4. Both submit
	 * paths reset it to "" first, so a failed post is never read as an earlier success.
	 */
	private static String msg = "";
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the reject dialog.
	 */
	private static final int BH_DIALOG = 1;
	private Dialog dialog = null;
	/**
	 * The first three paths end in "/" and get InfoID appended in onCreate; urlsl_basic is used as
	 * is.
	 */
	private String url_basic = "/rspwcf/RspService/getRepairbyID/";
	private String urllog_basic = "/rspwcf/RspService/showrepairlog/";
	private String urlpic_basic = "/rspwcf/RspService/getRepairPhotobyID/";
	private String urlsl_basic = "/rspwcf/RspService/sl";
	/**
	 * urlqx is rebuilt on every getqx call; the others are fixed once in onCreate.
	 */
	private String url, urllog, urlpic, urlqx, urlsl;
	private BaoXiuAdapter baoXiuAdapter;
	private String InfoID;
	/**
	 * Roles and SysID form the last path segments of the permission URL, with the user id between
	 * them.
	 */
	private String SysID = "SYS_ID_PLACEHOLDER";
	private String Roles = "repair-sl";
	private String State;
	String imagename;
	/**
	 * Result of HttpDownloader.downFile, read by runnable5: 0 or 1 opens the image, -1 shows a
	 * failure toast, and any other value, including the starting -2, does nothing.
	 */
	private int irc=-2;
	/**
	 * Written by the photo click handlers; index 3 becomes imagename.
	 */
	private String[] pathSegments;
	// JSON字符串
	private ArrayList<String> Bcontent = new ArrayList<String>(),
			BstateTime = new ArrayList<String>(),
			Project_Name = new ArrayList<String>(),
			AcceptDept = new ArrayList<String>(),
			AcceptDeptName = new ArrayList<String>(),
			AcceptPersonMobile = new ArrayList<String>(),
			AcceptPersonName = new ArrayList<String>(),
			BuserName = new ArrayList<String>(),
			Area_Name = new ArrayList<String>(),
			Mobile = new ArrayList<String>(),
			Baddress = new ArrayList<String>(),
			LogDesc = new ArrayList<String>(),
			LogState = new ArrayList<String>(),
			LogTime = new ArrayList<String>(),
			ID = new ArrayList<String>(),
			PhotoURL = new ArrayList<String>(),
			PhotoType = new ArrayList<String>(),
			StateID = new ArrayList<String>(),
			ID_pic = new ArrayList<String>();
	/**
	 * Null until runnable2 runs; the adapter and the operation button both depend on it being set.
	 */
	private List<Map<String, Object>> logData;
	/**
	 * Same index as PhotoURL; an entry is null when that image could not be loaded.
	 */
	private ArrayList<Bitmap> pic = new ArrayList<Bitmap>();
	/**
	 * Picks the toast text in runnable4: 1 means respond and 2 means reject; each submit path sets
	 * it before posting.
	 */
	private int state;
	/**
	 * Built during construction on the main thread, so its messages and the runnables it posts all
	 * run there. It dispatches on the string in msg.obj, and each "doneN" re-posts the matching
	 * runnable to the same queue.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj.equals("done1")) {
				myHandler.post(runnable1);
			}
			if (msg.obj.equals("done2")) {
				myHandler.post(runnable2);
			}
			if (msg.obj.equals("done3")) {
				myHandler.post(runnable3);
			}
			if (msg.obj.equals("done4")) {
				myHandler.post(runnable4);
			}
			if(msg.obj.equals("done5")){
				myHandler.post(runnable5);
			}
			if(msg.obj.equals("done6")){
				myHandler.post(runnable6);
			}
		}
	};
	
	/**
	 * Handles the permission reply stored in biaozhi. For example, "true" opens the action popup,
	 * "false" shows the no-permission toast, and any other text, including an empty reply, asks
	 * the user to try again.
	 */
	Runnable runnable6 = new Runnable() {

		@Override
		public void run() {
			if (biaozhi.length() != 0 && biaozhi.equals("true")) {
				int y = iv_cz.getBottom() * 3 / 2;
				int x = getWindowManager().getDefaultDisplay().getWidth() / 4;
				showPopupWindow(x, y);
			}else if(biaozhi.length() != 0 && biaozhi.equals("false")){
				ToastUtil.show(WXFW_Accept_Detail.this, "你没有受理权限");
			}else {
				ToastUtil.show(WXFW_Accept_Detail.this, "获取权限失败，请重新尝试！");
			}
		}
	};
	
	Runnable runnable1 = new Runnable() {
		public void run() {
			// Index 0 is the only entry GetJsonObject adds for this order. When its request or parse
			// failed, Mobile (the last field it adds) is empty and the screen is left as laid out.
			if (Mobile.size() == 0) {
				return;
			}
			tv_content.setText(Bcontent.get(0).toString());
			tv_project.setText(Project_Name.get(0).toString());
			tv_time.setText(BstateTime.get(0).toString());
			// Area and address are joined with no separator.
			tv_dept.setText(Area_Name.get(0).toString() + Baddress.get(0));
			tv_tel.setText(Mobile.get(0).toString());
		}
	};
	/**
	 * Runs once the log thread has finished writing, so the log lists are stable from here on. It
	 * snapshots them into logData and builds a new adapter over that snapshot.
	 */
	Runnable runnable2 = new Runnable() {
		public void run() {
			logData = CongFuWuQiDuQu();
			baoXiuAdapter = new BaoXiuAdapter();
			listView.setAdapter(baoXiuAdapter);
			listView.setDividerHeight(0);
		}
	};
	Runnable runnable3 = new Runnable() {
		public void run() {
			// Only exactly one or two photos are shown; any other count leaves both image views as
			// laid out.
			if (PhotoURL.size() != 0 && PhotoURL.size()==1&& pic.size()!=0) {				
				iv_img1.setVisibility(View.VISIBLE);
				// pic.get(0) can be null when the download failed; the view is still made visible.
				iv_img1.setImageBitmap(pic.get(0));
			}
			if (PhotoURL.size() != 0 && PhotoURL.size()==2&& pic.size()!=0) {
				iv_img1.setVisibility(View.VISIBLE);
				iv_img2.setVisibility(View.VISIBLE);
				iv_img1.setImageBitmap(pic.get(0));
				iv_img2.setImageBitmap(pic.get(1));
			}
		}
	};
	/**
	 * Runs after either submit thread. Success is only the exact reply body "ok" with its JSON
	 * quotes. On success it reopens WXFW_Accept and closes this screen; otherwise it shows the
	 * failure toast and stays.
	 */
	Runnable runnable4 = new Runnable() {
		public void run() {
			String stateMsg = null;
			if (state == 1) {
				stateMsg = "响应";
			} else if (state == 2) {
				stateMsg = "驳回";
			}
			if (msg.equals("\"ok\"")) {
				Toast.makeText(getApplicationContext(), stateMsg + "成功",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(WXFW_Accept_Detail.this,
						WXFW_Accept.class);
				startActivity(intent);
				WXFW_Accept_Detail.this.finish();
			} else {
				Toast.makeText(getApplicationContext(), stateMsg + "失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * imagename was set by the photo click handler before downimage started, so it names the file
	 * that was just downloaded.
	 */
	Runnable runnable5 = new Runnable() {
		public void run() {
				 Log.i("图片路径..",imagename);
				if (irc== 0){
					Intent intent = new Intent(WXFW_Accept_Detail.this,ImageActivty.class);
					intent.putExtra("imagename", imagename);
					startActivity(intent);
				}else if (irc == 1){
					Intent intent  = new Intent(WXFW_Accept_Detail.this,ImageActivty.class);
					intent.putExtra("imagename", imagename);
					startActivity(intent);
				}else if (irc == -1){
					ToastUtil.show(WXFW_Accept_Detail.this, "加载图片失败！");
					
				}
		}
	};

	/**
	 * URLs are built from yuming and InfoID before the three loader threads start. setupView runs
	 * after the threads start, but the runnables that touch the views run on the main thread only
	 * after onCreate returns, so the views are assigned by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pingtai_wxfw_accept_detail);

		// The id read from this file becomes part of the permission URL in getqx.
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);// 实例化
		type = sp.getString("type", "");
		id = sp.getString("id", "");
		yuming = "http://repair.example";
		InfoID = getIntent().getStringExtra("InfoID");
		// "cx" hides the operation button in setupView, and "sl" makes the back button reopen
		// WXFW_Accept.
		State = getIntent().getStringExtra("state");
		System.out.println(InfoID);
		url = yuming + url_basic + InfoID;
		urllog = yuming + urllog_basic + InfoID;
		urlpic = yuming + urlpic_basic + InfoID;
		urlsl = yuming + urlsl_basic;
		getRepairbyID();
		showrepairlog();
		getRepairPhotobyID();
		setupView();
		addListenter();
	}

	// 获取受理权限
	private void getqx() {
		urlqx = yuming + "/pc/loginwcf/AuthorizeCore/" + Roles + "/" + id + "/"
				+ SysID;
		new Thread(new Runnable() {
			@Override
			public void run() {
				biaozhi = HttpUtil.sendGet(urlqx);
				Log.i("获取权限信息：", biaozhi);
				Message msg = new Message();
				msg.obj = "done6";
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * When no network is active, no message is posted at all and the header views stay as laid
	 * out. When the request or parse fails, done1 is still sent and runnable1 checks for that
	 * itself.
	 */
	public void getRepairbyID() {
		new Thread(new Runnable() {
			public void run() {
				if (isOpenNetwork()) {
					GetJsonObject();
					Message msg = new Message();
					msg.obj = "done1";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Without done2, logData stays null, and taps on the operation button do nothing.
	 */
	public void showrepairlog() {
		new Thread(new Runnable() {
			public void run() {
				if (isOpenNetwork()) {
					GetJsonObjectLog();
					Message msg = new Message();
					msg.obj = "done2";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * done3 is posted only after every photo has also been downloaded inside GetJsonObjectPic.
	 */
	private void getRepairPhotobyID() {
		new Thread(new Runnable() {
			public void run() {
				if (isOpenNetwork()) {
					GetJsonObjectPic();
					Message msg = new Message();
					msg.obj = "done3";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 处理维修单详情
	private List<Map<String, Object>> CongFuWuQiDuQu() {
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ID.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ID", ID.get(i));
			map.put("LogDesc", LogDesc.get(i));
			map.put("LogState", LogState.get(i));
			map.put("LogTime", LogTime.get(i));
			listItem.add(map);
		}
		return listItem;
	}

	private void setupView() {
		tv_project = (TextView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_project);
		tv_content = (TextView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_content);
		tv_time = (TextView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_time);
		tv_dept = (TextView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_dept);
		tv_tel = (TextView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_tel);
		listView = (ListView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_listview);
		tv_logtime = (TextView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_logtime);
		tv_logcontent = (TextView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_logdesc);
		iv_back = (ImageView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_back);
		iv_cz = (ImageView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_cz);
		iv_img1 = (ImageView) this
		.findViewById(R.id.pingtai_wxfw_accept_detail_img1);
		iv_img2 = (ImageView) this
				.findViewById(R.id.pingtai_wxfw_accept_detail_img2);
		// "cx" removes the operation button, so none of the popup actions can be reached.
		if (State.equals("cx")) {
			iv_cz.setVisibility(View.GONE);
		}
	}

	private void addListenter() {
		iv_img1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The part of the stored path at index 3 names the saved file. For example,
				// "a/b/c/x.jpg" splits into ["a","b","c","x.jpg"], which gives "x.jpg".
				String imgUrl = yuming + "/rsp/" + PhotoURL.get(0);
				if (PhotoURL.get(0) != null) {
					pathSegments = PhotoURL.get(0).split("/");

					imagename = pathSegments[3];
				}
				downimage(imgUrl);
			}
		});
		
		iv_img2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String imgUrl = yuming + "/rsp/" + PhotoURL.get(1);
				
				if (PhotoURL.get(1) != null) {
					
					// Same naming rule as the first photo, applied to the second path.
					pathSegments = PhotoURL.get(1).split("/");

					imagename = pathSegments[3];
				}
				downimage(imgUrl);
			}
		});

		// 弹出操作对话框
		iv_cz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 维修单详情没有载入（请求失败）时，各操作要用的数据都没有；日志在 runnable2 接到主线程
				// （logData）之前还在写，菜单不能读 LogState
				if (Mobile.size() != 0 && logData != null) {
					getqx();
				}
			}
		});

		// 返回
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A screen opened with "sl" returns by starting WXFW_Accept again; any other state
				// simply closes.
				if (State.equals("sl")) {
					Intent intent = new Intent(WXFW_Accept_Detail.this,
							WXFW_Accept.class);
					startActivity(intent);
					WXFW_Accept_Detail.this.finish();
				} else {
					WXFW_Accept_Detail.this.finish();
				}
			}
		});

	}

	/**
	 * Loads imgUrl into a WebView in single-column layout without scroll bars and shows it in an
	 * alert dialog whose button only closes it.
	 */
	private void showInfo(int i, String imgUrl) {
		WebView img = new WebView(this);
		WebSettings w = img.getSettings();
		w.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		img.setHorizontalScrollBarEnabled(false);
		img.setVerticalScrollBarEnabled(false);
		img.loadUrl(imgUrl);
		new AlertDialog.Builder(this)
				.setView(img)
				.setTitle("详情")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param x
	 * @param y
	 */
	public void showPopupWindow(int x, int y) {
		LinearLayout popupView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pingtai_wxfw_accept_cz, null);
		TextView tv_xy, tv_pg, tv_zd, tv_bh;
		ImageView iv_line;
		tv_xy = (TextView) popupView
				.findViewById(R.id.pingtai_wxfw_accept_cz_xy);
		tv_pg = (TextView) popupView
				.findViewById(R.id.pingtai_wxfw_accept_cz_pg);
		tv_zd = (TextView) popupView
				.findViewById(R.id.pingtai_wxfw_accept_cz_zd);
		tv_bh = (TextView) popupView
				.findViewById(R.id.pingtai_wxfw_accept_cz_bh);
		iv_line = (ImageView) popupView
				.findViewById(R.id.pingtai_wxfw_accept_cz_xyimg);
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(popupView);
		popupWindow.showAsDropDown(findViewById(R.id.pingtai_wxfw_accept_detail_cz));

		// 已响应过则隐藏响应选项
		for (int i = 0; i < LogState.size(); i++) {
			if (LogState.get(i).equals("2")) {
				tv_xy.setTextColor(R.color.gray);
				tv_xy.setVisibility(View.GONE);
				iv_line.setVisibility(View.GONE);

			}
		}
		tv_xy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});

		// Dispatch hands the index-0 header fields and InfoID to WXFW_Accept_Detail_PG and closes
		// this screen.
		tv_pg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WXFW_Accept_Detail.this,
						WXFW_Accept_Detail_PG.class);
				intent.putExtra("AcceptDept", AcceptDept.get(0));
				intent.putExtra("AcceptPersonName", AcceptPersonName.get(0));
				intent.putExtra("AcceptDeptName", AcceptDeptName.get(0));
				intent.putExtra("AcceptPersonMobile", AcceptPersonMobile.get(0));
				intent.putExtra("BuserName", BuserName.get(0));
				intent.putExtra("InfoID", InfoID);
				startActivity(intent);
				WXFW_Accept_Detail.this.finish();
			}
		});
		// Transfer passes only the reporter's user name and InfoID to WXFW_Accept_Detail_ZD.
		tv_zd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WXFW_Accept_Detail.this,
						WXFW_Accept_Detail_ZD.class);
				intent.putExtra("BuserName", BuserName.get(0));
				intent.putExtra("InfoID", InfoID);
				startActivity(intent);
				WXFW_Accept_Detail.this.finish();
			}
		});
		tv_bh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The activity creates this managed dialog through onCreateDialog once and reuses
				 // it afterwards, so the reason box keeps its text between openings.
				 showDialog(BH_DIALOG);
			}
		});
	}
	
	/**
	 * Builds the reject dialog from a custom layout. For any other id, it returns whatever the
	 * dialog field already holds.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case BH_DIALOG:
			LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
			View BHView = layoutInflater.inflate(R.layout.pingtai_wxfw_accept_detail_zd_dialog, null);
			Button btn_BH = (Button) BHView.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_confirm);
			Button btn_cancel = (Button) BHView.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_cancel);
			final EditText et_bhyy = (EditText) BHView.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_reason);
			AlertDialog.Builder KTBuilder = new AlertDialog.Builder(this);
			dialog = KTBuilder.create();
			((AlertDialog) dialog).setView(BHView, 0, 0, 0, 0);
			btn_BH.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String bhyy = et_bhyy.getText().toString();
					// msg and state are reset before the empty check; an empty reason only shows a
					// toast, and the dialog closes in both cases.
					msg = "";
					state = 2;
					if (!bhyy.equals("")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Carries the same twelve keys as the respond request in dialog();
								// only sltype and bhyy differ.
								Map<String, Object> map = new LinkedHashMap<String, Object>();
								map.put("Dept_Name", AcceptDeptName.get(0));
								map.put("Dept_Person", AcceptPersonName.get(0));
								map.put("Dept_Serial", AcceptDept.get(0));
								map.put("InfoID", InfoID);
								map.put("Person_Mobile", AcceptPersonMobile.get(0));
								map.put("UserName", BuserName.get(0));
								map.put("Worker_ID", "");
								map.put("Worker_Name", "");
								map.put("bhyy", bhyy);
								map.put("sltype", "驳回");
								map.put("zdyy", "");
								map.put("ztyy", "");
								JSONObject jsonObject = new JSONObject(map);
								System.out.println(jsonObject);
								// The return value is ignored; runnable4 reads the reply from msg.
								// done4 is sent even when the post failed, and the reset msg then
								// shows the failure toast.
								postData(urlsl, jsonObject);
								
								Message msg = new Message();
								msg.obj = "done4";
								myHandler.sendMessage(msg);
							}
						}).start();
					} else {
						Toast.makeText(WXFW_Accept_Detail.this,
								"请填写驳回原因，亲", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;

		}
		return dialog;
	}

	// 对话框---弹框
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要只是响应，不派工吗？");
		builder.setTitle("响应");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						msg = "";
						state = 1;
						new Thread(new Runnable() {
							@Override
							public void run() {

								Map<String, Object> map = new LinkedHashMap<String, Object>();
								map.put("Dept_Name", AcceptDeptName.get(0));
								map.put("Dept_Person", AcceptPersonName.get(0));
								map.put("Dept_Serial", AcceptDept.get(0));
								map.put("InfoID", InfoID);
								map.put("Person_Mobile", AcceptPersonMobile.get(0));
								map.put("UserName", BuserName.get(0));
								map.put("Worker_ID", "");
								map.put("Worker_Name", "");
								map.put("bhyy", "");
								map.put("sltype", "响应");
								map.put("zdyy", "");
								map.put("ztyy", "");
								JSONObject jsonObject = new JSONObject(map);
								System.out.println(jsonObject);
								postData(urlsl, jsonObject);

								Message msg = new Message();
								msg.obj = "done4";
								myHandler.sendMessage(msg);
							}
						}).start();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 维修单详情
	private void GetJsonObject() {
		// Loads the order header. The whole body is read and joined without line breaks, then
		// parsed as one object, and each field list gets one entry. Failures are only logged;
		// runnable1 then leaves the screen as it is.
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String result = bf.readLine();
			while (result != null) {
				builder.append(result);
				result = bf.readLine();
			}
			bf.close();
			Log.i("json_str", builder.toString());
			JSONObject jsonObject = new JSONObject(builder.toString());
			BstateTime.add(jsonObject.getString("BstateTime"));
			Project_Name.add(jsonObject.getString("Project_Name"));
			Bcontent.add(jsonObject.getString("Bcontent"));
			AcceptDept.add(jsonObject.getString("AcceptDept"));
			AcceptDeptName.add(jsonObject.getString("AcceptDeptName"));
			AcceptPersonMobile.add(jsonObject.getString("AcceptPersonMobile"));
			AcceptPersonName.add(jsonObject.getString("AcceptPersonName"));
			BuserName.add(jsonObject.getString("BuserName"));
			Area_Name.add(jsonObject.getString("Area_Name"));
			Baddress.add(jsonObject.getString("Baddress"));
			Mobile.add(jsonObject.getString("Mobile"));
			System.out.println(Bcontent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the client's connections are always released.
			client.getConnectionManager().shutdown();
		}
	}
	
	// 维修日志
	private void GetJsonObjectLog() {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet get = new HttpGet(urllog);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String result = bf.readLine();
			while (result != null) {
				builder.append(result);
				result = bf.readLine();
			}
			bf.close();
			Log.i("json_str", builder.toString());
			JSONArray jsonArray = new JSONArray(builder.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ID.add(jsonObject.getString("ID"));
				LogDesc.add(jsonObject.getString("LogDesc"));
				LogState.add(jsonObject.getString("LogState"));
				LogTime.add(jsonObject.getString("LogTime"));
				System.out.println(LogDesc.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	// 维修单图片
	private void GetJsonObjectPic() {
		// Also downloads each photo on this worker before done3 is sent, so pic holds one bitmap
		// (null when it can't be had) per PhotoURL at the same index.
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet get = new HttpGet(urlpic);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader bf = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));

			String result = bf.readLine();
			while (result != null) {
				builder.append(result);
				result = bf.readLine();
			}
			bf.close();
			Log.i("pic------", builder.toString());
			JSONArray jsonArray = new JSONArray(builder.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ID_pic.add(jsonObject.getString("ID"));
				PhotoURL.add(jsonObject.getString("PhotoURL"));
				PhotoType.add(jsonObject.getString("PhotoType"));
				StateID.add(jsonObject.getString("StateID"));
				// pic图片,得到的是PhotoURL
				pic.add(getBitmapFromServer(jsonObject.getString("PhotoURL")));
				System.out.println(PhotoURL.get(i) + "HHHHHHHHHHHHHHHH");
				System.out.println(pic.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	// 加载服务器图片
	public static Bitmap getBitmapFromServer(String imagePath) {
		String imgUrl = yuming + "/rsp/" + imagePath;
		System.out.println(imgUrl);

		HttpGet get = new HttpGet(imgUrl);
		HttpClient client = new DefaultHttpClient();
		Bitmap pic = null;
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			System.out.println("图片流：" + is);
			pic = BitmapFactory.decodeStream(is);
			System.out.println("为什么没有图片" + pic);
			is.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after success and after the two caught exception types.
		client.getConnectionManager().shutdown();
		// null when the request failed or the reply is no image
		if (pic != null) {
			System.out.println(pic.getWidth());
			System.out.println(pic.getHeight());
		}
		System.out.println(pic);
		return pic;
	}

	/**
	 * Scales each axis on its own to hit the exact target size. For example, 200×100 to 100×100
	 * gives scaleWidth 0.5 and scaleHeight 1.0, which squashes the width only.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	// 提交受理数据
	public static String postData(String posturl, JSONObject jsonObject) {
		String strResult = null;
		try {
			HttpParams parms = new BasicHttpParams();
			parms.setParameter("charset", HTTP.UTF_8);

			DefaultHttpClient httpclient = new DefaultHttpClient(parms);
			HttpPost httppost = new HttpPost(posturl);// 传URL

			System.out.println(posturl);
			httppost.addHeader("Content-Type", "application/json;charset=utf-8");
			Log.i("devuser", "");
			StringEntity s = new StringEntity(jsonObject.toString(), "UTF-8"); // 格式

			s.setContentType("application/json");
			httppost.setEntity(s);// 设置数据
			System.out.println("vvvvvvvvvvvvvvvvvvvvvvvvvv");
			HttpResponse response = httpclient.execute(httppost);// 执行
			System.out.println(response.getStatusLine().getReasonPhrase());
			System.out.println(response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity());
				System.out.println(strResult);
				msg = strResult;// 返回数据
				System.out.println(msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}


	
	/**
	 * Runs on a worker thread and creates the ydhq folder on external storage if it is missing. It
	 * saves the file under imagename, stores the downloader's code in irc, and posts done5
	 * whatever the result.
	 */
	private void downimage(final String str) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("图片路径..",str);
				HttpDownloader httpDownloader = new HttpDownloader();
				// SDCard_Root
				File pictureFileDir = new File(
						Environment.getExternalStorageDirectory(), "/ydhq");
				if (!pictureFileDir.exists()) {
					pictureFileDir.mkdirs();
				}
				irc = httpDownloader.downFile(str, "/ydhq/bxxq/",
						imagename);
				Message msg = new Message();
				msg.obj = "done5";
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Returns false when there is no active network; otherwise it returns whether that network
	 * reports itself available.
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * Lists the entries in logData; each item and id is simply its position.
	 */
	private class BaoXiuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return logData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows through the ViewHolder stored in the view's tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.wode_baoxiu_detail_item, null);
				holder = new ViewHolder();
				holder.ll = (LinearLayout) convertView
						.findViewById(R.id.wode_baoxiu_detail_item_ll);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.wode_baoxiu_detail_item_logdesc);
				holder.tv_sj = (TextView) convertView
						.findViewById(R.id.wode_baoxiu_detail_item_logtime);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.wode_baoxiu_detail_item_logstate);
				holder.tv_check = (TextView) convertView
						.findViewById(R.id.wode_baoxiu_detail_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.ll.setVisibility(View.VISIBLE);
			holder.tv_title.setText(logData.get(position).get("LogDesc")
					.toString());
			holder.tv_sj.setText(logData.get(position).get("LogTime")
					.toString());

			// Each listed state code sets tv_check's visibility itself, because a recycled row may
			// still show the link from an earlier "5" row.
			if (logData.get(position).get("LogState").toString().equals("0")) {
				holder.tv_state.setText("报修");
				holder.tv_check.setVisibility(View.GONE);
			}
			if (logData.get(position).get("LogState").toString().equals("1")) {
				holder.tv_state.setText("审核");
				holder.tv_check.setVisibility(View.GONE);
			}
			if (logData.get(position).get("LogState").toString().equals("2")) {
				holder.tv_state.setText("响应");
				holder.tv_check.setVisibility(View.GONE);
			}
			if (logData.get(position).get("LogState").toString().equals("3")) {
				holder.tv_state.setText("派工");
				holder.tv_check.setVisibility(View.GONE);
			}
			if (logData.get(position).get("LogState").toString().equals("4")) {
				holder.tv_state.setText("维修中");
				holder.tv_check.setVisibility(View.GONE);
			}
			// Only state "5" shows the link, which opens WGXX_Check for this order's InfoID.
			if (logData.get(position).get("LogState").toString().equals("5")) {
				holder.tv_state.setText("完工");
				holder.tv_check.setVisibility(View.VISIBLE);
				holder.tv_check.setText("完工信息");
				holder.tv_check.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WXFW_Accept_Detail.this,
								WGXX_Check.class);
						intent.putExtra("InfoID", InfoID);
						startActivity(intent);
					}
				});
			}
			if (logData.get(position).get("LogState").toString().equals("6")) {
				holder.tv_state.setText("回访");
				holder.tv_check.setVisibility(View.GONE);
			}
			if (logData.get(position).get("LogState").toString().equals("B")) {
				holder.tv_state.setText("驳回");
				holder.tv_check.setVisibility(View.GONE);
			}
			if (logData.get(position).get("LogState").toString().equals("S")) {
				holder.tv_state.setText("暂停");
				holder.tv_check.setVisibility(View.GONE);
			}
			if (logData.get(position).get("LogState").toString().equals("Z")) {
				holder.tv_state.setText("评价");
				holder.tv_check.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Holds the child views of one log row so a recycled row can be refilled without looking them
	 * up again.
	 */
	class ViewHolder {
		TextView tv_title;
		TextView tv_sj;
		TextView tv_state;
		TextView tv_check;
		LinearLayout ll;
	}

}
