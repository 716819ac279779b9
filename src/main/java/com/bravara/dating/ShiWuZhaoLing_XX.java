/*
 * Shows one lost-and-found post. onCreate takes the "ID" extra, builds the detail URL and calls
 * HuoQu; HuoQu's worker thread checks the network and then runs GetJsonObject. GetJsonObject fills
 * the string fields from the JSON reply. Only when it returns true does "done" reach myHandler,
 * which posts runnable1 to copy those fields into the views on the main thread. A failed request
 * or an empty reply leaves the views as the layout defines them.
 */
package com.bravara.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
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

public class ShiWuZhaoLing_XX extends Activity 
{
	TextView biaoti,leixing,fabushijian,dianhua,xingming,jiage,dizhi;
	WebView neirong;
	ImageView fanhui;
	String ID,bt,lx,fbsj,dh,xm,nr,jg,dz;
	private String yuming;
	String url = "";
	ImageView img;
	
	Handler myHandler = new Handler() 
    {
         public void handleMessage(Message msg) 
         {
      	   	   if (msg.obj.equals("done"))
      	   	   {
                   myHandler.post(runnable1);
      	   	   }
         }
    };
    
    Runnable runnable1 = new Runnable()
    {
		@Override
		public void run() {
			biaoti.setText(bt);
			
			// "0" selects the first label; any other value selects the second.
			if("0".equals(lx)){
				leixing.setText("报失");
			}
			else	{
				leixing.setText("招领");
			}
			
			dianhua.setText(dh);
			xingming.setText(xm);
			fabushijian.setText(fbsj);
			dizhi.setText(dz);
			// org.json's getString returns the text "null" for a JSON null, so both that text and
			// a Java null clear the address.
			if(dz == null || dz.equals("null") ){
				dizhi.setText("");
			}else
			{
				dizhi.setText(dz);
			}
			
			// The description is HTML rendered by the WebView; a missing one loads an empty
			// document instead.
			if(nr == null || nr.equals("null")){
				neirong.loadDataWithBaseURL(null,"", "text/html" , "UTF-8", null);
				
			}else{
				neirong.loadDataWithBaseURL(null,nr,"text/html" , "UTF-8", null);
			}
		}
   	 
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.swzl_xx);
		yuming = "http://campus.example";
		ZhaoDaoKongJian();
		Intent intent = this.getIntent();
		ID = intent.getStringExtra("ID");
		// An ID of 42 gives the detail path ending in /42; a missing extra appends the text null.
		url = yuming + "/dshwcf/DshService/GetLostInfoList/" + ID;		
		
		System.out.println(url);
		HuoQu();
	}
	
	public void HuoQu()
	{
		new Thread( new Runnable()  
		{
			public void run( )
			{
				// The && short-circuits, so GetJsonObject is never called without a network.
				if (isOpenNetwork() && GetJsonObject() ) //请求或解析失败时不显示
				{
					Message msg = new Message( );
					   msg.obj = "done";	
					   myHandler.sendMessage( msg );
				}
			}			
		}).start();
	}
	
	
	 private boolean isOpenNetwork( ){
		 ConnectivityManager connManager=(ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
		 return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable( ) : false;
	 }
	
	public void ZhaoDaoKongJian()
	{
		biaoti=(TextView)findViewById(R.id.essc_xx_bt);
		leixing=(TextView)findViewById(R.id.essc_xx_lx);
		fabushijian=(TextView)findViewById(R.id.essc_xx_fbsj);
		dianhua=(TextView)findViewById(R.id.essc_xx_dh);
		xingming=(TextView)findViewById(R.id.essc_xx_xm);
		neirong=(WebView)findViewById(R.id.essc_xx_nr);
		jiage=(TextView)findViewById(R.id.essc_xx_jg);
		dizhi=(TextView)findViewById(R.id.essc_xx_dz);
		fanhui=(ImageView)findViewById(R.id.essc_xx_fh);
		img=(ImageView)findViewById(R.id.essc_xx_img);
		
		fanhui.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();	
			}
		});
	}
	
	
	
	
	
	/**
	 * Runs on the worker thread. It parses the whole body as a JSON array and copies each
	 * element's fields into the activity's fields, so the last element wins and ID takes the
	 * server's value. It returns true only for a non-empty array. An empty array, a missing key,
	 * or any I/O or parse error returns false.
	 */
	private boolean GetJsonObject( )
	{
		HttpClient httpClient = new DefaultHttpClient();  
		StringBuilder builder = new StringBuilder();
		HttpGet request = new HttpGet( this.url );
		try
		{
			HttpResponse response = httpClient.execute( request );
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( response.getEntity().getContent() ) );			               
			String line = bufferedReader.readLine();			             
			while( line != null )
			{
				builder.append( line );
				line = bufferedReader.readLine( );
			}	
			bufferedReader.close();
			JSONArray jsonArray = new JSONArray( builder.toString() );
			
			for( int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject  jsonObject = jsonArray.getJSONObject( i );
				
				ID = jsonObject.getString("ID");
				bt = jsonObject.getString("Title");
				lx = jsonObject.getString("LgType");
				xm = jsonObject.getString("Linkman");
				dh = jsonObject.getString("Mobile");
				nr = jsonObject.getString("Description");
				fbsj = jsonObject.getString("UpdateTime");
				dz = jsonObject.getString("LostgetAddress");
				
			}
			return jsonArray.length() > 0;
		}catch( Exception e )
		{
			e.printStackTrace();
		}finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}
}
