/*
 * Backs the news list with one extra leading row: position 0 is a banner carousel built from
 * `listTop`, and each later position p shows `mList` entry p-1. For the banner row, `getView`
 * builds one page view per banner item, hands them to `AdVPAdapter` and draws a row of indicator
 * dots in `group`. The carousel auto-advances on a single-thread scheduled executor: `ScrollTask`
 * increments `pageIndex` and posts to `MyHandler1`, which moves the pager on the handler's thread.
 * Pager scroll states start and stop that executor, and `stopTask` lets the owning fragment end
 * it.
 */
package com.galsavio.szwcg.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.domin.Db_NewsList;
import com.galsavio.domin.Db_NewsListTop;
import com.galsavio.szwcg.AdVPAdapter;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//新闻列表
public class NewsListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Both lists are the fragment's own lists; `refresh` swaps in whatever it passes.
	 */
	private List<Db_NewsList> mList=new ArrayList<Db_NewsList>();
	private List<Db_NewsListTop> listTop=new ArrayList<Db_NewsListTop>();
	private LayoutInflater inflater;
	static class ViewHolder {
		TextView title,creatTime;
		ImageView image;
	}
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Rebuilt each time the banner row is drawn, together with `views`.
	 */
	AdVPAdapter adVPAdapter;
	NewsListAdapter.ViewHolder holder;
	ArrayList<View> views = new ArrayList<View>();

	public NewsListAdapter(Context mContext,List<Db_NewsList> list,List<Db_NewsListTop> listTop) {
		this.mContext = mContext;
		this.mList = list;
		this.listTop=listTop;
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// One row more than the news count, for the banner row: 10 news items give 11 rows, and
		// even an empty list has the banner row.
		return mList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns the whole banner list rather than one item, so callers must check the
		// position before casting.
		if(position==0){
			return listTop;
		}else{
			return mList.get(position-1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The fragment passes the same lists it has just changed, so the main effect here is
	 * `notifyDataSetChanged` redrawing the rows.
	 */
	public void refresh(List<Db_NewsList> list,List<Db_NewsListTop> listTop) {
		this.listTop=listTop;
		this.mList=list;
		notifyDataSetChanged();
	}
	
			
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The banner row is inflated anew on every call. `pager`, `group` and `views` are
		// reassigned to the new row, so the carousel always drives the latest one.
		if(position==0){
			
			View view=inflater.inflate(R.layout.news_list_item_top, null);
			group = (ViewGroup) view.findViewById(R.id.viewGroup);
			pager = (ViewPager) view.findViewById(R.id.pager);
			views=new ArrayList<View>();
			for (int i = 0; i < listTop.size(); i++) {
				View one = inflater.inflate(R.layout.center_guideitem_layout, null);
				ImageView imageview = (ImageView) one.findViewById(R.id.guide_item);
				
				// The displayer copies the decoded bitmap through an identity `Matrix` at its own
				// width and height, then stretches it with `FIT_XY`. An empty path or a failed
				// load shows `img_default_big`.
				options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_big)
				.showImageForEmptyUri(R.drawable.img_default_big)
				.showImageOnFail(R.drawable.img_default_big)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new BitmapDisplayer() {
					
					@Override
					public Bitmap display(Bitmap bm, ImageView imageView) {
						Matrix matrix = new Matrix();
						int height = bm.getHeight();  
						int width = bm.getWidth();
						Bitmap b = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
						
						imageView.setImageBitmap(b);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						return null;
					}
				})
				.build();
				imageLoader.displayImage(listTop.get(i).getImagepath(), imageview, options, null);
				// Each banner image carries its item id as its content description.
				imageview.setContentDescription(Sys.isCheckNull(listTop.get(i).getId()));
				views.add(one);
			}
			// Must run after the loop, since `AdVPAdapter` is built from the filled `views` list.
			initAdPager();
			
			return view;
		}else{
			// News rows are inflated anew on each call. position-1 skips the banner row, so
			// position 3 shows `mList.get(2)`.
			View view=inflater.inflate(R.layout.news_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.image=(ImageView)view.findViewById(R.id.image);
			holder.creatTime=(TextView)view.findViewById(R.id.creatTime);
			view.setTag(holder);
			
			Db_NewsList item = mList.get(position-1);
			
			holder.title.setText(item.getTitle());
			holder.creatTime.setText(item.getCreateTime());
			String path=item.getImageurl();
			
			// Same copy-and-stretch displayer as the banner, but with the smaller `img_default`
			// placeholder.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default)
			.showImageForEmptyUri(R.drawable.img_default)
			.showImageOnFail(R.drawable.img_default)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new BitmapDisplayer() {
				
				@Override
				public Bitmap display(Bitmap bm, ImageView imageView) {
					Matrix matrix = new Matrix();
					int height = bm.getHeight();  
					int width = bm.getWidth();
					Bitmap b = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
					
					imageView.setImageBitmap(b);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					return null;
				}
			})
			.build();
			imageLoader.displayImage(path, holder.image, options, null);
			
			return view;
		}
	}

	// 轮播代码开始
		private int pageIndex = 1;// 当前页面，广告初始为1
		private ViewPager pager;
		private ViewGroup group;
		/**
		 * `imageViews` holds one indicator dot per pager page, indexed the same way as the pages.
		 */
		private ImageView imageView, imageViews[];
		/**
		 * True between `startTask` and `stopTask`; the scroll listener reads it to avoid starting
		 * a second timer or stopping a stopped one.
		 */
		private boolean isTaskRun;
		private ScheduledExecutorService scheduledExecutorService;
		/**
		 * Created with the adapter, on the thread that constructs it, so `setCurrentItem` calls
		 * driven by `ScrollTask` run on that thread rather than on the executor.
		 */
		Handler mHandler1 = new MyHandler1(this);

		@SuppressLint("HandlerLeak")
		public class MyHandler1 extends Handler {
			/**
			 * A weak reference lets the adapter be collected while tick messages are still queued.
			 */
			private final WeakReference<NewsListAdapter> adapterRef;

			public MyHandler1(NewsListAdapter adapter) {
				adapterRef = new WeakReference<NewsListAdapter>(adapter);
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (adapterRef != null) {
					NewsListAdapter adapter =  adapterRef.get();
					adapter.setCurrentItem();
				}
			}
		}

		// 图像轮播数据
		private void initAdPager() {
			// `setCurrentItem` needs `adVPAdapter` set before it reads `getCount`. The dot count
			// follows `adVPAdapter.getCount()`, and `group` is emptied first so only these dots
			// remain, with the first one focused.
			adVPAdapter = new AdVPAdapter(views, mContext, true, 1);
			setCurrentItem();
			pager.setAdapter(adVPAdapter);
			pager.setOnPageChangeListener(new GuidePageChangeListener());
			imageViews = new ImageView[adVPAdapter.getCount()];
			group.removeAllViews();
			for (int i = 0; i < adVPAdapter.getCount(); i++) {

				imageView = new ImageView(mContext);
				// Each dot is 30×30 px with 20 px of padding on its left and right.
				imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
				imageView.setPadding(20, 0, 20, 0);
				imageViews[i] = imageView;

				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused_white);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_white);
				}
				group.addView(imageViews[i]);
			}

		}

		/**
		 * Wraps `pageIndex` before jumping without animation. With 3 pages, ticks go 1, 2, then 3
		 * wraps to 0; an index of -1 becomes 2.
		 */
		private void setCurrentItem() {
			if (pageIndex == -1) {
				pageIndex = 2;
			} else if (pageIndex == adVPAdapter.getCount()) {
				pageIndex = 0;
			}
			pager.setCurrentItem(pageIndex, false);
		}

		/**
		 * A user drag stops the timer. When scrolling settles and no timer runs, the pager
		 * re-syncs to `pageIndex` and a new timer starts, so auto-scroll resumes 2 s after
		 * release.
		 */
		class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (!isTaskRun) {
						setCurrentItem();
						startTask();
					}

				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					if (isTaskRun) {
						stopTask();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Recording the selected page lets the next tick continue from where the user left
				// off. The loop focuses the selected dot and resets every other one.
				pageIndex = position;

				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused_white);
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.page_indicator_white);
					}

				}
			}
		}

		void stopTask() {
			// shutdownNow cancels further ticks; a shut-down executor cannot be reused, so
			// startTask builds a new one. The list's fragment also calls this when its view goes,
			// perhaps before any carousel started.
			isTaskRun = false;
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdownNow();
			}
		}

		/**
		 * A fresh executor is made each time because `stopTask` shuts the old one down. The first
		 * tick comes after 2 s, then one every 3 s.
		 */
		private void startTask() {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3, TimeUnit.SECONDS);
			isTaskRun = true;
		}

		private class ScrollTask implements Runnable {
			@Override
			public void run() {
				// Runs on the executor thread, so it only increments `pageIndex` and posts a
				// message; the pager is moved on the handler's thread.
				synchronized (pager) {
					pageIndex++;
					mHandler1.obtainMessage().sendToTarget();
				}
			}
		}
		// 轮播代码结束

}
