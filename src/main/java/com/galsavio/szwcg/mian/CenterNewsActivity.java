/*
 * Runs the news screen, which has a four-tab bottom bar and four category labels above a fragment
 * container. onCreate loads the layout, wires the bottom bar (initBottomViews, which highlights
 * tab 1), then wires the labels and adds the first news list (initViews). Tapping a category label
 * clears every label with resetLab, highlights the tapped one and swaps in a new NewsListFragment2
 * built from that category's type id. Tapping another bottom tab recolours the bar through setTab
 * and starts that tab's activity. The header back button and the hardware back key both start
 * CenteractivityNew.
 */
package com.galsavio.szwcg.mian;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.news.NewsListFragment2;
import com.galsavio.tool.Sys;

/**
 * 新闻动态Activity
 */
public class CenterNewsActivity extends SZWCGCommonActivity implements
		View.OnClickListener {

	protected Typeface iconfont;

	/**
	 * The *_img views are TextViews that draw glyphs from the icon font set in initBottomViews,
	 * and setTab colours each one together with its label.
	 */
	private TextView main_img, main_tv;
	private TextView news_img, new_tv;
	private TextView activity_img, activity_tv;
	private TextView myInfo_img, myInfo_tv;

	private RelativeLayout main_rel;
	private RelativeLayout new_rel;
	private RelativeLayout activity_rel;

	private RelativeLayout myInfo_rel;
	/** 当前页面代表的布局 0代表主页，1代表新闻动态，2代表活动客厅，3代表我的信息 */
	private int pageType = 1;

	private TextView everydayNews, zhengcefagui, xiaoxigonggao, chengguangdongtai; // 每日新闻,政策法规,消息公告,城管动态
	private View everydayNewsLine, zhengcefaguiLine, xiaoxigonggaoLine,
			chengguangdongtaiLine; // 下划线
	/**
	 * These containers take the clicks for the category labels, and onClick tells them apart by
	 * view id.
	 */
	private RelativeLayout everydayNews_rel, zhengcefagui_rel,
			xiaoxigonggao_rel, chengguangdongtai_rel;

	/**
	 * baseSetContentView must run before both init methods, because they look up views in that
	 * layout; initBottomViews runs first so the bottom bar is coloured before the first list is
	 * added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.center_news);
		headTitle.setText("新闻动态");

		initBottomViews(); // 初始化底部按钮
		initViews(); // 初始化标签和下划线

		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			// Before leaving, the screen's requests are stopped through UMOHttpService, and then
			// CenteractivityNew is started; onKeyDown reuses this path.
			UMOHttpService.stop(CenterNewsActivity.this, true);
				Intent intent = new Intent();
				intent.setClass(CenterNewsActivity.this,
						CenteractivityNew.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Sets the first label as selected and fills the empty container so the screen opens showing a
	 * list without a tap.
	 */
	private void initViews() {

		everydayNews_rel = (RelativeLayout) findViewById(R.id.everydayNews_rel);
		everydayNews_rel.setOnClickListener(this);
		zhengcefagui_rel = (RelativeLayout) findViewById(R.id.zhengcefagui_rel);
		zhengcefagui_rel.setOnClickListener(this);
		xiaoxigonggao_rel = (RelativeLayout) findViewById(R.id.xiaoxigonggao_rel);
		xiaoxigonggao_rel.setOnClickListener(this);
		chengguangdongtai_rel = (RelativeLayout) findViewById(R.id.chengguangdongtai_rel);
		chengguangdongtai_rel.setOnClickListener(this);

		everydayNews = (TextView) findViewById(R.id.everydayNews);
		zhengcefagui = (TextView) findViewById(R.id.zhengcefagui);
		xiaoxigonggao = (TextView) findViewById(R.id.xiaoxigonggao);
		chengguangdongtai = (TextView) findViewById(R.id.chengguangdongtai);

		everydayNewsLine = findViewById(R.id.everydayNewsLine);
		zhengcefaguiLine = findViewById(R.id.zhengcefaguiLine);
		xiaoxigonggaoLine = findViewById(R.id.xiaoxigonggaoLine);
		chengguangdongtaiLine = findViewById(R.id.chengguangdongtaiLine);

		everydayNews.setTextColor(getResources().getColor(R.color.labBlue));
		everydayNewsLine.setVisibility(View.VISIBLE);
		
	 
		// This is the same type id as the everydayNews_rel case in onClick, so the opening state
		// matches tapping that label.
		String newstypeid = "4001";
		FragmentManager faManager = getSupportFragmentManager();
		FragmentTransaction faTransaction = faManager.beginTransaction();
		NewsListFragment2 newlistFragment = new NewsListFragment2(
				newstypeid);
		// add is used because the container is still empty at creation; later label taps use
		// replace, so only one list sits in the container at a time.
		faTransaction.add(R.id.newListFragment, newlistFragment); 
		faTransaction.commit();
	}

	/**
	 * Public wrappers that expose the inherited showProgress and hideProgress calls to other
	 * classes.
	 */
	public void showLoadProgress() {
		showProgress();
	}

	public void hideLoadProgress() {
		hideProgress(); 
	}
 
	/**
	 * Puts every label back to the unselected colour and hides every underline, so exactly one
	 * label is highlighted after the caller marks its own.
	 */
	private void resetLab() {
		everydayNews.setTextColor(getResources().getColor(R.color.labTextColor));
		zhengcefagui.setTextColor(getResources().getColor(
				R.color.labTextColor));
		xiaoxigonggao.setTextColor(getResources().getColor(
				R.color.labTextColor));
		chengguangdongtai.setTextColor(getResources().getColor(
				R.color.labTextColor));
		
		everydayNewsLine.setVisibility(View.GONE);
		zhengcefaguiLine.setVisibility(View.GONE);
		xiaoxigonggaoLine.setVisibility(View.GONE);
		chengguangdongtaiLine.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through the header button's click handler, so both ways out stop
		// requests and open the same screen; returning false reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			head_back.performClick();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化底部按钮
	 */
	private void initBottomViews() {

		// The typeface is loaded from the app's assets and applied only to the four icon
		// TextViews, not to their labels.
		Typeface textType = Typeface.createFromAsset(getAssets(),
				"iconfonts/iconfont.ttf");

		main_img = (TextView) findViewById(R.id.main_img);
		main_tv = (TextView) findViewById(R.id.main_tv);

		news_img = (TextView) findViewById(R.id.news_img);
		new_tv = (TextView) findViewById(R.id.new_tv);

		activity_img = (TextView) findViewById(R.id.activity_img);
		activity_tv = (TextView) findViewById(R.id.activity_tv);

		myInfo_img = (TextView) findViewById(R.id.myInfo_img);
		myInfo_tv = (TextView) findViewById(R.id.myInfo_tv);

		main_img.setTypeface(textType);
		news_img.setTypeface(textType);
		activity_img.setTypeface(textType);
		myInfo_img.setTypeface(textType);

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		main_rel.setOnClickListener(this);

		new_rel = (RelativeLayout) findViewById(R.id.new_rel);
		new_rel.setOnClickListener(this);

		activity_rel = (RelativeLayout) findViewById(R.id.activity_rel);
		activity_rel.setOnClickListener(this);

		myInfo_rel = (RelativeLayout) findViewById(R.id.myInfo_rel);
		myInfo_rel.setOnClickListener(this);
		// Must run after all eight TextViews are found, since setTab and resetImg colour each of
		// them.
		setTab(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving for the home screen: the bar is recoloured first, then CenteractivityNew is
		// started.
		case R.id.main_rel:
			setTab(0);
			Intent intent = new Intent();
			intent.setClass(this, CenteractivityNew.class);
			startActivity(intent);
			break;
			
		case R.id.new_rel:
			// This screen already is the news tab, so only the bar colours change.
			setTab(1);
			break;
			
		case R.id.activity_rel:
			setTab(2);
			Intent intent1 = new Intent();
			intent1.setClass(this, CenterActivityActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.myInfo_rel:
			setTab(3);
			// An empty or missing stored userName, as judged by Sys.isNull, sends the user to
			// LoginActivity; otherwise CenterMyInfoActivity opens.
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			String username = sp.getString("userName", "");
			Intent intent2 = new Intent();
			if(Sys.isNull(username))
				intent2.setClass(this, LoginActivity.class);
			else 
				intent2.setClass(this, CenterMyInfoActivity.class);
			startActivity(intent2);
			break; 
		// Each category case follows the same order: clear all labels, highlight this one, then
		// replace the container's fragment with a new list for that type id.
		case R.id.everydayNews_rel:
			resetLab();
			everydayNews.setTextColor(getResources().getColor(R.color.labBlue));
			everydayNewsLine.setVisibility(View.VISIBLE);
			String newstypeid = "4001";
			FragmentManager faManager = getSupportFragmentManager();
			FragmentTransaction faTransaction = faManager.beginTransaction();
			NewsListFragment2 newlistFragment = new NewsListFragment2(
					newstypeid);
			faTransaction.replace(R.id.newListFragment, newlistFragment); 
			faTransaction.commit();
			break;
		// newstypeid, faManager, faTransaction and newlistFragment were declared in the
		// everydayNews_rel case and share the switch block's scope, so this case and the following
		// ones assign them instead of declaring them again.
		case R.id.zhengcefagui_rel:
			resetLab();
			zhengcefagui.setTextColor(getResources().getColor(R.color.labBlue));
			zhengcefaguiLine.setVisibility(View.VISIBLE);
			newstypeid = "4006";
			faManager = getSupportFragmentManager();
			faTransaction = faManager.beginTransaction();
			newlistFragment = new NewsListFragment2(newstypeid);
			faTransaction.replace(R.id.newListFragment, newlistFragment); 
			faTransaction.commit();
			
			break;
		case R.id.xiaoxigonggao_rel:
			resetLab();
			xiaoxigonggao.setTextColor(getResources().getColor(R.color.labBlue));
			xiaoxigonggaoLine.setVisibility(View.VISIBLE);
			newstypeid = "4005";
			faManager = getSupportFragmentManager();
			faTransaction = faManager.beginTransaction();
			newlistFragment = new NewsListFragment2(newstypeid);
			faTransaction.replace(R.id.newListFragment, newlistFragment); 
			faTransaction.commit();
			break;
		case R.id.chengguangdongtai_rel: 
			resetLab();
			chengguangdongtai.setTextColor(getResources().getColor(R.color.labBlue));
			chengguangdongtaiLine.setVisibility(View.VISIBLE);
			newstypeid = "5003";
			faManager = getSupportFragmentManager();
			faTransaction = faManager.beginTransaction();
			newlistFragment = new NewsListFragment2(newstypeid);
			faTransaction.replace(R.id.newListFragment, newlistFragment); 
			faTransaction.commit();
			break;
		}
	}

	/**
	 * 选项修改
	 * 
	 * @param tabIndex
	 *            0代表主页，1代表新闻动态，2代表活动客厅，3代表我的信息
	 */
	private void setTab(int tabIndex) {
		// Records the selected tab, then resets all icons and labels before the switch gives the
		// selected pair the viewpager_down colour. An index outside 0 to 3 leaves the whole bar in
		// viewpager_up.
		pageType = tabIndex;
		resetImg();
		switch (tabIndex) {
		case 0:
			main_img.setTextColor(getResources()
					.getColor(R.color.viewpager_down));
			main_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_down));

			news_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));

			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			break;
		case 1:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			news_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			new_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_down));

			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));

			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			break;
		case 2:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			news_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_down));

			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			break;
		case 3:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			news_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));

			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			myInfo_tv.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			break;
		default:
			break;
		}
	}

	/**
	 * Gives every bottom icon and label the unselected viewpager_up colour, which is the starting
	 * point for setTab.
	 */
	private void resetImg() {
		main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

		news_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

		activity_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		activity_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

		myInfo_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
	}

}
