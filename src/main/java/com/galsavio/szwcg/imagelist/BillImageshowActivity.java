/*
 * Shows one saved bill image and lets the user share it to a social platform. onCreateInit reads
 * the picPath, imagePath and imagename extras, loads picPath into a WebView and makes the header's
 * right button open the share popup. The popup's platform rows all use one SZWCGListener. A tap
 * shows progress and fetches a base URL from the server. MyAsyncHttpResponseHandler then builds a
 * link from that URL, the saved user name and the image name, and starts a ShareAction for the row
 * that was tapped. umShareListener reports each outcome with a toast.
 */
package com.galsavio.szwcg.imagelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bm.library.PhotoView;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import org.apache.http.Header;

public class BillImageshowActivity extends SetLayoutSZCGCommonActivity {

	private WebView webView;
	private PhotoView imagshow;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Both are set from the extras in onCreateInit and read later by the response handler:
	 * imagePath to attach the local file, imagename to end the share link.
	 */
	private String imagePath;
	private String imagename;
	private PopupWindow popupWindow;
	/**
	 * Reassigned each time the popup is built; the response handler compares the clicked view with
	 * these by reference to choose the platform.
	 */
	private RelativeLayout re_friend_icon;
	private RelativeLayout re_qq_icon;
	private RelativeLayout re_qqZone_icon;
	private RelativeLayout re_txWeibo_icon;
	private RelativeLayout re_weibo_icon;
	private RelativeLayout re_weixin_icon;

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.activity_bd_webview);
		Bundle bundle = getIntent().getExtras();
		// The list activity sends a file URI string here, so the web view loads the local image
		// directly.
		final String picPath = bundle.getString("picPath");
		imagePath = bundle.getString("imagePath");
		imagename = bundle.getString("imagename");
		
		headRight.setText("分享");
		headRight.setVisibility(View.VISIBLE);
		headRight.setTextSize(16);
		headRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopwindow(v);
			}
		});

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格，不给滚动条留空间，滚动条覆盖在网页上
		webView.setHorizontalScrollBarEnabled(true); // 水平滚动条是否显示
		webView.getSettings().setSupportZoom(false); // 不支持缩放
		webView.getSettings().setUseWideViewPort(true); // 宽度自适应
		webView.getSettings().setBuiltInZoomControls(true); // 设置是否使用内置缩放控件
		webView.setInitialScale(70);// 设置显示比例
		webView.setHorizontalScrollbarOverlay(true);

		webView.loadUrl(picPath);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_imageshow;
	}
	
	@Override
	public String getHeadTitle() {
		return "本地账单";
	}
	
	/**
	 * Builds a new full-screen popup on every tap of the share button and stores the six platform
	 * rows in fields so a later response can be matched to its row.
	 */
	private void initPopwindow(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = inflater.inflate(R.layout.info_share_friends, null);
		
		TextView qq_icon = (TextView) popView.findViewById(R.id.qq_icon);
		TextView qqZone_icon = (TextView) popView.findViewById(R.id.qqZone_icon);
		TextView weixin_icon = (TextView) popView.findViewById(R.id.weixin_icon);
		TextView friend_icon = (TextView) popView.findViewById(R.id.friend_icon);
		TextView weibo_icon = (TextView) popView.findViewById(R.id.weibo_icon);
		TextView txWeibo_icon = (TextView) popView.findViewById(R.id.txWeibo_icon);

		re_qq_icon = (RelativeLayout) popView.findViewById(R.id.re_qq);
		re_qqZone_icon = (RelativeLayout) popView
				.findViewById(R.id.re_qqZone);
		re_weixin_icon = (RelativeLayout) popView
				.findViewById(R.id.rel_weixin);
		re_friend_icon = (RelativeLayout) popView
				.findViewById(R.id.rel_friend);
		re_weibo_icon = (RelativeLayout) popView
				.findViewById(R.id.rel_weibo);
		re_txWeibo_icon = (RelativeLayout) popView.findViewById(R.id.rel_txWeibo);

		qq_icon.setTypeface(iconfont);
		qqZone_icon.setTypeface(iconfont);
		weixin_icon.setTypeface(iconfont);
		friend_icon.setTypeface(iconfont);
		weibo_icon.setTypeface(iconfont);
		txWeibo_icon.setTypeface(iconfont);

		SZWCGListener szwcg = new SZWCGListener();
		
		re_qq_icon.setOnClickListener(szwcg);
		re_qqZone_icon.setOnClickListener(szwcg);
		re_weixin_icon.setOnClickListener(szwcg);
		re_friend_icon.setOnClickListener(szwcg);
		re_weibo_icon.setOnClickListener(szwcg);
		re_txWeibo_icon.setOnClickListener(szwcg);
		
		// Because the popup fills the screen, a tap that misses every platform row lands on
		// popView, whose listener below dismisses the popup.
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
		// A background drawable is set so that outside touches can close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置 popupWindow 的显示的位置
		popupWindow.showAtLocation(popView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		popView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
	/**
	 * One instance serves all six rows and passes the tapped view to the handler, because the
	 * platform is chosen only after the request returns.
	 */
	class SZWCGListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			showProgress();
			RequestParams params = new RequestParams();
			UMOHttpService.stop(BillImageshowActivity.this, true);
			// The request has no parameters; on success the reply's obj field holds the base URL
			// for the share link.
			UMOHttpService.get("http://city-service.example/szcgServices/service/interestBillsUp/findHttpUrl.do", params, new MyAsyncHttpResponseHandler(v));
		}
	
	}
	
	private class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
		private View clickedView;
		
		public MyAsyncHttpResponseHandler(View view) {
			clickedView = view ;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			hideProgress();
			JSONObject jsonObj = JSONObject.parseObject(content);
			int code = jsonObj.getIntValue("code");
			if (code != 0) {
				Sys.showToast("未找到分享地址");
				return;
			}
			String url = jsonObj.getString("obj");
			SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);	
			// A missing user name becomes empty, so the link would read "B/images/HD//x_shot.jpg".
			String userName = sharedPreferences.getString("userName","");
			final String shareUrl = url + "/images/HD/" + userName +  "/" + imagename;
			
			String title = "掌上市政";
			// Only the first branch attaches the local file; the other platforms get the bundled
			// logo as their image.
			UMImage image = new UMImage(BillImageshowActivity.this, new File(imagePath));
			if (clickedView == re_qq_icon) {
				new ShareAction(BillImageshowActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
						.withText("掌上市政账单-qq分享").withTitle(title)
						.withTargetUrl(shareUrl).withMedia(image)
						.share();
			} else if (clickedView == re_qqZone_icon) {
				new ShareAction(BillImageshowActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
						.withText("掌上市政账单--qq空间分享")
						.withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(BillImageshowActivity.this, R.drawable.logo))
						.share();
			} else if (clickedView == re_weibo_icon) {
				new ShareAction(BillImageshowActivity.this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
						.withText("掌上市政账单--新浪微博分享")
						.withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(BillImageshowActivity.this, R.drawable.logo))
						.share();
			} else if (clickedView == re_weixin_icon) {	
				new ShareAction(BillImageshowActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
						.withText("掌上市政账单--微信分享")
						.withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(BillImageshowActivity.this, R.drawable.logo))
						.share();
			} else if (clickedView == re_txWeibo_icon) {
				// This row shows a toast instead of sharing, even though the request has already
				// been made.
				Sys.showToast("暂时不提供分享");
			} else if (clickedView == re_friend_icon) {
				new ShareAction(BillImageshowActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withText("掌上市政账单--朋友圈分享")
						.withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(BillImageshowActivity.this, R.drawable.logo))
						.share();
			}

		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			// Any transport failure shows a retry toast and hides the progress shown in
			// SZWCGListener.
			ToastShow("服务异常，请稍后重试");
			hideProgress();
		}
	    
	}
	
	/**
	 * Attached to every ShareAction above; success, error and cancel each show their own toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
        	Sys.showToast("分享成功");
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        	Sys.showToast("当前网络不稳定，分享失败，请稍后再试");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        	Sys.showToast("取消分享");
        }
    };

}
