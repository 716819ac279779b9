/*
 * Shows one post with its replies and up to two attached photos, and lets the user reply to the
 * post and like or unlike the post or a reply. onCreate builds the request URLs from the stored
 * login values and the intent's InfoID, then starts three worker threads: one for the post body,
 * one for the reply list and one for the photos. Each worker stores its result in a field and
 * sends myHandler a message whose obj is a "doneN" tag. The handler posts the matching Runnable,
 * which runs on the main thread and updates the views. The post's like state lives in dzbz, while
 * resultdz holds the reply of whichever like request ran last.
 */
package com.bravara.dating;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.FTAdapter;
import com.bravara.main.ImageActivty;
import com.bravara.utils.HttpDownloader;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.ToastUtil;
import com.bravara.woyao.WY_FWJD;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class JianYanXianCe_HuiFu extends Activity implements AdapterView.OnItemClickListener {
	private ImageView iv_back, iv_gt, iv_publish;
	private EditText et_gtnr;
	private TextView bt, xm, sj, nr, djl, gts, title, dzs, fwdw;
	CheckBox gtdz;
	TextView gtdzs;
	private ProgressDialog dialog = null;
	private FTAdapter adapter;
	private SharedPreferences sp;
	private String UserName, Nickname, ReadCount, ReplyCount, Btime, Bcontent,
			loginState, InfoID, BuserName, TypeName, Title, userID;
	private ImageView pic, dz, image1, image2;
	private ListView listView;
	String imagename;
	private String[] pathSegments;
	private String result, resultdz, jmbz1, urlpic;
	/**
	 * Post like state: 1 once runnable1 sees a PID for this user, -1 when it does not, and 0
	 * before runnable1 has run; the like button ignores clicks while it is 0.
	 */
	private int dzbz = 0;
	/**
	 * Return code that downimage stores for runnable9; the starting value -2 matches none of the
	 * cases runnable9 acts on.
	 */
	private int irc = -2;
	/**
	 * Parallel lists filled together by GetJsonObjectPic, so index i in each belongs to the same
	 * JSON element; an imagepic entry is null when getBitmapFromServer could not decode that
	 * photo.
	 */
	private ArrayList<String> PhotoURL = new ArrayList<String>();
	private ArrayList<String> PhotoType = new ArrayList<String>();
	private ArrayList<String> StateID = new ArrayList<String>();
	private ArrayList<String> ID_pic = new ArrayList<String>();
	private ArrayList<Bitmap> imagepic = new ArrayList<Bitmap>();
	/**
	 * onCreate prepends yuming and appends InfoID to this path to form urlpic.
	 */
	private String urlpic_basic = "/sspwcf/SspService/getPhotoList/";

	// Dispatches worker-thread results to the matching UI update
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tag is checked on its own; posting the Runnable queues it on this handler's
			// main-thread looper, so the views are touched only from the UI thread.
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
			if (msg.obj.equals("done5")) {
				myHandler.post(runnable5);
			}
			if (msg.obj.equals("done6")) {
				myHandler.post(runnable6);
			}
			if (msg.obj.equals("done7")) {
				myHandler.post(runnable7);
			}
			if (msg.obj.equals("done8")) {
				myHandler.post(runnable8);
			}
			if (msg.obj.equals("done9")) {
				myHandler.post(runnable9);
			}
		}
	};
	/**
	 * Holds the post model URL at first; the like listeners later reassign it to a like or unlike
	 * endpoint just before sending.
	 */
	String url = "";
	String url_replay = "";
	String url_gthf = "";
	/**
	 * Static so that the static getBitmapFromServer can build image URLs; it is assigned in
	 * onCreate before any fetch starts.
	 */
	private static String yuming;
	/**
	 * Post fields parsed by ParseUtil.getInfoMap; runnable1 reads them by key and treats the text
	 * "null" as an absent value.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jyxc_hf);
		// The defaults mean a missing loginState reads as "hh", which is not "true", so the reply
		// button refuses to post until a login has stored "true".
		sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
		loginState = sp.getString("loginState", "hh");
		userID = sp.getString("id", "0");
		// An empty stored id becomes "0" so the URL keeps all its path segments; for example,
		// InfoID 42 gives ".../getBaseModel/42/0" instead of ".../42/".
		if (userID.equals("")) {
			userID = "0";
		}
		UserName = sp.getString("name", "hh");
		Nickname = sp.getString("Nickname", "");
		yuming = "http://service.example";
		InfoID = getIntent().getStringExtra("InfoID");
		Title = getIntent().getStringExtra("Title");
		jmbz1 = getIntent().getStringExtra("jmbz");
		url = yuming + "/sspwcf/SspService/getBaseModel/" + InfoID + "/"
				+ userID;
		url_replay = yuming + "/sspwcf/SspService/getReplayList/" + InfoID
				+ "/" + userID;
		url_gthf = yuming + "/sspwcf/SspService/savebaseinfo/";
		urlpic = yuming + urlpic_basic + InfoID;
		// Views must be looked up and listeners attached before the workers start, because the
		// runnables they trigger write straight into these views.
		setupView();
		addListener();
		// The three requests run in parallel and may finish in any order; each one updates
		// separate views, so order does not matter.
		getinfomodel();
		getReplayList();
		getPhotoList();
		title.setText("帖子详情");
	}

	/**
	 * Loads the replies into list and always sends done2, even when parsing fails, so runnable2
	 * rebinds whatever list holds. runnable3 also calls this method after a successful reply.
	 */
	private void getReplayList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.sendGet(url_replay);
				System.out.println(result);
				try {
					list = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = "done2";
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Unlike getReplayList, a parse failure returns without sending done1. The header then stays
	 * blank and dzbz stays 0, which disables the post like button.
	 */
	private void getinfomodel() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpUtil.sendGet(url);
				try {
					map = ParseUtil.getInfoMap(result);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Message msg = new Message();
				msg.obj = "done1";
				myHandler.sendMessage(msg);
			}

		}).start();
	}

	/**
	 * Registers this activity as the list's item listener, so a tap on a reply row reaches
	 * onItemClick, where that row's like checkbox is wired up.
	 */
	private void setupView() {
		iv_back = (ImageView) findViewById(R.id.jyxc_hf_back);
		iv_publish = (ImageView) findViewById(R.id.jyxc_hf_fb);
		iv_gt = (ImageView) findViewById(R.id.jyxc_hf_gtfb);
		et_gtnr = (EditText) findViewById(R.id.jyxc_hf_gtnr);
		bt = (TextView) findViewById(R.id.jyxc_hf_bt);
		xm = (TextView) findViewById(R.id.jyxc_hf_xm);
		sj = (TextView) findViewById(R.id.jyxc_hf_sj);
		nr = (TextView) findViewById(R.id.jyxc_hf_content);
		djl = (TextView) findViewById(R.id.jyxc_hf_djl);
		gts = (TextView) findViewById(R.id.jyxc_hf_gts);
		title = (TextView) findViewById(R.id.jyxc_hf_title);
		pic = (ImageView) findViewById(R.id.jyxc_hf_pic);
		listView = (ListView) findViewById(R.id.jyxc_hf_listview);
		dzs = (TextView) findViewById(R.id.jyxc_hf_dzs);
		fwdw = (TextView) findViewById(R.id.jyxc_hf_fwdw);
		dz = (ImageView) findViewById(R.id.jyxc_hf_dz);
		image1 = (ImageView) findViewById(R.id.jyxc_hf_img1);
		image2 = (ImageView) findViewById(R.id.jyxc_hf_img2);
		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(true);
	}

	/**
	 * Builds a fresh FTAdapter over the current list each time, replacing any earlier adapter.
	 */
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			adapter = new FTAdapter(JianYanXianCe_HuiFu.this, list);
			listView.setAdapter(adapter);
		}
	};
	Runnable runnable1 = new Runnable() {

		@Override
		public void run() {
			bt.setText(map.get("Title"));
			nr.setText(map.get("Bcontent"));
			xm.setText(map.get("BuserName"));
			sj.setText(map.get("Btime"));
			djl.setText("点击[" + map.get("ReadCount") + "]");
			gts.setText("跟帖[" + map.get("GCount") + "]");
			dzs.setText(map.get("Priase"));
			// Service unit text: only the project when the department is "null", only the
			// department when the project is "null", both joined by a space when both are present
			// (department "A" and project "B" give "A B"), and empty when both are "null".
			if (map.get("AcceptDeptName").equals("null")
					&& !map.get("Project_Name").equals("null")) {
				fwdw.setText(map.get("Project_Name"));
			} else if (map.get("Project_Name").equals("null")
					&& !map.get("AcceptDeptName").equals("null")) {
				fwdw.setText(map.get("AcceptDeptName"));
			} else if (!map.get("Project_Name").equals("null")
					&& !map.get("AcceptDeptName").equals("null")) {
				fwdw.setText(map.get("AcceptDeptName") + " "
						+ map.get("Project_Name"));
			} else {
				fwdw.setText("");
			}
			// A PID other than "null" shows the liked icon and sets dzbz to 1; otherwise the
			// unliked icon is shown and dzbz is -1, which selects the request the dz button sends
			// next.
			if (!map.get("PID").equals("null")) {
				dz.setBackgroundResource(R.drawable.dianzan);
				dzbz = 1;
			} else {
				dz.setBackgroundResource(R.drawable.undianzan);
				dzbz = -1;
			}
		}
	};

	/**
	 * Dismisses the progress dialog opened by the reply button. Success means the body is exactly
	 * "ok" with its quotes; on success the input is cleared and the replies are reloaded.
	 */
	Runnable runnable3 = new Runnable() {
		@Override
		public void run() {
			dialog.dismiss();
			if (result.equals("\"ok\"")) {
				ToastUtil.show(JianYanXianCe_HuiFu.this, "发布成功！！！");
				et_gtnr.setText("");
				// Clearing and notifying first removes the old rows at once; getReplayList then
				// supplies a new list and a new adapter.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				getReplayList();
			} else {
				ToastUtil.show(JianYanXianCe_HuiFu.this, "发布失败！！！");
			}
		}
	};

	/**
	 * Handles a post like. On "ok" the count text is parsed and raised by one, so "5" becomes "6",
	 * and dzbz flips to 1. The body "\"my\"" gets its own toast.
	 */
	Runnable runnable4 = new Runnable() {
		@Override
		public void run() {
			if (resultdz.equals("\"ok\"")) {
				int num = Integer.parseInt(dzs.getText().toString()) + 1;
				dzs.setText(num + "");
				dz.setBackgroundResource(R.drawable.dianzan);
				dzbz = 1;
			} else if (resultdz.equals("\"my\"")) {
				ToastUtil.show(JianYanXianCe_HuiFu.this, "亲，自己不可以给自己点赞哦！");
			} else {
				ToastUtil.show(JianYanXianCe_HuiFu.this, "点赞失败！");
			}
		}
	};

	/**
	 * Handles a post unlike. On "ok" the count drops by one, for example "6" to "5", and dzbz
	 * returns to -1.
	 */
	Runnable runnable5 = new Runnable() {
		@Override
		public void run() {
			if (resultdz.equals("\"ok\"")) {
				int num = Integer.parseInt(dzs.getText().toString()) - 1;
				dzs.setText(num + "");
				dz.setBackgroundResource(R.drawable.undianzan);
				dzbz = -1;
			} else {
				ToastUtil.show(JianYanXianCe_HuiFu.this, "取消点赞失败！");
			}
		}
	};

	/**
	 * Handles a reply like for the row last tapped, whose checkbox and count are held in gtdz and
	 * gtdzs. On failure the listener is removed before unchecking, so setChecked does not fire
	 * onCheckedChanged and send an unlike request.
	 */
	Runnable runnable6 = new Runnable() {
		@Override
		public void run() {
			Log.i("点赞陈宫", resultdz);
			if (resultdz.equals("\"ok\"")) {
				int num = Integer.parseInt(gtdzs.getText().toString()) + 1;
				Log.i("点赞陈宫", num + "");
				gtdzs.setText(num + "");
			} else if (resultdz.equals("\"my\"")) {
				gtdz.setOnCheckedChangeListener(null);
				gtdz.setChecked(false);
				ToastUtil.show(JianYanXianCe_HuiFu.this, "亲，自己不可以给自己点赞哦！");
			} else {
				gtdz.setOnCheckedChangeListener(null);
				gtdz.setChecked(false);
				ToastUtil.show(JianYanXianCe_HuiFu.this, "点赞失败！");
			}
		}
	};

	/**
	 * Handles a reply unlike. On failure the box is set back to checked with the listener detached
	 * first, for the same reason as in runnable6.
	 */
	Runnable runnable7 = new Runnable() {
		@Override
		public void run() {
			Log.i("点赞陈宫", resultdz);
			if (resultdz.equals("\"ok\"")) {
				int num = Integer.parseInt(gtdzs.getText().toString()) - 1;
				Log.i("点赞quxiao", num + "");
				gtdzs.setText(num + "");
			} else {
				gtdz.setOnCheckedChangeListener(null);
				gtdz.setChecked(true);
				ToastUtil.show(JianYanXianCe_HuiFu.this, "点赞失败！");
			}
		}
	};

	/**
	 * Shows the photos only when there are exactly one or two. One URL needs at least one bitmap,
	 * and two URLs need exactly two bitmaps; with any other count, both images stay in their
	 * layout state.
	 */
	Runnable runnable8 = new Runnable() {
		@Override
		public void run() {
			if (PhotoURL.size() != 0 && PhotoURL.size() == 1
					&& imagepic.size() != 0) {
				image1.setVisibility(View.VISIBLE);
				image1.setImageBitmap(imagepic.get(0));
			}

			if (PhotoURL.size() != 0 && PhotoURL.size() == 2
					&& imagepic.size() == 2) {
				image1.setVisibility(View.VISIBLE);
				image2.setVisibility(View.VISIBLE);
				image1.setImageBitmap(imagepic.get(0));
				image2.setImageBitmap(imagepic.get(1));
			}
		}
	};

	/**
	 * irc 0 and irc 1 both open ImageActivty with the saved file name, -1 shows a failure toast,
	 * and any other value does nothing.
	 */
	Runnable runnable9 = new Runnable() {
		@Override
		public void run() {
			Log.i("图片名称..", imagename);
			if (irc == 0) {
				Intent intent = new Intent(JianYanXianCe_HuiFu.this,
						ImageActivty.class);
				intent.putExtra("imagename", imagename);
				startActivity(intent);
			} else if (irc == 1) {
				Intent intent = new Intent(JianYanXianCe_HuiFu.this,
						ImageActivty.class);
				intent.putExtra("imagename", imagename);
				startActivity(intent);
			} else if (irc == -1) {
				ToastUtil.show(JianYanXianCe_HuiFu.this, "加载图片失败！");
			}
		}
	};

	private void addListener() {
		image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full URL is yuming + "/ssp/" + the stored path, and the file name is the
				// fourth "/"-separated segment; for example, "a/b/c/d.jpg" splits into [a, b, c,
				// d.jpg] and gives "d.jpg".
				String imgUrl = yuming + "/ssp/" + PhotoURL.get(0);
				if (PhotoURL.get(0) != null) {
					pathSegments = PhotoURL.get(0).split("/");
					imagename = pathSegments[3];
				}
				downimage(imgUrl);
			}
		});

		image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imgUrl = yuming + "/ssp/" + PhotoURL.get(1);
				if (PhotoURL.get(1) != null) {
					pathSegments = PhotoURL.get(1).split("/");
					imagename = pathSegments[3];
				}
				downimage(imgUrl);
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// dzbz chooses the request: -1 sends topriase and reports through done4, 1 sends repriase
		// through done5, and 0 sends nothing. The "lz" segment marks the post, where replies use
		// "hf".
		dz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dzbz == -1) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							url = yuming + "/sspwcf/SspService/topriase/"
									+ InfoID + "/lz/" + userID;
							try {
								resultdz = HttpUtil.sendGet(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.obj = "done4";
							myHandler.sendMessage(msg);
						}
					}).start();
				} else if (dzbz == 1) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							url = yuming + "/sspwcf/SspService/repriase/"
									+ InfoID + "/lz/" + userID;
							try {
								resultdz = HttpUtil.sendGet(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.obj = "done5";
							myHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		});

		// Opens WY_FWJD with jmbz1 plus "xq" (for example, "abc" becomes "abcxq") and closes this
		// screen.
		iv_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String jmbz = jmbz1 + "xq";
				Intent intent = new Intent(JianYanXianCe_HuiFu.this,
						WY_FWJD.class);
				intent.putExtra("jmbz", jmbz);
				startActivity(intent);
				finish();
			}
		});

		// A reply needs loginState "true" and non-empty text; the modal progress dialog opened
		// here is dismissed in runnable3 when done3 arrives.
		iv_gt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bcontent = et_gtnr.getText().toString();
				if (!loginState.equals("true")) {
					ToastUtil.show(JianYanXianCe_HuiFu.this, "登陆之后才能进行回复！");
				} else {
					if (Bcontent.equals("") || Bcontent.length() == 0) {
						ToastUtil.show(JianYanXianCe_HuiFu.this, "回复内容不能为空！");
					} else {
						dialog = ProgressDialog.show(JianYanXianCe_HuiFu.this,
								"请稍等...", "提交中...", true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Only the reply text goes through encodePathSegment; InfoID,
								// userID, UserName and Nickname are inserted into the path as they
								// are.
								result = HttpUtil.sendGet(url_gthf + InfoID
										+ "/" + userID + "/" + UserName + "/"
										+ Nickname + "/" + HttpUtil.encodePathSegment(Bcontent));
								Message msg = new Message();
								msg.obj = "done3";
								myHandler.sendMessage(msg);
							}
						}).start();
					}
				}
			}
		});
	}

	/**
	 * The row's item is cast to HashMap, so the adapter's items must be HashMaps. A row's checkbox
	 * gets its listener only after the row is tapped, and gtdz and gtdzs then point at that row
	 * for runnable6 and runnable7.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> map = (HashMap<String, String>) listView
				.getAdapter().getItem(position);
		gtdz = (CheckBox) view.findViewById(R.id.jyxc_hf_item_checkBox);
		gtdzs = (TextView) view.findViewById(R.id.jyxc_hf_item_dzs);
		final String cid = map.get("CID");
		gtdz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("点赞成功", "dddddd");
				// A checked box sends topriase and an unchecked box sends repriase, each with this
				// row's CID and the "hf" segment.
				if (isChecked) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							url = yuming + "/sspwcf/SspService/topriase/" + cid
									+ "/hf/" + userID;
							try {
								resultdz = HttpUtil.sendGet(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.obj = "done6";
							myHandler.sendMessage(msg);
						}
					}).start();
				} else if (!isChecked) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							url = yuming + "/sspwcf/SspService/repriase/" + cid
									+ "/hf/" + userID;
							try {
								resultdz = HttpUtil.sendGet(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.obj = "done7";
							myHandler.sendMessage(msg);
						}
					}).start();
				}
			}

		});
	}

	/**
	 * Loads imgUrl into a new WebView with single-column layout and hidden scroll bars, then shows
	 * it in a dialog whose button only closes it.
	 */
	private void showInfo(int index, String imgUrl) {
		WebView img = new WebView(this);
		WebSettings webSettings = img.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		img.setHorizontalScrollBarEnabled(false);
		img.setVerticalScrollBarEnabled(false);
		img.loadUrl(imgUrl);
		new AlertDialog.Builder(this).setView(img).setTitle("详情")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * With no available network, done8 is never sent and both image views keep their layout state.
	 */
	private void getPhotoList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isOpenNetwork()) {
					GetJsonObjectPic();
					Message msg = new Message();
					msg.obj = "done8";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Runs on the getPhotoList worker. It joins the body's lines without separators, parses the
	 * result as a JSON array, and downloads each bitmap in turn on this thread. An exception stops
	 * the loop but keeps the entries added so far, and the connection manager is shut down in
	 * every case.
	 */
	private void GetJsonObjectPic() {
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet get = new HttpGet(urlpic);
		try {
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			reader.close();
			Log.i("pic---", builder.toString());
			JSONArray jsonArray = new JSONArray(builder.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ID_pic.add(jsonObject.getString("ID"));
				PhotoURL.add(jsonObject.getString("PhotoURL"));
				PhotoType.add(jsonObject.getString("PhotoType"));
				StateID.add(jsonObject.getString("StateID"));
				imagepic.add(getBitmapFromServer(jsonObject
						.getString("PhotoURL")));
				System.out.println(PhotoURL.get(i) + "HHHHHHHHHHHHHHHH");
				System.out.println(imagepic.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Fetches yuming + "/ssp/" + imagePath and decodes the stream. It returns null when the
	 * request throws ClientProtocolException or IOException, or when the data does not decode as
	 * an image.
	 */
	public static Bitmap getBitmapFromServer(String imagePath) {
		String imgUrl = yuming + "/ssp/" + imagePath;
		HttpGet get = new HttpGet(imgUrl);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		HttpEntity entity;
		InputStream is;
		Bitmap pic = null;
		try {
			response = client.execute(get);
			entity = response.getEntity();
			is = entity.getContent();
			System.out.println("图片流：" + is);
			pic = BitmapFactory.decodeStream(is);
			System.out.println("为什么没有图片" + pic);
			is.close();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (pic != null) {
			System.out.println(pic.getWidth());
			System.out.println(pic.getHeight());
		}
		System.out.println(pic);
		return pic;
	}

	/**
	 * Scales each axis on its own to reach the target size; for example, 200x100 resized to
	 * 100x100 gives factors 0.5 and 1.0. The final true argument turns on filtering.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	/**
	 * Makes sure the ydhq folder exists on external storage, then downloads into "/ydhq/bxxq/"
	 * under imagename, which the image click handler set just before. The return code goes to irc
	 * for runnable9.
	 */
	private void downimage(final String imgUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("图片路径..", imgUrl);
				HttpDownloader httpDownloader = new HttpDownloader();
				File pictureFileDir = new File(
						Environment.getExternalStorageDirectory(), "/ydhq");
				if (!pictureFileDir.exists()) {
					pictureFileDir.mkdirs();
				}
				irc = httpDownloader.downFile(imgUrl, "/ydhq/bxxq/", imagename);
				Message msg = new Message();
				msg.obj = "done9";
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Returns false when there is no active network; otherwise it returns that network's
	 * isAvailable.
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}
}
