/*
 * Runs a grid of photo or video tiles ending in an add tile while fewer than maxNum real items are
 * held. Tapping the add tile launches the system camera, which writes to a timestamped file under
 * external storage. onActivityResult turns a non-empty file into a Db_Photo, appends it and
 * reports it through photoItem. Tapping any other tile asks whether to delete it, then removes it
 * and calls deleteItem. After construction, every list change goes through showAddPhoto, which
 * puts the add tile back at the end when there is room.
 */
package com.galsavio.szwcg.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galsavio.domin.Db_Photo;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.pelvevia.sardar.CameraConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照碎片：通过相机应用拍照片或录视频，保存到SD卡/SZECGDownloads/images/，再交给页面
 * mode 0 照片(类型1)，mode 1 视频(类型5)，mode 2 小区视频(类型7)；添加按钮照片为类型3，视频为类型6
 */
public class TakingPicturesFragment extends Fragment {
	public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";// 图片存储地址
	private static final int TAKE_PICTURE = 1;

	private TakingPicturesListener listener;
	private int mode = 0;
	private int maxNum = 4;// 最多张数
	private final List<Db_Photo> list = new ArrayList<Db_Photo>();
	private Db_Photo addPhoto;// 添加按钮
	private TakingPicturesFragmentAdapter adapter;
	private File cameraFile;// 相机写入的文件

	public interface TakingPicturesListener {
		void photoItem(Db_Photo db_Photo);

		void deleteItem(Db_Photo db_Photo);
	}

	public TakingPicturesFragment(TakingPicturesListener listener) {
		this(listener, 0);
	}

	public TakingPicturesFragment(TakingPicturesListener listener, int mode) {
		this.listener = listener;
		this.mode = mode;
		// The add tile is type 3 in photo mode and 6 in both video modes. It stays the same object
		// for the fragment's life, which lets the click listener recognise it by identity.
		addPhoto = new Db_Photo(null, "", "", mode == 0 ? 3 : 6);
		list.add(addPhoto);
	}

	/**
	 * 设置最多可采集的数量
	 */
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
		showAddPhoto();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.taking_pictures_fragment, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.taking_pic_gridview);
		adapter = new TakingPicturesFragmentAdapter(list, getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		return view;
	}

	/**
	 * 页面删除了照片(如点位不合格)，从列表中去掉，不再回调
	 */
	public void deletePhoto(Db_Photo photo) {
		list.remove(photo);
		showAddPhoto();
	}

	// 未满时显示添加按钮，已满时去掉
	private void showAddPhoto() {
		list.remove(addPhoto);
		// Only real items are counted here, because the add tile was just removed. With maxNum 4,
		// three photos bring the tile back, while four keep it out.
		if (list.size() < maxNum) {
			list.add(addPhoto);
		}
		if (adapter != null) {
			// adapter is still null before onCreateView, for example when setMaxNum is called
			// right after construction. The list then appears once the adapter is built from it.
			adapter.refresh(list);
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Db_Photo photo = list.get(position);
			// The check compares identity, so a real tile whose fields happen to match the add
			// tile is still treated as a photo.
			if (photo == addPhoto) {
				takePicture();
				return;
			}
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(mode == 0 ? "是否删除该照片？" : "是否删除该视频？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							list.remove(photo);
							showAddPhoto();
							if (listener != null) {
								listener.deleteItem(photo);
							}
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * 打开相机应用，照片或视频写到cameraFile
	 */
	private void takePicture() {
		File dir = new File(Environment.getExternalStorageDirectory() + SAVED_IMAGE_DIR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent;
		if (mode == 0) {
			// cameraFile is remembered here because onActivityResult reads the result from this
			// file rather than from the returned Intent.
			cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			cameraFile = new File(dir, System.currentTimeMillis() + ".mp4");
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, CameraConfig.MAX_DURATION_RECORD / 1000);
			// EXTRA_SIZE_LIMIT is read as a long, hence the cast.
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long) CameraConfig.MAX_FILE_SIZE_RECORD);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Sys.showToast("未找到相机应用");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that arrives with no pending cameraFile, such as a repeated delivery, is
		// ignored.
		if (requestCode != TAKE_PICTURE || cameraFile == null) {
			return;
		}
		File file = cameraFile;
		// Clearing the field before any further work means the same file is handled at most once.
		cameraFile = null;
		// 取消或相机没有写入文件
		if (resultCode != Activity.RESULT_OK || file.length() == 0) {
			file.delete();
			return;
		}
		// Mode 0 gives type 1, mode 1 gives 5, and any other mode gives 7.
		int type = mode == 0 ? 1 : (mode == 1 ? 5 : 7);
		Db_Photo photo = new Db_Photo(file, file.getAbsolutePath(), file.getName(), type);
		if (mode != 0) {
			photo.setVideoimagepath(videoImage(file));
		}
		// Removing the add tile first puts the new item ahead of it. showAddPhoto then appends the
		// tile again only if there is still room.
		list.remove(addPhoto);
		list.add(photo);
		showAddPhoto();
		if (listener != null) {
			listener.photoItem(photo);
		}
	}

	/**
	 * 视频缩略图，保存在视频旁边；取不到时为空串
	 */
	private String videoImage(File video) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(),
				MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return "";
		}
		// For a video named abc.mp4, the thumbnail becomes abc_thumb.jpg in the same folder.
		File image = new File(video.getParentFile(), video.getName().replace(".mp4", "_thumb.jpg"));
		try {
			FileOutputStream out = new FileOutputStream(image);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return image.getAbsolutePath();
		} catch (Exception e) {
			// A failed write also returns the empty string, so callers get either a full path or
			// an empty string.
			return "";
		}
	}
}
