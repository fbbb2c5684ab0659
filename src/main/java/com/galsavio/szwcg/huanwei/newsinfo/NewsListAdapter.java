/*
 * Backs the news list with one carousel row at position 0, followed by one row for each item in
 * mList. Both lists are shared with the caller and replaced in refresh. Building row 0 inflates
 * one page per listTop item, loads its image, and passes the pages to initAdPager, which sets up a
 * ViewPager and a row of indicator dots. Auto-scrolling runs on a single-thread scheduled
 * executor: ScrollTask bumps pageIndex and posts to mHandler1, whose handleMessage calls
 * setCurrentItem on the handler's thread to wrap the index and move the pager. Dragging stops the
 * task, and returning to idle restarts it.
 */
package com.galsavio.szwcg.huanwei.newsinfo;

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

@SuppressLint("InflateParams") public class NewsListAdapter extends BaseAdapter  {

	private List<Db_NewsList> mList = new ArrayList<Db_NewsList>();
	private List<Db_NewsList> listTop = new ArrayList<Db_NewsList>();
	ViewHolder holder ;
	private Context mContext;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private LayoutInflater inflater;
	ArrayList<View> views = new ArrayList<View>();
	private ImageView imageViews[];//指示器图片
	private ImageView imageView;//指示器图片
	/**
	 * The page the carousel shows next. ScrollTask writes it on the executor thread,
	 * onPageSelected writes it on the main thread, and setCurrentItem reads it.
	 */
	private int pageIndex =1;
	private ViewGroup group;
	private ViewPager pager;
	AdVPAdapter adVPAdapter;
	/**
	 * Null until the first startTask, and replaced by a new executor on every start.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/** 是否正在自动滚动 */
	private boolean isTaskRun;
	
	public NewsListAdapter(Context context, List<Db_NewsList> list,
			List<Db_NewsList> listTop) {
		mContext = context;
		mList = list;
		this.listTop = listTop;
		imageLoader = ImageLoader.getInstance();
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

	}

	@Override
	public int getCount() {
		// The extra row is the carousel and is counted even when listTop is empty, so 7 news items
		// give a count of 8.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
			// Row 0 returns the whole listTop list rather than a single item.
			return position == 0 ? listTop : mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refresh(List<Db_NewsList> list, List<Db_NewsList> listTop) {
		// Both lists are kept by reference, so items the caller adds later appear at the next
		// notifyDataSetChanged.
		this.listTop = listTop;
		mList = list;
		this.notifyDataSetChanged(); 
	}

	@SuppressWarnings("deprecation") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// Row 0 is inflated anew on each call, ignoring convertView, and rebuilds views, group
			// and pager, so the carousel fields always point at the most recently built top row.
			convertView=inflater.inflate(R.layout.news_list_item_top, null);
			group = (ViewGroup) convertView.findViewById(R.id.viewGroup);
			pager = (ViewPager) convertView.findViewById(R.id.pager);
			//新建视图数组
			views = new ArrayList<View>();
			
			for (int i = 0; i < listTop.size(); i++) {
				View one = inflater.inflate(R.layout.center_guideitem_layout, null);
				ImageView imageview =(ImageView)one.findViewById(R.id.guide_item);
    			options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_big).showImageForEmptyUri(R.drawable.img_default_big)
				.showImageOnFail(R.drawable.img_default_big).cacheInMemory()
				.cacheOnDisc().displayer(new BitmapDisplayer(){

					// Copies the bitmap through an identity Matrix, sets the copy on the view
					// stretched with FIT_XY, and returns null.
					@Override
					public Bitmap display(Bitmap bm, ImageView imageView) {
                        Matrix matrix = new Matrix();                        
                        int height =bm.getHeight();// 获取图片高度
                        int width = bm.getWidth();// 获取图片宽度
                            imageView.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true));
                        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						return null;
					}}).build();

                imageLoader.displayImage(listTop.get(i).getImageurl(), imageview, options, null);
                imageview.setContentDescription(Sys.isCheckNull(listTop.get(i).getNewsId()));
				views.add(one);
				}
			initAdPager();
		} else {
			// Ordinary rows are also inflated anew; each call makes a new holder and tags the view
			// with it.
			convertView=inflater.inflate(R.layout.news_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.creatTime = (TextView) convertView.findViewById(R.id.creatTime);
			convertView.setTag(holder);
		
		
			// Position 1 maps to mList index 0 because row 0 is taken by the carousel.
			Db_NewsList item = mList.get(position - 1);
			holder.title.setText(item.getTitle());
			holder.creatTime.setText(item.getCreateTime());
    		String path = item.getImageurl();
			// Same display chain as the carousel pages, but with the smaller img_default
			// placeholder.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_default).showImageForEmptyUri(R.drawable.img_default)
					.showImageOnFail(R.drawable.img_default).cacheInMemory()
					.cacheOnDisc().displayer(new BitmapDisplayer(){

						@Override
						public Bitmap display(Bitmap bm, ImageView imageView) {
	                        Matrix matrix = new Matrix();                        
	                        int height =bm.getHeight();// 获取图片高度
	                        int width = bm.getWidth();// 获取图片宽度
	                        imageView.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true));
	                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							return null;
						}}).build();

                    imageLoader.displayImage(path, holder.image, options, null);
		}
		return convertView;
		
	}
	/**
	 * 初始化滚动页事件
	 */
	private void initAdPager() {
		adVPAdapter = new AdVPAdapter(views, mContext,true);
		
		setCurrentItem();
		pager.setAdapter(adVPAdapter);
        pager.setOnPageChangeListener(new GuidePageChangeListener());
        // One dot per page as counted by adVPAdapter, 30 by 30 pixels with 20 pixels of side
        // padding, and only the first starts focused. removeAllViews clears dots left from an
        // earlier build of row 0.
        imageViews = new ImageView[adVPAdapter.getCount()];//指示器
        group.removeAllViews();
        for (int i = 0; i < adVPAdapter.getCount(); i++) {
        	 imageView = new ImageView(mContext);
             imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));//指示器布侧宽高（像素）
             imageView.setPadding(20, 0, 20, 0);//指示器布侧内边距
             imageViews[i] = imageView;
             if (i == 0) {
                 imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused_white);//指示器选中图片
             } else {
                 imageViews[i].setBackgroundResource(R.drawable.page_indicator_white);//指示器默认图片
             }
             group.addView(imageViews[i]);//group为指示器容器布局
		}
	}

	private void setCurrentItem(){
		// Wraps the index: with 3 pages, ScrollTask raising it from 2 to 3 sends the pager back to
		// page 0 without animation.
		if (pageIndex == -1) {
			pageIndex = 2 ;
		} else if (pageIndex == adVPAdapter.getCount()) {
			pageIndex = 0;
		}
		pager.setCurrentItem(pageIndex, false);
	}
	/**
	 * Holds the adapter only through a WeakReference. The Handler is created while the adapter is
	 * constructed, so its messages run on that thread's Looper.
	 */
	@SuppressLint("HandlerLeak") public class MyHandler1 extends Handler{
        private final WeakReference<NewsListAdapter> adapterRef;
        public MyHandler1(NewsListAdapter adapter){
        	adapterRef = new WeakReference<NewsListAdapter>(adapter);
        }
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (adapterRef != null) {
				NewsListAdapter adapter = adapterRef.get();
				adapter.setCurrentItem();
			}
		}
	}
	Handler mHandler1 = new MyHandler1(this);

	void stopTask() {
		// shutdownNow cancels the repeating task. startTask builds a fresh executor each time.
		// NewInfoActivity also calls this when it is destroyed, perhaps before any carousel started.
		isTaskRun = false;
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
	}

	private void startTask() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first scroll comes 2 seconds after start, then one follows every 3 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3, TimeUnit.SECONDS);// 每隔3秒自动滚动图片
		isTaskRun = true;
	}
	
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Only the index changes on the executor thread; the message moves the pager on the
			// handler's thread.
			synchronized (pager) {
				pageIndex++;
				mHandler1.obtainMessage().sendToTarget();
			}
		}
	}
	
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Dragging stops auto-scrolling so it does not fight the user. Idle restarts it only
			// if it is stopped, and the isTaskRun check keeps a second executor from being
			// started.
			switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					if (!isTaskRun) {
						setCurrentItem();
						startTask();
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					if (isTaskRun) {
						stopTask();
					}
					break;
				default:
					break;
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Keeps pageIndex in step with swipes so the next tick continues from the visible
			// page, then highlights the dot at position and resets the others.
			pageIndex = position;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused_white);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_white);
				}
			}
		}

	}

	class ViewHolder {
		TextView title;
		ImageView image;
		TextView creatTime;
	}
}
