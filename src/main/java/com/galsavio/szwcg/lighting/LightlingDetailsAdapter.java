/*
 * Shows a list of photos, loading each photo's path through Universal Image Loader with a default
 * image for loading, empty and failed cases. A tap on an image goes to the PhotoDetailsInterface
 * given to setPhotoInterface: showPhoto when the type is 1, takePhoto otherwise. refeshAdapter
 * swaps the backing list and redraws. setPhotoInterface must be called before any image is tapped,
 * since the click handler uses the interface directly.
 */
package com.galsavio.szwcg.lighting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galsavio.domin.Db_Photo;
import com.galsavio.szwcg.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class LightlingDetailsAdapter extends BaseAdapter {

	private List<Db_Photo> mList = new ArrayList<Db_Photo>();
	private Context mContext;
	/**
	 * Fixed at construction; it decides which callback a tap triggers.
	 */
	private int mType;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private PhotoDetailsInterface mPhotoInterface = null;

	public LightlingDetailsAdapter(Context context, List<Db_Photo> list,
			int type) {
		mContext = context;
		mList = list;
		imageLoader = ImageLoader.getInstance();
		mType = type;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show up on the
	 * next redraw.
	 */
	public void refeshAdapter(List<Db_Photo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row view is inflated once and its ImageView is kept in the tag, so recycled views skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.photoview, null);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.photo_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Db_Photo item = mList.get(position);
		// The options are rebuilt on every getView call and overwrite the field each time.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_big)
				.showImageForEmptyUri(R.drawable.img_default_big)
				.showImageOnFail(R.drawable.img_default_big).cacheInMemory()
				.cacheOnDisc().displayer(new BitmapDisplayer() {
					
					@Override
					public Bitmap display(Bitmap bm, ImageView imageView) {
						// With an identity matrix, createBitmap gives a bitmap of the same width
						// and height, which FIT_XY then stretches to fill the ImageView.
						Matrix matrix = new Matrix();
						
						int height = bm.getHeight();
						int width = bm.getWidth();
						
						bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
						
						imageView.setImageBitmap(bm);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						
						return null;
					}
				}).build();
		imageLoader.displayImage(item.getPath(), holder.imgView, options,null);
		// position is captured per row, so the callback receives the index of the tapped photo in
		// mList.
		holder.imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mType == 1) {
					mPhotoInterface.showPhoto(position);
				} else {
					mPhotoInterface.takePhoto(position);
				}
			}
		});
		return convertView;
	}

	public void setPhotoInterface(PhotoDetailsInterface photoInterface) {
		mPhotoInterface = photoInterface;
	}

	public interface PhotoDetailsInterface {
		void showPhoto(int position);

		void takePhoto(int position);
	}

	static class ViewHolder {
		private ImageView imgView;
	}
}
