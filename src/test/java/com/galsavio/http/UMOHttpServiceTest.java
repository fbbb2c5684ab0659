/*
 * Checks UMOHttpService against the BackendServer started for each test. Every test sends one
 * request and runs the main looper with waitFor until an answer, a toast or a recorded request
 * shows up. It then reads what the server recorded or what the callback received.
 */
package com.galsavio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galsavio.szwcg.AppTestCase;
import com.loopj.android.http.RequestParams;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

public class UMOHttpServiceTest extends AppTestCase {

	@Test
	public void getReachesTheStandInWithTheClientDescriptor() throws Exception {
		// A one-slot array, because the anonymous handler can only write through a final
		// reference; it stays null until the answer arrives.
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
		// The service added a client descriptor that the test never set; only its opening is
		// checked.
		assertEquals(true, server.requests.get(0).param("client").startsWith("{area:\"3\""));
	}

	@Test
	public void anErrorAnswerIsToldByItsStatus() throws Exception {
		// A path the server does not serve gets an error answer, which the handler shows to the
		// user as a toast; the wait watches for that toast.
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

	private static List<NameValuePair> pair(String name, String value) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(name, value));
		return params;
	}

	@Test
	public void aListGetSendsValuesWhole() throws Exception {
		// The space, ampersand and percent sign must survive encoding, so that the server reads
		// the value back whole.
		UMOHttpService.get("http://cityservice.example/szcgServices/service/no/such.do", pair("q", "水电 & 燃气 100%"), null, 1);
		waitFor(() -> !server.requests.isEmpty());
		assertEquals("水电 & 燃气 100%", server.requests.get(0).param("q"));
	}

	@Test
	public void aMultipartPostSendsChineseText() throws Exception {
		UMOHttpService.post("http://cityservice.example/szcgServices/service/no/such.do", pair("description", "路灯不亮"),
				new ArrayList<com.galsavio.domin.Db_Photo>(), null, 1);
		waitFor(() -> !server.requests.isEmpty());
		assertEquals("路灯不亮", server.requests.get(0).param("description"));
	}

	@Test
	public void anImageGetPostsThePicture() throws Exception {
		// A sentinel compared by reference: any message object, even null, ends the wait, and
		// assertNotNull then requires a real one.
		final Object[] picture = { "none" };
		UMOHttpService.get(BackendServer.fileUrl("hw_1.png"), pair("size", "200 px"), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				picture[0] = msg.obj;
			}
		}, 7, null);
		waitFor(() -> picture[0] != "none");
		assertNotNull(picture[0]);
	}
}
