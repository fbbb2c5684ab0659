/*
 * Pages through a list of prebuilt views and opens a web detail page when one is tapped.
 * instantiateItem adds the view itself and returns it as the page key, so isViewFromObject
 * compares by identity and destroyItem removes that same view; it is added again when the page
 * comes back. A tap reads an id from the content description of the guide_item image in the page.
 */
package com.galsavio.szwcg;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.tool.Sys;

import java.util.ArrayList;

public class AdVPAdapter extends PagerAdapter {
	private ArrayList<View> viewList;
	private Context context;
	private boolean isDefault;
	/**
	 * 0 opens the detail in CommonWebViewNoJSBack with the announcement title; any other value
	 * uses CommonWebView with the news title.
	 */
	private int news=0;

	// 构造函数
	// 初始化viewList
	public AdVPAdapter(ArrayList<View> viewList,
			Context context, boolean isDefault) {
		this.viewList = viewList;
		this.context = context;
		this.isDefault = isDefault;
		this.news = 0;
	}
	public AdVPAdapter(ArrayList<View> viewList,
			Context context, boolean isDefault,int news) {
		this.viewList = viewList;
		this.context = context;
		this.isDefault = isDefault;
		this.news = news;
	}

	// 获取要滑动的控件的数量
	@Override
	public int getCount() {
		return viewList.size();
	}

	/**
	 * Replaces the whole list; the views must have no parent, since each is added straight to the
	 * pager.
	 */
	public void refreshAdapter(ArrayList<View> viewList) {
		this.viewList=viewList;
		this.notifyDataSetChanged();
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == arg1);
	}

	// 判断将要销毁的控件
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 添加当前页面的控件并设置点击事件
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		ViewPager viewPager = (ViewPager) container;
		viewPager.addView(view);

		// Set each time the page is created, replacing any earlier listener on the same view.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否是开端图片的ImageView
				ImageView imageView = (ImageView) v.findViewById(R.id.guide_item);
				// A description that is null or fails Sys.isNotNull makes the tap do nothing.
				if (imageView.getContentDescription() != null
						&& Sys.isNotNull(imageView.getContentDescription()
								.toString())) {
					String imageid = imageView.getContentDescription()
							.toString();
					// 跳转到广告界面
					Intent intent = new Intent();
					intent.putExtra("url", "http://portal.example/szcgServices/service/advertising/slidexiangqing.do?id="+imageid);
					if(news==0){
						intent.setClass(context, CommonWebViewNoJSBack.class);
						intent.putExtra("title", "公告详情");
					}else{
						intent.setClass(context, CommonWebView.class);
						intent.putExtra("title", "新闻详情");
					}
					context.startActivity(intent);
				}
			}
		});
		return viewList.get(position);
	}

}
