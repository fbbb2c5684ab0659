/*
 * Lists the saved bill screenshots in the SZECGDownloads/images folder on external storage and
 * opens one when it is tapped. onCreateInit requests storage permission and scans the folder with
 * getImagePathFromSD. That scan keeps only the names checkIsImageFile accepts and passes the
 * resulting Imagelist entries to MyAdapter. The adapter loads each thumbnail through the universal
 * image loader. On a tap it starts BillImageshowActivity with the file's URI string, path and name
 * as extras. initDownPath is a separate static helper that creates a folder when storage is
 * mounted.
 */
package com.galsavio.szwcg.imagelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.domin.Imagelist;
import com.galsavio.szwcg.R;
import com.galsavio.tool.PermissionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BillImageListActivity extends SetLayoutSZCGCommonActivity {

	/**
	 * Path relative to the external storage root.
	 */
	public static final String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";// 图片要保存的路径
	private ListView lvcommonlistview;
	private String title;
	protected Typeface iconfont;

	
	
	@Override
	public void onCreateInit(Bundle savedInstanceState) {
				
		// 申请读写权限
		PermissionUtils.requestPermission(BillImageListActivity.this, 8, null);
		
		lvcommonlistview = (ListView) findViewById(R.id.lv_show_path);
        // The list is built once here, so files saved later show up only when the activity is
        // created again.
        MyAdapter adapter = new MyAdapter(BillImageListActivity.this, R.layout.imagelistfilm, getImagePathFromSD());
        lvcommonlistview.setAdapter(adapter);
        // getView reads iconfont when rows are bound during list layout, which happens after
        // onCreateInit returns.
        iconfont = Typeface.createFromAsset(getAssets(),
                "iconfonts/iconfont.ttf");
	}

	/**
	 * 从SD卡获得所有图片路径
	 * 
	 */
	private List<Imagelist> getImagePathFromSD() {
		// Stays empty rather than null when storage is unmounted, not writable or has no matching
		// files; only the first two cases show a toast.
		List<Imagelist> imgPathList = new ArrayList<Imagelist>();
		// 得到sdcard的目录作为一个文件对象
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
        //获取根目录  
        String rootdir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File storageDir = Environment.getExternalStorageDirectory();
        File rootDir = new File(storageDir.getAbsolutePath());  
        // A false canWrite on the storage root shows the permission toast instead of scanning.
        if(rootDir.canWrite()){
        //获取/sdcard/SZECGDownloads/images路径  
        String dir = rootdir +"/SZECGDownloads/images/";
        File imageDir = new File(dir);  
        // Creating the folder on first run means the scan finds an empty directory instead of a
        // missing one.
        if(!(imageDir.exists())){
        	imageDir.mkdirs();
        }
        // 找出目录下所有的图片文件
        File[] files = imageDir.listFiles();
        // Rows follow the order listFiles returns, which is not guaranteed to be sorted.
        for (int i = 0; i < files.length; i++) {
        	File imageFile = files[i];
           	String path = imageFile.getPath();
				// 判断是否为图片文件
            boolean isImageFile = checkIsImageFile(path);
          	if (isImageFile) {
          		Imagelist imagelist = new Imagelist();
				imagelist.setName(imageFile.getName());
				imagelist.setImagePath(path);
				// The URI form is what the image loader and the show activity's web view load; the
				// plain path is kept so sharing can attach the file itself.
				imagelist.setImagePathUri(Uri.fromFile(imageFile));
				imgPathList.add(imagelist);
          	}
        }
      }else {
    	  //判断读取环境其他权限
			Toast.makeText(getApplicationContext(),"请允许程序读取您的SD卡权限", Toast.LENGTH_LONG).show();
		}
       }else{  
    	   //如果没有安装SD卡 
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",Toast.LENGTH_LONG).show();
       	} 
        return imgPathList;
	}
	
	/**
	 * 判断是否是以shot.jpg结尾的截图文件
	 */
	
	@SuppressLint("DefaultLocale") 
	private boolean checkIsImageFile(String fName) {
		boolean isImageFile = false;
		// Takes the eight characters ending at the extension, lowercased: for ".../bill_shot.JPG"
		// the last dot minus 4 lands on "shot", giving "shot.jpg"; for "a.jpg" the start clamps to
		// 0 and the result is "a.jpg", which does not match.
		String end = fName.substring(Math.max(fName.lastIndexOf(".") - 4, 0), fName.length()).toLowerCase();
		if (end.equals("shot.jpg")) {
			isImageFile = true;
		} else {
			isImageFile = false;
		}
		return isImageFile;
	}

	
	/**
	 * Binds Imagelist entries to rows of the given layout and reuses inflated rows through a
	 * holder kept in the view tag.
	 */
	private class MyAdapter extends BaseAdapter {
		private int layoutId;
		private List<Imagelist> films;
		private LayoutInflater inflater = null;
		private ImageLoader imageLoader = null;
		private DisplayImageOptions options = null;

		public MyAdapter(Context context, int layoutId, List<Imagelist> films) {
			this.layoutId = layoutId;
			this.films = films;

			imageLoader = ImageLoader.getInstance();
			// The shared loader singleton gets a default configuration here, before getView calls
			// displayImage.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return films.size();
		}

		public Object getItem(int position) {
			return films.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Hoder hoder = null;
			// Only new rows are inflated and looked up; recycled rows get their holder back from
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				hoder = new Hoder();
				hoder.imagevie = (ImageView) convertView
						.findViewById(R.id.imageview);
				hoder.nameView = (TextView) convertView.findViewById(R.id.name);
				hoder.wboxofficeView = (TextView) convertView
						.findViewById(R.id.wboxoffice);
				convertView.setTag(hoder);
			} else {
				hoder = (Hoder) convertView.getTag();
			}
			final Imagelist film = films.get(position);
			
			// While loading, for an empty URI and on failure, the row shows img_default. The
			// displayer copies the decoded bitmap with an identity matrix and stretches it to the
			// ImageView with FIT_XY.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_default) // 在ImageView加载过程中显示图片
			.showImageForEmptyUri(R.drawable.img_default) // image连接地址为空时
			.showImageOnFail(R.drawable.img_default) // image加载失败
			.cacheInMemory() // 加载图片时会在内存中加载缓存
			.cacheOnDisc() // 加载图片时会在磁盘中加载缓存
			.displayer(new BitmapDisplayer() {
				
				@Override
				public Bitmap display(Bitmap bm, ImageView imageView) {
					Matrix matrix = new Matrix();
					int height = bm.getHeight();
					int width = bm.getWidth();
					Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
					imageView.setImageBitmap(bitmap);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					return null;
				}
			})// 设置显示方式
			.build();
			try {
				
	            // If loading throws, the stack trace is printed and the row still gets its name
	            // and click handler below.
	            imageLoader.displayImage(film.getImagePathUri().toString(), hoder.imagevie, options, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			hoder.nameView.setText(film.getName());
			hoder.wboxofficeView.setTypeface(iconfont);
			// The listener captures this position's entry, so a recycled row is rebound to its new
			// entry on every call.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(BillImageListActivity.this,BillImageshowActivity.class);
					intent.putExtra("picPath", film.getImagePathUri().toString());
					//分享
					intent.putExtra("imagePath", film.getImagePath());
					intent.putExtra("imagename", film.getName());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the three child views of a row so recycled rows skip findViewById.
		 */
		private class Hoder {
			ImageView imagevie;
			TextView nameView;
			TextView wboxofficeView;
		}
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_imagelist;
	}
	
	@Override
	public String getHeadTitle() {
		return "本地账单";
	}	

	/**
	 * 创建图片保存目录
	 */
	public static boolean initDownPath(String path) {
		// Returns true only when storage is mounted and the folder was missing, so mkdirs was
		// called; a folder that already exists gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
				return true;
			}
		}
		return false;
	}

	

}
