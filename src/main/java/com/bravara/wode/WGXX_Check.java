/*
 * Shows the completion details of one repair record, chosen by the "InfoID" intent extra, on three
 * tabs: two lists that share one ListView, and a photo panel. onCreate builds four request URLs
 * from the base address and InfoID, binds the views, wires the listeners and loads the tv_gs list
 * at once. Each load runs on a new thread, stores its result in fields and sends a Message whose
 * obj string tells myHandler which Runnable to post to update the views. The photo tab starts two
 * loads that each read a JSON array and download every picture; tapping a shown picture opens it
 * in a WebView inside a dialog. A load runs only when an active network is available; otherwise no
 * message is sent and the screen stays as it was.
 */
package com.bravara.wode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.adapter.CLAdapter;
import com.bravara.adapter.GSAdapter;
import com.bravara.utils.Constants;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class WGXX_Check extends Activity {

	private LinearLayout ll_pic;
	private ImageView iv_img1,iv_img2,iv_img3,iv_img4;
	/**
	 * Static so that the static getBitmapFromServer can read it. It is only set in onCreate, so it
	 * is null until an instance has been created.
	 */
	private static String yuming;
	/**
	 * Appended as-is to each request URL. If the extra is absent, string concatenation appends the
	 * text "null".
	 */
	private String InfoID;
	private TextView tv_cl,tv_gs,tv_pic;
	/**
	 * Rows for the tv_cl tab. The fetch thread assigns a new list here and runnable1 reads it.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_gs = new ArrayList<Map<String, String>>();
	/**
	 * First photo set, from urlpic. The five lists are parallel by index, and a pic entry may be
	 * null when a download or decode fails.
	 */
	private ArrayList<String> PhotoURL=new ArrayList<String>();
	private ArrayList<String> PhotoType=new ArrayList<String>();
	private ArrayList<String> StateID=new ArrayList<String>();
	private ArrayList<String> ID_pic=new ArrayList<String>();
	private ArrayList<Bitmap> pic=new ArrayList<Bitmap>();
	
	/**
	 * Second photo set, from urlwg, shown in iv_img3 and iv_img4. These lists are parallel by
	 * index like the first set.
	 */
	private ArrayList<String> PhotoURL_wg=new ArrayList<String>();
	private ArrayList<String> PhotoType_wg=new ArrayList<String>();
	private ArrayList<String> StateID_wg=new ArrayList<String>();
	private ArrayList<String> ID_pic_wg=new ArrayList<String>();
	private ArrayList<Bitmap> pic_wg=new ArrayList<Bitmap>();
	
	private String url,urlgs,urlwg,urlpic;
	
	/**
	 * Each path goes between the base address and InfoID.
	 */
	private String url_basic="/rspwcf/RspService/showrepairwgWxcl/";
	private String urlgs_basic="/rspwcf/RspService/showrepairwgGs/";
	private String urlwg_basic="/rspwcf/RspService/showrepairwgPhoto/";
	private String urlpic_basic="/rspwcf/RspService/getRepairPhotobyID/";
	/**
	 * A new adapter is made on every load. Each stays null until its first load completes.
	 */
	private GSAdapter gsAdapter;
	private CLAdapter clAdapter;
	private ListView listView;
	private ImageView btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wode_baoxiu_check_wgxx);
		// Must be set before any fetch starts, because every URL below and getBitmapFromServer
		// read it.
		yuming=Constants.NanJingyuming;
		Intent getinfo=getIntent();
		InfoID=getinfo.getStringExtra("InfoID");
		System.out.println(InfoID);
		// For InfoID "42" this gives the base address + "/rspwcf/RspService/showrepairwgWxcl/42".
		url=yuming+url_basic+InfoID;
		urlgs=yuming+urlgs_basic+InfoID;
		urlpic=yuming+urlpic_basic+InfoID;
		urlwg=yuming+urlwg_basic+InfoID;
		System.out.println(url);
		// setupView must run first, because addListenter and the runnables dereference the views
		// it looks up.
		setupView();
		addListenter();
		// Only the tv_gs list loads at start. The other tabs load when tapped.
		showrepairwgGs();
	}

	/**
	 * Built while the activity is constructed, so it posts to that thread's looper, where views
	 * may be touched. Each obj string maps to one runnable, and any other value is ignored.
	 */
	private Handler myHandler = new Handler() {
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
		}
	};

	/**
	 * Wraps whatever list object the fetch thread last assigned, so the adapter shows the newest
	 * rows.
	 */
	Runnable runnable1 = new Runnable() {
		public void run() {
			clAdapter=new CLAdapter(WGXX_Check.this, list);
			listView.setAdapter(clAdapter);
		}
	};
	
	Runnable runnable2 = new Runnable() {
		public void run() {
			gsAdapter=new GSAdapter(WGXX_Check.this, list_gs);
			listView.setAdapter(gsAdapter);
		}
	};
	
	Runnable runnable3 = new Runnable() {
		public void run() {
			// Only a list of exactly one or two URLs is displayed. Any other size leaves the image
			// views untouched. Two photos are shown only when both pictures came: a row that
			// failed part-way leaves pic shorter than PhotoURL.
			if(PhotoURL.size() != 0&&PhotoURL.size()==1&&pic.size()!=0)
			{
				iv_img1.setVisibility(View.VISIBLE);
				iv_img1.setImageBitmap(pic.get(0));
			}
			if(PhotoURL.size() != 0&&PhotoURL.size()==2&&pic.size()==2)
			{
				iv_img1.setVisibility(View.VISIBLE);
				iv_img2.setVisibility(View.VISIBLE);
				iv_img1.setImageBitmap(pic.get(0));
				iv_img2.setImageBitmap(pic.get(1));
			}
			
		}
	};
	
	/**
	 * Same size rules as runnable3, applied to the second photo set and iv_img3/iv_img4.
	 */
	Runnable runnable4 = new Runnable() {
		public void run() {
			if(PhotoURL_wg.size() != 0&&PhotoURL_wg.size()==1&&pic_wg.size()!=0)
			{
				iv_img3.setVisibility(View.VISIBLE);
				iv_img3.setImageBitmap(pic_wg.get(0));
			}
			if(PhotoURL_wg.size() != 0&&PhotoURL_wg.size()==2&&pic_wg.size()==2)
			{
				iv_img3.setVisibility(View.VISIBLE);
				iv_img4.setVisibility(View.VISIBLE);
				iv_img3.setImageBitmap(pic_wg.get(0));
				iv_img4.setImageBitmap(pic_wg.get(1));
			}
			
		}
	};


	/**
	 * Loads the tv_cl rows. If parsing throws, list keeps the object it had, which the tab click
	 * has just emptied, and "done1" is still sent, so an empty list is shown.
	 */
	private void showrepairwgWxcl() {
		new Thread(new Runnable() {
			public void run() {
				if (isOpenNetwork()) {
					String result = HttpUtil.sendGet(url);
					try {
						list = ParseUtil.getInfoList2(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println(result);
					Message msg = new Message();
					msg.obj = "done1";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as showrepairwgWxcl for list_gs, reported with "done2".
	 */
	private void showrepairwgGs() {
		new Thread(new Runnable() {
			public void run() {

				if (isOpenNetwork()) {
					String result = HttpUtil.sendGet(urlgs);
					try {
						list_gs = ParseUtil.getInfoList2(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = "done2";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	

	
	/**
	 * ll_pic is the panel shown for the photo tab in place of listView.
	 */
	private void setupView() {
		btn_back=(ImageView)findViewById(R.id.wode_baoxiu_check_wgxx_back);
		listView=(ListView)findViewById(R.id.wode_baoxiu_check_wgxx_listview);
		tv_cl=(TextView)findViewById(R.id.wode_baoxiu_check_wgxx_cl);
		tv_gs=(TextView)findViewById(R.id.wode_baoxiu_check_wgxx_gs);
		tv_pic=(TextView)findViewById(R.id.wode_baoxiu_check_wgxx_pic);
		iv_img1=(ImageView)findViewById(R.id.wode_baoxiu_check_wgxx_img1);
		iv_img2=(ImageView)findViewById(R.id.wode_baoxiu_check_wgxx_img2);
		iv_img3=(ImageView)findViewById(R.id.wode_baoxiu_check_wgxx_img3);
		iv_img4=(ImageView)findViewById(R.id.wode_baoxiu_check_wgxx_img4);
		ll_pic=(LinearLayout)findViewById(R.id.wode_baoxiu_check_wgxx_ll);
	}
	
	
	/**
	 * Each tab click highlights its own label, clears the other two backgrounds, toggles between
	 * listView and ll_pic, and reloads its data.
	 */
	private void addListenter() {
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		tv_gs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv_gs.setBackgroundResource(R.drawable.btn_pm);
				tv_cl.setBackgroundColor(Color.TRANSPARENT);
				tv_pic.setBackgroundColor(Color.TRANSPARENT);
				// showrepairwgGs assigns a new list. runnable2 then builds a fresh adapter instead
				// of notifying the old one; the old one is told of the clearing at once, since the
				// list view may still show it.
				list_gs.clear();
				if (gsAdapter != null) {
					gsAdapter.notifyDataSetChanged();
				}
				listView.setVisibility(View.VISIBLE);
				ll_pic.setVisibility(View.GONE);
				showrepairwgGs();
				
			}
		});
		
		// Same steps as the tv_gs tab, for list and clAdapter.
		tv_cl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv_cl.setBackgroundResource(R.drawable.btn_pm);
				tv_gs.setBackgroundColor(Color.TRANSPARENT);
				tv_pic.setBackgroundColor(Color.TRANSPARENT);
				list.clear();
				if (clAdapter != null) {
					clAdapter.notifyDataSetChanged();
				}
				listView.setVisibility(View.VISIBLE);
				ll_pic.setVisibility(View.GONE);
				showrepairwgWxcl();
				
			}
		});
		
		tv_pic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv_pic.setBackgroundResource(R.drawable.btn_pm);
				tv_gs.setBackgroundColor(Color.TRANSPARENT);
				tv_cl.setBackgroundColor(Color.TRANSPARENT);
				listView.setVisibility(View.GONE);
				ll_pic.setVisibility(View.VISIBLE);
				// Each photo fetch fills lists of its own and then puts them in place of these, so an
				// earlier fetch still running never writes to the lists cleared here. The pictures
				// are hidden with their lists until the new ones are shown, so no tap reads an
				// emptied list.
				iv_img1.setVisibility(View.GONE);
				iv_img2.setVisibility(View.GONE);
				iv_img3.setVisibility(View.GONE);
				iv_img4.setVisibility(View.GONE);
				PhotoURL.clear();
				PhotoType.clear();
				StateID.clear();
				ID_pic.clear();
				pic.clear();
				PhotoURL_wg.clear();
				PhotoType_wg.clear();
				StateID_wg.clear();
				ID_pic_wg.clear();
				pic_wg.clear();
				// Both loads start together on separate threads and report separately, so either
				// photo set can appear first.
				getRepairPhotobyID();
				showrepairwgPhoto();
				
			}
		});
		
		// The picture becomes visible only after runnable3 has seen at least one URL, so index 0
		// exists when it can be tapped. The URL is formed as in getBitmapFromServer: base +
		// "/rsp/" + path.
		iv_img1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imgUrl = yuming+"/rsp/"+PhotoURL.get(0);				
				showInfo(0,imgUrl);
			}
		});
		// Visible only when two URLs and two pictures were loaded, so index 1 exists.
		iv_img2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imgUrl = yuming+"/rsp/"+PhotoURL.get(1);				
				showInfo(1,imgUrl);
			}
		});
		// Reads the second photo set, PhotoURL_wg, not PhotoURL.
		iv_img3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imgUrl = yuming+"/rsp/"+PhotoURL_wg.get(0);				
				showInfo(2,imgUrl);
			}
		});
		iv_img4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String imgUrl = yuming+"/rsp/"+PhotoURL_wg.get(1);				
				showInfo(3,imgUrl);
			}
		});
		
	}
	
	
	/**
	 * The image is loaded by the WebView from imgUrl, not from the stored Bitmap. SINGLE_COLUMN
	 * layout and disabled scroll bars fit the picture to the dialog, and the OK button only closes
	 * it.
	 */
	private void showInfo(int i,String imgUrl) {
		//添加webview放到AlertDialog中
		WebView img=new WebView(this);
		WebSettings webSettings=img.getSettings();
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		img.setHorizontalScrollBarEnabled(false);
        img.setVerticalScrollBarEnabled(false);
        
		img.loadUrl(imgUrl);
		new AlertDialog.Builder(WGXX_Check.this)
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
	 * "done3" is sent only after GetJsonObjectPic returns, which is after every picture in the
	 * array has been downloaded.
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

	/**
	 * Same as getRepairPhotobyID for the second set, reported with "done4".
	 */
	private void showrepairwgPhoto() {
		new Thread(new Runnable() {
			public void run() {
				if (isOpenNetwork()) {
					GetJsonObjectWG();
					Message msg = new Message();
					msg.obj = "done4";
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * The whole response must be one JSON array. Lines are joined without separators. Every
	 * element appends to all five photo lists in the same order, so index i refers to one photo
	 * across them. Any exception stops the loop and keeps the entries added so far. The lists are
	 * this fetch's own and replace the fields at the end; the client is shut down either way.
	 */
	private void GetJsonObjectPic(){
		HttpClient httpClient=new DefaultHttpClient();
		StringBuilder builder=new StringBuilder();
		HttpGet httpGet=new HttpGet(urlpic.toString());
		// These locals shadow the fields of the same names, so every add in the loop goes to the
		// locals until the assignment after the finally block.
		ArrayList<String> ID_pic=new ArrayList<String>(),PhotoURL=new ArrayList<String>(),PhotoType=new ArrayList<String>(),StateID=new ArrayList<String>();
		ArrayList<Bitmap> pic=new ArrayList<Bitmap>();
		try{
			HttpResponse httpResponse=httpClient.execute(httpGet);
			BufferedReader buffer=new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			for(String s=buffer.readLine();s!=null;s=buffer.readLine()){
				builder.append(s);
			}
			buffer.close();
			Log.i("json_str", builder.toString());
			JSONArray jsonArray=new JSONArray(builder.toString());		

			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				
				ID_pic.add(jsonObject.getString("ID"));
				PhotoURL.add(jsonObject.getString("PhotoURL"));
				PhotoType.add(jsonObject.getString("PhotoType"));
				StateID.add(jsonObject.getString("StateID"));
				// Each picture is downloaded in turn inside the loop, so the load takes longer
				// with more photos. A null result is still added, which keeps pic aligned with
				// PhotoURL.
				pic.add(getBitmapFromServer(jsonObject.getString("PhotoURL")));
				System.out.println(PhotoURL.get(i)+"HHHHHHHHHHHHHHHH");
				System.out.println(pic.get(i));
			}	
		}catch(Exception e){
			e.printStackTrace();			
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		this.ID_pic=ID_pic;this.PhotoURL=PhotoURL;this.PhotoType=PhotoType;this.StateID=StateID;this.pic=pic;
	
	}
	
	/**
	 * Same steps as GetJsonObjectPic for urlwg, filling the _wg fields.
	 */
	private void GetJsonObjectWG(){

		HttpClient httpClient=new DefaultHttpClient();
		StringBuilder builder=new StringBuilder();
		HttpGet httpGet=new HttpGet(urlwg.toString());
		// These locals shadow the _wg fields in the same way until the assignment at the end.
		ArrayList<String> ID_pic_wg=new ArrayList<String>(),PhotoURL_wg=new ArrayList<String>(),PhotoType_wg=new ArrayList<String>(),StateID_wg=new ArrayList<String>();
		ArrayList<Bitmap> pic_wg=new ArrayList<Bitmap>();
		try{
			HttpResponse httpResponse=httpClient.execute(httpGet);
			BufferedReader buffer=new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			for(String s=buffer.readLine();s!=null;s=buffer.readLine()){
				builder.append(s);
			}
			buffer.close();
			Log.i("json_str", builder.toString());
			
			JSONArray jsonArray=new JSONArray(builder.toString());		
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				
				ID_pic_wg.add(jsonObject.getString("ID"));
				PhotoURL_wg.add(jsonObject.getString("PhotoURL"));
				PhotoType_wg.add(jsonObject.getString("PhotoType"));
				StateID_wg.add(jsonObject.getString("StateID"));
				
				pic_wg.add(getBitmapFromServer(jsonObject.getString("PhotoURL")));
				System.out.println(PhotoURL_wg.get(i)+"HHHHHHHHHHHHHHHH");
				System.out.println(pic_wg.get(i));
			}
	
		}catch(Exception e){
			e.printStackTrace();			
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		this.ID_pic_wg=ID_pic_wg;this.PhotoURL_wg=PhotoURL_wg;this.PhotoType_wg=PhotoType_wg;this.StateID_wg=StateID_wg;this.pic_wg=pic_wg;
	
	}

    /**
     * Builds base + "/rsp/" + imagePath and uses a new client for each call, which is shut down in
     * finally. It returns null on a protocol or I/O error or when the stream does not decode.
     * Other exceptions propagate to the caller's catch.
     */
    public static Bitmap getBitmapFromServer(String imagePath) {
		// 打开图片
    	String imgUrl = yuming+"/rsp/"+imagePath;
	    HttpGet  httpRequest = new HttpGet(imgUrl);
	    HttpClient httpClient = new DefaultHttpClient();
    	Bitmap bitmap = null;
	    try {
	        HttpResponse httpResponse = httpClient.execute(httpRequest);
	        HttpEntity entity = httpResponse.getEntity();
	        InputStream inputStream = entity.getContent();
	        System.out.println("图片流："+inputStream);
	        bitmap = BitmapFactory.decodeStream(inputStream);
	        System.out.println("为什么没有图片"+bitmap);
	        inputStream.close();
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        httpClient.getConnectionManager().shutdown();
	    }
		// Sizes are printed only when decoding succeeded.
		if (bitmap != null) {
			System.out.println(bitmap.getWidth());
			System.out.println(bitmap.getHeight());
		}
		System.out.println(bitmap);
	    return bitmap;
    }  
    
    //按新的宽高缩放图片
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
    	//获得图片的宽高
    	int width = bm.getWidth();
    	int height = bm.getHeight();
    	//计算缩放比例
    	float scaleWidth = ((float) newWidth) / width;
    	float scaleHeight = ((float) newHeight) / height;
    	//取得想要缩放的matrix参数
    	Matrix matrix = new Matrix();
    	// The two factors are independent, so the aspect ratio is not kept. For example, a 200×100
    	// bitmap asked for 100×100 gets 0.5 horizontally and 1.0 vertically.
    	matrix.postScale(scaleWidth, scaleHeight);
    	//得到新的图片
    	Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    	// createBitmap with filter true smooths the scaled pixels.
    	return newbm;
    }

	/**
	 * Returns false when there is no active network. Otherwise it returns that network's
	 * availability flag.
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}
}
