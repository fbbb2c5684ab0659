/*
 * Grid adapter that shows one image per BaseData record, loading the record's imagePath URL into a
 * rounded-rect image view with Universal Image Loader. The list adapter uses it for both the
 * original-image grid and the post-handling grid of each row. Row views are recycled through a
 * holder stored in the view tag.
 */
package com.galsavio.szwcg.goodevent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;
import com.galsavio.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.List;

/********优秀案卷 原图，处置后图片
 * 
 *
 */
public class GoodEventImageGridViewAdapter extends  BaseAdapter{
	
	private List<BaseData> list;
	private Context context;
	private Typeface iconfont;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	public  GoodEventImageGridViewAdapter(List<BaseData> list,Context context){
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconfont = Typeface.createFromAsset(context.getAssets(), "iconfonts_2/iconfont.ttf");
		imageLoader = ImageLoader.getInstance();
	}
	
	/**
	 * Replaces the backing list and asks the grid to redraw.
	 */
	public void refresh(List<BaseData> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hoder hoder = null ;
		// A view is inflated and its image view looked up only when nothing is recycled; otherwise
		// the cached holder is reused.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.more_add_photo_items, parent, false);
			hoder = new Hoder();
			hoder.imageView = (XCRoundRectImageView)convertView.findViewById(R.id.addMoreImage_items);
			convertView.setTag(hoder);
		}else{
			hoder = (Hoder) convertView.getTag();
		}
		
		BaseData item = list.get(position);
		// Every record must carry imagePath, since toString is called on it directly.
		String imageUrl = item.getKey("imagePath").toString();
		// Options are rebuilt on every bind; one default drawable serves as the loading, empty-URL
		// and failure image, and loaded images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.img_default)
				.showImageForEmptyUri(R.drawable.img_default)
				.showImageOnFail(R.drawable.img_default)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new BitmapDisplayer() {
					@Override
					public Bitmap display(Bitmap bm , ImageView view) {
						// Copies the whole bitmap with an identity matrix, sets the copy on the
						// view and stretches it to the view bounds with FIT_XY.
						Matrix matrix = new Matrix();
						int height = bm.getHeight();
						int width = bm.getWidth();
						Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,true);
						view.setImageBitmap(newbm);
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						return null;
					}
				})	
				.build();
		
		// No loading listener is passed, so nothing reacts to load progress beyond the displayer
		// above.
		imageLoader.displayImage(imageUrl, hoder.imageView,options,null);
		
		return convertView;
	}
	
	
	
	
	
	@SuppressWarnings("unused")
	private class Hoder{
		XCRoundRectImageView imageView;
	}

}
