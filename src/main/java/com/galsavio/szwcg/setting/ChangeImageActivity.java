/*
 * Lets the user replace their avatar with a camera shot or an album picture, then uploads it. Each
 * tap in onClick creates a new empty .jpg in imageFile and starts the camera or picker.
 * onActivityResult fills that file, from the camera output or by copying the picked image, and
 * calls upload only if the file is non-empty. upload posts a multipart form through HttpFileUp,
 * and its reply arrives on handler. When the reply has status "200", handler shows the returned
 * image, deletes the local file and closes the screen.
 */
package com.galsavio.szwcg.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.HttpFileUp;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Constant;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 更换头像：拍照或从相册选择，上传后回到个人中心，个人中心重新获取头像地址
 */
public class ChangeImageActivity extends SZWCGCommonActivity implements View.OnClickListener {
	/**
	 * Joined directly onto the external storage root, so it must start and end with a slash.
	 */
	public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";// 图片存储地址
	private static final int TAKE_PHOTO = 1;// 拍照
	private static final int PICK_ALBUM = 2;// 相册

	private ImageView head_icon;
	private RelativeLayout rel_album, rel_photo;
	/**
	 * Set on every tap and read later by onActivityResult, upload and handler; it is null until
	 * the first tap.
	 */
	private File imageFile;// 头像文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.info_change_image);
		headTitle.setText("更换头像");
		initViews();
	}

	private void initViews() {
		head_icon = (ImageView) findViewById(R.id.head_icon);
		// Current avatar URL from the caller; it is only displayed when it is non-empty.
		String imagePath = getIntent().getStringExtra("imagePath");
		if (Sys.isNotNull(imagePath)) {
			ImageLoader.getInstance().displayImage(imagePath, head_icon);
		}
		rel_album = (RelativeLayout) findViewById(R.id.rel_album);
		rel_album.setOnClickListener(this);
		rel_photo = (RelativeLayout) findViewById(R.id.rel_photo);
		rel_photo.setOnClickListener(this);
		((TextView) findViewById(R.id.album_icon)).setTypeface(iconfont);
		((TextView) findViewById(R.id.photo_icon)).setTypeface(iconfont);
	}

	@Override
	public void onClick(View v) {
		File dir = new File(Environment.getExternalStorageDirectory() + SAVED_IMAGE_DIR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Named by System.currentTimeMillis(), so each tap gets a new file and older ones are not
		// overwritten.
		imageFile = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			if (v == rel_photo) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full picture into imageFile itself, so the result intent
				// may carry no data; onActivityResult therefore checks the file instead.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				startActivityForResult(intent, TAKE_PHOTO);
			} else if (v == rel_album) {
				// The picker only returns a content URI in the result; imageFile stays empty until
				// onActivityResult copies into it.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_ALBUM);
			}
		} catch (ActivityNotFoundException e) {
			Sys.showToast("未找到可用的应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera, or a result with no file created by a tap, does nothing.
		if (resultCode != Activity.RESULT_OK || imageFile == null) {
			return;
		}
		try {
			// 相册选择的图片复制到头像文件
			if (requestCode == PICK_ALBUM && data != null && data.getData() != null) {
				// The picked image is read through the content resolver and copied in 4 KB chunks
				// over the empty file.
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(imageFile);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
			}
			// Length 0 covers both a camera that saved nothing and an album result with no data.
			if (imageFile.length() == 0) {
				Sys.showToast("未获取到图片");
				return;
			}
			upload();
		} catch (Exception e) {
			// Failures in copying or in building the upload end in the same toast, and no request
			// is sent.
			Sys.showToast("未获取到图片");
		}
	}

	/**
	 * 上传头像
	 */
	private void upload() throws Exception {
		// An empty name is sent when no "userName" is stored in "userInfo".
		String username = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "");
		Charset utf8 = Charset.forName("UTF-8");
		MultipartEntity entity = new MultipartEntity();
		// Text parts are UTF-8 so non-ASCII user names reach the server intact.
		entity.addPart("client", new StringBody(UrlUnit.GetClient(""), utf8));
		entity.addPart("userName", new StringBody(username, utf8));
		entity.addPart("image", new FileBody(imageFile));
		// The progress indicator stays up until handler receives a reply, which hides it first.
		showProgress();
		HttpFileUp.fileuploadpost(Constant.updateUserPhoto, entity, handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			// Only a message with what equal to 98880 is parsed as the JSON reply; for any other,
			// obj is shown as a plain text toast.
			if (msg.what != 98880) {
				Sys.showToast((String) msg.obj);
				return;
			}
			try {
				JSONObject obj = new JSONObject((String) msg.obj);
				String status = obj.getString("status");
				String mess = obj.getString("mess");
				Sys.showToast(mess);
				// On any other status only mess is shown, and the screen and file stay as they
				// are.
				if (status.equals("200")) {
					// 新头像已在服务端，回到个人中心时重新获取
					ImageLoader.getInstance().displayImage(obj.getString("imageurl"), head_icon);
					imageFile.delete();
					finish();
				}
			} catch (Exception e) {
				Sys.showToast("修改失败");
			}
		}
	};
}
