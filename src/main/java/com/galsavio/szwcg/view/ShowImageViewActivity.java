/*
 * Shows a swipeable, zoomable gallery of images whose address strings arrive in the launching
 * Intent under the extra "image_list". onCreateInit drops the entries Sys.isNull flags, then hands
 * the list to a ViewPager through MyPageAdpter. The adapter builds one PhotoView per page and
 * loads it asynchronously through the Universal Image Loader singleton, using one default drawable
 * as the stub, empty-URI and failure image. MyOnPageChangeListener keeps a position/total counter
 * current in the bottom TextView. Both inner classes read the outer image_list and showBottomView
 * fields, and getCount and instantiateItem index into the list, so it must be filtered before the
 * adapter is set.
 */
package com.galsavio.szwcg.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;

public class ShowImageViewActivity extends SetLayoutSZCGCommonActivity {
	private ViewPager mPager;
	private ArrayList<String> image_list = new ArrayList<String>();
	private TextView showBottomView;

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// Intent.getStringArrayListExtra returns null when the extra is absent, so callers must
		// supply it or the iterator call below throws.
		image_list = getIntent().getStringArrayListExtra("image_list");
		// drop empty entries; removal goes through the iterator
		Iterator<String> iterator = image_list.iterator();
		// Removing through the list itself inside this loop would throw
		// ConcurrentModificationException.
		while (iterator.hasNext()) {
			if (Sys.isNull(iterator.next())) {
				iterator.remove();
			}
		}
		mPager = (ViewPager) this.findViewById(R.id.pager);
		int pageMargin = 15;
		float density = getResources().getDisplayMetrics().density;
		// Converts 15 dp to pixels and truncates: density 2.0 gives 30 px, and density 1.5 gives
		// 22.5, stored as 22.
		int marginPx = (int) (pageMargin * density);
		mPager.setPageMargin(marginPx);
		mPager.setAdapter(new MyPageAdpter());
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		showBottomView = (TextView) this.findViewById(R.id.showBottom);
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// position is zero-based, so the third of five pages reads 3/5.
			showBottomView.setText((position + 1) + "/" + image_list.size());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	private class MyPageAdpter extends PagerAdapter {
		private ImageLoader imageLoader = null;
		private com.nostra13.universalimageloader.core.DisplayImageOptions options = null;

		public MyPageAdpter() {
			// The field starts null, so this check always passes and fetches the shared loader;
			// ImageLoader must already be initialised when displayImage runs.
			if (imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
			}
		}

		@Override
		public int getCount() {
			return image_list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Built once, on the first page request, and then reused for every later page.
			if (options == null) {
				options = new DisplayImageOptions.Builder()//
						.showStubImage(R.drawable.img_default_big)//
						.showImageForEmptyUri(R.drawable.img_default_big)//
						.showImageOnFail(R.drawable.img_default_big)//
						.cacheInMemory() //
						.cacheOnDisc() //
						.displayer(new BitmapDisplayer() {

							@Override
							public Bitmap display(Bitmap bm, ImageView imageView) {
								// An identity matrix over the full width and height applies no
								// scaling or rotation.
								Matrix matrix = new Matrix();
								int h = bm.getHeight();
								int w = bm.getWidth();
								Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);
								imageView.setImageBitmap(bitmap);
								imageView.setScaleType(ScaleType.FIT_CENTER);
								return null;
							}
						}).build();
			}
			PhotoView imageView = new PhotoView(ShowImageViewActivity.this);

			imageView.enable();
			imageView.setScaleType(ScaleType.FIT_CENTER);
			container.addView(imageView);
			imageLoader.displayImage(image_list.get(position), imageView, options, null);
			// ViewPager does not call onPageSelected for the initial page, so the first-page
			// counter is written here.
			showBottomView.setText("1/" + image_list.size());
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.show_image_view;
	}

	@Override
	public String getHeadTitle() {
		return "图片显示";
	}

}
