/*
 * Registers an account by phone. The code link checks for an 11-character number, requests a
 * verification code with flag "0", stores the returned "mess" in code and starts a 60-second
 * cooldown on the link. register() checks fields in a fixed order (phone, password present, length
 * 4 to 16, confirmation present and equal, code present and equal to the stored one) and toasts
 * only the first failure. When all pass, it sends password, confirmation, phone and platform "1",
 * shows the progress dialog and blocks the submit button until either callback of responseHandler
 * restores it. Pressing back on the loading dialog closes the whole screen.
 */
package com.galsavio.szwcg.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends SZWCGCommonActivity {

	private EditText userName; // 用户名
	private EditText password; // 密码
	private EditText passwordAgain; // 再次输入密码
	private EditText phone; // 手机号
	private EditText confirmCode; // 验证码
	private Button submitBtn; // 注册按钮
	private TextView getConfirmCode; // 获取验证码按钮
	/**
	 * Set from the "mess" of a successful code reply and compared in register(); it stays null
	 * until then.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.register_activity);
		headTitle.setText("注册账号");
		initView();
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		// Registering a listener makes view clickable, so it consumes taps without doing anything.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back while the loading dialog is up finishes the activity rather than only
				// dismissing the dialog. Returning true consumes the key, while other keys return
				// false and keep default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					flag = true;
				}
				return flag;
			}
		});
		userName = (EditText) findViewById(R.id.register_userName);
		password = (EditText) findViewById(R.id.register_password);
		passwordAgain = (EditText) findViewById(R.id.register_password_again);
		phone = (EditText) findViewById(R.id.register_phone);
		confirmCode = (EditText) findViewById(R.id.register_ConfirmCode);
		getConfirmCode = (TextView) findViewById(R.id.register_getConfirmCode);
		getConfirmCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = phone.getText().toString(); // 获取手机号
				if (Sys.isNull(phoneStr) || phoneStr.length() != 11) { // 判断手机号是否合法
					Sys.showToast("您输入的手机号码不合法");
				} else {
					// 获取验证码网络请求
					requestConfirmCode(phoneStr);
				}
			}
		});
		submitBtn = (Button) findViewById(R.id.registerBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 注册
				register();
			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneStr
	 */
	private void requestConfirmCode(String phoneStr) {
		RequestParams params = new RequestParams();
		params.add("phone", phoneStr);
		// The same endpoint is called with "1" from the password recovery screen.
		params.add("flag", "0");
		UMOHttpService.get(
				"http://cityservice.example/szcgServices/service/user/getverificationCode.do", params, confirmCodeHandler);
	}

	/**
	 * 用于获取验证码
	 */
	AsyncHttpResponseHandler confirmCodeHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				JSONObject obj = new JSONObject(content);
				String status = obj.getString("status"); // 判断请求是否成功
				String mess = obj.getString("mess"); // 成功为验证码;失败为用户消息
				if (status.equals("200")) {
					Sys.showToast("验证码已发送，请耐心等待");
					// On "200" the mess field is the code (see the comment above), kept for the
					// check in register(), and the cooldown starts.
					code = mess;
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

	/**
	 * 执行注册网络程序
	 */
	private void register() {
		userName.getText().toString(); // 用户名
		String passwordStr = password.getText().toString(); // 密码
		String passwordAgainStr = passwordAgain.getText().toString(); // 确认密码
		String phoneStr = phone.getText().toString(); // 手机号码
		String confirmCodeStr = confirmCode.getText().toString(); // 验证码
		// Each check runs only if all earlier ones passed. For example, a valid phone with
		// password "abc" (3 characters) stops at the length toast and skips every later check.
		if (Sys.isNull(phoneStr) || phoneStr.length() != 11) { // 判断手机号是否合法
			Sys.showToast("您输入的手机号码不合法");
		} else {
			// 判断密码是否输入
			if (Sys.isNull(passwordStr)) {
				Sys.showToast("密码不能为空");
			} else {
				// Only the length is enforced, so 4 and 16 characters pass while 3 and 17 fail.
				if (passwordStr.length() < 4 || passwordStr.length() > 16) {
					Sys.showToast("密码请输入4到16为字母和数字组合");
				} else {
					if (Sys.isNull(passwordAgainStr)) { // 判断确认密码是否为空
						Sys.showToast("确认密码不能为空");
					} else {
						if (!passwordAgainStr.equals(passwordStr)) { // 判断两个密码是否相同
							Sys.showToast("再次输入的密码与之前密码不一致");
						} else {
							if (Sys.isNull(confirmCodeStr)) { // 判断验证码是否输入
								Sys.showToast("请输入验证码");
							} else {
								// A null code, meaning no code reply yet, fails this equality too.
								if (!confirmCodeStr.equals(code)) { // 判断验证码是否正确
									Sys.showToast("验证码错误，请重新获取");
								} else {
									// 发送注册网络请求
									RequestParams params = new RequestParams();
									params.add("password", passwordStr);
									params.add("surepassword", passwordAgainStr);
									params.add("phone", phoneStr);
									params.add("platform", "1");
									UMOHttpService.get(
											"http://cityservice.example/szcgServices/service/user/register.do",
											params, responseHandler);
									// The progress dialog and blocked button are set right after
									// the request is queued, and both callbacks below undo them.
									showProgress();
									// Prevents a second submission while a reply is pending.
									submitBtn.setClickable(false); // 执行线程后按钮对事件不处理
								}
							}
						}
					}
				}
			}
		}
	}

	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			getConfirmCode.setEnabled(false);
			getConfirmCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			getConfirmCode.setEnabled(true);
			getConfirmCode.setText("再次获取");
		}
	};

	/**
	 * 注册回调函数
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				// Restored before parsing, so a malformed reply that throws below still leaves the
				// form usable.
				hideProgress();
				submitBtn.setClickable(true);
				JSONObject contents = new JSONObject(content);
				String message = contents.getString("mess");
				String status = contents.getString("status");
				// "200" opens login, "400" and "500" show the server message, and any other status
				// changes nothing on screen.
				if (status.equals("200")) {
					Sys.showToast(message);
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (status.equals("400")) {
					Sys.showToast(message);
				} else if (status.equals("500")) {
					Sys.showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			// Restores the dialog and button the same way onSuccess does before anything else.
			try {
				hideProgress();
				submitBtn.setClickable(true);
				new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Shown for every failure, whether or not the body parsed as JSON.
			Sys.showToast("注册失败，请重新注册");
		}
	};

}
