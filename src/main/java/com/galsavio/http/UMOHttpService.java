/*
 * Sends HTTP requests in two ways that share the userName header value. The RequestParams and
 * HttpEntity methods, stop and addHeader all use one static AsyncHttpClient, which initService
 * must create first or these calls throw NullPointerException. The NameValuePair methods instead
 * build a new DefaultHttpClient and request per call, wrap them in a TaskRequest and start a
 * UMOHttpTask or UMOImageTask; that task reports the outcome through the given Handler and type.
 * get and post with RequestParams also add a client parameter describing the device, the app
 * version and the stored user id.
 */
package com.galsavio.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galsavio.application.SZWCG_Application;
import com.galsavio.domin.Db_Photo;
import com.galsavio.tool.UrlUnit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UMOHttpService {
	
	/**
	 * Both timeouts are in milliseconds, so 15000 is 15 seconds; on the per-call clients
	 * CONNECTION_TIME_OUT bounds connecting and SO_TIME_OUT bounds waiting for data.
	 */
	public static final int CONNECTION_TIME_OUT = 15000;
	public static final int SO_TIME_OUT = 15000;

	/**
	 * Null until initService runs; each later initService call replaces it and drops any header
	 * set earlier by addHeader.
	 */
	private static AsyncHttpClient client;
	// 适合添加全局参数，如user_id:"123"
	public static String userName = "";
	/**
	 * Configures the shared client with the connection timeout and keep-alive headers. Its user
	 * agent is the model, SDK level and release joined by commas, e.g. "MODEL,30,11".
	 */
	public static void initService() {
		client = new AsyncHttpClient();
		client.setTimeout(CONNECTION_TIME_OUT);
		client.addHeader("Connection", "keep-alive");
		client.addHeader("Proxy-Connection", "keep-alive");
		client.setUserAgent(Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE);
	}

	/**
	 * Builds the query from params, applies the userName header and both timeouts to a new client,
	 * then starts a UMOHttpTask at once. The returned task is already running and carries type
	 * back through handler.
	 */
	public static UMOHttpTask get(String url, List<NameValuePair> params,
			Handler handler, int type) {
		StringBuilder mStringBuilder = new StringBuilder(generateUrl(url));
		HttpClient mHttpClient = new DefaultHttpClient();
		// params must be null or non-empty. Pairs are joined by hand, each value percent-encoded
		// as UTF-8, e.g. [a=1, b=2] gives url?a=1&b=2.
		if (params != null) {
			mStringBuilder.append("?");
			NameValuePair mParam;
			int count = params.size();
			for (int i = 0; i < count - 1; i++) {
				mParam = params.get(i);
				mStringBuilder.append(mParam.getName()).append("=")
						.append(Uri.encode(mParam.getValue())).append("&");
			}
			mParam = params.get(count - 1);
			mStringBuilder.append(mParam.getName()).append("=").append(Uri.encode(mParam.getValue()));
		}
		// Spaces left in the url or the names are escaped, to %20; every other character of them
		// passes through as written.
		HttpGet mHttpGet = new HttpGet(mStringBuilder.toString().replace(" ", "%20"));
		// Runs after the full URL is built; the userName header goes on this one request only.
		setHeader(mHttpGet);
		HttpParams httpParameters = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIME_OUT);
		UMOHttpTask mTask = new UMOHttpTask(handler, type);
		// The "GET" label travels with the client and request inside the TaskRequest.
		mTask.execute(new TaskRequest(mHttpClient, mHttpGet, "GET"));
		return mTask;
	}
	
	/**
	 * Same query building, but url skips generateUrl and the task is UMOImageTask.
	 */
	public static AsyncTask<TaskRequest, Void, Void> get(String url, List<NameValuePair> params, Handler handler, int type, String imageurl) {
		StringBuilder mStringBuilder = new StringBuilder(url);
		HttpClient mHttpClient = new DefaultHttpClient();
		if (params != null) {
			int count = params.size();
			mStringBuilder.append("?");
			int i =0;
			// After the loop i equals count-1, so the next line appends the last pair with no
			// trailing &. With a single pair the loop does not run and i stays 0.
			for (i = 0; i < count-1; i++) {
				mStringBuilder.append(params.get(i).getName()).append("=").append(Uri.encode(params.get(i).getValue())).append("&");;
			}
			mStringBuilder.append(params.get(i).getName()).append("=").append(Uri.encode(params.get(i).getValue()));
		}
		HttpGet mHttpGet = new HttpGet(mStringBuilder.toString().replace(" ", "%20"));
		setHeader(mHttpGet);
		HttpParams httpParameters = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIME_OUT);
		// The task is already executing when it is returned.
		UMOImageTask mTask = new UMOImageTask(handler, type);
		mTask.execute(new TaskRequest(mHttpClient, mHttpGet, "GET"));
		return mTask;
	}
	/**
	 * Adds a client parameter to the caller's params object, so that object is changed after the
	 * call returns. The request then goes through the shared client, which must already exist.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		url = generateUrl(url);
		TelephonyManager telephonyManager = (TelephonyManager) SZWCG_Application.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String deviceid = UrlUnit.IsCheckNull(telephonyManager.getDeviceId());
		String models =  UrlUnit.IsCheckNull(Build.MODEL);
		SharedPreferences shared = SZWCG_Application.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// area, access, devicetype, systype and sercetypeid are fixed here; only version, models,
		// userid and devicetoken vary between devices and users.
		int area = 3;
		String version = "0";
		// version stays "0" if the package lookup fails; the exception is only printed and the
		// request still goes out.
		try {
			PackageInfo mPackageInfo = SZWCG_Application.getInstance().getPackageManager().getPackageInfo(SZWCG_Application.getInstance().getPackageName(), 0);
			version = mPackageInfo.versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		int access = 1;
		int devicetype=2;
		// The user id comes from the userInfo preferences and defaults to an empty string before
		// IsCheckNull is applied.
		String useridStr = shared.getString("userid", "");
		useridStr = UrlUnit.IsCheckNull(useridStr);
		int systype = 4;
		int sercetypeid =0;
		// Values are joined as they are into a brace-and-quote string. For example, version 1.2
		// and userid 42 give {area:"3",version:"1.2",access:"1",...,userid:"42",...}.
		params.add("client", "{area:\""+area+"\",version:\""+version+"\",access:\""+access+"\",devicetype:\""+devicetype+"\",models:\""+models+"\",userid:\""+useridStr+"\",devicetoken:\""+deviceid+"\",systype:\""+systype+"\",sercetypeid:\""+sercetypeid+"\"}");
		client.get(url, params, responseHandler);
	}
	
	/**
	 * Sends params unchanged through the shared client, with no client parameter and no
	 * generateUrl.
	 */
	public static void getEx(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		client.get(url, params, responseHandler);
	}

	
	/**
	 * Adds the same device and version parameter as the RequestParams get, but sends the request
	 * as a POST through the shared client.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		url = generateUrl(url);
		TelephonyManager telephonyManager = (TelephonyManager) SZWCG_Application.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
		String deviceid = UrlUnit.IsCheckNull(telephonyManager.getDeviceId());
		String models =  UrlUnit.IsCheckNull(Build.MODEL);
		SharedPreferences shared = SZWCG_Application.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		int area = 3;
		String version = "0";
		try {
			PackageInfo mPackageInfo = SZWCG_Application.getInstance().getPackageManager().getPackageInfo(SZWCG_Application.getInstance().getPackageName(), 0);
			version = mPackageInfo.versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		int access = 1;
		int devicetype=2;
		String useridStr = shared.getString("userid", "");
		useridStr = UrlUnit.IsCheckNull(useridStr);
		int systype = 4;
		int sercetypeid = 0;
		params.add("client", "{area:\""+area+"\",version:\""+version+"\",access:\""+access+"\",devicetype:\""+devicetype+"\",models:\""+models+"\",userid:\""+useridStr+"\",devicetoken:\""+deviceid+"\",systype:\""+systype+"\",sercetypeid:\""+sercetypeid+"\"}");
		client.post(url, params, responseHandler);
	}

	/**
	 * Cancels the shared client's requests tied to context; isStop is passed as the library's flag
	 * for interrupting requests already running.
	 */
	public static void stop(Context context, boolean isStop) {
		client.cancelRequests(context, isStop);
	}
	
	/**
	 * Sends params as a UTF-8 form body, or no body when params is null. If building the entity
	 * throws, nothing starts and null is returned; the exception is only printed, so callers must
	 * handle a null task.
	 */
	public static UMOHttpTask post(String url, List<NameValuePair> params, Handler handler, int type) {
		HttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mHttpPost = new HttpPost(generateUrl(url));
		setHeader(mHttpPost);
		UMOHttpTask mTask = null;
		try {
			if (params != null) {
				UrlEncodedFormEntity mEntity = new UrlEncodedFormEntity(params, "UTF-8");
				mHttpPost.setEntity(mEntity);
			} 
			HttpParams httpParameters = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIME_OUT);
			mTask = new UMOHttpTask(handler, type);
			mTask.execute(new TaskRequest(mHttpClient, mHttpPost, "POST"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTask;
	}

	/**
	 * Sends a multipart body: each pair becomes a UTF-8 text part, then each Db_Photo becomes a
	 * file part named by its getName. A null or empty files list sends the text parts only. As
	 * with the form post, this returns null if any step before execute throws.
	 */
	public static UMOHttpTask post(Context context, String url, List<NameValuePair> params,
			List<Db_Photo> files, Handler handler, int type) {
		HttpClient mHttpClient = new DefaultHttpClient();
		HttpPost mHttpPost = new HttpPost(generateUrl(url));
		setHeader(mHttpPost);
		UMOHttpTask mTask = null;
		try {
			MultipartEntity multipartEntity = new MultipartEntity();
			if (params != null) {
				for (int i=0; i<params.size(); i++) {
					multipartEntity.addPart(params.get(i).getName(), new StringBody(params.get(i).getValue(), Charset.forName("UTF-8")));
				}
			} 
			if (files != null && files.size() != 0) {
				for (int i=0; i<files.size(); i++) {
					Db_Photo file = files.get(i);
					ContentBody body = new FileBody(file.getFile());
					multipartEntity.addPart(file.getName(), body);
				}
			}
			mHttpPost.setEntity(multipartEntity);
			HttpParams httpParameters = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIME_OUT);
			mTask = new UMOHttpTask(handler, type);
			mTask.execute(new TaskRequest(mHttpClient, mHttpPost, "POST"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mTask;
	}
	
	/**
	 * Passes the application instance as the context.
	 */
	public static UMOHttpTask post(String url, List<NameValuePair> params,
			List<Db_Photo> files, Handler handler, int type) {
		return post(SZWCG_Application.getInstance(), url, params, files, handler, type);
	}
	
	/**
	 * Adds userName to the shared client's headers only when it is non-empty, so this must run
	 * after userName is set and after initService.
	 */
	public static void addHeader() {
		if(!userName.equals("")) {
			client.addHeader("userName", userName);
			Log.i("userName",userName);
		}
	}
	
	/**
	 * Per-request counterpart of addHeader: the header goes on one request only, and nothing is
	 * added while userName is empty.
	 */
	private static void setHeader(HttpRequestBase httpBase) {
		if(!userName.equals("")) {
			httpBase.setHeader("userName", userName);
		}
	}

	// returns the url unchanged
	private static String generateUrl(String url) {

		return url;
	}
	/**
	 * Posts a prebuilt entity through the shared client with no client parameter, no generateUrl
	 * and a null content type argument.
	 */
	public static void post(Context context, String url, HttpEntity httpEntity,
			AsyncHttpResponseHandler responseHandler) {
		client.post(context, url, httpEntity, null, responseHandler);
	}
}
