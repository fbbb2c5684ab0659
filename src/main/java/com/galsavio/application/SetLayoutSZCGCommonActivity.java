package com.galsavio.application;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.szwcg.CloseActivityClass;
import com.galsavio.szwcg.R;
import com.galsavio.view.GifView;

/**
 * 带公共标题栏的基础Activity：子类给出布局和标题，在onCreateInit中初始化页面
 */
public abstract class SetLayoutSZCGCommonActivity extends FragmentActivity {
	private Animation mLoadingAnim;
	private Dialog mLoadingDialog;
	private ImageView mProgressImageView;
	protected TextView headBack;
	protected LinearLayout head_back;
	protected TextView headTitle;
	protected TextView headRight;
	protected Typeface iconfont;

	private GifView dialog_gif;
	protected TextView dialog_tv;

	/** 提示框 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_activity);
		// 页面布局放在标题栏下面
		LayoutInflater.from(this).inflate(getLayoutResId(),
				(ViewGroup) findViewById(R.id.ghj_content), true);
		CloseActivityClass.activityList.add(this);// 将当前Activity压入栈
		inithead();
		dialog = new ProgressDialog(this);
		/* 初始提示框 */
		initDialog();
		/* 初始加载框 */
		initLoadingDialog();
		onCreateInit(savedInstanceState);
	}

	/**
	 * 页面初始化，页面布局已设置
	 */
	public abstract void onCreateInit(Bundle savedInstanceState);

	/**
	 * 页面布局
	 */
	public abstract int getLayoutResId();

	/**
	 * 标题
	 */
	public abstract String getHeadTitle();

	private void inithead() {
		iconfont = Typeface.createFromAsset(getAssets(), "iconfonts/iconfont.ttf");// 获取字体icon库
		headRight = (TextView) this.findViewById(R.id.head_rightTv);
		headBack = (TextView) this.findViewById(R.id.head_theme_Back_id);
		headBack.setTypeface(iconfont);
		headTitle = (TextView) this.findViewById(R.id.head_center_title_text);
		headTitle.setText(getHeadTitle());
		head_back = (LinearLayout) this.findViewById(R.id.head_back);
		// 默认返回上一页，子类可重新设置监听
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initDialog() {
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("提示");
	}

	public void showTipDialog(String message) {
		if (dialog != null && !dialog.isShowing()) {
			dialog.setMessage(message);
			dialog.show();
		}
	}

	public void dismissTipsDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	private void initLoadingDialog() {
		mLoadingDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		mLoadingDialog.setContentView(R.layout.loading_dialog_layout);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		Window window = mLoadingDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		dialog_tv = (TextView) mLoadingDialog.findViewById(R.id.dialog_tv);
		dialog_gif = (GifView) mLoadingDialog.findViewById(R.id.dialog_gif);
		dialog_gif.setMovieResource(R.raw.loading);
		mProgressImageView = (ImageView) mLoadingDialog.findViewById(R.id.dialog_progress);
		mLoadingAnim = AnimationUtils.loadAnimation(this, R.anim.progress_rotate);
	}

	/**
	 * 设置加载框的文字
	 */
	public void setDialogTv(String text) {
		dialog_tv.setText(text);
	}

	public void showProgress() {
		if (mLoadingAnim != null) {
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

	public void ToastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
