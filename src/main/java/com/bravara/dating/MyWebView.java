/*
 * Shows one article in a WebView. onCreate reads the "url" and "name" extras, sets up the WebView
 * and, only when a network is available, starts a worker thread that calls GetJsonObject.
 * GetJsonObject stores an HTML fragment in htmlString, a field shared by both threads, and the
 * thread then sends "done" to myHandler. myHandler posts runnable1, which wraps the fragment in a
 * page and loads it. Without a network, or when nothing was built, the WebView stays blank.
 */
package com.bravara.dating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fragmenttabhost_njlg.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyWebView extends Activity 
{
	WebView myWebView;
	WebSettings settings;
	TextView textView;
	ImageView fanhui;
	String urlString;
	String text;
	String htmlString;
	
     /**
      * Created while the activity is constructed, so it runs on the main looper, where the WebView
      * may be touched; any obj other than "done" is ignored.
      */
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
		public void run()
		{
			if (htmlString == null) // 请求或解析失败：不显示
			{
				return;
			}
			// The style rule stretches every image to the page width and keeps its aspect ratio,
			// so wide pictures fit the single-column layout.
			String html = "<html><head><style>img{width:100%; height:auto}</style></head><body>"+htmlString+"</body></html>";			
			myWebView.loadDataWithBaseURL(null, html, "text/html" , "UTF-8", null); 
		}
    	 
     };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		
		
		myWebView = (WebView) findViewById(R.id.mywebview);
		fanhui = (ImageView) findViewById( R.id.webview_fanhui );
		textView = (TextView) findViewById( R.id.webview_title );
		
		fanhui.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
					finish();
			}
		});
		
		
		settings = myWebView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true); 
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setBlockNetworkImage(false);			
		
		//接收数据
		Intent mIntent = this.getIntent();		 
		// Read before the worker thread starts, since GetJsonObject requests exactly this field.
		urlString = mIntent.getStringExtra("url");
		
		text = mIntent.getStringExtra("name");
		textView.setText(text);
		
		WebViewClient webViewClient = new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Toast.makeText(view.getContext(), "正在载入...", Toast.LENGTH_SHORT).show();
				super.onPageStarted(view, url, favicon);
			}
			
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The base class hears of the finished page only when the captured picture has a
				// non-zero area; a 0x800 capture gives 0 and the call is skipped.
				Picture picture = view.capturePicture();
				int width = picture.getWidth();  
	            int height = picture.getHeight();  
	            if (width*height != 0)
	            {
	            	super.onPageFinished(view, url);
	            }
				
			}
			
			@Override
			public void onLoadResource(WebView view, String url)
			{
				super.onLoadResource(view, url);
			}
		};
		
		
		new Thread( new Runnable()  
		{
			public void run( )
			{
				if (isOpenNetwork() == true)
				{
					htmlString = GetJsonObject();
					Message msg = new Message( );
					   msg.obj = "done";	
					   myHandler.sendMessage( msg );
				}
			}			
		}).start();
		
		
		
		// Setting the client after the thread has started still comes first: the "done" message
		// can only be handled on the main thread once onCreate has returned.
		myWebView.setWebViewClient(webViewClient);
		myWebView.clearCache( true );	
	}
	
	/**
	 * Runs on the worker thread. It joins the whole body into one string and parses it as a JSON
	 * array. For each element it rebuilds htmlString, so only the last element survives. Title,
	 * UpdateTime, Author and Clicks are HTML-escaped, while Description is appended as markup that
	 * renders. A missing key or a non-array body is printed, and the method returns whatever
	 * htmlString already held, null if nothing was built.
	 */
	private String GetJsonObject( )
	{
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
        HttpGet request = new HttpGet( urlString);
        System.out.println("nidaye");
   
          try
          {
           HttpResponse response = httpClient.execute( request );
           BufferedReader bufferedReader = 
            new BufferedReader(new InputStreamReader(response.getEntity().getContent()) );
           String line = bufferedReader.readLine();
           while( line != null )
           {
            builder.append( line );
            line = bufferedReader.readLine();
            
           }
           bufferedReader.close();
           
           Log.i("json_str", builder.toString( )     );  
           JSONArray jsonArray = new JSONArray( builder.toString() );   
           for( int i = 0; i < jsonArray.length(); i++)
           {     
            JSONObject  jsonObject = jsonArray.getJSONObject( i );  
            String Description = jsonObject.getString( "Description" );
            String Author = jsonObject.getString( "Author" );
            String Title = jsonObject.getString("Title");
            String UpdateTime = jsonObject.getString("UpdateTime");
            String Clicks = jsonObject.getString("Clicks");
            htmlString = new StringBuilder("<p style='text-align:center;font-weight:bold;font-size:18px'>").append(TextUtils.htmlEncode(Title)).append("<p>")
            .append("<p style='text-align:center;color:#333;font-size:14px'>").append(TextUtils.htmlEncode(UpdateTime)).append("   来源:").append(TextUtils.htmlEncode(Author)).append("   点击量:")
            .append(TextUtils.htmlEncode(Clicks)).append("<p><p>").append(Description).toString();
          
       }
     
   }catch (Exception e )
   {
    e.printStackTrace();
   }finally
   {
    httpClient.getConnectionManager().shutdown();
   }
        return htmlString;
   }
	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean isOpenNetwork( )
	  {
	   ConnectivityManager connManager=(ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
	   return connManager.getActiveNetworkInfo() != null ? connManager.getActiveNetworkInfo().isAvailable( ) : false;
	  }
}
