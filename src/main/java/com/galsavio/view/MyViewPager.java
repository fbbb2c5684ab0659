/*
 * A ViewPager that neither intercepts nor handles touches, so pages change only through
 * setCurrentItem and swipes reach the page's own children.
 */
package com.galsavio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只通过下方按钮 setCurrentItem 切换页面，
 * 这样首页拖拽网格时不会被翻页打断
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸事件交给页面里的控件
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 不处理滑动
		return false;
	}

}
