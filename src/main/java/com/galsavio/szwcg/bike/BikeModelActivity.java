/*
 * Lets the user choose between two public-bike rental modes, a token-based mode and an ID-bound
 * mode, and binds or unbinds an ID card for the ID-bound mode. onCreate loads the user name,
 * token, real name and ID card from the "userInfo" preferences, then initView wires the views and
 * restores the last mode from the stored "bikeType" string. Clicks go through onClick into
 * setModel1, setModel2, changePage, the verification-code request or the unbind dialog. The submit
 * button tells the server the mode through switchcar and opens the scanner activity. Every POST
 * shares responseHandler, which branches on the request URL to update the same preferences;
 * bikeType and the stored "bikeType" string use opposite digits for the same mode.
 */
package com.galsavio.szwcg.bike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obsessive.zbar.CaptureActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 公共自行车模式切换
public class BikeModelActivity extends SZWCGCommonActivity implements
		View.OnClickListener {
	/**
	 * Mode in use: setModel1 sets 0, setModel2 sets 1 and changePage sets 2 when it shows the
	 * binding form. Both onClick's submit branch and the switchcar response read it.
	 */
	private int bikeType = 0;    // 当前选择的模式，2为身份绑定
	private RelativeLayout bikeModel1, bikeModel2, top_bikeModel1;
	private LinearLayout top_bikeModel2,lin_bikemodel,lin_bindingID;
	private TextView duihao_model1, duihao_model2, unBind, binded,duihao6,duihao7, bandingPrompt,bike_getConfirmCode;
	private EditText identity_edit, realName_edit, bikePhone_edit,bike_ConfirmCode;
	private Button bikeSubmit;
	/**
	 * confirmCode stays null until the server returns a code, so the binding submit check fails
	 * until a code has been requested successfully. id and realName start from preferences and are
	 * overwritten by the binding form fields.
	 */
	private String strtoken, confirmCode,id,username,realName,bikePhone;
	private View viewline6,viewline7;
	
	// 60s验证码读秒
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 45500 ms left shows 45. The label stays disabled
			// until onFinish re-enables it after 60 s.
			bike_getConfirmCode.setEnabled(false);
			bike_getConfirmCode.setText("重新获取" + "(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			bike_getConfirmCode.setEnabled(true);
			bike_getConfirmCode.setText("再次获取");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.bike_model);
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);

		username = sp.getString("userName", "");
		strtoken = sp.getString("biketoken", "");
		realName = sp.getString("realityname", "");
		id = sp.getString("idcard", "");
		initView();
	}

	@SuppressLint("NewApi")
	public void initView() {
		headTitle.setText("租车方式");
		// The header back button does not finish this screen; it opens the bike web page with type
		// "main". onKeyDown routes the hardware back key here too.
		head_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url", "http://bike.service.example/szcgServices/service/bike/iosbikepage.do");
				intent.putExtra("title", "公共自行车");
				intent.putExtra("type", "main");
				intent.setClass(BikeModelActivity.this,BikeWebView.class);
				startActivity(intent);
			}
		});
		bandingPrompt = (TextView) findViewById(R.id.bandingPrompt);   // 绑定身份证提示
		bike_getConfirmCode = (TextView) findViewById(R.id.bike_getConfirmCode);       //获取验证码
		bike_getConfirmCode.setOnClickListener(this);
		bike_ConfirmCode = (EditText) findViewById(R.id.bike_ConfirmCode);      // 验证码编辑框
		unBind = (TextView) findViewById(R.id.unBind);                 //解绑
		unBind.setOnClickListener(this);
		binded = (TextView) findViewById(R.id.binded);                 //已绑定标志
		duihao_model1 = (TextView) findViewById(R.id.duihao_model1);  // 对号
		duihao_model1.setTypeface(iconfont);
		duihao_model2 = (TextView) findViewById(R.id.duihao_model2);  
		duihao_model2.setTypeface(iconfont);
		TextView duihao = (TextView) findViewById(R.id.duihao);      
		duihao.setTypeface(iconfont);
		TextView duihao1 = (TextView) findViewById(R.id.duihao1);  
		duihao1.setTypeface(iconfont);
		TextView duihao2 = (TextView) findViewById(R.id.duihao2);  
		duihao2.setTypeface(iconfont);

		TextView duihao4 = (TextView) findViewById(R.id.duihao4);
		duihao4.setTypeface(iconfont);
		TextView duihao5 = (TextView) findViewById(R.id.duihao5);
		duihao5.setTypeface(iconfont);
		duihao6 = (TextView) findViewById(R.id.duihao6);
		duihao6.setTypeface(iconfont);
		duihao7 = (TextView) findViewById(R.id.duihao7);
		duihao7.setTypeface(iconfont);
		viewline6 = findViewById(R.id.view6);
		viewline7 = findViewById(R.id.view7);
		lin_bikemodel = (LinearLayout) findViewById(R.id.lin_bikemodel);
		lin_bindingID = (LinearLayout) findViewById(R.id.lin_bindingID);
		identity_edit = (EditText) findViewById(R.id.identity_edit);    // 身份证
		realName_edit = (EditText) findViewById(R.id.realName_edit);    // 名字
		bikePhone_edit = (EditText) findViewById(R.id.bikePhone_edit);  // 手机号
		top_bikeModel1 = (RelativeLayout) findViewById(R.id.top_bikeModel1);
		top_bikeModel2 = (LinearLayout) findViewById(R.id.top_bikeModel2);
		bikeModel1 = (RelativeLayout) findViewById(R.id.bikeModel1);
		bikeModel1.setOnClickListener(this);
		bikeModel2 = (RelativeLayout) findViewById(R.id.bikeModel2);
		bikeModel2.setOnClickListener(this);
		bikeSubmit = (Button) findViewById(R.id.bikeSubmit);
		bikeSubmit.setOnClickListener(this);
		// A stored "1" means mode 1 (bikeType 0), and an empty or missing value also falls back to
		// mode 1. Any other value, such as the "0" written after binding, selects mode 2.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE); 
		String savedBikeType =sp.getString("bikeType","");
		if (Sys.isNull(savedBikeType)){
			setModel1();
		}else {
			if (savedBikeType.equals("1")){
				setModel1();
			}else {
				setModel2();
			}
			
		}

	}

	@SuppressLint("NewApi")
	public void setModel1() {

		bikeType = 0;
		// Only the check marks and visibility change here; no request is made, and the server
		// learns the mode only at submit.
		duihao_model1.setBackground(getResources().getDrawable(R.drawable.circular_blue));
		duihao_model2.setBackground(getResources().getDrawable(R.drawable.circular_white));
		top_bikeModel1.setVisibility(View.VISIBLE);
		top_bikeModel2.setVisibility(View.GONE);
		unBind.setVisibility(View.GONE);
		binded.setVisibility(View.GONE);

	}

	@SuppressLint("NewApi")
	public void setModel2() {

		bikeType = 1;
		duihao_model2.setBackground(getResources().getDrawable(R.drawable.circular_blue));
		duihao_model1.setBackground(getResources().getDrawable(R.drawable.circular_white));
		top_bikeModel1.setVisibility(View.GONE);
		top_bikeModel2.setVisibility(View.VISIBLE);
		// Re-reads the real name from preferences rather than using the field. Because a
		// successful unbind clears that preference, the unbind and bound markers are hidden the
		// next time mode 2 is chosen.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String realName = sp.getString("realityname", "");
	
		if (Sys.isNotNull(realName)) {
			unBind.setVisibility(View.VISIBLE);
			binded.setVisibility(View.VISIBLE);
			
		} else {
			unBind.setVisibility(View.GONE);
			binded.setVisibility(View.GONE);
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bikeModel1:	
			setModel1();
			break;
		case R.id.bikeModel2:
			setModel2();
			break;
		case R.id.unBind:
			showUnbindDialog();
			break;
		case R.id.bike_getConfirmCode:
			String phoneStr = bikePhone_edit.getText().toString();
			// Only the length is checked, so any 11-character entry is passed to
			// requestConfirmCode.
			if (Sys.isNull(phoneStr) || phoneStr.length() != 11) {
				Sys.showToast("您输入的手机号码不合法");
				return;
			}
			requestConfirmCode(phoneStr);
			break;
		case R.id.bikeSubmit:
			if (bikeType == 1){
				// Reads preferences fresh, so after an unbind on this screen the user is sent to
				// the binding form by changePage instead of to the scanner.
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);	
				String savedRealName = sp.getString("realityname", "");
				if (Sys.isNull(savedRealName)) {
					changePage();
				} else{
					// The server is told "0" for the ID-bound mode while the scanner intent
					// carries bikeType "1". switchcar's response later stores "0" in preferences.
					switchcar("0");
					showProgress();
					Intent intent = new Intent();
					intent.putExtra("strtoken", strtoken);
					intent.putExtra("type", "bike");
					intent.putExtra("bikeType", "1");
					intent.putExtra("realName", savedRealName);
					intent.putExtra("id", id);
					intent.setClass(BikeModelActivity.this, CaptureActivity.class);
					startActivity(intent);
				}
				
				
			} else if(bikeType == 0){
				// Without a token from preferences, mode 1 sends the user to the web login page
				// instead of the scanner.
				if (Sys.isNull(strtoken)){
					Intent intent = new Intent();
					intent.putExtra("url", "http://bike.service.example/szcgServices/service/bike/iosbikepage.do");
					intent.putExtra("title", "公共自行车");
					intent.putExtra("type", "login");
					intent.setClass(BikeModelActivity.this,BikeWebView.class);
					startActivity(intent);	
				}else{
					showProgress();
					switchcar("1");
					Intent intent = new Intent();
					intent.putExtra("strtoken", strtoken);
					intent.putExtra("type", "bike");
					intent.putExtra("bikeType", "0");
					intent.setClass(BikeModelActivity.this, CaptureActivity.class);
					startActivity(intent);
				}
				
			} else if (bikeType == 2) { // 绑定身份证
				realName = realName_edit.getText().toString();
				id = identity_edit.getText().toString();
				bikePhone = bikePhone_edit.getText().toString();
				String code = bike_ConfirmCode.getText().toString();
				if (Sys.isNull(realName)){
					Sys.showToast("真实姓名不能为空！");
					return;
				}
				// Only the length of 18 is checked, not the characters.
				if (id.length()!=18){
					Sys.showToast("您输入的身份证信息不合法！");
					return;
				}
				// Only emptiness is checked here; the 11-character check runs only in the
				// code-request branch.
				if (Sys.isNull(bikePhone)){
					Sys.showToast("手机号不能为空！");
					return;
				}
				// The entered code is compared locally with the value the server returned. If no
				// code was ever received, confirmCode is null, equals returns false and the toast
				// shows.
				if (Sys.isNull(code) || !code.equals(confirmCode)) {
					Sys.showToast("请输入正确的验证码");
					return;
				}
				RequestParams params = new RequestParams();
				params.add("username", username);
				params.add("idcard", id);
				params.add("realityname", realName);
				params.add("bikephone", bikePhone);
				// The bindingidcard branch of responseHandler handles the reply: it saves the
				// identity and opens the scanner.
				UMOHttpService.post("http://bike.service.example/szcgServices/service/bike/bindingidcard.do", params,
						responseHandler);
				showProgress();
				
			}
			break;

		default:
			break;
		}
	}
	
	private void requestConfirmCode(String phoneStr) {
		RequestParams params = new RequestParams();
		params.add("phone", phoneStr);
		params.add("flag", "3");
		UMOHttpService.get("http://bike.service.example/szcgServices/service/user/getverificationCode.do", params,
				confirmCodeHandler);
		// confirmCodeHandler hides this progress on both success and failure.
		showProgress();
	}

	public void showUnbindDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		SpannableStringBuilder title = new SpannableStringBuilder("确认解绑");
		// AbsoluteSizeSpan with an int takes pixels, so the title is 60 px whatever the screen
		// density.
		AbsoluteSizeSpan titleSize = new AbsoluteSizeSpan(60);
		title.setSpan(titleSize, 0, title.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		alert.setTitle(title)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the username is sent, and the unBindingCard branch of
								// responseHandler handles the reply.
								RequestParams params = new RequestParams();
								params.add("username", username);
								UMOHttpService.post("http://bike.service.example/szcgServices/service/bike/unBindingCard.do", params,
										responseHandler);
								showProgress();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		alert.create().show();

	}

	AsyncHttpResponseHandler confirmCodeHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String response) {
			hideProgress();
			try {
				JSONObject obj = new JSONObject(response);
				String status = obj.getString("status");
				String mess = obj.getString("mess");
				if (status.equals("200")) {
					Sys.showToast("验证码已发送，请耐心等待");
					// On status "200" the server's "mess" text is kept as the expected code for
					// the submit check. Calling start again restarts the 60 s countdown.
					confirmCode = mess;
					timer.start();
				} else {
					Sys.showToast(mess);
				}
			} catch (JSONException e) {
				// On malformed JSON the error is only printed, and the progress has already been
				// hidden.
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Sys.showToast("获取验证码失败");
		}
	};
	
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {
			// All three endpoints share this handler, so the branch is chosen by matching the
			// request URL. A switchcar response arrives here even though switchcar shows no
			// progress itself, and hideProgress is called anyway.
			String url =getRequestURI().toString();
			String code;
			String mess;
			hideProgress();
			if (url.contains("http://bike.service.example/szcgServices/service/bike/bindingidcard.do")) {
				try {
					JSONObject obj = new JSONObject(response);
					code = obj.getString("code");
					mess = obj.getString("desc");
					if (Sys.isNotNull(code)) {
						if (code.equals("200")) {
							Sys.showToast(mess);
							// After binding, the server is told mode "0" and preferences get
							// bikeType "0", so the next launch restores mode 2.
							switchcar("0");
							
							SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE); 
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("idcard", id);
							editor.putString("realityname", realName);
							editor.putString("bikeType","0");
							editor.putString("bikePhone",bikePhone);
							editor.commit(); // 提交本次操作
							Intent intent = new Intent();
							intent.putExtra("strtoken", strtoken);
							intent.putExtra("type", "bike");
							intent.putExtra("bikeType", "1");
							intent.putExtra("realName", realName);
							intent.putExtra("id", id);
							intent.setClass(BikeModelActivity.this, CaptureActivity.class);
							startActivity(intent);
						} else if (code.equals("500")) {
							Sys.showToast(mess);
						}
	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}  else if (url.contains("http://bike.service.example/szcgServices/service/bike/switchcar.do")) {
				SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE); 
				SharedPreferences.Editor editor = sp.edit();
				// Maps the screen mode to the stored string: bikeType 1 or 2 stores "0" and
				// bikeType 0 stores "1", which initView reads back.
				if (bikeType != 0){
					editor.putString("bikeType","0");
				}else{
					editor.putString("bikeType","1");
				}
				editor.commit(); // 提交本次操作
			}else if (url.contains("http://bike.service.example/szcgServices/service/bike/unBindingCard.do")) {
				try {
					JSONObject obj = new JSONObject(response);
					code = obj.getString("code");
					mess = obj.getString("desc");
					if (Sys.isNotNull(code)) {
						if (code.equals("200")) {
							Sys.showToast(mess);
							SharedPreferences sp = getSharedPreferences("userInfo",MODE_PRIVATE); 
							SharedPreferences.Editor editor = sp.edit();
							// Clearing these makes initView choose mode 1 next time, and a later
							// mode-2 submit goes to the binding form.
							editor.putString("idcard", "");
							editor.putString("realityname", "");
							editor.putString("bikeType","");  
							editor.putString("bikePhone","");
							editor.commit(); // 提交本次操作
							unBind.setVisibility(View.GONE);
							binded.setVisibility(View.GONE);
						}else if(code.equals("500")){
							Sys.showToast(mess);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		}
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			// When switchcar or unBindingCard fails, the progress is hidden but no message is
			// shown.
			if (getRequestURI().toString().contains("http://bike.service.example/szcgServices/service/bike/bindingidcard.do")){
				Sys.showToast("身份信息提交失败，请检查网络后重试！");
			}
			
		}
		
	};

	@SuppressLint("NewApi")
	public void changePage() {

		// With bikeType 2, the submit button runs the binding validation instead of a mode switch.
		bikeType = 2;
		viewline6.setBackgroundColor(getResources().getColor(R.color.labBlue));	
		duihao6.setBackground(getResources().getDrawable(R.drawable.circular_blue));
		
		lin_bikemodel.setVisibility(View.GONE);
		lin_bindingID.setVisibility(View.VISIBLE);
		bandingPrompt.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The type is sent as "bindingbike": onClick passes "0" for the ID-bound mode and "1" for the
	 * token mode. No progress is shown here; the callers show it.
	 */
	public void switchcar(String type) {
		RequestParams params = new RequestParams();
		params.add("username", username);
		params.add("bindingbike", type);
		UMOHttpService.post("http://bike.service.example/szcgServices/service/bike/switchcar.do", params, responseHandler);
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
    		// The back key reuses the header button, so it opens the bike web page. Returning true
    		// consumes the key, so the default handling does not finish the activity.
    		head_back.performClick();
    		result = true;
    		break;
    	default :
    		result = super.onKeyDown(keyCode,event);
    		break;
    	}	
		return result;
    }

}
