/*
 * Base handler for JSON requests that holds its activity only weakly and turns failed statuses
 * into toasts before passing the failure on to the parent handler.
 */
package com.galsavio.http;

import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class UMOJsonHttpResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Weak so a pending request does not keep the activity from being collected; isExist lets
	 * callbacks check before touching it.
	 */
	protected WeakReference<Object> mActivity;
	
	protected String errorCode;
	protected String errorMsg;
	
	
	public UMOJsonHttpResponseHandler(Object activity) {
		mActivity = new WeakReference<Object>(activity);
	}
	
	/**
	 * 自定义方法，判断Activity是否存活<br>
	 * 判断方法是用activity是否为空
	 * */
	public boolean isExist(){
		Object theActivity = mActivity.get();
		if (theActivity == null) 
			return false;
		else
			return true;
	}

	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		super.onSuccess(statusCode, response);
	}

	@Override
	/**
	 * 在返回错误码非200的时候，处理错误返回
	 * */
	public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
		handleError(statusCode , errorResponse);
		super.onFailure(statusCode, e, errorResponse);
	}
	
	
	private void handleError(int stateCode , JSONObject errorResponse){
		if(stateCode == 0){
			Sys.showToast(R.string.connect_no_webnet);
		}else{
		// 400, 401 and 500 store errorCode and errorMsg in the protected fields, defaulting to "",
		// and show no toast; a null errorResponse throws here and is only printed.
		if (stateCode == 400 || stateCode == 401 || stateCode == 500) {
			try {
				errorCode = errorResponse.optString("errorCode" , "");
				errorMsg = errorResponse.optString("errorMsg", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For example, 404 gives the client toast, 503 the host toast, 302 or 600 the generic one.
		if (stateCode < 500 && stateCode > 401) {
			Sys.showToast(R.string.unknow_client_error);
		}else if(stateCode>500&&stateCode<600){
			Sys.showToast(R.string.unknow_host_error);
		}else if (stateCode == 400 || stateCode == 401 || stateCode == 500) {
			
		}else{
				Sys.showToast(R.string.unknow_state_error);
			}
		}
	}
}
