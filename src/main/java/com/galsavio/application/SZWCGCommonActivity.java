/*
 * Gives each page a shared title bar with a back button and an icon font, plus a semi-transparent
 * full-screen loading dialog. onCreate inflates the common frame and fills the protected fields. A
 * subclass then calls baseSetContentView to put its own layout into the content container under
 * the title bar, and may wrap slow work in showProgress and hideProgress. Each instance adds
 * itself to CloseActivityClass.activityList so that exitClient can finish it later.
 */
package com.galsavio.application;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.szwcg.CloseActivityClass;
import com.galsavio.szwcg.R;
import com.galsavio.view.GifView;

/**
 * 带公共标题栏的基础Activity，子类在onCreate中调用baseSetContentView设置页面布局
 */
public class SZWCGCommonActivity extends FragmentActivity {

	/** 整个页面（标题栏+内容） */
	protected View view;
	/** 标题栏 */
	protected RelativeLayout head_rel;
	/** 返回按钮 */
	protected LinearLayout head_back;
	/** 标题 */
	protected TextView headTitle;
	/** 字体图标库 */
	protected Typeface iconfont;
	/** 加载框 */
	protected Dialog mLoadingDialog;
	private ImageView mProgressImageView;
	private Animation mLoadingAnim;
	/** 页面内容的容器 */
	private FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		CloseActivityClass.activityList.add(this);// 将当前Activity压入栈
		iconfont = Typeface.createFromAsset(getAssets(), "iconfonts/iconfont.ttf");// 获取字体icon库
		view = LayoutInflater.from(this).inflate(R.layout.common_activity, null);
		setContentView(view);
		// These lookups work only after setContentView has attached the common layout.
		// baseSetContentView depends on contentLayout being set here, so a subclass may call it
		// only after super.onCreate returns.
		contentLayout = (FrameLayout) findViewById(R.id.ghj_content);
		head_rel = (RelativeLayout) findViewById(R.id.head_rel);
		head_back = (LinearLayout) findViewById(R.id.head_back);
		headTitle = (TextView) findViewById(R.id.head_center_title_text);
		TextView headBack = (TextView) findViewById(R.id.head_theme_Back_id);
		headBack.setTypeface(iconfont);
		// 默认返回上一页，子类可重新设置监听
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By default the back button just closes this page. A subclass replaces this by
				// setting its own listener on head_back.
				finish();
			}
		});
		initLoadingDialog();
	}

	/**
	 * 把页面布局放到标题栏下面
	 */
	public void baseSetContentView(int layoutResId) {
		// Clearing first means that a second call replaces the earlier layout instead of stacking
		// on top of it.
		contentLayout.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResId, contentLayout, true);
	}

	/**
	 * 初始化加载框
	 */
	private void initLoadingDialog() {
		mLoadingDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		mLoadingDialog.setContentView(R.layout.loading_dialog_layout);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		Window window = mLoadingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.8 makes the whole dialog window slightly see-through.
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		GifView gifView = (GifView) mLoadingDialog.findViewById(R.id.dialog_gif);
		gifView.setMovieResource(R.raw.loading);
		mProgressImageView = (ImageView) mLoadingDialog.findViewById(R.id.dialog_progress);
		mLoadingAnim = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
	}

	public void showProgress() {
		if (mLoadingAnim != null) {
			// Clearing before starting restarts the rotation from its first frame when the dialog
			// is shown again.
			mProgressImageView.clearAnimation();
			mProgressImageView.startAnimation(mLoadingAnim);
		}
		mLoadingDialog.show();
	}

	public void hideProgress() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
}
