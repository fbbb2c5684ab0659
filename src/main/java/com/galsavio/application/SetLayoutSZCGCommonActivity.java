/*
 * Template for title-bar pages. onCreate puts the subclass's layout under the common title bar,
 * sets its title, finds the right-hand header text and prepares a spinner dialog. It calls
 * onCreateInit last, so the subclass sees a fully built page. A subclass supplies getLayoutResId,
 * getHeadTitle and onCreateInit.
 */
package com.galsavio.application;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.szwcg.R;

/**
 * 带公共标题栏的基础Activity：子类给出布局和标题，在onCreateInit中初始化页面
 */
public abstract class SetLayoutSZCGCommonActivity extends SZWCGCommonActivity {
	protected TextView headRight;

	/** 提示框 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 页面布局放在标题栏下面
		baseSetContentView(getLayoutResId());
		headTitle.setText(getHeadTitle());
		headRight = (TextView) this.findViewById(R.id.head_rightTv);
		dialog = new ProgressDialog(this);
		/* 初始提示框 */
		initDialog();
		// onCreateInit runs after the dialog exists, so a subclass may call showTipDialog from it.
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

	public void initDialog() {
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("提示");
	}

	public void showTipDialog(String message) {
		// A call made while the dialog is already showing is ignored, so the message shown stays
		// the earlier one.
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

	/**
	 * 设置加载框的文字
	 */
	public void setDialogTv(String text) {
		((TextView) mLoadingDialog.findViewById(R.id.dialog_tv)).setText(text);
	}

	public void ToastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
