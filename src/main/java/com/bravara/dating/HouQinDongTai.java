/*
 * Shows a news list under a picture carousel, filling both from web-service GET requests made on
 * background threads. onCreateView picks a header layout by screen size and adds it to the list.
 * It then starts the picture request and the first-page request, and each worker thread reports
 * back through myHandler with a tag in msg.obj. Page replies carry a request number, so a refresh
 * makes earlier page replies be dropped. runnable1 rebuilds the list and runnable2 appends to it,
 * while runnable3 builds the carousel pages and dots from list_pic that MyAdapter and
 * MyPageChangeListener then read.
 */
package com.bravara.dating;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.hu.cache.ImageLoader;
import com.bravara.adapter.NEWSAdapter;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.utils.WangLuo;
import com.bravara.view.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HouQinDongTai extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	
	private XListView listview;
	private ImageLoader mImageLoader;
	 
	//图片viewpager
    private  int currentItem  = 0;  
	    //定义一个Handler  
	    private Handler handler = new Handler(){  
	          // Moves the carousel to currentItem on any message it receives; MyPageChangeListener
	          // keeps currentItem equal to the page last selected.
	          public void handleMessage(Message msg) {  
	        	 viewPager.setCurrentItem(currentItem);
	          };  
	      };
	//开启handler的三种状态
	private Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// done1 means the first page or a refresh is ready, done2 means more rows are ready,
			// and done3 means the picture list is ready. Each tag is posted as a runnable on this
			// handler's thread. A result of a request that a later refresh replaced is dropped;
			// the rows of done1 and done2 come with the message and are handed over in the posted
			// runnable itself, so no other result can take them before they are read.
			if ((msg.obj.equals("done1") || msg.obj.equals("done2")) && msg.arg1 != request) {
				// Example: the first load is numbered 1; a pull refresh raises request to 2, so a
				// late reply tagged 1 ends here and its rows are never shown.
				return;
			}
			// For done3 the message has no data bundle entries, so rows is null and is not used on
			// that path.
			final List<Map<String, String>> rows = (List<Map<String, String>>) msg.getData().getSerializable("list");
			if (msg.obj.equals("done1")) {
				myHandler.post(new Runnable() {
					public void run() {
						list_first = rows;
						runnable1.run();
					}
				});
			}
			if (msg.obj.equals("done2")) {
				myHandler.post(new Runnable() {
					public void run() {
						list_more = rows;
						runnable2.run();
					}
				});
			}
			if (msg.obj.equals("done3")) {
				myHandler.post(runnable3);
			}
		}
	};
	private NEWSAdapter adapter;
	private int page = 1;
	private int request;// 首页加载（首次、刷新）的序号：只有最近一次的结果会显示
	
	private List<Map<String, String>> list_pic = new ArrayList<Map<String, String>>();//存放图片
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();//保存第一次数据
	private List<Map<String, String>> list_more = new ArrayList<Map<String, String>>();//暂时保存加载更多数据
	private List<Map<String, String>> list_first;//暂时保存刷新得到的第一页，与加载更多的数据分开
	
	private String url;//列表
	private String url_pic;//图片
	private View headerLayout;
	private String yuming;
	
	
    //轮播图
    private ChildViewPager viewPager;//轮播图ViewPager
	private List<ImageView> imageViews;  //滑动的图片集合
	private List<ImageView> dotImageViews;  ///显示图片的轮播点
	private ImageView iv_dot;//加载到布局中的轮播点
	/**
	 * These are static, so the last measured size is shared by all instances of this class;
	 * onCreateView sets them each time before jiazai_xml reads them.
	 */
	private static int screenWidth = 0;//屏幕宽度
	private static int screenHeight = 0;//屏幕高度
	private int densityDPI = 0;	//屏幕dpi值
	private TextView xinwen_id;
	private TextView xinwen_biaoti;
	private TextView xinwen_zuozhe;
	private TextView xinwen_shijian;
	private boolean networkState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment; runnable3 uses it to load each carousel picture into its
		// ImageView.
		mImageLoader = new ImageLoader(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v=inflater.inflate(R.layout.list_page, null);
		
		yuming="http://campus-service.example";
		
		networkState=WangLuo.detect(getActivity());
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        densityDPI =dm.densityDpi;
        System.out.println(densityDPI+">>>>>>>>>>>>>>>>>>>>>"+density);
        //获取屏幕的分辨率
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// Must run after the screen metrics above are set, because jiazai_xml compares them. It
		// must also run before addHeaderView, since that call needs headerLayout.
		jiazai_xml();
		
		
		listview=(XListView) v.findViewById(R.id.hqdt_listview);
		listview.setPullLoadEnable(true);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		
		// HuoQu appends the page number to this URL, so page 2 requests ".../getpagelist/2".
		url=yuming+"/dshwcf/DshService/getpagelist/";//新闻列表的URL
		url_pic=yuming+"/dshwcf/DshService/getPiclist";//获取图片的URL
		
		
		// The header is added here, before runnable1 calls setAdapter. Older ListView versions
		// accept headers only before an adapter is set. It is not selectable, so it is no news row.
		listview.addHeaderView(headerLayout, null, false);//添加活动图片轮播
		
	    // The picture and page requests run at the same time and may answer in either order, since
	    // runnable3 and runnable1 work on different views.
	    getPiclist();//解析图片路径，并显示，实现轮播
		
	    HuoQu();//加载第一页列表
		
		return v;
	}

	/**
	 * 获取图片data
	 */
	private void getPiclist(){
		new Thread(new Runnable() {
			Message message=new Message();
			@Override
			public void run() {
				String result=HttpUtil.sendGet(url_pic);
				try {
					// list_pic is replaced on the worker thread before the message is sent; if
					// parsing throws, it keeps its earlier contents and done3 is still sent, so
					// runnable3 builds from those.
					list_pic=ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				message.obj="done3";//传递值给handler
				myHandler.sendMessage(message);
			}
		}).start();
	}

	//请求网络
	public void HuoQu() {
		// request is raised on the calling thread before the worker starts, so the handler
		// compares this reply's number with the newest one when it arrives.
		final int mine = ++request;
		new Thread(new Runnable() {
			Message message = new Message();

			@Override
			public void run() {
				String result = HttpUtil.sendGet(url + page);
				List<Map<String, String>> rows;
				try {
					rows = ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					// null is still sent, so the handler always gets a reply and the refresh
					// indicator can be stopped.
					rows = null;
					e.printStackTrace();
				}
				message.obj = "done1";
				message.arg1 = mine;
				// The rows travel inside the message bundle instead of a shared field, so two
				// replies cannot overwrite each other's rows.
				message.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(message);
			}
		}).start();

	}
	
	private void HuoQu_more(){
		// request is not raised here: a load-more belongs to the current first page, and a refresh
		// started meanwhile makes this reply stale.
		final int mine=request;
		new Thread(new Runnable() {
			Message message=new Message();
			@Override
			public void run() {
				String result=HttpUtil.sendGet(url+page);
				List<Map<String, String>> rows;
				try {
					rows=ParseUtil.getInfoList2(result);
				} catch (Exception e) {
					rows=null;
					e.printStackTrace();
				}
				message.obj="done2";
				message.arg1=mine;
				message.getData().putSerializable("list", (Serializable) rows);
				myHandler.sendMessage(message);
			}
		}).start();
	}
	
	Runnable runnable1 = new Runnable() {//导入ListView
		@Override
		public void run() {
			// Replaces the whole list and builds a new adapter; refresh uses this path too. The
			// list is cleared before the null check, so a failed load (null) leaves it empty.
			list.clear();
			if(list_first!=null){
				list.addAll(list_first);
				// A new adapter is built on each first-page load, over the same list object that
				// runnable2 later appends to.
				adapter = new NEWSAdapter(getActivity(), list);
				listview.setAdapter(adapter);
				onLoad();
			}else{
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				listview.stopRefresh();
			}
		}
	};
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			// Appends to the existing rows. It relies on the adapter that runnable1 created. A
			// failed load (null) steps the page back, so the next load-more asks for it again.
			if (list_more!=null) {
				list.addAll(list_more);
				adapter.notifyDataSetChanged();
				onLoad();
			}else{
				// Example: going to page 3 fails, page falls back to 2, and the next load-more
				// raises it to 3 and asks again.
				page--;
				listview.stopLoadMore();
			}
		}
	};
	
	/**
	 * Stops both pull indicators and stamps the list with the current time; called only after a
	 * successful load.
	 */
	private void onLoad() {
		// This text is shown as the last refresh time, on a 24-hour clock.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = sDateFormat.format(curDate);
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(str);
	}
	
	Runnable runnable3= new Runnable() {//显示轮播图
		@Override
		public void run() {
		//将view添加到ViewPager中
		imageViews = new ArrayList<ImageView>();  
			// One ImageView is made per entry, in list_pic order, so a pager position indexes
			// imageViews and list_pic alike.
			for(int i = 0;i<list_pic.size();i++){//遍历list，依次获取图片的url，再将图片显示到轮播图上
				ImageView	imageView= new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// The picture address is the domain followed by PicURL, so PicURL must be a path
				// on the same host.
				mImageLoader.DisplayImage(yuming+list_pic.get(i).get("PicURL").toString(), imageView, false);
				imageViews.add(imageView);  
			}
			viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					// The tap opens the detail page for the picture the pager shows.
					String ID=list_pic.get(viewPager.getCurrentItem()).get("ID");
					Intent intent=new Intent();
					intent.putExtra("url", yuming+"/dshwcf/DshService/GetNewsInfoList/"+ID);
					intent.putExtra("name", "新闻公告");
					System.err.println(yuming+"/dshwcf/DshService/GetNewsInfoList/"+ID);
					intent.setClass(getActivity(), MyWebView.class);
					startActivity(intent);
				}
			});
			viewPager.setAdapter(new MyAdapter());//设置填充ViewPager页面的适配器  
			viewPager.setOnPageChangeListener(new MyPageChangeListener());//设置一个监听器，当ViewPaper中的页面改变时调用 
			//添加轮播点
			dotImageViews = new ArrayList<ImageView>();  
			// The dot row lives in the header layout that jiazai_xml chose, so each of those
			// layouts must contain viewGroup.
			ViewGroup group = (ViewGroup)headerLayout.findViewById(R.id.viewGroup);
			// Clearing first means that building the carousel again leaves one dot per picture
			// rather than adding to old ones.
			group.removeAllViews(); //移除轮播点
				for(int i = 0; i < list_pic.size(); i++){     
					iv_dot = new ImageView(getActivity());  
					// Each dot is 10 by 10 pixels with 5-pixel margins on its left and right.
					LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(10,10);  
					itemParams.setMargins(5, 0, 5, 0);  //设置四周空间
					iv_dot.setLayoutParams(itemParams);  
		            iv_dot.setPadding(20, 0, 20, 0);  
			        dotImageViews.add(iv_dot);  
		            // The first dot starts selected because the pager opens on page 0.
		            if(i==0){  //加载第一个点  
				            dotImageViews.get(i).setBackgroundResource(R.drawable.dot_selected);  
				    }  
		            else{  //加载其他的点
				            dotImageViews.get(i).setBackgroundResource(R.drawable.dot_none);   
				    }  
		            group.addView(dotImageViews.get(i));  
			 }  
		}  
	};
	
	
	    //判断分辨率，加载相应的xml
		 public void jiazai_xml(){
	        	LayoutInflater inflater = getActivity().getLayoutInflater();  	
	        	// Only exact matches of height, width and dpi pick a special layout; for example
	        	// 480x854 at 160 dpi gets viewpager4, and any size not listed, such as 1080x1920,
	        	// falls through to viewpager.
	        	if(screenHeight==1280&&screenWidth==800&&densityDPI==160){
	        		headerLayout = inflater.inflate(R.layout.viewpager2, null);
	        	}
	        	else if (screenHeight==1024 && screenWidth==600 && densityDPI==160) 
	        	{
					headerLayout = inflater.inflate(R.layout.viewpager3, null); 
                }
	        	else if (screenHeight==854 && screenWidth==480 && densityDPI==160||
	        			screenHeight==800 && screenWidth == 480 && densityDPI==160
                 ) 
	        	{
					headerLayout = inflater.inflate(R.layout.viewpager4, null); 
                }
	        	else if (screenHeight==1280 && screenWidth==720 && densityDPI==320 || screenHeight==960 && screenWidth==540 && densityDPI==240) 
	        	{
					headerLayout = inflater.inflate(R.layout.viewpager5, null); 
                }
	        	else
	        	{
	        		headerLayout = inflater.inflate(R.layout.viewpager, null);
	        	}
	        	// viewPager is taken from whichever header was inflated, so every one of those
	        	// layouts must hold adv_pager.
	        	viewPager = (ChildViewPager) headerLayout.findViewById(R.id.adv_pager);
	        }
	
	  /** 
     * 填充ViewPager页面的适配器 
     *  
     * */  
    private class MyAdapter extends PagerAdapter {  
	        
		 @Override  
        public int getCount() {  
            // The count comes from list_pic while pages come from imageViews; runnable3 builds
            // both from the same list, so their sizes match.
            return list_pic.size();  
        }  
 
		 @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager)container).addView(imageViews.get(position));  
            return imageViews.get(position);  
        }  
 
		 @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView((View)object);  
        }  
 
		 @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return view==object;  
        }  

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so after recreation the pager restores nothing and starts from
			// its adapter again.
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}  
       
    }
	
	 /** 
     * 当ViewPager中页面的状态发生改变时调用 
     *  
     * */  
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
    	private int oldPosition=0;
    	  
        public void onPageSelected(int position) {  
            currentItem = position;  
            oldPosition=position;

            // Every dot is first set selected and all but the current one reset, leaving only it
            // marked; with 3 dots and position 1 the result is none, selected, none.
            for(int i = 0; i < dotImageViews.size(); i++){    
            	dotImageViews.get(i).setBackgroundResource(R.drawable.dot_selected);   
                if(position!=i){    
                	dotImageViews.get(i).setBackgroundResource(R.drawable.dot_none);    
                }    
            }    
        }  

        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  

        public void onPageScrollStateChanged(int arg0) {  
        }  
    }  
	
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The news id is read from the tapped row's own views rather than from position, so
			// the header row at the top does not shift it; the grey text marks the row as read.
			view.setBackgroundResource(R.drawable.listview_item_selecor);
			xinwen_id=(TextView) view.findViewById(R.id.xinwen_id);
			xinwen_biaoti=(TextView) view.findViewById(R.id.xinwen_biaoti);
			xinwen_zuozhe=(TextView) view.findViewById(R.id.xinwen_text_zuozhe);
			xinwen_shijian=(TextView) view.findViewById(R.id.xinwen_text_shijain);
			xinwen_biaoti.setTextColor(getResources().getColor(R.color.gray));
			xinwen_zuozhe.setTextColor(getResources().getColor(R.color.gray));
			xinwen_shijian.setTextColor(getResources().getColor(R.color.gray));
			Intent intent=new Intent();
			// The id text shown in the row is appended to the detail URL opened in MyWebView.
			intent.putExtra("url", yuming+"/dshwcf/DshService/GetNewsInfoList/"+xinwen_id.getText());
			intent.putExtra("name", "新闻公告");
			intent.setClass(getActivity(), MyWebView.class);
			startActivity(intent);
		}
	@Override
	public void onRefresh() {
		// page returns to 1 before HuoQu because HuoQu requests url plus page.
		page = 1;
	      HuoQu();
	}
	@Override
	public void onLoadMore() {
	      // page is raised before the request; runnable2 lowers it again if the load fails.
	      page++;
	      HuoQu_more();
	}
	
}
