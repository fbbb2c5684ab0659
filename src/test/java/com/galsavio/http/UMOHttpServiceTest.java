package com.galsavio.http;

import static org.junit.Assert.assertEquals;

import com.galsavio.szwcg.AppTestCase;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UMOHttpServiceTest extends AppTestCase {

	@Test
	public void getReachesTheStandInWithTheClientDescriptor() throws Exception {
		final JSONObject[] answer = new JSONObject[1];
		RequestParams params = new RequestParams();
		params.add("userName", "13800000001");
		UMOHttpService.get("http://cityservice.example/szcgServices/service/Myannouncement/threenewsmessage.do",
				params, new UMOJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						answer[0] = response;
					}
				});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		});
		assertEquals(3, answer[0].getInt("allCount"));
		assertEquals("13800000001", server.requests.get(0).param("userName"));
		assertEquals(true, server.requests.get(0).param("client").startsWith("{area:\"3\""));
	}

	@Test
	public void anErrorAnswerIsToldByItsStatus() throws Exception {
		UMOHttpService.get("http://cityservice.example/szcgServices/service/no/such.do", new RequestParams(),
				new UMOJsonHttpResponseHandler(this));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("请求出错，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
