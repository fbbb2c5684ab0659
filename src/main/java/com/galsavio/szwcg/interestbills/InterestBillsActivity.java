/*
 * Shows a user's fun bills (monthly, half-year, yearly) by chaining three GET requests and then
 * opening a web page. A tap on one of three panels records the bill kind in startZdid and index,
 * then asks the server whether that bill exists. If it does, a second request fetches the
 * remaining use count, and a confirm dialog shows it. Confirming sends a third request whose
 * returned URL opens in a screenshot-capable WebView on Android 5.0 and up, or in a plain one
 * below that. The handlers read the username, startZdid and index fields set earlier in the chain.
 */
package com.galsavio.szwcg.interestbills;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.Fragment.ClickDialogFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.WebView.ScreenshotsWebView;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class InterestBillsActivity extends SetLayoutSZCGCommonActivity {
	// 保存IMG的Dir
	public static final String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/shotimages/";
	private LinearLayout yueduzdview;
	private LinearLayout bannianzdView;
	private LinearLayout nianzdView;
	private LinearLayout locasaveView;

	private String username;

	// 账单类型标识，作为isbanner参数上传：2月度，3半年度，4年度
	private int startZdid = 0;
	private int index;
	private int defaultcount;
	private int count;

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// An absent user name becomes an empty string, which is then sent as userName in every
		// request.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		username = sp.getString("userName", "");

		
		yueduzdview = (LinearLayout) findViewById(R.id.interest_yueduzdview);
		yueduzdview.setOnClickListener(new LinearLayoutOnClickListener());

		bannianzdView = (LinearLayout) findViewById(R.id.interest_bannianzdView);
		bannianzdView.setOnClickListener(new LinearLayoutOnClickListener());

		nianzdView = (LinearLayout) findViewById(R.id.interest_nianzdView);
		nianzdView.setOnClickListener(new LinearLayoutOnClickListener());

		// Passed the screenshot directory path each time the activity is created.
		Sys.deleteLOcalPhoto(SAVED_IMAGE_DIR_PATH);
	}

	/**
	 * 监听器
	 * 
	 */
	private class LinearLayoutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each case sets both codes for one bill kind: startZdid is 2/3/4 for the isbanner
			// parameter and index is 1/2/3 for the query and dialog text. Setting index after the
			// call is fine, because the response handlers run later and read the field then.
			switch (v.getId()) {
			// 月度账单
			case R.id.interest_yueduzdview:
				showProgress();
				startZdid = 2;
				checkShowZd(1);
				index = 1;
				break;
			// 半年度账单
			case R.id.interest_bannianzdView:
				showProgress();
				startZdid = 3;
				checkShowZd(2);
				index = 2;	
				break;
			// 年度账单
			case R.id.interest_nianzdView:
				showProgress();
				startZdid = 4;
				checkShowZd(3);
				index = 3;	
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 查询账单数据是否已生成
	 * 
	 * @param index
	 *            账单类型：1月度，2半年度，3年度
	 */
	private void checkShowZd(int index) {
		RequestParams params = new RequestParams();
		params.put("userName", username);
		params.put("index", String.valueOf(index));
		UMOHttpService.stop(InterestBillsActivity.this, true);
		// The answer arrives in responseisshujuHandler; a new tap starts the chain again with the
		// new field values.
		UMOHttpService.get("http://bills.example/service/wholebill/findbillexist.do", params, responseisshujuHandler);
	}

	/**
	 * fastjson's getBooleanValue gives false when "result" is missing, so that case shows the "not
	 * generated yet" toast. Progress is hidden before the second request is sent. If parsing
	 * throws, the exception is only printed and no message is shown.
	 */
	AsyncHttpResponseHandler responseisshujuHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				hideProgress();
				JSONObject resultObj =JSON.parseObject(content);
				boolean exists =resultObj.getBooleanValue("result");
				if(exists){
					RequestParams params = new RequestParams();
					params.put("userName", username);
					// Uses the code set at tap time, e.g. a half-year tap sends isbanner=3.
					params.put("isbanner", String.valueOf(startZdid));
					UMOHttpService.stop(InterestBillsActivity.this, true);
					UMOHttpService.get("http://bills.example/service/billinfo/showBannerInfo.do", params, responseHandler);
					
				} else {
					ToastShow("您的账单数据还未生成，请稍后查看！");
				}
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Toast.makeText(InterestBillsActivity.this, Sys.isCheckNull(content), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * getIntValue gives 0 for a missing key, so a reply without "count" lands in the "used up"
	 * toast. For example, defaultcount 3 and count 1 with index 2 produce the half-year text with
	 * 3 and 1 filled in.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				hideProgress();
				JSONObject resultObj =JSON.parseObject(content);
				int defaultcount =resultObj.getIntValue("defaultcount");
				int count =resultObj.getIntValue("count");
				if(count>0){
					String ts = null;
			
					// index is only ever set to 1, 2 or 3 by the click listener, so one of these
					// three branches fills ts.
					if(index==1){
					    ts = "即将为您生成上月度账单数据，打开后可点击右上角“保存账单”保存至手机相册。本月默认使用次数" + defaultcount + "次，您还剩余" + count + "次，参与“每日一题”答题将有机会获得更多使用次数。";
					}
					if(index==2){
						ts = "即将为您生成半年度账单数据，打开后可点击右上角“保存账单”保存至手机相册。默认使用次数" + defaultcount + "次，您还剩余" + count + "次，参与“每日一题”答题将有机会获得更多使用次数。";
					}
					if(index==3){
						ts = "即将为您生成上年度账单数据，打开后可点击右上角“保存账单”保存至手机相册。默认使用次数" + defaultcount + "次，您还剩余" + count + "次，参与“每日一题”答题将有机会获得更多使用次数。";
					}
					// Nothing is sent until the user confirms; only the confirm button starts the
					// third request.
					ClickDialogFragment clickDialogFragment = new ClickDialogFragment("友情提醒",ts,
							new ClickDialogFragment.FFDialogClick() {
								@Override
								public void onClick(DialogInterface dialog,
										String btnStr) {
									//点击完成
									RequestParams params = new RequestParams();
									params.put("userName", username);
									UMOHttpService.stop(InterestBillsActivity.this, true);
									UMOHttpService.get("http://bills.example/service/billinfo/findRandomInfo.do", params, responseyemianHandler);

								}
							});
							clickDialogFragment.showBtn("YesBtn", "确定");
							clickDialogFragment.show(getFragmentManager(), "clickDialogFragment");
		
				}else{
					ToastShow("本期次数已使用完毕，请到相册查看保存的账单数据");
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Toast.makeText(InterestBillsActivity.this, Sys.isCheckNull(content), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Only codes equal to 200 opens the page; any other code shows the server's msg instead. The
	 * extras carry the user name, the isbanner code and the JSON from getUserData so that the web
	 * page knows the bill kind.
	 */
	AsyncHttpResponseHandler responseyemianHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				JSONObject resultObj =JSON.parseObject(content);
				int codes =resultObj.getIntValue("codes");
				String url =resultObj.getString("url");
				String msg =resultObj.getString("msg");
				if(codes == 200){
					int currentapiVersion = Build.VERSION.SDK_INT;
					Log.i("currentapiVersion", currentapiVersion+"");
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.putExtra("title", "我的账单");
					intent.putExtra("method","GET");
					intent.putExtra("data_user",getUserData(index));
					intent.putExtra("userName",username);
					intent.putExtra("isbanner",String.valueOf(startZdid));
					
					//截图功能，一定要在5.0机器上才可以使用，其他的都不能使用
					if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
						intent.setClass(InterestBillsActivity.this, ScreenshotsWebView.class);
					}else{
						intent.setClass(InterestBillsActivity.this, CommonWebViewNoJSBack.class);
					}
					startActivity(intent);
				}else{
					Toast.makeText(InterestBillsActivity.this, Sys.isCheckNull(msg), Toast.LENGTH_SHORT).show();
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Toast.makeText(InterestBillsActivity.this, Sys.isCheckNull(content), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * 传递到webview的参数信息
	 * 
	 * @param index
	 *            账单类型
	 * @return
	 */
	private String getUserData(int index) {
		// Wraps the kind in a one-key JSON object, e.g. index 2 gives {"index":2}.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("index",index);
		return jsonObject.toString();
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_interest_bills;
	}

	@Override
	public String getHeadTitle() {
		return "趣味账单";
	}
	
}
