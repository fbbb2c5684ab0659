/*
 * Fills a list view with Db_lightList records, showing type, device number, event time, case
 * number and one image per row. Rows are recycled through a ViewHodler kept in each view's tag.
 * Images load through the shared Universal Image Loader with a default picture, and are stretched
 * to fill their view. refresh swaps in a new list and redraws.
 */
package com.galsavio.szwcg.lighting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.domin.Db_lightList;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class LightListAdapter extends BaseAdapter {
	/**
	 * Replaced by the list handed to the constructor or to refresh; the adapter keeps that
	 * reference and never copies it.
	 */
	private List<Db_lightList> mList = new ArrayList<Db_lightList>();

	/**
	 * 上下文
	 */
	private Context mContext = null;
	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader = null;
	/**
	 * 图片加载机制
	 */
	private DisplayImageOptions options = null;
	
	/**
	 * 构造器
	 * 
	 * @param context
	 * @param mList
	 */
	public LightListAdapter(Context context, List<Db_lightList> mList) {
		this.mContext = context;
		this.mList = mList;

		imageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable across refresh.
		return position;
	}

	/**
	 * Later changes made by the caller to the passed list show up on the next redraw, since the
	 * same list object is kept.
	 */
	public void refresh(List<Db_lightList> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHolder = null;
		// A new row is only inflated when none is recycled; the icon font is loaded from assets
		// once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.light_list_item, null);  
			viewHolder = new ViewHodler();
			
			Typeface iconfont = Typeface.createFromAsset(mContext.getAssets(),"iconfonts/iconfont.ttf");
			viewHolder.lightTypeIcon = (TextView) convertView.findViewById(R.id.lightTypeIcon);
			viewHolder.lightTypeIcon.setTypeface(iconfont);
			
			viewHolder.lightType = (TextView) convertView.findViewById(R.id.lightType);
			viewHolder.deviceId = (TextView) convertView.findViewById(R.id.deviceNum);
			viewHolder.eventTime = (TextView) convertView.findViewById(R.id.eventTime);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.eventID = (TextView) convertView.findViewById(R.id.eventID);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHodler) convertView.getTag();
		}
		
		
		Db_lightList info = mList.get(position);
		viewHolder.lightType.setText(info.getLightType()); // 类型
		// A recycled row keeps its old text, so the empty case must set "" explicitly.
		if(Sys.isNotNull(info.getDeviceID())){
			viewHolder.deviceId.setText("设备编号："+ info.getDeviceID());
		}else{
			viewHolder.deviceId.setText(""); // 设备编号
		}
		viewHolder.eventTime.setText(info.getEventTime()); //立案时间
		viewHolder.eventID.setText("案卷编号："+info.getId()); //案卷编号
		
		// The loader is initialised, and the options rebuilt, each time a row is bound, not once
		// per adapter.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.img_default_big)          // 设置图片下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.img_default_big)  // 设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.img_default_big)       // 设置图片加载或解码过程中发生错误显示的图片           
		.cacheInMemory()
		.cacheOnDisc().displayer(new BitmapDisplayer() {
			// Copies the bitmap with an identity matrix and stretches it with FIT_XY to fill the
			// view; returns null.
			@Override
			public Bitmap display(Bitmap bm, ImageView imageView) {
			   Matrix matrix = new Matrix();
			   int height = bm.getHeight();
			   int width = bm.getWidth();
			   imageView.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true));
			   imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			   return null;
			}
		}).build();
		
		imageLoader.displayImage(info.getImageUrl(), viewHolder.img, options,null);
		
		
		return convertView;
	}
	
	/**
	 * Holds the six row views found once at inflation so that rebinding skips the findViewById
	 * calls.
	 */
	static class ViewHodler {
		TextView lightTypeIcon;
		TextView lightType;
		TextView deviceId;
		TextView eventID;
		TextView eventTime;
		ImageView img;
	}
	
}
