/*
 * Builds the home screen: a two-page advertising carousel with dot indicators, a login/register
 * header and two grids of service tiles. onCreate reads the saved user name to set isLogin, then
 * fills the tile list and sets up the header, the carousel and the grids, in that order. The
 * carousel loop spans two threads: a scheduled executor bumps pageIndex and posts to
 * carouselHandler, whose handleMessage calls setCurrentItem on the main thread. Page-scroll
 * callbacks start and stop that executor, and onDestroy stops it. Tile clicks pick a target screen
 * from the tile's visible title, and gated tiles send users who are not logged in to the login
 * screen.
 */
package com.galsavio.szwcg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.domin.Db_Center_GridviewItem;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.MyIntegralWebView;
import com.galsavio.szwcg.bike.BikeWebView;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.login.RegisterActivity;
import com.galsavio.szwcg.manageOurCity.ManagerOurCity;
import com.galsavio.szwcg.setting.MyInfoActivity;
import com.galsavio.tool.Sys;
import com.galsavio.view.MyDragGridView;
import com.zbar.lib.ThreeBags;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CenterActivity extends Activity {
	// 广告栏图片
	private int[] drawablesId = new int[] { R.drawable.one, R.drawable.two };
	// 轮播图片的ViewPager和Adapter
	private ViewPager pager;
	/**
	 * Built in initAdPager; its getCount sets how many dots are drawn and the index at which
	 * setCurrentItem wraps.
	 */
	AdVPAdapter adVPAdapter;

	private ImageView imageView;
	/**
	 * One dot per carousel page, index-aligned with pager positions, so onPageSelected can
	 * highlight a dot by position.
	 */
	private ImageView[] imageViews;
	private ViewGroup group;
	private MyDragGridView mDragGridView;
	private MyDragGridView mDragGridView2;

	/**
	 * Filled by initData with one entry per menu slot, then split between the two grids by
	 * initGridView.
	 */
	private List<Db_Center_GridviewItem> list = null;

	private TextView locationImg;
	private TextView center_isloginImg;
    private TextView center_username;//用户名称
    private LinearLayout center_isLogin;//已经登录
    private LinearLayout center_noLogin;//未登录
	private LinearLayout location;// 位置
	private String username=null;
	/**
	 * Set only in onCreate from the saved user name, and read by the header setup and the tile
	 * click handler.
	 */
	private Boolean isLogin = false;
	private TextView login;// 登录
	private TextView register;// 注册

	/**
	 * 是否已经加载了广告栏目图片，没有则加载默认广告栏目图片
	 */
	private boolean isDefault = true;

	/**
	 * Index-aligned with menuIcons_small and menuArray: entry i of each array makes up tile i, so
	 * all three must keep the same length and order. The length of this array (15) bounds the loop
	 * in initData.
	 */
	private int[] menuIcons_big = new int[] {
	R.drawable.chengshidajiaguan_b, R.drawable.banshidating_b,
			R.drawable.bangtingche_b, R.drawable.zhaogongce_b,
			R.drawable.bangtingche_b, R.drawable.xinwendongtai_b,
			R.drawable.bianmintongzhi_b, R.drawable.gonggongzixingche_b,
			R.drawable.wodejifen_b, R.drawable.tingchejiaofei_b,
			R.drawable.weitingchaxun_b, R.drawable.menqiansanbao_b,
			R.drawable.xitongshezhi_b, R.drawable.gerenzhongxin_b,
			R.drawable.gengduo_b, };

	private int[] menuIcons_small = new int[] {
	R.drawable.chengshidajiaguan_s, R.drawable.banshidating_s,
			R.drawable.bangtingche_s, R.drawable.zhaogongce_s,
			R.drawable.bangtingche_s, R.drawable.xinwendongtai_s,
			R.drawable.bianmintongzhi_s, R.drawable.gonggongzixingche_s,
			R.drawable.wodejifen_s, R.drawable.tingchejiaofei_s,
			R.drawable.weitingchaxun_s, R.drawable.menqiansanbao_s,
			R.drawable.xitongshezhi_s, R.drawable.gerenzhongxin_s,
			R.drawable.gengduo_s };

	/**
	 * Tile titles. The click handler matches the resolved text of these strings, so changing a
	 * string's text changes which screen its tile opens.
	 */
	private int[] menuArray = new int[] { R.string.chengshidajiaguang,
			R.string.office_hall, R.string.bangtingche, R.string.zhaogongce,
			R.string.wodexiaoxi, R.string.news, R.string.bianmingtongzhi,
			R.string.common_bike, R.string.myIntegral, R.string.tingchejiaofei,
			R.string.weitingchaxun, R.string.menqiansanbao,
			R.string.xitongshezhi, R.string.personal_Center, R.string.more, };

	ArrayList<View> views = new ArrayList<View>();

	// 图片轮播定时器
	private ScheduledExecutorService scheduledExecutorService;
	// 轮播当前位置
	private int pageIndex = 1;

	// 当前轮换动作是否正在工作标志
	private boolean isTaskRun;

	/**
	 * Created during field initialization on the thread that constructs the activity, so its
	 * messages are handled on the main thread, where changing the pager is allowed.
	 */
	Handler carouselHandler = new MyHandler1(CenterActivity.this);

	public class MyHandler1 extends Handler {
		/**
		 * Holds the activity weakly, so pending carousel messages do not keep it reachable.
		 */
		private final WeakReference<CenterActivity> activityRef;

		public MyHandler1(CenterActivity activity) {
			activityRef = new WeakReference<CenterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef != null) {
				CenterActivity activity = activityRef.get();
				// 切换图片
				activity.setCurrentItem();
			}
		}
	}

	// 图片轮播任务
	private class ScrollTask implements Runnable {
		/**
		 * Runs on the executor thread every 3 seconds after a 2-second delay. It only advances the
		 * index and posts an empty message; the pager itself is changed on the main thread through
		 * setCurrentItem.
		 */
		public void run() {
			synchronized (pager) {
				pageIndex++;
				carouselHandler.obtainMessage().sendToTarget();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_center);
		// Registered in the shared list held by CloseActivityClass, the same class the Back key
		// handler calls.
		CloseActivityClass.activityList.add(this);// 将当前Activity压入栈
		
		SharedPreferences userInfo = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		
		// The empty string is the default when nothing is saved. Login state depends only on
		// whether Sys.isNull treats the stored value as null.
		username = userInfo.getString("userName", "");
	
		if(Sys.isNull(username)){
			isLogin = false;
		}else{
			isLogin = true;
		}
		
		// initData must run before initGridView, which splits the list it builds. initViews relies
		// on isLogin having been set just above.
		initData(); // 初始化网格图标数据

		initViews();
		initADViews();

		initGridView();

	}
	
	private void initViews() {
		  center_isLogin = (LinearLayout) findViewById(R.id.center_isLogin);
		  // Only one panel is visible: the logged-in panel showing the user name, or the
		  // login/register panel. The logged-in panel opens the profile through the same listener
		  // as the login and register buttons.
		  center_isLogin.setOnClickListener(new loginOnClickListener());  center_noLogin =
		  (LinearLayout) findViewById(R.id.center_noLogin); center_isloginImg = (TextView)
		  findViewById(R.id.center_isloginImg); center_username = (TextView)
		  findViewById(R.id.center_username); if(isLogin){
		  center_isLogin.setVisibility(View.VISIBLE);
		  center_noLogin.setVisibility(View.GONE);//未登录
		  center_username.setText(username); }else{
		  center_isLogin.setVisibility(View.GONE);
		  center_noLogin.setVisibility(View.VISIBLE);//未登录
		  }
		 
		location = (LinearLayout) findViewById(R.id.location);
		locationImg = (TextView) findViewById(R.id.locationImg);

		// Icon-font glyphs in locationImg and center_isloginImg render correctly only after this
		// asset typeface is applied.
		Typeface iconfont = Typeface.createFromAsset(getAssets(),
				"iconfonts/iconfont.ttf");

		locationImg.setTypeface(iconfont);
		center_isloginImg.setTypeface(iconfont);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(new loginOnClickListener());

		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(new loginOnClickListener());
	}

	private void initData() {
		list = new ArrayList<Db_Center_GridviewItem>();

		// Example: i = 2 pairs the bangtingche big and small icons with the bangtingche title.
		for (int i = 0; i < menuIcons_big.length; i++) {
			Db_Center_GridviewItem item = new Db_Center_GridviewItem(
					menuIcons_big[i], menuIcons_small[i], menuArray[i]);
			list.add(item);
		}
	}

	/**
	 * 初始化网格列表
	 */
	private void initGridView()
	{

		mDragGridView = (MyDragGridView) this.findViewById(R.id.dragGridView);
		mDragGridView2 = (MyDragGridView) this.findViewById(R.id.dragGridView2);
		
		List<Db_Center_GridviewItem> list1 = new ArrayList<Db_Center_GridviewItem>();
		List<Db_Center_GridviewItem> list2 = new ArrayList<Db_Center_GridviewItem>();
		// Items 0 to 3 go to the first grid and the remaining 11 to the second. The adapter is
		// rebuilt on each pass, so the one left in place holds the full sublist.
		for(int i=0; i<list.size(); i++){
			if(i<4){
				list1.add(list.get(i));
				DragAdapter mDragAdapter = new DragAdapter(this, list1, 1);
				// The first four tiles are laid out in two columns, giving 2 rows of 2, with
				// DragAdapter mode 1. The second grid uses four columns and mode 2.
				mDragGridView.setNumColumns(2);
				mDragGridView.setAdapter(mDragAdapter);
				mDragGridView.setOnItemClickListener(new myDragGridOnItemClickListener());
				mDragAdapter.notifyDataSetChanged();
			}else{
				list2.add(list.get(i));
				DragAdapter mDragAdapter = new DragAdapter(this, list2, 2);
				mDragGridView2.setNumColumns(4);
				mDragGridView2.setAdapter(mDragAdapter);
				mDragGridView2.setOnItemClickListener(new myDragGridOnItemClickListener());
				mDragAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 改变表格的列数
	 */
	public void setColumnWidth(int width, int colume)
	{
		// Only the column count of the first grid changes; width is not read.
		mDragGridView.setNumColumns(colume);
	}

	/**
	 * 初始化广告栏目
	 */
	private void initADViews() {
		// 第一次初始化广告栏目
		group = (ViewGroup) findViewById(R.id.viewGroup);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setBackgroundDrawable(null);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		View one;
		// The bound 2 matches the length of drawablesId, giving one inflated page per built-in
		// image.
		for (int i = 0; i < 2; i++) {
			one = inflater.inflate(R.layout.center_guideitem_layout, null);
			((ImageView) one.findViewById(R.id.guide_item))
					.setImageResource(drawablesId[i]);
			views.add(one);
		}

		// Marks these pages as the built-in images; the flag is passed on to AdVPAdapter.
		isDefault = true;
		initAdPager();

	}

	/**
	 * 初始化ViewPager,PagerAdapter
	 */
	private void initAdPager() {
		adVPAdapter = new AdVPAdapter(views, this, isDefault);

		setCurrentItem();

		pager.setAdapter(adVPAdapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener());

		imageViews = new ImageView[adVPAdapter.getCount()];

		// 广告栏的小圆点图标
		group.removeAllViews();
		// Each dot is 30 by 30 pixels with 20 pixels of horizontal padding, and dot 0 starts out
		// focused.
		for (int i = 0; i < adVPAdapter.getCount(); i++) {
			imageView = new ImageView(CenterActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused_white);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_white);
			}
			group.addView(imageViews[i]);
		}
	}

	/**
	 * 广告栏翻页监听：静止时启动轮播，拖动时停止轮播
	 *
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Auto-scroll is started only here, when the pager settles and no task is running, so
			// the carousel begins after the first scroll-state change. A user drag stops it, and
			// settling restarts it with a fresh 2-second delay.
			if (state == ViewPager.SCROLL_STATE_IDLE && isTaskRun == false) {
				// 这种情况下，viewpager是静止的
				setCurrentItem();
				startTask();
			} else if (state == ViewPager.SCROLL_STATE_DRAGGING
					&& isTaskRun == true) {
				stopTask();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps pageIndex in step with swipes, so the next ScrollTask tick advances from the
			// page the user left visible.
			pageIndex = position;

			// 当前选中的图标背景变白
			for (int i = 0; i < imageViews.length; i++) {
				// Every dot except the selected one is reset to the unfocused drawable, which
				// leaves exactly one dot focused.
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused_white);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_white);
				}
			}
		}
	}

	/**
	 * 设置viewPager当前显示item，并在循环翻转条件下，能够左右无限滚动
	 */
	private void setCurrentItem() {
		// 如果当前是第一个位置，pageIndex=-1
		if (pageIndex == -1) {
			pageIndex = 2;
		}
		// 如果已越过最后一个位置，回到第一个
		else if (pageIndex == adVPAdapter.getCount()) {
			// Example with a count of 2: ScrollTask raises pageIndex from 1 to 2, which equals the
			// count and wraps to 0, so the pages cycle 0, 1, 0, 1.
			pageIndex = 0;
		}
		// Passing false jumps to the page without the smooth-scroll animation.
		pager.setCurrentItem(pageIndex, false);
	}

	private void stopTask() {
		isTaskRun = false;
		// shutdownNow cancels the periodic task and interrupts the worker thread. A shut-down
		// executor cannot be reused, so startTask builds a new one.
		scheduledExecutorService.shutdownNow(); // 停止线程
	}

	private void startTask() {
		// A fresh single-thread executor is made on each start. isTaskRun keeps startTask and
		// stopTask paired, so only one executor runs at a time.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// 2秒后开始执行，每隔3秒执行
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);
		isTaskRun = true; // 当前轮换动作正在工作标志
	}
	@Override//提供一个新的绚丽的动画效果
	public void startActivity(Intent intent) {
		// Each launch from this screen slides the new screen in from the right and this one out to
		// the left; finish uses the mirror-image pair.
		super.startActivity(intent);
		overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
	}

	@Override//提供一个新的绚丽的动画效果
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.new_dync_in_from_left,R.anim.new_dync_out_to_right);
	}

	@Override
	protected void onDestroy() {
		// 界面销毁时停止轮播线程
		if (isTaskRun) {
			// The stop is guarded by isTaskRun because scheduledExecutorService stays null until
			// the first startTask.
			stopTask();
		}
		super.onDestroy();
	}

	@Override/*重写返回键的方法*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//根据按下的按键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handed to CloseActivityClass.exitClient and super.onKeyDown is skipped, so
			// the default Back handling is not started from here.
			CloseActivityClass.exitClient(this);// 退出程序	
      return false;
		} else
			return super.onKeyDown(keyCode, event);
	}


    public class myDragGridOnItemClickListener implements
                AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
              // The target is chosen from the tile's displayed text rather than its position,
              // which lets both grids share this listener.
              TextView v = (TextView) view.findViewById(R.id.item_text);
              String title = v.getText().toString();
              // The intent stays without a component unless one of the titles below matches.
              Intent intent = new Intent();
              if(title.equals("门前三包")){
            	  intent.setClass(CenterActivity.this,ThreeBags.class);
              }else if(title.equals("城事大家管")){
            	  // Gated tiles (城事大家管, 个人中心, 我的积分, 我的消息) open the login screen instead when
            	  // isLogin is false.
            	  if(isLogin){
            		  intent.setClass(CenterActivity.this,ManagerOurCity.class);
            	  }else{
            		  intent.setClass(CenterActivity.this,LoginActivity.class);  
            	  }               	 
              }else if(title.equals("个人中心")){
            	  if(isLogin){//已经登录过
            	  intent.setClass(CenterActivity.this,MyInfoActivity.class);
            	  }else{
            		  intent.setClass(CenterActivity.this,LoginActivity.class);  
            	  }  
              }else if(title.equals("办事大厅")){
            	  // Web tiles pass the page address and the screen title as the url and title
            	  // extras, which the web view screen reads.
            	  intent.putExtra("url", "http://cityservice.example/szcgServices/service/case/banshidating.do");
            	  intent.putExtra("title", "办事大厅");
            	  intent.setClass(CenterActivity.this,CommonWebView.class);
              }else if(title.equals("我的积分")){
            	  if(isLogin){//已经登录过
            		  intent.putExtra("url", "http://cityservice.example/szcgServices/service/Integral/Integrallist.do");
                	  intent.putExtra("title", "我的积分");
                	  intent.setClass(CenterActivity.this,MyIntegralWebView.class);
            	  }else{
            		  intent.setClass(CenterActivity.this,LoginActivity.class); 
            	  }  
            	 
              }else if(title.equals("新闻动态")){
            	  intent.putExtra("url", "http://cityservice.example/szcgServices/service/news/newslist.do");
            	  intent.putExtra("title", "新闻动态");
            	  intent.setClass(CenterActivity.this,CommonWebView.class);
              }else if(title.equals("便民通知")){
            	  intent.putExtra("url", "http://cityservice.example/szcgServices/service/announcement/announcementlist.do");
            	  intent.putExtra("title", "便民通知");
            	  intent.setClass(CenterActivity.this,CommonWebView.class);
              }else if(title.equals("我的消息")){
            	  if(isLogin){//已经登录过
            		  intent.putExtra("url", "http://cityservice.example/szcgServices/service/Myannouncement/Myannouncementlist.do");
                	  intent.putExtra("title", "我的消息");
                	  intent.setClass(CenterActivity.this,CommonWebView.class);
            	  }else{
            		  intent.setClass(CenterActivity.this,LoginActivity.class); 
            	  }  
            	 
              }else if(title.equals("帮停车")){
            	  intent.putExtra("url", "http://cityservice.example/szcgServices/service/park/iosparking.do");
            	  intent.putExtra("title", "帮停车");
            	  intent.setClass(CenterActivity.this,CommonWebView.class);
              }else if(title.equals("公共自行车")){
            	  intent.putExtra("url", "http://cityservice.example/szcgServices/service/bike/userindex.do");
                  intent.putExtra("title", "公共自行车");
                  intent.setClass(CenterActivity.this,BikeWebView.class);
              }
            // 没有对应页面的菜单项不跳转
            if (intent.getComponent() != null) {
            // A title that matched no branch leaves the component unset, so no screen is opened.
            CenterActivity.this.startActivity(intent);            
            }
            }
     }
    /**
     * 登陆
     *
     */
    public class loginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
        	  // Dispatches on the clicked view's id. This listener is attached to the login and
        	  // register buttons and to the logged-in panel.
        	  switch (v.getId()) {
       		 case R.id.login:
       			 intent.setClass(CenterActivity.this,LoginActivity.class);  
       			 startActivity(intent);
       			 break;
       		 case R.id.register://注册
       			 intent.setClass(CenterActivity.this,RegisterActivity.class);     	  
       			 startActivity(intent);  
       			 break;
       		 case R.id.center_isLogin://登录后用户名点击
      			 intent.setClass(CenterActivity.this,MyInfoActivity.class);     	  
       			 startActivity(intent);  
       			 break;	 			 
       		  }    
        }
     }
   
   
}
