/*
 * Hosts the main screen: a four-page pager with a bottom bar of four tabs, each made of an
 * icon-font glyph and a text label. onCreate builds the views, then the pager, then turns on push
 * messaging. Swipes and tab clicks both end in setTab, which recolours the bar. Both also ask the
 * home fragment to clear its drag image, so the adapter, the page listener and the click handler
 * all share the mainFragment reference.
 */
package com.galsavio.szwcg;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCG_Application;
import com.galsavio.szwcg.setting.MyInfoFragment;
import com.galsavio.view.MyViewPager;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

public class CenterActivity_viewpager extends FragmentActivity implements View.OnClickListener {
	private static String ALIAS_TYPE = "UMO";
	private MyViewPager viewPager;

	private List<Fragment> mFragments;
	private FragmentPagerAdapter mAdapter;
	private MainActivityFragment mainFragment;
	private RelativeLayout main_rel;
	private RelativeLayout new_rel;
	private RelativeLayout activity_rel;
	private RelativeLayout myInfo_rel;

	// 下方四个按钮的图片与文字
	private TextView main_img;
	private TextView main_tv;
	private TextView news_img;
	private TextView new_tv;
	private TextView activity_img;
	private TextView activity_tv;
	private TextView myInfo_img;
	private TextView myInfo_tv;

	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This comes after the no-title request above because Android accepts window features only
		// before the content view is set, and swapping the two lines throws at runtime.
		setContentView(R.layout.center_viewpager);

		// initView must run first, since initViewpager colours main_img and main_tv and sets the
		// adapter on viewPager, and those fields stay null until findViewById has filled them.
		initView();
		initViewpager();
		startMessage();
		
	}

	/**
	 * Enables the application-wide push agent, then logs the device registration id under tag
	 * "test"; the id is only logged here and is not kept.
	 */
	private void startMessage() {
		// 启动友盟推送
				SZWCG_Application.getInstance().getPushAgent().enable();
				
				// 获取DeviceToken
				String device_token = UmengRegistrar.getRegistrationId(CenterActivity_viewpager.this);
				Log.i("test", "" + device_token);
	}

	private void initView() {
		viewPager = (MyViewPager) findViewById(R.id.center_viewpage);
		// The icon font is loaded once and applied only to the four *_img views, so their text
		// renders as glyph icons while the *_tv labels keep the default font.
		Typeface textType = Typeface.createFromAsset(getAssets(), "iconfonts/iconfont.ttf");
		this.main_img = (TextView) findViewById(R.id.main_img);
		this.main_tv = (TextView) findViewById(R.id.main_tv);
		this.news_img = (TextView) findViewById(R.id.news_img);
		this.new_tv = (TextView) findViewById(R.id.new_tv);
		this.activity_img = (TextView) findViewById(R.id.activity_img);
		this.activity_tv = (TextView) findViewById(R.id.activity_tv);
		this.myInfo_img = (TextView) findViewById(R.id.myInfo_img);
		this.myInfo_tv = (TextView) findViewById(R.id.myInfo_tv);
		main_img.setTypeface(textType);
		news_img.setTypeface(textType);
		activity_img.setTypeface(textType);
		myInfo_img.setTypeface(textType);

		// The whole RelativeLayout of each tab is the click target, so a tap on either the icon or
		// the label reaches onClick with the layout's id.
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		main_rel.setOnClickListener(this);
		new_rel = (RelativeLayout) findViewById(R.id.new_rel);
		new_rel.setOnClickListener(this);
		activity_rel = (RelativeLayout) findViewById(R.id.activity_rel);
		activity_rel.setOnClickListener(this);
		myInfo_rel = (RelativeLayout) findViewById(R.id.myInfo_rel);
		myInfo_rel.setOnClickListener(this);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewpager() {

		// 设置首页默认为选中颜色
		main_img.setTextColor(this.getResources().getColor(R.color.viewpager_down));
		// The pager opens on page 0 without firing onPageSelected, so the home tab's selected
		// colour is set here by hand.
		main_tv.setTextColor(this.getResources().getColor(R.color.viewpager_down));

		mFragments = new ArrayList<Fragment>();

		// Kept in a field because page changes and tab clicks call removeDragViewImage on it. After
		// the activity is recreated, instantiateItem puts the page the fragment manager restored here.
		mainFragment = new MainActivityFragment();
		Fragment mTab2 = new NewsFragment("http://portal.example/szcgServices/service/news/newslist.do", "新闻动态");
		Fragment mTab3 = new ActivityFragment();
		Fragment mTab4 = new MyInfoFragment();

		mFragments.add(mainFragment);
		mFragments.add(mTab2);
		mFragments.add(mTab3);
		mFragments.add(mTab4);

		// FragmentPagerAdapter keeps each page's fragment in the fragment manager and, after
		// recreation, finds it by tag instead of calling getItem, so the objects in mFragments
		// need not be the ones on screen.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// super returns either the fragment already held for this position or the one
				// getItem supplies, and only page 0 is captured.
				Object fragment = super.instantiateItem(container, position);
				if (position == 0) {
					mainFragment = (MainActivityFragment) fragment;
				}
				return fragment;
			}
		};

		viewPager.setAdapter(mAdapter);
		// This listener fires on swipes and also when setCurrentItem changes the page, so a tab
		// click that switches pages runs setTab twice; the repeat is harmless because setTab
		// always writes the same fixed colours.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				int cur = viewPager.getCurrentItem();
				setTab(cur);
				mainFragment.removeDragViewImage();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	// 四个图片按钮的点击事件
	public void onClick(final View v) {
		// The home case skips removeDragViewImage; the other three call it before switching, and
		// onPageSelected calls it again on any page change.
		switch (v.getId()) {
		case R.id.main_rel:// 首页
			// setTab runs before setCurrentItem so the bar recolours even when the page is already
			// current and no page event follows.
			setTab(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.new_rel:// 新闻动态
			mainFragment.removeDragViewImage();
			setTab(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.activity_rel:// 活动
			mainFragment.removeDragViewImage();
			setTab(2);
			viewPager.setCurrentItem(2);
			break;
		case R.id.myInfo_rel:// 我的
			mainFragment.removeDragViewImage();
			setTab(3);
			viewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：设置选中选项
	 */
	private void setTab(int index) {
		// After resetImg, an index outside 0–3 leaves every tab unselected. Each case rewrites all
		// eight colours, with only the chosen tab's icon and label in the selected colour.
		resetImg();
		switch (index) {
		case 0:// 首页
			main_img.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			main_tv.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			news_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			new_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			activity_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			activity_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			myInfo_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			break;
		case 1:// 新闻
			main_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			new_tv.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			activity_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			activity_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			myInfo_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			break;
		case 2:// 活动
			main_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			new_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			activity_img.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			activity_tv.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			myInfo_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			break;
		case 3:// 我的
			main_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			new_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			activity_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			activity_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
			myInfo_img.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			myInfo_tv.setTextColor(this.getResources().getColor(R.color.viewpager_down));
			break;
		default:
			break;
		}
	}

	/**
	 * 功能：重置所有文本的选中状态
	 */
	private void resetImg() {
		// Puts all four icons and four labels in the unselected colour, which is the baseline
		// setTab starts from.
		main_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
		main_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
		news_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
		new_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
		activity_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
		activity_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
		myInfo_img.setTextColor(this.getResources().getColor(R.color.viewpager_up));
		myInfo_tv.setTextColor(this.getResources().getColor(R.color.viewpager_up));
	}

}
