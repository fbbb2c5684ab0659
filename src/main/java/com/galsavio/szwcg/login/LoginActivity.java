/*
 * Signs a user in either with a typed user name and password or through a third-party auth
 * callback, then sends them on to the screen chosen by the launching intent. Both paths post to
 * the server through UMOHttpService with one shared response handler, which tells the replies
 * apart by the request URI. A successful reply writes the user's keys to the "userInfo"
 * preferences, sets Constant.isLogin, starts the target activity and finishes this one. A push
 * alias is then registered from the stored user name. In the third-party path, mShareAPI first
 * returns an id, which is posted for validation; after the reply, a second call fetches the
 * profile image.
 */
package com.galsavio.szwcg.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.Constant;
import com.galsavio.tool.Sys;
import com.loopj.android.http.RequestParams;
import com.umeng.message.proguard.k;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SZWCGCommonActivity implements View.OnClickListener{
	private TextView registerTv,losePasswordTv, qqImg, weixinImg, weiboImg, passwordIsShow;
	private Button loginBtn;
	private EditText userNameEt,passwordEt;
	/**
	 * userName and password are set only in login(), from the edit fields; the third-party branch
	 * still reads userName when it stores "phone".
	 */
	private String userName, password, redirectActivity, redirectWebview;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;

	private UMShareAPI mShareAPI  = null;
	private SHARE_MEDIA authPlatform;
	/**
	 * Platform code and id from the last auth callback, kept so a "404" validation reply can pass
	 * them on to ConfirmPhoneActivity.
	 */
	private String platformCurr = "",auzcodeCurr = "";
	/**
	 * Alias type passed with the stored user name on both the remove and the add call in
	 * addAlias().
	 */
	private static String ALIAS_TYPE = "UMO";
	private String username;
	/**
	 * Time of the last accepted tap on weixinImg; 0 means no tap has been accepted yet.
	 */
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.login_activity);
		head_back.setVisibility(View.GONE);
		headTitle.setText("登陆页面");
		// The redirect extras are read once here, and only the success branches of the response
		// handler use them to pick the next screen.
		redirectActivity = getIntent().getStringExtra("redirectActivity");
		redirectWebview = getIntent().getStringExtra("redirectWebview");
		initView();
		initHandler();
		mShareAPI = UMShareAPI.get(this);
	}

	private void initThirdLogin(SHARE_MEDIA platform){
		try {
			// authPlatform is assigned only after doOauthVerify returns normally, so a throw
			// leaves the previous platform for the later getPlatformInfo call.
			mShareAPI.doOauthVerify(this, platform, umAuthListener);
			authPlatform = platform;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView(){
		userNameEt = (EditText) findViewById(R.id.login_username);
		passwordEt = (EditText) findViewById(R.id.password);
		qqImg = (TextView)findViewById(R.id.qqImg);
		weixinImg = (TextView)findViewById(R.id.weixinImg);
		weiboImg = (TextView)findViewById(R.id.weiboImg);
		passwordIsShow = (TextView)findViewById(R.id.passwordIsShow);
		qqImg.setTypeface(iconfont);
		weixinImg.setTypeface(iconfont);
		weiboImg.setTypeface(iconfont);
		passwordIsShow.setTypeface(iconfont);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);

		registerTv = (TextView) findViewById(R.id.registerTv);
		registerTv.setOnClickListener(this);
		losePasswordTv = (TextView) findViewById(R.id.losePasswordTv);
		losePasswordTv.setOnClickListener(this);
		passwordIsShow.setOnClickListener(this);
		qqImg.setOnClickListener(this);
		weixinImg.setOnClickListener(this);
		weiboImg.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the super call is skipped and CenteractivityNew is started instead,
		// without finishing this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, CenteractivityNew.class);
			startActivity(intent);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.passwordIsShow:
		{
			// The toggle compares the exact input type, so any type other than text-plus-password
			// counts as visible, and the next tap masks the field again.
			if(passwordEt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
				passwordIsShow.setTextColor(getResources().getColor(R.color.green));
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			else{
				passwordIsShow.setTextColor(getResources().getColor(R.color.gray_hint));
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
			break;
		case R.id.qqImg:
		{
			initThirdLogin(SHARE_MEDIA.QQ);
		}
			break;
		case R.id.weixinImg:
		{
			// Ignore repeated taps within 2 seconds
			if(firstTime == 0) {
				firstTime = new Date().getTime();
				initThirdLogin(SHARE_MEDIA.WEIXIN);
			}
			else {
				// A tap counts only when more than 2000 ms have passed since the last accepted
				// tap, and ignored taps do not move the window. With firstTime 10,000, a tap at
				// 11,500 (gap 1,500) is dropped, and a tap at 12,100 (gap 2,100) starts auth and
				// sets firstTime to 12,100.
				long curTime = new Date().getTime();
				System.out.println("两次单击间隔时间：" + (curTime-firstTime));
				if(curTime-firstTime > 2000) {
					firstTime = curTime;
					initThirdLogin(SHARE_MEDIA.WEIXIN);
				}
			}
		}
			break;
		case R.id.weiboImg:
		{
			initThirdLogin(SHARE_MEDIA.SINA);
		}
			break;
		case R.id.registerTv:
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.losePasswordTv:
			intent.setClass(LoginActivity.this, LosePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.loginBtn:
			login();
			break;
		default:
			break;
		}
	}

	private void login(){
		userName = userNameEt.getText().toString();
		password = passwordEt.getText().toString();
		// Checks run in order and stop at the first failure: empty name, empty password, then the
		// length rules. A 3-character name fails, and names of 4 or 16 characters pass. A
		// 17-character name fails.
		if(Sys.isNull(userName)){
			Sys.showToast("用户名不能为空");
			return;
		}else if(Sys.isNull(password)){
			Sys.showToast("密码不能为空");
			return;
		}else if(userName.length()<4 || userName.length()>16){
			Sys.showToast("用户名请输入4到16为字母和数字组合");
			return;
		}else if(password.length()<4 || password.length()>16){
			Sys.showToast("密码请输入4到16为字母和数字组合");
			return;
		}
		RequestParams params = new RequestParams();
		params.add("userName", userName);
		params.add("password", password);
		UMOHttpService.post("http://portal.example/services/service/user/login.do", params, jsonHttpResponseHandler);
		// The progress indicator is shown after the post is queued and hidden in the handler by
		// either onSuccess or onFailure.
		showProgress();
	}

	private void initHandler(){
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				String url = getRequestURI().toString();
				// A single handler serves both endpoints, so the branch is picked by matching the
				// request URI against each endpoint string.
				if(url.contains("http://portal.example/services/service/user/login.do")){
					if(isExist()){
						hideProgress();
						String message = null, status = null;
						try {
							message = response.getString("mess");
							status = response.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only "200" and "500" are handled; any other status closes the progress
						// indicator with no message.
						if(status.equals("200")){
							Sys.showToast(message);
							SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("userName", Sys.isCheckNull(userName));
							// The typed name is stored under both "userName" and "phone". The
							// saved password and the token and image keys are cleared, and the
							// profile image keys are not filled again on this path.
							editor.remove("password");
							editor.putString("phone", Sys.isCheckNull(userName));
							editor.putString("biketoken", "");
							editor.putString("sinaImage", "");
							editor.putString("weixinImage", "");
							editor.putString("qqImage", "");
							// commit() writes synchronously, so "userName" is already stored when
							// addAlias() reads it back below.
							editor.commit();
							Intent intent=new Intent();
							try {
								if(Sys.isNotNull(redirectActivity)){
									// The target class is looked up by name and instantiated only
									// to get its Class, so it needs a public no-argument
									// constructor.
									intent.setClass(LoginActivity.this, Class.forName(redirectActivity).newInstance().getClass());
								}else if(Sys.isNotNull(redirectWebview)){
									if(redirectWebview.equals("ljfl")) {
										intent.putExtra("url", "http://portal.example/pages/la_ji_fen_lei.html");
										intent.putExtra("title", "垃圾分类");
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									} else if(redirectWebview.equals("zhzt")) {
										intent.putExtra("url","http://portal.example/pages/zhi_hui_zha_tu.html");
										intent.putExtra("title", "智慧渣土");
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									} else if(redirectWebview.equals("jinqi")) {
										intent.putExtra("url","http://portal.example/pages/jinqi_paihang_bumen.html");
										intent.putExtra("title", getString(R.string.jinqiphb));
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									} else if(redirectWebview.equals("ztinquiry")) {
										intent.putExtra("url","http://portal.example/pages//zhatu_rukou.html");
										intent.putExtra("title", "智慧渣土");
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									}
								}else{
									intent.setClass(LoginActivity.this, CenteractivityNew.class);
								}
							} catch (Exception e) {
							} finally {
								Constant.isLogin = true;
								startActivity(intent);
								finish();
							}

							addAlias();
						}else if(status.equals("500")){

							Sys.showToast(message);
						}
					}
				}else if(url.contains("http://portal.example/services/service/user/thirdvalidate.do")){
					if(isExist()){
						hideProgress();
						SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// The image keys are cleared and committed before getPlatformInfo is
						// requested, so the image written later by umAuthListenerInfo is not wiped
						// by this step.
						editor.putString("biketoken","");
						editor.putString("sinaImage","");
						editor.putString("weixinImage","");
						editor.putString("qqImage","");
						editor.commit();
						mShareAPI.getPlatformInfo(LoginActivity.this, authPlatform, umAuthListenerInfo);
						String message = null, status = null;
						try {
							message = response.getString("mess");
							status = response.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// For "404" the saved platform code and id go to ConfirmPhoneActivity
						// under request code 7; that result returns through onActivityResult to
						// mShareAPI.
						if(status.equals("404")){
							Intent intent = new Intent(LoginActivity.this, ConfirmPhoneActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("auzcode", auzcodeCurr);
							bundle.putString("platform", platformCurr);
							intent.putExtras(bundle);
							startActivityForResult(intent, 7);
						}else if(status.equals("200")){
							SharedPreferences.Editor editor1 = sp.edit();
							// Here "userName" is taken from the reply's "mess" field, not from the
							// edit text.
							editor1.putString("userName", Sys.isCheckNull(message));
							editor1.putString("phone",Sys.isCheckNull(userName));
							editor1.commit();
							Sys.showToast("登陆成功");
							Intent intent=new Intent();
							try {
								if(Sys.isNotNull(redirectActivity)){
									intent.setClass(LoginActivity.this, Class.forName(redirectActivity).newInstance().getClass());
								}else if(Sys.isNotNull(redirectWebview)){
									if(redirectWebview.equals("ljfl")) {
										intent.putExtra("url", "http://portal.example/pages/la_ji_fen_lei.html");
										intent.putExtra("title", "垃圾分类");
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									} else if(redirectWebview.equals("zhzt")) {
										intent.putExtra("url", "http://portal.example/pages/zhi_hui_zha_tu.html");
										intent.putExtra("title", "智慧渣土");
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									} else if(redirectWebview.equals("jinqi")) {
										intent.putExtra("url","http://portal.example/pages/jinqi_paihang_bumen.html");
										intent.putExtra("title", getString(R.string.jinqiphb));
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									} else if(redirectWebview.equals("ztinquiry")) {
										intent.putExtra("url","http://portal.example/pages//zhatu_rukou.html");
										intent.putExtra("title", "智慧渣土");
										intent.putExtra("method", "GET");
										intent.setClass(LoginActivity.this, CommonWebViewNoJSBack.class);
									}
								}else{
									intent.setClass(LoginActivity.this, CenteractivityNew.class);
								}
							} catch (Exception e) {
							} finally {
								Constant.isLogin = true;
								startActivity(intent);
								finish();
							}

							addAlias();
						}else if(status.equals("206")){
							Sys.showToast(message);
						}
						// The password field is cleared after every validation reply, whatever its
						// status.
						passwordEt.setText("");
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if(isExist()){
					hideProgress();
					Sys.showToast("登录失败，请检查网络");
				}
			}
		};
	}

	private UMAuthListener umAuthListenerInfo = new UMAuthListener() {
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {}
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			if (platform == SHARE_MEDIA.SINA) {
				String sina_profile_image_url = data.get("profile_image_url");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("sinaImage", Sys.isCheckNull(sina_profile_image_url));
				editor.commit();
			} else if (platform == SHARE_MEDIA.WEIXIN) {
				String weixin_profile_image_url = data.get("profile_image_url");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("weixinImage", Sys.isCheckNull(weixin_profile_image_url));
				editor.commit();
			} else if (platform == SHARE_MEDIA.QQ) {
				String qq_profile_image_url = data.get("profile_image_url");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("qqImage", Sys.isCheckNull(qq_profile_image_url));
				editor.commit();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {}
	};

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			if(platform == SHARE_MEDIA.SINA) {
				String auzcode = data.get("uid");
				RequestParams params = new RequestParams();
				params.add("platform", "4");
				params.add("auzcode",auzcode);
				auzcodeCurr = auzcode; platformCurr="4";
				UMOHttpService.post("http://portal.example/services/service/user/thirdvalidate.do", params, jsonHttpResponseHandler);
			} else if(platform == SHARE_MEDIA.WEIXIN) {
				String auzcode = data.get("unionid");
				RequestParams params = new RequestParams();
				params.add("platform", "2");
				params.add("auzcode",auzcode);
				auzcodeCurr = auzcode; platformCurr="2";
				UMOHttpService.post("http://portal.example/services/service/user/thirdvalidate.do", params, jsonHttpResponseHandler);
			} else if(platform == SHARE_MEDIA.QQ) {
				String auzcode = data.get("access_token");
				RequestParams params = new RequestParams();
				params.add("platform", "3");
				params.add("auzcode",auzcode);
				auzcodeCurr = auzcode; platformCurr="3";
				UMOHttpService.post("http://portal.example/services/service/user/thirdvalidate.do", params, jsonHttpResponseHandler);
			}
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			// Only errors show a toast; a cancelled auth does nothing, and the Weixin tap window
			// stays in force.
			Toast.makeText( getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {}
	};

	private void addAlias(){
		// The alias is taken from the stored "userName", so an empty value skips push
		// registration.
		username = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userName","");
		if(!"".equals(username)){
			// The push agent calls run on a new thread, and any exception is printed without
			// retrying. Removing the alias before the exclusive add means the same name is
			// registered again on each login.
			Thread t = new Thread() {
				public void run() {
					try {
						SZWCG_Application.getInstance().getPushAgent().removeAlias(
								username, ALIAS_TYPE);
						SZWCG_Application.getInstance().getPushAgent().addExclusiveAlias(
								username, ALIAS_TYPE);
					} catch (k.e e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			t.start();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed to mShareAPI after the base class has handled it.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
