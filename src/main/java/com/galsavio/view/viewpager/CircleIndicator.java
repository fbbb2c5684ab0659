/*
 * A row or column of dot views, one per ViewPager page. The current page's dot gets the selected
 * drawable and plays the animation; the others get the unselected drawable and play it reversed.
 * setViewPager records the current page, builds the dots from the adapter count and registers the
 * page listener. On each page change the listener unselects the dot at mLastPosition and selects
 * the new one. The count is read only in setViewPager, so calling it again is how the dots are
 * matched to a changed page count.
 */
package com.galsavio.view.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.galsavio.szwcg.R;

/**
 * ViewPager 的圆点指示器，每页一个圆点，当前页的圆点用选中的样式
 * 属性见 attrs.xml 中的 CircleIndicator
 */
public class CircleIndicator extends LinearLayout {
	// 圆点默认宽高、间距 (dp)
	private static final int DEFAULT_INDICATOR_WIDTH = 5;

	private ViewPager mViewpager;
	private int mIndicatorWidth;
	private int mIndicatorHeight;
	private int mIndicatorMargin;
	private int mAnimatorResId;
	private int mAnimatorReverseResId;
	private int mIndicatorBackgroundResId;
	private int mIndicatorUnselectedBackgroundResId;
	private int mLastPosition = -1;

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// getChildAt 越界时返回 null
			View last = getChildAt(mLastPosition);
			if (last != null) {
				unselect(last);
			}
			View current = getChildAt(position);
			if (current != null) {
				select(current);
			}
			// Remembered so the next change knows which dot to unselect.
			mLastPosition = position;
		}
	};

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The +0.5 rounds to the nearest pixel; at density 3, 5 × 3 + 0.5 = 15.5 becomes 15 px.
		int defaultSize = (int) (DEFAULT_INDICATOR_WIDTH * getResources().getDisplayMetrics().density + 0.5f);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
		mIndicatorWidth = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, defaultSize);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, defaultSize);
		mIndicatorMargin = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, defaultSize);
		mAnimatorResId = a.getResourceId(R.styleable.CircleIndicator_ci_animator, R.anim.scale_with_alpha);
		// 没有设置时把 ci_animator 倒着播放
		mAnimatorReverseResId = a.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
		mIndicatorBackgroundResId = a.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
		// Defaults to the selected drawable, so only the animation tells the states apart.
		mIndicatorUnselectedBackgroundResId = a.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected,
				mIndicatorBackgroundResId);
		setOrientation(a.getInt(R.styleable.CircleIndicator_ci_orientation, HORIZONTAL));
		setGravity(a.getInt(R.styleable.CircleIndicator_ci_gravity, Gravity.CENTER));
		a.recycle();
	}

	/**
	 * 按 ViewPager 当前的页数重新生成圆点，并跟随翻页
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewpager = viewPager;
		mLastPosition = mViewpager.getCurrentItem();
		createIndicators();
		// Removing the listener first keeps repeated calls from registering it twice.
		mViewpager.removeOnPageChangeListener(mPageChangeListener);
		mViewpager.addOnPageChangeListener(mPageChangeListener);
	}

	private void createIndicators() {
		removeAllViews();
		// The pager must already have an adapter.
		int count = mViewpager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View indicator = new View(getContext());
			LayoutParams lp = new LayoutParams(mIndicatorWidth, mIndicatorHeight);
			// Margins go on both sides along the layout axis, so neighbouring dots are two margins
			// apart.
			if (getOrientation() == HORIZONTAL) {
				lp.leftMargin = mIndicatorMargin;
				lp.rightMargin = mIndicatorMargin;
			} else {
				lp.topMargin = mIndicatorMargin;
				lp.bottomMargin = mIndicatorMargin;
			}
			addView(indicator, lp);
			// Every new dot starts its select or unselect animation right away.
			if (i == mLastPosition) {
				select(indicator);
			} else {
				unselect(indicator);
			}
		}
	}

	private void select(View indicator) {
		indicator.setBackgroundResource(mIndicatorBackgroundResId);
		indicator.startAnimation(AnimationUtils.loadAnimation(getContext(), mAnimatorResId));
	}

	private void unselect(View indicator) {
		indicator.setBackgroundResource(mIndicatorUnselectedBackgroundResId);
		if (mAnimatorReverseResId != 0) {
			indicator.startAnimation(AnimationUtils.loadAnimation(getContext(), mAnimatorReverseResId));
		} else {
			Animation animation = AnimationUtils.loadAnimation(getContext(), mAnimatorResId);
			final Interpolator interpolator = animation.getInterpolator();
			animation.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					// Feeding 1 - input plays the animation backwards: at 0.25 it shows the
					// original's value at 0.75.
					return interpolator.getInterpolation(1 - input);
				}
			});
			indicator.startAnimation(animation);
		}
	}

}
