/*
 * Lets the user rate a lighting event with one of two fixed labels. Each label's click passes its
 * text to Submit, which checks the text and sends the user name, event id and text to the rating
 * service. On a response, the handler parses code and message, opens LightingListActivity with
 * type "PingJiaBack" when code is "200", and shows the message either way.
 */
package com.galsavio.szwcg.lighting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class LightingPingJia extends SZWCGCommonActivity{
	private TextView manyi,jixunnuli;
	/**
	 * Taken from the launching intent's "eventID" extra and sent with the rating; it stays null if
	 * the extra is absent.
	 */
	private String eventID=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.light_pingjia);
		eventID=getIntent().getStringExtra("eventID");
		initView();
	}
	
	private void initView(){
		manyi=(TextView)findViewById(R.id.manyi);
		jixunnuli=(TextView)findViewById(R.id.jixunuli);
		// Both labels are drawn with the icon font loaded from assets.
		Typeface mTypeface = Typeface.createFromAsset(getAssets(),
				"iconfontss/iconfont.ttf");
		manyi.setTypeface(mTypeface);
		jixunnuli.setTypeface(mTypeface);
		manyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Submit("满意");
			}
		});
		jixunnuli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Submit("继续努力");
			}
		});
	}
	
	private void Submit(String text){
		// Empty text or text with emoji only gets a toast and no request is sent.
		if(Sys.isNull(text)){
			Sys.showToast("请输入评价内容");
			return;
		}
		boolean containsFace = Sys.containsEmoji(text);
		if(containsFace){
			Sys.showToast("检测到文本输入框中含有特殊字符，请检查后重试！");
		}else{
			SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			String username = share.getString("userName", "");
			
			RequestParams params = new RequestParams();
			params.add("userName", username);
			params.add("eventId",eventID);
			params.add("starcount", "");
			params.add("comment", text);
			params.add("othercomnet", "");
			UMOHttpService.stop(this, true);
			UMOHttpService.get("http://cityservice.example/cityServices/service/dossierZM/eventApprasing.do", params, responseHandler);
		}
	};
	
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			JSONObject obj = JSON.parseObject(content);
			String code = obj.getString("code");
			String message = obj.getString("message");
			// Only code "200" returns to the list; the message is shown for every code.
			if (code.equals("200")) {
				Intent intent=new Intent(LightingPingJia.this,LightingListActivity.class);
				intent.putExtra("type", "PingJiaBack");
				startActivity(intent);
				
			}
			Sys.showToast(message);
		}

		@Override
		public void onFailure(int statusCode, Throwable error,
				String content) {
		}
	};
};
