/*
 * Builds a home screen: the saved user name decides the login state, the user's details are
 * fetched and saved to preferences, a banner carousel runs in a ViewPager, and fourteen menu items
 * are split across two drag grids. onCreateView must run initData before initGridView, because
 * initData fills list, and initADViews before any banner response, because it looks up pager and
 * group. The carousel starts with two bundled images, and each onResume requests server images
 * that replace them. Auto-scroll runs on a single-thread scheduled executor that raises pageIndex
 * and posts to carouselHandler, which moves the pager on the handler's looper thread. The page
 * listener stops the executor on a drag and restarts it when the pager goes idle.
 */
package com.galsavio.szwcg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavio.domin.Db_Center_GridviewItem;
import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.MyIntegralWebView;
import com.galsavio.szwcg.bike.BikeWebView;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.login.RegisterActivity;
import com.galsavio.szwcg.manageOurCity.ManagerOurCity;
import com.galsavio.szwcg.setting.MyInfoActivity;
import com.galsavio.szwcg.toilet.TolietWebview;
import com.galsavio.tool.Sys;
import com.galsavio.view.MyDragGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.zbar.lib.ThreeBags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityFragment extends Fragment{
	
	private View view;
	/**
	 * Fallback banner images; the fallback loops read indexes 0 and 1, so this array needs at
	 * least two entries.
	 */
	private int[] drawablesId = {R.drawable.one, R.drawable.two};
	private MyDragGridView mDragGridView;
	private MyDragGridView mDragGridView2;
	/**
	 * Menu items in the order of the three icon and text arrays; initData fills it and
	 * initGridView splits it.
	 */
	private List<Db_Center_GridviewItem> list = null;
	private Context mContext;
	private String username = null;
	/**
	 * Set only in onCreateView from whether the saved user name is empty; the header and the grid
	 * click rules read it.
	 */
	private Boolean isLogin = false;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private boolean isDefault = true;
	
	private LinearLayout center_isLogin = null;
	private TextView center_username = null;
	private TextView center_isloginImg = null;
	private LinearLayout center_noLogin = null;
	private LinearLayout location = null;
	private WebView webview = null;
	private ProgressBar progressbar;
	/**
	 * Parses a JSON object and stores its phone and biketoken in the userInfo preferences, passing
	 * each through Sys.isCheckNull. If either key is missing, getString throws and nothing is
	 * written. Failures are ignored.
	 */
	AsyncHttpResponseHandler userInfoHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				JSONObject obj = new JSONObject(content);
				String phone = obj.getString("phone");
				String biketoken = obj.getString("biketoken");
				SharedPreferences sp = mContext
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("phone", Sys.isCheckNull(phone));
				editor.putString("biketoken", Sys.isCheckNull(biketoken));
				// commit writes both keys together and returns only after they are stored.
				editor.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {

		}
	};
	private TextView locationImg = null;
	private TextView login = null;
	private TextView register = null;
	
	/**
	 * Builds one pager page per element of the response array, replaces views, then rebuilds the
	 * adapter and dots through initAdPager. If an element throws while parsing, initAdPager is
	 * skipped, so the pager keeps its old adapter while views holds only the pages built so far.
	 */
	AsyncHttpResponseHandler bannerHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
					JSONArray jsonarray = new JSONArray(content);
					views = new ArrayList<View>();
					if(jsonarray!=null){
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject obj = jsonarray.getJSONObject(i);
							// Every element must carry both imagepath and id, or the whole update
							// stops at that element.
							String imagePath = obj.getString("imagepath");
							String id = obj.getString("id");
							View one = LayoutInflater.from(mContext).inflate(R.layout.center_guideitem_layout, null);
							ImageView imageview = (ImageView)one.findViewById(R.id.guide_item);
							// Caches in memory and on disc, and shows img_default as the stub, for
							// an empty URI and on a load failure.
							options = new DisplayImageOptions.Builder() //
								.showStubImage(R.drawable.img_default) //
								.showImageForEmptyUri(R.drawable.img_default)//
								.showImageOnFail(R.drawable.img_default) // 
								.cacheInMemory() // 
								.cacheOnDisc() //
								.displayer(new BitmapDisplayer() {
									// Applies an identity matrix, so there is no scaling; FIT_XY
									// then stretches the bitmap to the page's bounds without
									// keeping its aspect ratio.
									@Override
									public Bitmap display(Bitmap bm, ImageView imageView) {
										//爆屏处理
										Matrix matrix = new Matrix();  
							            int height = bm.getHeight();  
							            int width = bm.getWidth();  
							             
								         Bitmap source = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
								         imageView.setImageBitmap(source);
								         imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								         return null;
											}
									}).build(); //
								// Loads asynchronously; the page is added at once and shows the
								// stub until the image arrives.
								imageLoader.displayImage(imagePath, imageview,options,null);
							// The element's id is kept on the image as its content description.
							imageview.setContentDescription(Sys.isCheckNull(id));
							views.add(one);
						}
					}else{
						//如果轮播图无内容，添加默认图片
						LayoutInflater inflater = LayoutInflater.from(mContext);
						views = new ArrayList<View>();
						for (int i = 0; i < 2; i++) {
							View one = inflater.inflate(R.layout.center_guideitem_layout, null);
							((ImageView) one.findViewById(R.id.guide_item))
									.setImageResource(drawablesId[i]);
							views.add(one);
						}
						
					}
					initAdPager();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Falls back to the two bundled images and rebuilds the pager; any exception while doing
		// so is discarded.
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			try{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				views = new ArrayList<View>();
				for (int i = 0; i < 2; i++) {
					View one = inflater.inflate(R.layout.center_guideitem_layout, null);
					((ImageView) one.findViewById(R.id.guide_item))
							.setImageResource(drawablesId[i]);
					views.add(one);
				}
				initAdPager();
			}catch(Exception ex){
			}
		}
	};

	/**
	 * 十四个大的图标
	 */
	private int[] menuIcons_big = new int[] { R.drawable.icon_chengshidajiaguan_big,
			R.drawable.banshidating_b,R.drawable.bangtingche_b,  R.drawable.zhaogongce_b, R.drawable.bangtingche_b,
			R.drawable.xinwendongtai_b, R.drawable.bianmintongzhi_b,
			R.drawable.gonggongzixingche_b, R.drawable.wodejifen_b, R.drawable.icon_shiminhudong_big,
			R.drawable.weitingchaxun_b,R.drawable.menqiansanbao_b, R.drawable.icon_chengshizhaoming_big ,
			R.drawable.gerenzhongxin_b };
	/**
	 * 十四个小的图标
	 */
	private int[] menuIcons_small = new int[] { R.drawable.icon_chengshidajiaguan_small,
			R.drawable.banshidating_s,R.drawable.bangtingche_s,  R.drawable.zhaogongce_s, R.drawable.bangtingche_s,
			R.drawable.xinwendongtai_s, R.drawable.bianmintongzhi_s,
			R.drawable.gonggongzixingche_s, R.drawable.wodejifen_s,
			R.drawable.icon_shiminhudong_small, R.drawable.weitingchaxun_s,
			R.drawable.menqiansanbao_s,R.drawable.icon_chengshizhaoming_small, R.drawable.gerenzhongxin_s };
	/**
	 * 十四个图标下的文字
	 */
	private int[] menuArray = new int[] { R.string.chengshidajiaguang,
			R.string.office_hall, 
			R.string.bangtingche,  
			R.string.zhaogongce,
			R.string.wodexiaoxi,
			R.string.news,
			R.string.bianmingtongzhi,
			R.string.common_bike,
			R.string.myIntegral,
			R.string.shiminghudong,
			R.string.weitingchaxun,
			R.string.menqiansanbao,
			R.string.chengshizhaoming,
			R.string.personal_Center };

	/**
	 * Current banner pages; initADViews and bannerHandler each replace it as a whole, and every
	 * initAdPager call hands it to a new AdVPAdapter.
	 */
	ArrayList<View> views = new ArrayList<View>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order of the init calls below matters: initGridView reads the list that initData
		// builds, and the banner callbacks use the pager and group that initADViews finds.
		view = inflater.inflate(R.layout.activity_center, null);
		mContext = getActivity();
		// An absent name defaults to an empty string, which counts as logged out.
		username = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName",
				"");
		if (Sys.isNull(username)) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		imageLoader = ImageLoader.getInstance();
		// Runs each time the view is created, on the shared ImageLoader instance, with the
		// library's default configuration.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		initData();
		initViews();
		initJsonHandler();
		initADViews();
		initGridView();
		initWebview();
		return view;
	}
	
	private void initWebview() {
		webview = (WebView) view.findViewById(R.id.center_webview);
		// WebView extends AbsoluteLayout, so the bar is placed at x=0, y=0, full width and 20
		// pixels tall, over the page content.
		progressbar = new ProgressBar(getActivity(), null,	android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20, 0, 0));
        webview.addView(progressbar);
		// Only configures the view here; no page is loaded in this class.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setUseWideViewPort(true);
	}
	
	private void initViews() {
		center_isLogin = (LinearLayout) view
				.findViewById(R.id.center_isLogin);
		// The logged-in header, login and register each get their own instance of
		// loginOnClickListener, which routes by view id.
		center_isLogin.setOnClickListener(new loginOnClickListener());
		
		center_noLogin = (LinearLayout) view
				.findViewById(R.id.center_noLogin);
	
		center_isloginImg = (TextView) view
				.findViewById(R.id.center_isloginImg);
		center_username = (TextView) view
				.findViewById(R.id.center_username);
		
		// Exactly one of the two headers is visible, chosen from isLogin as it stood when the view
		// was created.
		if (isLogin) {
			center_isLogin.setVisibility(View.VISIBLE);
			center_noLogin.setVisibility(View.GONE);
			center_username.setText(username);
		} else {
			center_isLogin.setVisibility(View.GONE);
			center_noLogin.setVisibility(View.VISIBLE);
		}
		location = (LinearLayout) view.findViewById(R.id.location);
		locationImg = (TextView) view.findViewById(R.id.locationImg);
		//给地图和用户的图标设置字体图标
		Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(),"iconfonts/iconfont.ttf");  
		locationImg.setTypeface(iconfont);  
		center_isloginImg.setTypeface(iconfont);  
		
		login = (TextView) view.findViewById(R.id.login);
		login.setOnClickListener(new loginOnClickListener());
		register = (TextView) view.findViewById(R.id.register);
		register.setOnClickListener(new loginOnClickListener());
	}
	

	/**
	 * 初始数据
	 */
	private void initData() {
		// Reads the saved name again and requests that user's details, even when the name is
		// empty; the reply goes to userInfoHandler.
		String username = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName",
				"");
		RequestParams params = new RequestParams();
		params.add("username", username);
		UMOHttpService.get("http://cityservice.example/szcgServices/service/user/userbyname.do", params, userInfoHandler);
		list = new ArrayList<Db_Center_GridviewItem>();
		// The loop length comes from menuIcons_big while the other two arrays are read at the same
		// index, so all three must stay the same length and in the same order.
		for (int i = 0; i < menuIcons_big.length; i++) {
			Db_Center_GridviewItem item = new Db_Center_GridviewItem(
					menuIcons_big[i], menuIcons_small[i],   menuArray[i]);
			list.add(item);
		}
	}
	
	@Override
	public void onDestroyView() {
		// 页面销毁时停止轮播，不再让定时线程切换已不显示的图片
		if (isTaskRun) {
			stopTask();
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests the banner list on every resume; each reply rebuilds the pager, and a failure
		// puts the two bundled images back.
		Thread t = new Thread(){
			public void run() {
				super.run();
				UMOHttpService.get("http://cityservice.example/szcgServices/service/advertising/slidejson.do",new RequestParams(), bannerHandler);
			};
		};
		t.start();
		
	}
	
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler = null;

	private void initJsonHandler() {
		
		// onSuccess returns early when isExist() is false.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				if(!isExist()){
					return;
				}
				
				
			}
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				
			}
		};
	}

	private void initGridView() {
		mDragGridView = (MyDragGridView) view.findViewById(R.id.dragGridView);
		mDragGridView2 = (MyDragGridView) view.findViewById(R.id.dragGridView2);
		List<Db_Center_GridviewItem> list1 = new ArrayList<Db_Center_GridviewItem>();
		List<Db_Center_GridviewItem> list2 = new ArrayList<Db_Center_GridviewItem>();
		DragAdapter mDragAdapter;
		// Items 0 to 3 go to the first grid with 2 columns and adapter type 1; the rest go to the
		// second with 4 columns and type 2. With 14 items that is 2 rows of 2 and then 3 rows of
		// 4, 4 and 2. A new adapter is set on each pass, but each one wraps the same growing list,
		// so the last adapter shows every item.
		for (int i = 0; i < list.size(); i++) {
			if(i<4){
				list1.add(list.get(i));
				mDragAdapter = new DragAdapter(mContext, list1,1);
				mDragGridView.setNumColumns(2);
				mDragGridView.setAdapter(mDragAdapter);
				mDragGridView.setOnItemClickListener(new myDragGridOnItemClickListener());
				mDragAdapter.notifyDataSetChanged();
			}else{
				list2.add(list.get(i));
				mDragAdapter = new DragAdapter(mContext, list2,2);
				mDragGridView2.setNumColumns(4);
				mDragGridView2.setAdapter(mDragAdapter);
				mDragGridView2.setOnItemClickListener(new myDragGridOnItemClickListener());
				mDragAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 移除两个GridView的拖拽图像
	 */
	public void removeDragViewImage() {
		// 页面的视图还没建立（重建后尚未显示）时没有拖拽图像
		if (mDragGridView == null) {
			return;
		}
		// Both grids are found together in initGridView, so the null check on the first covers the
		// second.
		mDragGridView.removeDragImage();
		mDragGridView2.removeDragImage();
	}
	
	/**
	 * 改变GridView的列数
	 */
	public void setColumnWidth(int width,int colume) {
		// Applies to the first grid only; the second keeps the four columns set in initGridView.
		mDragGridView.setNumColumns(colume);
	}
	
	
	
	private ViewGroup group;
	private ViewPager pager;
	private ImageView[] imageViews;
	private ImageView imageView;
	/**
	 * A new executor is made by each startTask and shut down by stopTask; isTaskRun records
	 * whether one is running.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private boolean isTaskRun;
	AdVPAdapter adVPAdapter;
	
	private void initADViews() {
		group = (ViewGroup) view.findViewById(R.id.viewGroup);
		pager = (ViewPager) view.findViewById(R.id.pager);
		
		// Clears the pager's background.
		pager.setBackgroundDrawable(null);
		// 显示的每一个view
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The two bundled pages go in at once, so the pager is not empty while the banner request
		// is pending.
		views = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			View one = inflater.inflate(R.layout.center_guideitem_layout, null);
			((ImageView) one.findViewById(R.id.guide_item))
					.setImageResource(drawablesId[i]);
			views.add(one);
		}
		isDefault = true;
		initAdPager();
		
	}

	private void initAdPager() {
		// 设置数据并制定View的适配器
		adVPAdapter = new AdVPAdapter(views, mContext, isDefault);
		setCurrentItem();
		pager.setAdapter(adVPAdapter);
		// 设置View的事件切换监听器
		pager.setOnPageChangeListener(new GuidePageChangeListener());

		// One dot per page, sized from the new adapter, so the dots match the server list after a
		// rebuild.
		imageViews = new ImageView[adVPAdapter.getCount()];

		// 热点图标
		group.removeAllViews();
		for (int i = 0; i < adVPAdapter.getCount(); i++) {
			imageView = new ImageView(mContext);
			// Each dot is 30 by 30 pixels, and the 20-pixel side padding spaces the dots apart.
			// The first dot is lit whatever page is current.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(30, 30);
			imageView.setLayoutParams(lp);
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			// 设置第一个为白色圆点。
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused_white);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_white);
			}
			// 设置几个点，几个ViewPager几个点
			group.addView(imageViews[i]);
		}
	}

	
	/**
	 * Written by the scroll thread, the page listener and setCurrentItem; ScrollTask raises it
	 * before each move.
	 */
	private int pageIndex = 1;
	/**
	 * 设置当前view 在加入了手动滚动后，自动执行的setCurrentItem中的数据要更新
	 */
	private void setCurrentItem() {
		// Wraps the index: -1 becomes 2, and a value equal to the page count becomes 0. With two
		// pages, a tick raises 1 to 2, which wraps to page 0.
		if (pageIndex == -1) {
			pageIndex = 2;
		} else if (pageIndex == adVPAdapter.getCount()) {
			pageIndex = 0;
		}

		// false jumps to the page without a smooth scroll animation.
		pager.setCurrentItem(pageIndex, false);
		
		
	}
	
	
	/**
	 * 停止滚动
	 */
	private void stopTask() {
		isTaskRun = false;
		// shutdownNow cancels the repeating tick; a message already posted to carouselHandler is
		// still delivered.
		scheduledExecutorService.shutdownNow();
	}

	/**
	 * 开始滚动
	 */
	private void startTask() {
		// A shut-down executor cannot be reused, so each start creates a fresh one.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 2秒后开始，每3秒执行一次
		
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);
		isTaskRun = true;
	}
	/**
	 * View的滚动排ScrollTask
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			// Runs on the executor thread and only raises the index; the pager is moved later by
			// the handler on its looper thread.
			synchronized (pager) {
				pageIndex++;
				carouselHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}
	

	// 当Handler被创建会关联到创建它的当前线程的消息队列，该类用于往消息队列发送消息
	// 消息队列中的消息由当前线程内部进行处理
	// 当前线程切换了新的图片
	Handler carouselHandler = new MyHandler1(this);

	/**
	 * 防止内存泄露
	 * @ClassName: MyHandler1
	 */
	public class MyHandler1 extends Handler {
		/**
		 * The handler holds the fragment weakly, so a queued carousel message does not keep the
		 * fragment alive.
		 */
		private final WeakReference<MainActivityFragment> fragmentRef;
		//指定弱引用
		public MyHandler1(MainActivityFragment fragment) {
			// With no Looper given, the handler binds to the looper of the thread that constructed
			// the fragment.
			fragmentRef = new WeakReference<MainActivityFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (fragmentRef != null) {
				MainActivityFragment fragment = fragmentRef.get();
				fragment.setCurrentItem();
			}
		};
	}


	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);

	};
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Auto-scroll starts only here, when the pager goes idle while no task runs; a drag
			// while a task runs stops it, so a swipe pauses the carousel until it settles.
			if (state == ViewPager.SCROLL_STATE_IDLE && !isTaskRun) {
				// 只有当前状态停下 才执行setCurrentItem
				setCurrentItem();
				// 开始自动滚动
				startTask();
			} else if (state == ViewPager.SCROLL_STATE_DRAGGING && isTaskRun) {
				// 如果手动滚动，停止自动滚动
				stopTask();
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Records the page the user lands on, so the next tick continues from it rather than
			// from an older index.
			pageIndex = position;
			// position stays below imageViews.length because the dots and the pages come from the
			// same adapter count. The chosen dot is lit and every other dot is reset.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused_white);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_white);
				}
			}
		}
	}
	
	public class loginOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Picks the target by view id: the logged-in header opens the user info screen, and
			// login and register open their own screens.
			switch (v.getId()) {
			//已登录，进入个人信息
			case R.id.center_isLogin:
				intent.setClass(mContext,
						MyInfoActivity.class);
				startActivity(intent);
				break;
			//登陆
			case R.id.login:
				intent.setClass(mContext,
						LoginActivity.class);
				startActivity(intent);
				break;
			//注册
			case R.id.register:
				intent.setClass(mContext,
						RegisterActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * 单个导航条的点击事件
	 */
	public class myDragGridOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Chooses the target by the item's displayed text rather than its position, so the
			// text of the menuArray strings must match these literals exactly.
			TextView v = (TextView) view.findViewById(R.id.item_text);
			String title = v.getText().toString();
			Intent intent = new Intent();
			if (title.equals("门前三包")) {
				intent.setClass(mContext, ThreeBags.class);
			}else if (title.equals("城事大家管")) {
				// Entries that need a user send a logged-out user to LoginActivity instead, using
				// isLogin as set at view creation.
				if(isLogin){
					intent.setClass(mContext, ManagerOurCity.class);
				}else{
					intent.setClass(mContext, LoginActivity.class);
				}
			} else if (title.equals("个人中心")) {
				if (isLogin) {
					intent.setClass(mContext,
							MyInfoActivity.class);
				} else {
					intent.setClass(mContext, LoginActivity.class);
				}
			}else if (title.equals("办事大厅")) {
				// Pages given as a url and title extra open in a web view screen that receives
				// both.
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/case/banshidating.do");
				intent.putExtra("title", "办事大厅");
				intent.setClass(mContext, CommonWebView.class);
			}else if (title.equals("我的积分")) {
				if(isLogin){
					intent.putExtra("url", "http://cityservice.example/szcgServices/service/Integral/Integrallist.do");
					intent.putExtra("title", "我的积分");
					intent.setClass(mContext, MyIntegralWebView.class);
				}else{
					intent.setClass(mContext, LoginActivity.class);
				}
			}else if (title.equals("新闻动态")) {
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/news/newslist.do");
				intent.putExtra("title", "新闻动态");
				intent.setClass(mContext, CommonWebView.class);
			}else if (title.equals("便民通知")) {
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/announcement/announcementlist.do");
				intent.putExtra("title", "便民通知");
				intent.setClass(mContext, CommonWebView.class);
			}
			else if (title.equals("我的消息")) {
				if(isLogin){
					intent.putExtra("url", "http://cityservice.example/szcgServices/service/Myannouncement/Myannouncementlist.do");
					intent.putExtra("title", "我的消息");
					intent.setClass(mContext, CommonWebView.class);
				}else{
					intent.setClass(mContext, LoginActivity.class);
				}
			}else if (title.equals("帮停车")) {
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/park/iosparking.do");
				intent.putExtra("title", "帮停车");
				intent.setClass(mContext, CommonWebView.class);
			}else if (title.equals("公共自行车")) {
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/bike/iosbikepage.do");
				intent.putExtra("title", "公共自行车");
				intent.putExtra("type", "main");
				intent.setClass(mContext, BikeWebView.class);
			}  else if (title.equals("找公厕")) {
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/toilets/iostoiletsing.do");
				intent.putExtra("title", "找公厕");
				intent.putExtra("isok", "0");
				intent.setClass(mContext, TolietWebview.class);
			}  else if (title.equals("违停查询")) {
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/Illegallyparked/Illegallyparked.do");
				intent.putExtra("title", "违停查询");
				intent.setClass(mContext, CommonWebView.class);
			}
			else if (title.equals("市民互动")) {
				intent.putExtra("url", "http://cityservice.example/szcgServices/service/activityEntered/shiminActivity.do");
				intent.putExtra("title", "市民互动");
				intent.setClass(mContext, CommonWebView.class);
			}
			else if (title.equals("城市照明")) {
				// This entry loads a page bundled in the app's assets instead of a server address.
				intent.putExtra("url", "file:///android_asset/build.html");
				intent.putExtra("title", "城市照明");
				intent.setClass(mContext, CommonWebView.class);
			}
			startActivity(intent);
		}
		
	}

}
