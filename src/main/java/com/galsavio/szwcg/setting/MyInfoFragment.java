/*
 * Shows the signed-in user's profile page. It builds the menu rows, then posts the stored user
 * name to a profile service and fills the counts, certification label, version text and avatar
 * from the JSON reply. onCreateView wires everything in a fixed order, because initInfo reads
 * usernameTv, sends through jsonHttpResponseHandler and calls showProgress on mLoadingDialog, so
 * the views, dialog and handler must exist first. onResume repeats the request, so each return to
 * the page refreshes the data. Row clicks, dispatched in onClick, open web pages, the avatar
 * editor, a share popup, a cache clean, or a logout that clears the stored credentials.
 */
package com.galsavio.szwcg.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.MyIntegralWebView;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.tool.DataCleanManager;
import com.galsavio.tool.Sys;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Root of the inflated layout; initViews looks up every widget through it, so it must be set
	 * before initViews runs.
	 */
	private View view;
	private ImageView head_icon;
	private RelativeLayout rel_change_icon,rel_my_anjuan,rel_my_message,rel_my_jifen,rel_share,rel_name_auth,rel_clean,rel_version,rel_feedback,rel_exit,rel_password;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	private TextView certification,anjuan_num,message_num,jifen_num,my_active,usernameTv,versionNum;
	private TextView arrow,arrow_1,arrow_2,arrow_3,arrow_4,arrow_5,arrow_6,arrow_7,arrow_8,name_icon,anjuan_icon,message_icon,jifen_icon,
									huodong_icon,clean_icon,version_icon,share_icon,help_icon,feedback_icon,password_icon;	
	protected Typeface iconfont;
	/**
	 * Avatar URL from the last profile reply; it stays null until a reply is handled, and the
	 * avatar row passes whatever value it holds at click time.
	 */
	private String imagePath = null;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private PopupWindow popupWindow;
	/**
	 * Set only by the profile reply: false when the reply's certification is 0, true for any other
	 * value; the name-auth row reads it to decide whether to open the certification page.
	 */
	private boolean isCertification = false;
	private Dialog mLoadingDialog;
	private Animation mLoadingAnim;
	private ImageView mProgressImageView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout attributes on the layout's root element are not
		// resolved against the container here.
		view = inflater.inflate(R.layout.activity_info, null);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(
				getActivity()));
		
		// An empty stored name sends the user to the login screen, but the setup below still runs,
		// so initInfo posts with the empty name.
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String username = sp.getString("userName", "");
		if(Sys.isNull(username)){
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}

		// Order matters: initInfo needs the views from initViews, the dialog from initDialog and
		// the handler from initHandler; calling it earlier would hit null fields.
		initViews();
		initDialog();
		initHandler();
		initInfo();
		initListener();
		return view;
	}
	
	/**
	 * Builds the full-screen loading dialog once; touching outside does not close it, so
	 * hideProgress dismisses it from the response callbacks.
	 */
	private void initDialog() {
		mLoadingDialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);

		mLoadingDialog.setContentView(R.layout.loading_dialog_layout);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		Window window = mLoadingDialog.getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();

		// Window alpha 0.7 makes the whole dialog window 70% opaque, letting the page show
		// through.
		lp.alpha = 0.7f;

		window.setAttributes(lp);
		mProgressImageView = (ImageView) mLoadingDialog
				.findViewById(R.id.dialog_progress);
		// Rotation animation for the spinner image; showProgress restarts it each time the dialog
		// opens.
		mLoadingAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.progress_rotate);

	}

	protected void showProgress() {
		if (mLoadingAnim != null) {
			// Clearing first makes the spin start over when showProgress runs while an earlier
			// animation is still attached.
			mProgressImageView.clearAnimation();
			mProgressImageView.startAnimation(mLoadingAnim);
		}
		// Needs initDialog to have run; a null dialog here would throw.
		mLoadingDialog.show();
	}

	protected void hideProgress() {
		// The null check lets this run even if initDialog never ran.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the profile on every resume; on first display this follows the request already
		// sent from onCreateView, so two requests go out.
		initInfo();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		// Icon font loaded from the app assets; the arrow and icon TextViews below draw their
		// glyphs with it, and initPopwindow reuses it for the share icons.
		iconfont = Typeface
				.createFromAsset(getActivity().getAssets(),
						"iconfonts/iconfont.ttf");//获取字体icon库
		arrow = (TextView) view.findViewById(R.id.arrow);
		arrow_1 = (TextView) view.findViewById(R.id.arrow_1);
		arrow_2 = (TextView) view.findViewById(R.id.arrow_2);
		arrow_3 = (TextView) view.findViewById(R.id.arrow_3);
		arrow_4 = (TextView) view.findViewById(R.id.arrow_4);
		arrow_5 = (TextView) view.findViewById(R.id.arrow_5);
		arrow_6 = (TextView) view.findViewById(R.id.arrow_6);
		arrow_7 = (TextView) view.findViewById(R.id.arrow_7);
		arrow_8 = (TextView) view.findViewById(R.id.arrow_8);
		name_icon = (TextView) view.findViewById(R.id.name_icon);//个人头像标示
		anjuan_icon = (TextView) view.findViewById(R.id.anjuan_icon);//我的案卷
		message_icon = (TextView) view.findViewById(R.id.message_icon);//我的消息
		jifen_icon = (TextView) view.findViewById(R.id.jifen_icon);//我的积分
		huodong_icon = (TextView) view.findViewById(R.id.huodong_icon);//我参加的活动
		clean_icon = (TextView) view.findViewById(R.id.clean_icon);//清除缓存
		version_icon = (TextView) view.findViewById(R.id.version_icon);//版本说明
		share_icon = (TextView) view.findViewById(R.id.share_icon);//分享给好友
		help_icon = (TextView) view.findViewById(R.id.help_icon);//帮助中心
		feedback_icon = (TextView) view.findViewById(R.id.feedback_icon);//意见反馈
		password_icon = (TextView) view.findViewById(R.id.password_icon);//修改密码
		//赋予以上控件图标字体
		arrow.setTypeface(iconfont);
		arrow_1.setTypeface(iconfont);
		arrow_2.setTypeface(iconfont);
		arrow_3.setTypeface(iconfont);
		arrow_4.setTypeface(iconfont);
		arrow_5.setTypeface(iconfont);
		arrow_6.setTypeface(iconfont);
		arrow_7.setTypeface(iconfont);
		arrow_8.setTypeface(iconfont);
		name_icon.setTypeface(iconfont);
		anjuan_icon.setTypeface(iconfont);
		message_icon.setTypeface(iconfont);
		jifen_icon.setTypeface(iconfont);
		huodong_icon.setTypeface(iconfont);
		clean_icon.setTypeface(iconfont);
		version_icon.setTypeface(iconfont);
		share_icon.setTypeface(iconfont);
		help_icon.setTypeface(iconfont);
		feedback_icon.setTypeface(iconfont);
		password_icon.setTypeface(iconfont);
		
		// Every row registers this fragment as its listener; onClick tells the rows apart by
		// comparing the clicked view with these fields.
		rel_change_icon = (RelativeLayout) view.findViewById(R.id.rel_change_icon);//个人头像view
		rel_change_icon.setOnClickListener(this);
		rel_feedback = (RelativeLayout) view.findViewById(R.id.rel_feedback);//意见反馈view
		rel_feedback.setOnClickListener(this);
		rel_password = (RelativeLayout) view.findViewById(R.id.rel_password);//修改密码view
		rel_password.setOnClickListener(this);
		rel_exit = (RelativeLayout) view.findViewById(R.id.rel_exit);//退出登录view
		rel_exit.setOnClickListener(this);
		rel_my_anjuan = (RelativeLayout) view.findViewById(R.id.rel_my_anjuan);//我的案卷view
		rel_my_anjuan.setOnClickListener(this);
		rel_my_message = (RelativeLayout) view.findViewById(R.id.rel_my_message);//我的消息view
		rel_my_message.setOnClickListener(this);
		rel_my_jifen = (RelativeLayout) view.findViewById(R.id.rel_my_jifen);//我的积分view
		rel_my_jifen.setOnClickListener(this);
		rel_share = (RelativeLayout) view.findViewById(R.id.rel_share);//分享给好友view
		rel_share.setOnClickListener(this);
		rel_name_auth = (RelativeLayout) view.findViewById(R.id.rel_name_auth);//实名认证view
		rel_name_auth.setOnClickListener(this);
		rel_clean = (RelativeLayout) view.findViewById(R.id.rel_clean);//清除缓存view
		rel_clean.setOnClickListener(this);
		rel_version = (RelativeLayout) view.findViewById(R.id.rel_version);//版本说明view
		rel_version.setOnClickListener(this);
		head_icon = (ImageView) view.findViewById(R.id.head_icon);//用户头像ImageView
		certification = (TextView) view.findViewById(R.id.certification);//用户是否认证标示
		anjuan_num = (TextView) view.findViewById(R.id.anjuan_num);//用户我的案卷数量
		message_num = (TextView) view.findViewById(R.id.message_num);//用户我的消息数量
		jifen_num = (TextView) view.findViewById(R.id.jifen_num);//用户我的积分数量
		my_active = (TextView) view.findViewById(R.id.my_active);//用户我参加过的活动数量
		usernameTv = (TextView) view.findViewById(R.id.username);//用户名显示
		// Receives the version string from the profile reply.
		versionNum = (TextView) view.findViewById(R.id.sersionNum);//版本号显示
	}

	/**
	 * @Title: initListener
	 * @Description: 初始化监听事件
	 */
	private void initListener() {
		
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each branch matches the clicked view by identity, so a view not listed here does
		// nothing.
		if(v==rel_change_icon){//改变头像
			Intent intent = new Intent(getActivity(),ChangeImageActivity.class);
			// Passes the avatar URL from the last reply, or null if no reply has been handled yet.
			intent.putExtra("imagePath", imagePath);
		
			startActivity(intent);
		}else if(v==rel_feedback){//意见反馈
			Intent intent = new Intent();
			intent.putExtra("url", "http://portal.example/szcgServices/service/user/userfeedback.do");
			intent.putExtra("title", "意见反馈");
			intent.setClass(getActivity(), CommonWebView.class);
			startActivity(intent);
		}else if(v==rel_password){//修改密码
			Intent intent = new Intent();
			intent.putExtra("url", "http://portal.example/szcgServices/service/user/password.do");
			intent.putExtra("title", "修改密码");
			intent.setClass(getActivity(), CommonWebView.class);
			startActivity(intent);
		}else if(v==rel_exit){//退出当前用户，返回登陆页面
			// Logout starts the login screen first, then blanks the stored name and password,
			// which makes onCreateView route to login on the next visit.
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
			SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", "");
			editor.putString("password", "");
			// commit writes synchronously, so the blank credentials are saved before this click
			// returns.
			editor.commit();
		}else if(v==rel_my_anjuan){//我的案卷
			Intent intent = new Intent();
			intent.putExtra("url", "http://portal.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0");
			intent.putExtra("title", "我的案卷");
			intent.setClass(getActivity(), CommonWebView.class);
			startActivity(intent);
		}else if(v==rel_my_message){//我的消息
			Intent intent = new Intent();
			intent.putExtra("url", "http://portal.example/szcgServices/service/Myannouncement/Myannouncementlist.do");
			intent.putExtra("title", "我的消息");
			intent.setClass(getActivity(), CommonWebView.class);
			startActivity(intent);
		}else if(v==rel_my_jifen){//我的积分
			Intent intent = new Intent();
			intent.putExtra("url", "http://portal.example/szcgServices/service/Integral/Integrallist.do");
			intent.putExtra("title", "我的积分");
			intent.setClass(getActivity(), MyIntegralWebView.class);
			startActivity(intent);
		}else if(v==rel_share){//分享给好友
			// The share row shows a popup instead of opening a page.
			initPopwindow(v);
		}else if(v==rel_name_auth){//实名认证
			// Already-certified users get a toast and no page; the flag reflects the latest
			// profile reply and is false before one arrives.
			if(isCertification){
				Sys.showToast("该用户已实名认证");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("url", "http://portal.example/szcgServices/service/user/tocertification.do");
			intent.putExtra("title", "实名认证");
			intent.setClass(getActivity(), CommonWebView.class);
			startActivity(intent);
		}else if(v==rel_clean){//清除缓存
			// Clears the app's internal cache through DataCleanManager; no confirmation or refresh
			// of the page follows.
			DataCleanManager.cleanInternalCache(getActivity());
		}else if(v==rel_version){//版本说明
			Intent intent = new Intent();
			intent.putExtra("url", "http://portal.example/szcgServices/service/sysversion/sysversion.do");
			intent.putExtra("title", "版本详情");
			intent.setClass(getActivity(), CommonWebView.class);
			startActivity(intent);
        }
	}
	
	/**
	 * Builds a fresh share popup on each call and stores it in popupWindow, replacing any earlier
	 * reference.
	 */
	@SuppressWarnings("deprecation")
	private void initPopwindow(View v){
		LayoutInflater layoutInflater =(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This local view shadows the fragment's root field, so the popup content, not the page
		// layout, is used below.
		View view = layoutInflater.inflate(R.layout.info_share_friends, null);
		TextView qq_icon = (TextView) view.findViewById(R.id.qq_icon);
		TextView qqZone_icon = (TextView) view.findViewById(R.id.qqZone_icon);
		TextView weixin_icon = (TextView) view.findViewById(R.id.weixin_icon);
		TextView friend_icon = (TextView) view.findViewById(R.id.friend_icon);
		TextView weibo_icon = (TextView) view.findViewById(R.id.weibo_icon);
		TextView txWeibo_icon = (TextView) view.findViewById(R.id.txWeibo_icon);
		
		qq_icon.setTypeface(iconfont);
		qqZone_icon.setTypeface(iconfont);
		weixin_icon.setTypeface(iconfont);
		friend_icon.setTypeface(iconfont);
		weibo_icon.setTypeface(iconfont);
		txWeibo_icon.setTypeface(iconfont);
		// Fills the whole screen, so a tap anywhere on its root counts as a click on the popup
		// content.
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		// Being focusable, together with outside-touch dismissal and a background drawable, lets
		// the back key and outside touches close the popup.
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Tapping the popup's root area closes it; the share icons get no listeners of their own
		// here.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * @Title: initInfo
	 * @Description:获取用户信息
	 * 
	 */
	private void initInfo(){
		// Re-reads the stored name on each call, so a logout or a new login shows up the next time
		// this runs.
		String username = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "");
		usernameTv.setText(username);
		RequestParams params = new RequestParams();
		params.add("userName", username);
		params.add("type", "2");
		UMOHttpService.post("http://portal.example/szcgServices/service/user/geuserInfo.do" , params,jsonHttpResponseHandler);
		// Shown after the post is queued; the success and failure callbacks call hideProgress.
		showProgress();
	}
	
	/**
	 * @Title: initHandler
	 * @Description: 处理获取用户信息请求的返回结果
	 * 
	 */
	private void initHandler(){
		// Created once and reused by every initInfo call; each callback first returns if isExist()
		// is false, before touching any view.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this){
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				super.onSuccess(response);
				if(!isExist()){
					return;
				}
				// A null reply skips parsing but still hides the progress dialog below.
				if(response!=null){
					try {
						imagePath = response.getString("imageurl");
						// getInt and getString throw JSONException on a missing or mistyped key.
						// All keys are read before any view is set, so one bad key leaves every
						// label unchanged, though imagePath may already hold the new URL.
						int certificationNum = response.getInt("certification");
						int eventcount = response.getInt("eventcount");
						int newscount = response.getInt("newscount");
						int points = response.getInt("points");
						int activitycount = response.getInt("activitycount");
						String version = response.getString("version");
						// Appending an empty string turns each count into its decimal text, so 12
						// becomes "12".
						anjuan_num.setText(eventcount+"");
						message_num.setText(newscount + "");
						jifen_num.setText(points+"");
						my_active.setText(activitycount+"");
						versionNum.setText(Sys.isCheckNull(version));
						// Only 0 means uncertified; any other value, such as 1 or 2, marks the
						// user certified.
						if(certificationNum==0){
							certification.setText("未认证");
							isCertification = false;
						}else{
							isCertification = true;
							certification.setText("已认证");
						}
						// The options are rebuilt on each reply. The default drawable covers
						// loading, an empty URL and a failed load, and the image is cached in
						// memory and on disc.
						options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.img_default)
						.showImageForEmptyUri(R.drawable.img_default)
						.showImageOnFail(R.drawable.img_default).cacheInMemory()
						.cacheOnDisc().displayer(new BitmapDisplayer() {
							
							@Override
							public Bitmap display(Bitmap bm, ImageView imageView) {
								Matrix matrix = new Matrix();
		           				int height = bm.getHeight();
		           				int width = bm.getWidth();
		           				// Redraws the full bitmap through an identity Matrix, so nothing
		           				// is cropped or scaled here; a 200 by 150 bitmap stays 200 by 150.
		           				Bitmap cropedBmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		           				imageView.setImageBitmap(cropedBmp);  
		           				// FIT_XY stretches the bitmap to fill the ImageView bounds,
		           				// ignoring its aspect ratio.
		           				imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
								return null;
							}
						}).build();// 构建完成
						imageLoader.displayImage(imagePath, head_icon,options,null);
					} catch (JSONException e) {
						// A parse failure only prints the stack trace; no toast tells the user.
						e.printStackTrace();
					}
				}
				// This sits outside the try, so the dialog closes even when parsing fails.
				hideProgress();
			};
			public void onFailure(int statusCode, Throwable e, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// Returns early when isExist() is false, before hiding the dialog or showing the
				// toast.
				if(!isExist()){
					return;
				}
				// Closes the dialog and shows the same failure toast whatever the status code.
				hideProgress();
				Sys.showToast("获取个人信息失败，请检查网络");
			};
		};
	}
}
