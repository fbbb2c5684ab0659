/*
 * Lets a user recover a password by phone number in two steps. Tapping the code link checks for an
 * 11-character number and requests a verification code with flag "1". The reply handler keeps the
 * returned "mess" in code and starts a 60-second countdown that disables the link. The recover
 * button re-checks the number and requires the typed code to equal the stored one, then requests
 * password retrieval for that phone. A "200" reply shows the server message and opens the login
 * screen.
 */
package com.galsavio.szwcg.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
 * 找回密码
 */
public class LosePasswordActivity extends SZWCGCommonActivity {

	private EditText phone; // 要找回密码手机号
	private EditText confirmCode; // 验证码输入框
	private TextView getConfirmCode; // 获取验证码
	private Button getPassword; // 找回密码按钮
	/**
	 * Holds the "mess" of the last successful code reply and is compared with the typed code in
	 * getpassword(); it stays null until such a reply arrives.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.losepassword_activity);
		headTitle.setText("找回密码");
		initView();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.losePassword_phone);
		confirmCode = (EditText) findViewById(R.id.losepassword_confirmCode);
		getConfirmCode = (TextView) findViewById(R.id.getConfirmCode);
		getConfirmCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneStr = phone.getText().toString(); // 获取手机号
				// Only the length is checked, so any 11 characters pass, while a 10-character
				// entry such as "1380013800" is rejected with this toast.
				if (Sys.isNull(phoneStr) || phoneStr.length() != 11) { // 判断手机号是否合法
					Sys.showToast("您输入的手机号码不合法");
				} else {
					// 获取验证码网络请求
					requestConfirmCode(phoneStr);
				}
			}
		});
		getPassword = (Button) findViewById(R.id.losepassword_getPassword);
		getPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 找回密码
				getpassword();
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
		// The same endpoint gets flag "1" here and flag "0" from the registration screen.
		params.add("flag", "1");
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
				String status = obj.getString("status");
				String mess = obj.getString("mess");
				if (status.equals("200")) {
					Sys.showToast("验证码已发送，请耐心等待");
					// On "200" the server's mess is the code itself, kept for the local
					// comparison; any other status shows mess as the error text.
					code = mess;
					// Starts the cooldown on the link. A reply lacking "status" or "mess" throws
					// into the catch below and shows the user nothing.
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
	 * 找回密码
	 */
	private void getpassword() {
		String phoneStr = phone.getText().toString();
		String confirmCodeStr = confirmCode.getText().toString();
		if (Sys.isNull(phoneStr) || phoneStr.length() != 11) {
			Sys.showToast("您输入的手机号码不合法");
		} else {
			if (Sys.isNull(confirmCodeStr)) {
				Sys.showToast("请输入验证码");
			} else {
				// Because equals is called on the typed text, a null code (no code received yet)
				// also fails here and asks for a new code.
				if (!confirmCodeStr.equals(code)) {
					Sys.showToast("验证码错误，请重新获取");
				} else {
					RequestParams params = new RequestParams();
					params.add("phone", phoneStr);
					// Only the phone is sent, since the code was already checked locally above.
					UMOHttpService.get(
							"http://cityservice.example/szcgServices/service/user/retrievePassword.do", params,
							responseHandler);
				}
			}
		}
	}

	/**
	 * Counts down 60 seconds in 1-second ticks and keeps the link disabled until onFinish
	 * re-enables it.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			getConfirmCode.setEnabled(false);
			// Integer division truncates the remaining time, for example 59999 ms shows as 59.
			getConfirmCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			getConfirmCode.setEnabled(true);
			getConfirmCode.setText("再次获取");
		}
	};

	/**
	 * 找回密码
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				JSONObject contents = new JSONObject(content);
				String message = contents.getString("mess");
				String status = contents.getString("status");
				// "200" moves to login and "500" shows the server message, while any other status
				// changes nothing on screen.
				if (status.equals("200")) {
					Sys.showToast(message);
					Intent intent = new Intent();
					intent.setClass(LosePasswordActivity.this, LoginActivity.class);
					// The activity is not finished, so it stays on the back stack beneath the
					// login screen.
					startActivity(intent);
				} else if (status.equals("500")) {
					Sys.showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			Sys.showToast("找回密码失败，请检查网络后重试");
		}
	};
}
