/*
 * Lets the user change the nickname. The confirm button checks the entered text, then sends it
 * with the stored user name as a GET request, and responseHandler shows the server's message,
 * closing the screen when the status is "200".
 */
package com.galsavio.szwcg.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameActivity extends SZWCGCommonActivity {
	private EditText nickname;

	private Button confirmNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.myinfo_nickname);
		headTitle.setText("修改昵称");
		initViews();
	}

	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		nickname = (EditText) findViewById(R.id.nickname);
		confirmNickname = (Button) findViewById(R.id.confirmNickname);
		confirmNickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//将昵称提交后台
				submit();
			}
		});
	}
	/**
	 * Empty text, and text that Sys.containsEmoji flags, are rejected with a toast and nothing is
	 * sent.
	 */
	private void submit() {
		// 获取昵称文本框中的字符串
		String nickNamestr = nickname.getText().toString();
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String username = sp.getString("userName", "");
		if (Sys.isNull(nickNamestr)) {
			Sys.showToast("昵称不能为空");
		} else {
			// 调用rest服务
			if (Sys.containsEmoji(nickNamestr)) {
				Sys.showToast("检测到文本输入框中含有特殊字符，请检查后重试！");
			} else {
				RequestParams params = new RequestParams();
				params.add("userName", username);
				params.add("nickName", nickNamestr);
				UMOHttpService.get("http://portal.example/szcgServices/service/user/updateUserNickName.do", params,
						responseHandler);
			}
		}
	}
	/**
	 * The reply must be JSON with string fields status and mess; any status other than "200" shows
	 * mess and keeps the screen open.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				JSONObject obj = new JSONObject(content);
				String status = obj.getString("status");
				String mess = obj.getString("mess");
				if (status.equals("200")) {
					Sys.showToast(mess);
					nickname.setText("");
					finish();
				} else {
					Sys.showToast(mess);
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing key only prints a stack trace; no toast appears.
				e.printStackTrace();
			}
		};
		// Any network or HTTP failure shows a fixed failure toast, whatever the status code.
		public void onFailure(int statusCode, Throwable error, String content) {
			Sys.showToast("修改失败");
			
		};
	};
	
}
