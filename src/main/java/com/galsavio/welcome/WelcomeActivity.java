/*
 * Runs the app's startup screen. On Android M and later it first asks PermissionUtils for the
 * runtime permissions and calls initWelcome only after they are granted; on older versions it
 * calls initWelcome at once. initWelcome reads the "isFrist" flag from the "userInfo" preferences.
 * When the flag is set, it shows a five-page swipe guide that clears the flag when the last page
 * is reached. Otherwise it shows a cached or built-in splash image for 600 ms. Both paths then
 * open CenteractivityNew, and both send a welcome request whose success triggers a second request
 * that updates the launcher badge count.
 */
package com.galsavio.welcome;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.BadgeUtil;
import com.galsavio.tool.PermissionUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "WorldReadableFiles", "NewApi", "Override" })
public class WelcomeActivity extends FragmentActivity {
	private ViewPager viewPager;
	// Loaded in initWelcome from preferences, where a missing key reads as true, so a fresh
	// install shows the guide.
	private Boolean isFrist = false;
	// 已安排进入主界面，滑到最后一页时只安排一次
	private boolean isGoingHome = false;

	// The guide pages, shared with GuideAdapter; it must hold exactly as many entries as resource,
	// because the adapter indexes both by the same position.
	ArrayList<View> views = null;
	// Drawable ids for the guide pages, indexed by ViewPager position; its length also decides
	// which page counts as the last one.
	private static final int[] resource = { R.drawable.b1, R.drawable.b2,
			R.drawable.b3, R.drawable.b4, R.drawable.welcome_page };
	private TextView gohome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because the window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_welcome);
		// On M and later, initWelcome is deferred to the permission callbacks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionUtils.requestMultiPermissions(WelcomeActivity.this,
					mPermissionGrant);
		} else {
			initWelcome();
		}

	}

	// Shows a one-button dialog whose text is the String in msg.obj; confirming opens this app's
	// system settings and closes the activity, so the user must relaunch after granting.
	private Handler permissionDialogHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String info = (String) msg.obj;
			AlertDialog.Builder alert = new AlertDialog.Builder(
					WelcomeActivity.this);
			alert.setTitle("提醒").setMessage(info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							openSetting();
							WelcomeActivity.this.finish();

						}
					});
			alert.create().show();
		};
	};

	@SuppressLint("ShowToast")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean isPermission = true;
		// Each result is checked in order, and only the first denial among the six listed
		// permissions raises a dialog and stops the loop. A denied permission not in the list does
		// not block startup, and an empty result array goes straight to initWelcome.
		if (permissions != null) {
			for (int i = 0; i < permissions.length; i++) {
				// grantResults is read at the same index as permissions, relying on the two arrays
				// having the same length.
				Log.i("sf", permissions[i] + "--" + grantResults[i]);
				if (permissions[i].equals("android.permission.READ_PHONE_STATE")
						&& grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isPermission = false;
					Message msg = permissionDialogHandler.obtainMessage();
					msg.obj = "请务必打开“获取手机信息”的权限";
					permissionDialogHandler.sendMessage(msg);
					break;
				}

				else if (permissions[i]
						.equals("android.permission.ACCESS_FINE_LOCATION")
						&& grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isPermission = false;
					Message msg = permissionDialogHandler.obtainMessage();
					msg.obj = "请务必打开“定位”的权限";
					permissionDialogHandler.sendMessage(msg);
					break;
				} else if (permissions[i].equals("android.permission.CAMERA")
						&& grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isPermission = false;
					Message msg = permissionDialogHandler.obtainMessage();
					msg.obj = "请务必打开“相机”的权限";
					permissionDialogHandler.sendMessage(msg);
					break;
				} else if (permissions[i].equals("android.permission.GET_ACCOUNTS")
						&& grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isPermission = false;
					Message msg = permissionDialogHandler.obtainMessage();
					msg.obj = "请务必打开“电话与联系人”的权限";
					permissionDialogHandler.sendMessage(msg);
					break;
				} else if (permissions[i]
						.equals("android.permission.WRITE_EXTERNAL_STORAGE")
						&& grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isPermission = false;
					Message msg = permissionDialogHandler.obtainMessage();
					msg.obj = "请务必打开“读写手机存储”的权限";
					permissionDialogHandler.sendMessage(msg);
					break;
				} else if (permissions[i].equals("android.permission.RECORD_AUDIO")
						&& grantResults[i] == PackageManager.PERMISSION_DENIED) {
					isPermission = false;
					Message msg = permissionDialogHandler.obtainMessage();
					msg.obj = "请务必打开“录音”的权限";
					permissionDialogHandler.sendMessage(msg);
					break;
				}
			}
		}
		if (isPermission) {
			initWelcome();
		}
	}

	// Opens the application-details settings page for this package, built from a "package" URI
	// holding getPackageName().
	public void openSetting() {
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);

	}

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, int status) {
			// Only requestCode 100 paired with status -1 continues startup; any other pair shows
			// the same settings dialog as a denial does.
			if (requestCode == 100 && status == -1) {
				initWelcome();
			} else {
				String info = "请打开必要的权限";
				AlertDialog.Builder alert = new AlertDialog.Builder(
						WelcomeActivity.this);
				alert.setTitle("提醒").setMessage(info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								openSetting();
								WelcomeActivity.this.finish();

							}
						});
				alert.create().show();

			}

		}
	};

	// Builds five empty full-stretch ImageViews; their bitmaps are decoded lazily in
	// GuideAdapter.instantiateItem, not here.
	private void initWelcome() {
		views = new ArrayList<View>();
		ImageView v1 = new ImageView(this);
		v1.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(v1);
		ImageView v2 = new ImageView(this);
		v2.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(v2);
		ImageView v3 = new ImageView(this);
		v3.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(v3);
		ImageView v4 = new ImageView(this);
		v4.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(v4);
		ImageView v5 = new ImageView(this);
		v5.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(v5);

		gohome = (TextView) findViewById(R.id.gohome);
		// The gohome view stays hidden throughout, since the page listener also only sets it GONE.
		gohome.setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		isFrist = sp.getBoolean("isFrist", true);
		ImageView image = (ImageView) findViewById(R.id.image);

		GuideAdapter adapter = new GuideAdapter(views);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		// The flag is cleared only on this guide path, when the last page is reached, so a user
		// who leaves before that page sees the guide again next launch.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.e("TAG", "onPageScrolled----" + position);
				// Position 4 is the last of the five pages; reaching it stores the flag and opens
				// the main screen after 600 ms. The callback fires again while the page scrolls, so
				// only the first one schedules the start.
				if (position == resource.length - 1 && !isGoingHome) {
					isGoingHome = true;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							SharedPreferences sp = getSharedPreferences(
									"userInfo", Context.MODE_PRIVATE);
							Editor editor = sp.edit();
							editor.putBoolean("isFrist", false);
							editor.commit();

							Intent intent = new Intent(WelcomeActivity.this,
									CenteractivityNew.class);
							intent.putExtra("isWelcome", "true");
							startActivity(intent);
							finish();
						}
							}, 600);
				} else {
					gohome.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(int position) {
				Log.e("TAG", "onPageSelected----" + position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.e("TAG", "onPageScrollStateChanged----" + state);
			}
				});

		// The guide and the splash image share the screen, so exactly one of them is made visible.
		if (isFrist) {
			viewPager.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		} else {
			viewPager.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			// 读取缓存本地的图片
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ "SZECGStartPageimages/"
					+ "startPageImg.jpg";
			File file = new File(path);

			// Falls back to the built-in welcome_page drawable when no cached start image exists
			// on external storage.
			if (!file.exists()) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.welcome_page);
				image.setImageDrawable(drawable);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				image.setImageBitmap(bitmap);
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
			}

			// The splash path keeps the flag as it is and moves on to the main screen after the
			// same 600 ms delay as the guide.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(WelcomeActivity.this,
							CenteractivityNew.class);
					intent.putExtra("isWelcome", "true");
					startActivity(intent);
					finish();
				}
					}, 600);
		}
		// Sent on both paths right after navigation has been scheduled; only a successful reply
		// leads to the badge request.
		RequestParams params = new RequestParams();
		UMOHttpService.get("http://cityservice.example/szcgServices/service/user/Welcome.do", params,
				welcomeHandler);
	}

	AsyncHttpResponseHandler welcomeHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			getBadge();
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Sends the stored "userName" from the same "userInfo" preferences as the query parameter for
	// the unread-count request.
	private void getBadge() {
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String username = sp.getString("userName", "");
		RequestParams params = new RequestParams();
		params.add("userName", username);
		UMOHttpService.get("http://cityservice.example/szcgServices/service/Myannouncement/threenewsmessage.do", params,
				badgeCountHandler);
	}

	AsyncHttpResponseHandler badgeCountHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			// Expects a JSON object with an integer "allCount". A malformed body or a missing key
			// throws JSONException, which is logged, and the badge is left unchanged.
			try {
				JSONObject json = new JSONObject(content);
				int num = json.getInt("allCount");
				BadgeUtil.sendBadgeNumber(WelcomeActivity.this, num);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {

		}
	};

	// Pages over the prebuilt views list; each page's bitmap is decoded when the page is
	// instantiated and released when it is destroyed.
	class GuideAdapter extends PagerAdapter {
		private List<View> views;

		public GuideAdapter(List<View> views) {
			this.views = views;

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The first pass sets inJustDecodeBounds, so only outWidth and outHeight are read and
			// no pixels are allocated.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(getResources(), resource[position],
					options);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(
					displayMetrics);
			// Integer division truncates. A 2160x2560 image on a 720x1280 screen gives scaleX 3
			// and scaleY 2, so it samples by 3. A 1440x2560 image gives 2 and 2; since neither is
			// strictly larger, the else branch applies. An image smaller than the screen gives 0
			// and 0, which also falls to the default of 2.
			int scaleX = options.outWidth / displayMetrics.widthPixels;
			int scaleY = options.outHeight
					/ displayMetrics.heightPixels;
			if (scaleX > scaleY && scaleX > 1) {
				options.inSampleSize = scaleX;
			} else if (scaleY > scaleX && scaleY > 1) {
				options.inSampleSize = scaleY;
			} else {
				options.inSampleSize = 2;
			}
			// The second pass decodes the real pixels at the chosen sample size.
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					resource[position], options);
			ImageView imageView = (ImageView) views.get(position);
			imageView.setImageBitmap(bitmap);
			((ViewPager) container).addView(imageView);

			// Returns the view itself as the page key, which is what isViewFromObject compares
			// against.
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView imageView = (ImageView) views.get(position);
			imageView.setImageBitmap(null);
			releaseImageViewResouce(imageView);
			((ViewPager) container).removeView(imageView);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view as its key
			// object.
			return view == object;
		}

		public void releaseImageViewResouce(ImageView imageView) {
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				// Only bitmap-backed drawables are recycled, and only if their bitmap has not
				// already been recycled.
				if (drawable != null && drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				System.gc();
			}
		}
	}

	public class badgeService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

	};

}
