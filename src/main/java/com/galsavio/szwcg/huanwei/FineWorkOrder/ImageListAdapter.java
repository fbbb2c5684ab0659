/*
 * List adapter that shows one image for each ImageUrl item. Each path loads through the shared
 * ImageLoader with a placeholder for loading, empty paths and failures, plus memory and disk
 * caching. Rows reuse convertView and a ViewHolder, so a recycled row only gets a new image
 * request. The custom displayer stretches the bitmap to fill the view with FIT_XY.
 */
package com.galsavio.szwcg.huanwei.FineWorkOrder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galsavio.domin.ImageUrl;
import com.galsavio.szwcg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 优秀工单：处理前的照片
 */
public class ImageListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor assigns the caller's list itself, not a copy. Changes to that list appear
	 * after notifyDataSetChanged, and a null list makes getCount throw.
	 */
	private List<? extends ImageUrl> mList = new ArrayList<ImageUrl>();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public ImageListAdapter(Context context, List<? extends ImageUrl> list) {
		this.context = context;
		this.mList = list;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default)
				.showImageForEmptyUri(R.drawable.img_default)
				.showImageOnFail(R.drawable.img_default).cacheInMemory()
				.cacheOnDisc().displayer(new BitmapDisplayer() {
					@Override
					public Bitmap display(Bitmap bm, ImageView imageView) {
						// An identity matrix over the full width and height leaves the image
						// unscaled; the stretching comes only from FIT_XY.
						Matrix matrix = new Matrix();
						int height = bm.getHeight();
						int width = bm.getWidth();
						imageView.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true));
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						return null;
					}
				}).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the root layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.image_adapter, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(mList.get(position).getImagePath(), holder.img, options, null);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
	}
}
