/*
 * Extends the scanning screen so that a decoded code is treated as a pole's equipment number,
 * looked up on the server and, when found, returned to the caller. handleDecode sends the lookup
 * and shows progress. responseHandler then either sets RESULT_OK with equipmentNumber, lgname and
 * address and finishes, or shows the server or network message and schedules another scan.
 */
package com.galsavio.szwcg.lighting;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Constant;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obsessive.zbar.CaptureActivity;

import org.apache.http.Header;

/**
 * 路灯扫码：扫灯杆上的码（设备编号），查到灯杆后把编号、名称、地址带回报障页面
 */
public class LightingSaoMaActivity extends CaptureActivity {

	// 扫到的设备编号
	private String equipmentNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headTitle.setText("路灯扫码");
	}

	/**
	 * 识别成功：按设备编号查灯杆
	 */
	@Override
	public void handleDecode(String result) {
		beep();
		// Kept in a field because the response handler puts the scanned value, not a server field,
		// into the result.
		equipmentNumber = result;
		RequestParams params = new RequestParams();
		params.add("equipmentNumber", equipmentNumber);
		UMOHttpService.stop(this, true);
		UMOHttpService.get(Constant.lightingSaoMa, params, responseHandler);
		showProgress();
	}

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			hideProgress();
			// Only code "200" counts as found; on any other code the server's message field is
			// shown.
			JSONObject obj = JSON.parseObject(content);
			if ("200".equals(obj.getString("code"))) {
				Intent intent = new Intent();
				intent.putExtra("equipmentNumber", equipmentNumber);
				intent.putExtra("lgname", obj.getString("lgname"));
				intent.putExtra("address", obj.getString("address"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// 没有这个灯杆：提示后过一会儿再扫
				Sys.showToast(obj.getString("message"));
				rescan();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Sys.showToast("网络异常，请稍后再试");
			rescan();
		}
	};

	private void rescan() {
		if (getHandler() != null) {
			// Two seconds later restart_preview is sent to the scan handler so scanning resumes.
			// Without a handler, nothing is scheduled.
			getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		}
	}
}
