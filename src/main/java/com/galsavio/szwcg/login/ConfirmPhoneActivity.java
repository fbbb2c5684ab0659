/*
 * Binds a third-party login to a phone number. The platform and auzcode arrive in the launching
 * Intent. Tapping the get-code text checks the number's length, then requests a code; the code
 * returned in "mess" is kept in code and starts a 60-second countdown. The confirm button compares
 * the typed code with that stored value, then posts platform, auzcode and phone. On status "200"
 * the handler saves the returned user name in the "userInfo" preferences, opens CenteractivityNew
 * and registers the push alias from that saved name.
 */
package com.galsavio.szwcg.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.message.proguard.k;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号Activity
 * 
 */
public class ConfirmPhoneActivity extends SZWCGCommonActivity implements
		View.OnClickListener {
	// 提交验证按钮
	private Button confirmPhone;
	// 获取验证码
	private TextView getConfirmCode;
	// 手机号
	private EditText phoneNumber;
	// 验证码
	private EditText confirmCode;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	// 获取到的平台
	private String platform = "";
	// 授权认证码
	private String auzcode = "";
	// 手机号码
	private String phone = "";

	private static String ALIAS_TYPE = "UMO";
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.confirm_phone);

		headTitle.setText("手机号验证");

		// 获取到的平台
		Intent intent = getIntent();
		// Either extra becomes null if the caller omitted it, replacing the "" default; both are
		// sent unchanged in the login post.
		platform = intent.getStringExtra("platform");
		// 授权认证码
		auzcode = intent.getStringExtra("auzcode");

		initViews();
		// Listeners are attached in initViews before this runs, but clicks arrive only after
		// onCreate returns, so the handler exists before any submit uses it.
		initHandler();
	}

	// 验证码
	private String code;

	private void initHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				if (isExist()) {
					hideProgress();

					// If either key is missing, the exception is only printed and status stays
					// null, so the "200" check fails and nothing further happens.
					String message = null;
					String status = null;
					try {
						message = response.getString("mess");
						status = response.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// message传过来的是用户名
					if ("200".equals(status)) {
						Sys.showToast(message);

						SharedPreferences sp = getSharedPreferences(
								"userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// Here the server's mess is the user name; commit writes synchronously, so
						// addAlias reads back the new value.
						editor.putString("userName",
								Sys.isCheckNull(message));
						editor.commit();

						Sys.showToast("绑定成功");
						Intent intent = new Intent();
						intent.setClass(ConfirmPhoneActivity.this,
								CenteractivityNew.class);
						startActivity(intent);

						// Runs after startActivity; this activity is not finished here.
						addAlias();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				Sys.showToast("当前网络较差，请稍后重试");
				hideProgress();
			}
		};
	}

	private void initViews() {
		// 手机号
		phoneNumber = (EditText) findViewById(R.id.phone);
		// 验证码
		confirmCode = (EditText) findViewById(R.id.confirmCode);
		// 获取验证码
		getConfirmCode = (TextView) findViewById(R.id.getConfirmCode);
		getConfirmCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String phoneStr = phoneNumber.getText().toString();
				// Only length is checked: a 10-character entry is rejected, while any 11
				// characters pass.
				if (Sys.isNull(phoneStr) || phoneStr.length() != 11) {
					Sys.showToast("您输入的手机号码不合法");
				} else {
					// 获取验证码
					requestConfirmCode(phoneStr);
				}
			}

		});
		// 提交验证
		confirmPhone = (Button) findViewById(R.id.confirmPhone);
		confirmPhone.setOnClickListener(this);

	}

	/** 获取验证码 **/
	AsyncHttpResponseHandler confirmCodeHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				JSONObject obj = new JSONObject(content);
				String status = obj.getString("status");
				String mess = obj.getString("mess");
				if (status.equals("200")) {
					Sys.showToast("验证码已发送，请耐心等待");
					// This becomes the value onClick compares against, and a later successful
					// request overwrites it. On a non-200 reply code keeps its previous value,
					// which is null if none has arrived.
					code = mess;
					// 倒计时
					timer.start();
				} else {
					Sys.showToast(mess);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			Sys.showToast("获取验证码失败");
		}
	};

	private void requestConfirmCode(String phoneStr) {
		RequestParams params = new RequestParams();
		params.add("phone", phoneStr);
		params.add("flag", "2");
		UMOHttpService.get(
				"http://city-service.example/szcgServices/service/user/getverificationCode.do",
				params, confirmCodeHandler);
	}

	@Override
	public void onClick(View v) {

		if (v == confirmPhone) {
			phone = phoneNumber.getText().toString().trim();
			String confirmCodeStr = confirmCode.getText().toString();

			// Because phone is trimmed first, an entry of only spaces counts as empty.
			if (phone.length() < 0 || phone.equals("")) {
				Sys.showToast("请输入手机号");
			} else if (phone.length() != 11) {
				Sys.showToast("您输入的手机号不合法");

			} else if (Sys.isNull(confirmCodeStr)) {
				Sys.showToast("请输入验证码");
			} else if (!confirmCodeStr.equals(code)) {
				Sys.showToast("验证码错误，请重新获取");
			} else {

				RequestParams params = new RequestParams();
				params.add("platform", platform);
				params.add("auzcode", auzcode);
				params.add("phone", phone);

				UMOHttpService.post(
						"http://city-service.example/szcgServices/service/user/thirdlogin.do",
						params, jsonHttpResponseHandler);

				// The progress view is hidden again in the handler's onSuccess (when isExist
				// holds) or in onFailure.
				showProgress();
			}
		}
	}

	// 验证码计时器
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

		// 每隔countDownInterval毫秒会回调一次onTick()方法
		@Override
		public void onTick(long millisUntilFinished) {
			getConfirmCode.setEnabled(false);
			// Integer division truncates the seconds: with 42,300 ms left, the label shows (42).
			getConfirmCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");

		}

		@Override
		public void onFinish() {
			// Re-enables the link so another code can be requested; only a successful code
			// response starts the timer.
			getConfirmCode.setEnabled(true);
			getConfirmCode.setText("再次获取");
		}
	};

	/**
	 * 添加别名
	 */
	private void addAlias() {
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Reads back the name saved in onSuccess; an empty name skips all alias work.
		username = sp.getString("userName", "");

		if (!"".equals(username)) {
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						// Runs off the main thread. The alias of this type is removed before the
						// exclusive one is added, and any failure is only printed.
						SZWCG_Application
								.getInstance()
								.getPushAgent()
								.removeAlias(username,
										ALIAS_TYPE);
						SZWCG_Application.getInstance().getPushAgent()
								.addExclusiveAlias(username, ALIAS_TYPE);

					} catch (k.e e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			t.start();
		}
	}
}
