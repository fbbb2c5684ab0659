/*
 * Pager adapter over a prebuilt list of views, used for banner images. Each view is attached as it
 * is when its page is created. It also gets a click listener that reads an id from the image's
 * content description and opens a detail web view for it. The news value from the four-argument
 * constructor decides whether the detail url is attached.
 */
package com.galsavio.szwcg.huanwei.newsinfo;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.tool.Sys;

import java.util.ArrayList;

/**
 * @描 述	: ViewPager适配器
 */

public class AdVPAdapter extends PagerAdapter {
	private ArrayList<View> viewList;
	private Context context;
	private boolean isDefault;
	/**
	 * Zero unless it is set by the four-argument constructor; only the value 1 changes the click
	 * behaviour.
	 */
	private int news = 0;

	public AdVPAdapter(ArrayList<View> viewList, Context context,
					   boolean isDefault) {
		super();
		this.viewList = viewList;
		this.context = context;
		this.isDefault = isDefault;
		this.news = 0;
	}
	public AdVPAdapter(ArrayList<View> viewList, Context context,
					   boolean isDefault,int news) {
		super();
		this.viewList = viewList;
		this.context = context;
		this.isDefault = isDefault;
		this.news = news;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	/**
	 * Replaces the view list; the pager recounts after notifyDataSetChanged.
	 */
	public void refreshAdapter(ArrayList<View> viewList){
		this.viewList=viewList;
		notifyDataSetChanged();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The caller's view instances are reused rather than inflated, and Android's addView
		// throws if a view still has another parent.
		View view = viewList.get(position);
		ViewPager viewPager = (ViewPager) container;
		viewPager.addView(view);
		// A new listener is set each time the page is created and replaces the previous one.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView imageView = ((ImageView) v.findViewById(R.id.guide_item));
				// The content description carries the item id. When it is null or fails
				// Sys.isNotNull, the tap does nothing.
				if (imageView.getContentDescription() != null && Sys.isNotNull(imageView.getContentDescription().toString())) {
					String imageid = imageView.getContentDescription().toString();
					Intent intent = new Intent(context, CommonWebViewNoJSBack.class);
					// When news is 1 only the title extra is added and no url is passed.
					if (news !=1) {
						intent.putExtra("url", "http://szwcg.suzhou.gov.cn/SzHuanWeiService/dbhwnews/detailed.action?id=" + imageid);
					}
					intent.putExtra("title", "详情");
					context.startActivity(intent);
				}
			}
		});
		// Returns the same view that was added, which is what isViewFromObject compares against.
		return viewList.get(position);
	}

}
