/*
 * Shows two inflated prompt pages in a ViewPager with a two-dot indicator. The page listener moves
 * the focused dot from oldPosition to the selected page. If the user keeps dragging on the last
 * page, it jumps back to page 0, using the scroll state recorded by onPageScrollStateChanged. The
 * adapter adds and removes the same two View instances held in images, so pages are reused rather
 * than re-inflated.
 */
package com.galsavio.szwcg.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends SZWCGCommonActivity {

	private ViewPager mViewPager;
	private List<View> images;
	private List<View> dots;
	private int currentItem;
	/**
	 * Index of the dot last made focused; it starts at 0 to match the pager's first page.
	 */
	private int oldPosition = 0;
	private ViewPagerAdapter adapter;
	/**
	 * Latest scroll state, read in onPageScrolled to tell an active drag from a settle.
	 */
	private int currentPageScrollStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.popu_photo_prompt);
		initViews();
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		images = new ArrayList<View>();
		View inflate_jin = LayoutInflater.from(this).inflate(R.layout.prompt_photo_jin, null);
		images.add(inflate_jin);

		View inflate_yuan = LayoutInflater.from(this).inflate(R.layout.prompt_photo_yuan, null);
		images.add(inflate_yuan);
		
		dots = new ArrayList<View>();
		// dots must have at least as many entries as images, because onPageSelected indexes dots
		// by page position.
		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));

		adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// With two pages the last position is 1. An offset of exactly 0 during a drag
				// means the user is pulling past the end, which sends the pager to page 0.
				if (position == images.size() - 1 && positionOffset == 0.0f
						&& currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
					// 最后一页继续拖动时直接回到第一页
					mViewPager.setCurrentItem(0);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				currentPageScrollStatus = state;
			}
		});
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison matches page
			// to key.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the stored view for this position, which is the same instance
			// instantiateItem returned as object.
			container.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}
	}
}
