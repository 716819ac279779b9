/*
 * Lets a user pick a repair worker for one repair request and dispatch the request to them.
 * onCreate reads the request and department details from the Intent and starts a background GET of
 * the department's workers. Through myHandler, runnable1 then fills the worker list and preselects
 * the first worker. Tapping a worker posts a JSON dispatch body on a new thread with postData. The
 * POST reply comes back in a "done2" message, and runnable2 shows success and returns to
 * WXFW_Accept, or shows failure and stays.
 */
package com.bravara.pingtai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WXFW_Accept_Detail_PG extends Activity {
	private ImageView 	iv_back;
	private TextView tv_workerName;
	private mAdapter mAdapter;
	private ListView lv_worker;
	private	List<Map<String,Object>> workerData;
	/**
	 * The worker list URL is the host plus url_basic plus the AcceptDept code from the Intent;
	 * urlpg is the fixed endpoint the dispatch body is posted to.
	 */
	private String url,url_basic="/rspwcf/RspService/getRepair_Dept_Worker/";
	private String urlpg,urlpg_basic="/rspwcf/RspService/sl",yuming;
	private Button btn_confirm;
	private String InfoID,AcceptPersonName,AcceptDept,AcceptDeptName,AcceptPersonMobile,BuserName;
	/**
	 * Worker_ID and Worke_Name are parallel lists: index i in one belongs with index i in the
	 * other. GetJsonObject appends to both together and clears both together, so their sizes stay
	 * equal.
	 */
	private ArrayList<String> Worker_ID=new ArrayList<String>();
	private ArrayList<String> Worke_Name=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingtai_wxfw_accept_detail_pg);
		AcceptDept=getIntent().getStringExtra("AcceptDept");
		AcceptPersonName=getIntent().getStringExtra("AcceptPersonName");
		AcceptDeptName=getIntent().getStringExtra("AcceptDeptName");
		AcceptPersonMobile=getIntent().getStringExtra("AcceptPersonMobile");
		BuserName=getIntent().getStringExtra("BuserName");
		InfoID=getIntent().getStringExtra("InfoID");
		yuming="http://lg24h.example";
		url=yuming+url_basic+AcceptDept;
		urlpg=yuming+urlpg_basic;
		// The fetch starts before setupView looks up the views. Its message is handled on the main
		// thread only after onCreate returns, so lv_worker is set by the time runnable1 uses it.
		getRepair_Dept_Worker();
		setupView();
		addlistener();
	}
	public void getRepair_Dept_Worker() {
		new Thread(new Runnable() {
			public void run() {
				// With no usable network no message is sent, so the worker list stays empty and no
				// worker is preselected.
				if (isOpenNetwork()) {
					GetJsonObject();
					Message msg = new Message();
					msg.obj = "done";
					myHandler.sendMessage(msg);
				}	
			}
		}).start();
	}
	// 构建维修人员列表数据
		private List<Map<String, Object>> CongFuWuQiDuQu() {
			// Builds one row map per index from the two parallel lists, so it relies on them being
			// the same length.
			List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();  
			for (int i = 0; i < Worke_Name.size(); i++) {  
				HashMap<String,Object> map=new HashMap<String,Object>();  
					map.put("Worke_Name",Worke_Name.get(i));
					map.put("Worker_ID",Worker_ID.get(i));
				listItem.add(map);  
			} 
			return listItem;
		}

		
	private void setupView(){
		lv_worker=(ListView)findViewById(R.id.pingtai_wxfw_accept_detail_pg_listview);
		tv_workerName=(TextView)findViewById(R.id.pingtai_wxfw_accept_detail_pg_name);
		btn_confirm=(Button) findViewById(R.id.pingtai_wxfw_accept_detail_pg_confirm);
		iv_back=(ImageView) findViewById(R.id.pingtai_wxfw_accept_detail_pg_back);
	}
	private void addlistener(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		lv_worker.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows are built in list order and getItem returns only the position, so the
				// position indexes the parallel lists directly: tapping the third row reads
				// Worke_Name.get(2) and Worker_ID.get(2).
				tv_workerName.setText(Worke_Name.get(position).toString());
				worker_id=Worker_ID.get(position).toString();
				worker_name=tv_workerName.getText().toString();
				// Each tap sends a dispatch at once; the request goes to the tapped worker, not to
				// the preselected one.
				new Thread(new Runnable(){ 
					public void run() {
		            	// The body carries the request and department details from the Intent.
		            	// UserName comes from the stored preferences and is empty when none is
		            	// saved; sltype is always the dispatch type, and the three reason fields
		            	// are sent empty.
		            	Map<String,Object> map = new LinkedHashMap<String, Object>(); 
	            		map.put("Dept_Name", AcceptDeptName);
	            		map.put("Dept_Person", AcceptPersonName);
	            		map.put("Dept_Serial", AcceptDept);
	            		map.put("InfoID", InfoID);
	            		map.put("Person_Mobile", AcceptPersonMobile);
	            		SharedPreferences sp=getSharedPreferences("passwordFile", MODE_PRIVATE);
	            		String userName=sp.getString("name", "");
	            		map.put("UserName", userName);
	            		map.put("Worker_ID", worker_id);//接单人员，即维修人员
	            		map.put("Worker_Name", worker_name);
	            		map.put("bhyy", "");
	            		map.put("sltype","派工");
	            		map.put("zdyy", "");
	            		map.put("ztyy", "");
	            		JSONObject jsonObject = new JSONObject(map);
	            		System.out.println(jsonObject);
	            		String reply=postData(urlpg, jsonObject);
            			// This local msg shadows the static field. "done2" is sent whatever the
            			// POST outcome, with this request's own reply (null when it failed), and
            			// runnable2 decides success from it.
            			Message msg =new Message();
    					msg.obj="done2";
    					msg.getData().putString("reply", reply);
    					myHandler.sendMessage(msg);
					}
				}).start();		
			}
		});
	}
	/**
	 * A static field, so it is shared by every instance of this screen and holds only the latest
	 * response. runnable2 does not read it: each dispatch's reply comes with its own message.
	 */
	private static String msg="";
	/**
	 * Returns the response body only for HTTP 200. Any other status, or a protocol or I/O failure,
	 * returns null; a 500 reply, for example, yields null and runnable2 reports failure.
	 */
	public static String postData(String posturl,JSONObject jsonObject){
        String strResult=null;
        // 清除上一次请求的结果，避免失败时沿用旧的成功状态
        msg="";
        try {
            HttpParams parms = new BasicHttpParams();
            parms.setParameter("charset", "UTF-8");
            DefaultHttpClient httpclient = new DefaultHttpClient(parms);
            HttpPost httppost = new HttpPost(posturl);
            System.out.println(posturl);
            httppost.addHeader("Content-Type","application/json;charset=utf-8");
            Log.i("postlog", "");

            StringEntity s = new StringEntity(jsonObject.toString(),"UTF-8");
            s.setContentType("application/json");
            httppost.setEntity(s);
            System.out.println("vvvvvvvvvvvvvvvvvvvvvvvvvv");
            HttpResponse response = httpclient.execute(httppost);
            System.out.println(response.getStatusLine().getReasonPhrase());
            
            System.out.println(response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(response.getEntity()); 
                System.out.println(strResult);
                msg=strResult;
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
	 * Created on the main thread, so both runnables touch views there. "done" posts runnable1 to
	 * run later, while "done2" runs runnable2 straight away.
	 */
	private Handler myHandler = new Handler() {  
		public void handleMessage(Message msg) {   
			if(msg.obj.equals("done")){
				myHandler.post(runnable1);
			}
			if(msg.obj.equals("done2")){
				// Two quick taps run two dispatches, and each clears and sets the static msg; the
				// reply read is the one that came with this message, and runnable2 runs at once.
				reply=msg.getData().getString("reply");
				runnable2.run();
			}
		}  
	};  
	Runnable runnable1 = new Runnable(){  
		public void run() {  
			// Rebuilds the row data from the parallel lists before the adapter is created, because
			// getCount and getView read workerData.
			workerData = CongFuWuQiDuQu();  
			mAdapter = new mAdapter();
			lv_worker.setAdapter(mAdapter);
			// Preselects the first worker, matching the blue first row in the adapter. With no
			// workers (none in the department, or the fetch failed) nothing is preselected.
			if(Worke_Name.size()!=0){
				tv_workerName.setText(Worke_Name.get(0).toString());
				worker_id=Worker_ID.get(0).toString();
			}
		}  
	};  
	private String worker_id,worker_name,reply;
	Runnable runnable2 = new Runnable(){  
		public void run() {  
			// Success needs the reply to be exactly the JSON string literal "ok", quotes included.
			// A bare ok, any other text, or a null reply all count as failure.
			if("\"ok\"".equals(reply)){
				Toast.makeText(WXFW_Accept_Detail_PG.this.getApplicationContext(), "派工成功", Toast.LENGTH_SHORT).show();
				// On success a new list screen is started and this one finishes, so Back does not
				// return to the dispatch screen.
				Intent i=new Intent(WXFW_Accept_Detail_PG.this,WXFW_Accept.class);
				i.putExtra("InfoID", InfoID);
				startActivity(i);
				finish();
			}else{
				Toast.makeText(WXFW_Accept_Detail_PG.this.getApplicationContext(), "派工失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}; 
	
	private void GetJsonObject() {
		 HttpClient client = new DefaultHttpClient();
		 StringBuilder builder = new StringBuilder();
		 HttpGet get = new HttpGet(url);
	      HttpResponse response;
	   	  try {
	   	    response = client.execute(get);
	   	    BufferedReader reader = new BufferedReader(  
	   	    	    new InputStreamReader(response.getEntity().getContent()));  
	   	      // readLine drops the line breaks, so the builder holds the whole body joined into
	   	      // one line; JSON parsing is unaffected.
	   	      String s = reader.readLine();
	   	      while (s!= null) {
	   	        builder.append(s);
	   	        s = reader.readLine();
	   	      }
	   	      reader.close();
	   	      Log.i("json_str", builder.toString());
	   	      // The body must be a JSON array of worker objects. An object, invalid text, or an
	   	      // item without Worke_Name or Worker_ID throws and lands in the catch below.
	   	      JSONArray jsonArray = new JSONArray(builder.toString());
	   	      // New workers are appended to the existing lists. On any exception it is logged and
	   	      // the lists are emptied, so no half-read worker list is shown.
	   	      for (int i = 0; i < jsonArray.length(); i++) {
	   	        JSONObject jsonObject = jsonArray.getJSONObject(i);

	    	        Worke_Name.add(jsonObject.getString("Worke_Name"));
	    	        Worker_ID.add(jsonObject.getString("Worker_ID"));
	    	        System.out.println(Worke_Name.get(i));
	   	      }
	   	    } catch (Exception e) {
	   	      e.printStackTrace();
	   	      Worke_Name.clear();
	   	      Worker_ID.clear();
	   	    } finally {
	   	      // Runs on success and on failure, so the client's connections are released either
	   	      // way.
	   	      client.getConnectionManager().shutdown();
	   	    }
	}
	//适配器设定
			private class mAdapter extends BaseAdapter {
				public int getCount() {
					// workerData is assigned in runnable1 before this adapter is set on the list.
					return workerData.size();
				}
				public Object getItem(int position) {
					// Returns the position, not the row map; callers index the parallel lists
					// themselves.
					return position;
				}
				public long getItemId(int position) {
					return position;
				}
				public View getView(final int position, View convertView, ViewGroup parent) {
					ViewHolder holder;  
		            if (convertView == null) {  
		            	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pingtai_wxfw_accept_detail_pg_item, null);  
		                holder = new ViewHolder();  
		                holder.tv_title = (TextView) convertView.findViewById(R.id.pingtai_wxfw_accept_detail_pg_item_name);  
		                convertView.setTag(holder);  
		            } else {  
		                holder = (ViewHolder) convertView.getTag();  
		            }  
		            holder.tv_title.setText(workerData.get(position).get("Worke_Name").toString());
		            // Highlights the first row to mirror the default selection made in runnable1. Rows are
		            // recycled, so every other row gets the item layout's colour back.
		            if(position == 0){
		            	// The blue first row matches the worker that runnable1 preselects.
		            	holder.tv_title.setTextColor(Color.BLUE);
		            }else{
		            	holder.tv_title.setTextColor(Color.parseColor("#222222"));
		            }
					return convertView;
				}
			}  
			class ViewHolder {  
				/** 文字 */  
			    TextView tv_title;  
			}
	/**
	 * True only when there is an active network and it reports itself available; no active network
	 * gives false.
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}
	
}
