/*
 * Runs one HTTP request off the UI thread, reads the body as UTF-8 text and posts a UMOResponse to
 * a Handler, with what set to the constructor's code. doInBackground fills the flag and error
 * fields, and onPostExecute reads them on the UI thread to pick a toast, so those fields carry
 * state between the two steps. Failures and cancellation post a UMOResponse with success false and
 * no body. Once the body is read, a URI containing "logout" gets no message at all.
 */
package com.galsavio.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class UMOHttpTask extends AsyncTask<TaskRequest, Integer, TaskResponse> {
	
	/**
	 * isEx and exception are set together by sendCancelMessage(Exception); onPostExecute shows an
	 * exception toast only when both are set.
	 */
	private boolean isEx = false;
	private boolean isError = false;
	private boolean isStateError = false;
	private Exception exception = null;
	/**
	 * Filled only from a 400 or 500 body; null for every other status.
	 */
	private String errorCode = null;
	private String errorMsg = null;
	private int stateCode = 0;
	private TaskRequest taskRequest;

	private Handler handler;
	
	/**
	 * Copied into Message.what of each reply so one Handler can tell several tasks apart.
	 */
	private int code;
	
	public UMOHttpTask(Handler handler , int code){
		this.handler = handler;
		this.code = code;
	}

	@Override
	protected TaskResponse doInBackground(TaskRequest... params) {
		TaskRequest taskRequest = params[0];
		// Stored so onPostExecute can check whether the request was aborted.
		setTaskRequest(taskRequest);
		TaskResponse response = null;
		try {
			if (!isCancelled()) {
				// 判断是否已取消
				HttpResponse hResponse = taskRequest.getClient().execute(
						taskRequest.getRequest()); // 执行请求
				response = new TaskResponse(hResponse); //获得结果
			}
		} catch (ConnectTimeoutException e) {
			sendCancelMessage(e);
			e.printStackTrace();
			return null;
		} catch (SocketTimeoutException e) {
			sendCancelMessage(e);
			e.printStackTrace();
			return null;
		} catch (UnknownHostException e) {
			sendCancelMessage(e);
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			sendCancelMessage(e);
			e.printStackTrace();
			return null;
		} catch (HttpHostConnectException e) {
			sendCancelMessage(e);
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			sendCancelMessage(e);
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (response != null) {
			HttpResponse httpResponse = response.getResponse();
			BufferedReader reader = null;
			InputStream is = null;
			StringBuffer sb = new StringBuffer();
			String line = null;
			stateCode = httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				try {
					is = entity.getContent();
					reader = new BufferedReader(new InputStreamReader(is,
							"UTF-8"), 8192);
					while ((line = reader.readLine()) != null) {
						// readLine strips line endings, so each line is given "\n" again: "a\r\nb"
						// reads as "a\nb\n".
						sb.append(line + "\n");
					}
					reader.close();
				} catch (UnsupportedEncodingException e) {
					sendCancelMessage(e);
					e.printStackTrace();
					return null;
				} catch (IllegalStateException e) {
					sendCancelMessage(e);
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					sendCancelMessage(e);
					e.printStackTrace();
					return null;
				}
			}

			if (!taskRequest.getRequest().getURI().toString().contains("logout")) {
				// 400 and 500 bodies must be JSON with string fields errorCode and errorMsg;
				// otherwise a failed reply and the JSON toast follow.
				if (stateCode == 400 || stateCode == 500) {
					// 处理业务错误
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(sb.toString());
						errorCode = jsonObject.getString("errorCode");
						errorMsg = jsonObject.getString("errorMsg");
						// 业务错误Msg
					} catch (JSONException e) {
						sendCancelMessage(e);
						e.printStackTrace();
						return null;
					}
					isError = true;
				} else {
					// Other non-200 statuses, e.g. 302 or 404, mark a status error; 200 sets no
					// flag.
					if (stateCode != 200) {
						isStateError = true;
					}
					// 其他错误
				}
				if (!isCancelled()) {
					// 判断是否取消
					if(handler != null){
						Message msg = handler.obtainMessage();
						msg.what = code;
						// Success true only means a response was read: 400 and 500 replies carry
						// it with errorCode and errorMsg, other non-200 ones with isStateError
						// set.
						msg.obj = new UMOResponse(true,sb.toString(),errorCode,errorMsg,isStateError);
						msg.sendToTarget();
					}
				} else {
					sendCancelMessage();
				}
			}
			
		} else {
			sendCancelMessage();
		}
		return response;
	}
	
	/**
	 * Failure reply with no body and no recorded exception, used on cancellation and when no
	 * response was obtained.
	 */
	private void sendCancelMessage(){
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = code;
			msg.obj = new UMOResponse(false,null,null,null,false);
			msg.sendToTarget();
		}
	}
	private void sendCancelMessage(Exception exception){
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = code;
			msg.obj = new UMOResponse(false,null,null,null,false);
			msg.sendToTarget();
		}
		isEx = true;
		this.exception = exception;
	}

	@Override
	protected void onPostExecute(TaskResponse result) {
		// IOException must stay the last test, because SocketTimeoutException,
		// UnknownHostException, HttpHostConnectException and most other types tested above are its
		// subclasses and would otherwise land there.
		if (exception != null && isEx) {
			// 连接错误
			if (exception instanceof ConnectTimeoutException) {
				Sys.showToast(R.string.connect_timeout_exception);
			} else if (exception instanceof SocketTimeoutException) {
				Sys.showToast(R.string.socket_timeout_exception);
			} else if (exception instanceof ClientProtocolException) {
				Sys.showToast(R.string.client_protocol_exception);
			} else if (exception instanceof UnknownHostException) {
				Sys.showToast(R.string.unknown_host_exception);
			} else if (exception instanceof JSONException) {
				Sys.showToast(R.string.json_exception);
			} else if (exception instanceof UnsupportedEncodingException) {
				Sys.showToast(R.string.unsupported_encoding_exception);
			} else if (exception instanceof IllegalStateException) {
				Sys.showToast(R.string.illegal_state_exception);
			} else if (exception instanceof HttpHostConnectException) {
				Sys.showToast(R.string.http_host_connect_exception);
			} else if (exception instanceof IOException) {
				// An aborted request gets no generic I/O toast.
				if (!taskRequest.getRequest().isAborted()){
					Sys.showToast(R.string.other_io_exception);
				}
			}
		}
		// Runs for exactly 400 and 500, which never set isStateError; errorCode must parse as an
		// int, and codes other than the five listed show no toast.
		if (isError && !isStateError) {
			// 业务错误
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 10001:
				Sys.showToast(R.string.unknow_runtime_error);
				break;
			case 10002:
				Sys.showToast(R.string.not_found_url);
				break;
			case 10003:
				Sys.showToast(R.string.ldap_access_error);
				break;
			case 10004:
				Sys.showToast(R.string.header_username_is_null);
				break;
			case 10099:
				Sys.showToast(R.string.undefined_error);
				break;
			}
		}
		if (isStateError) {
			// 状态码错误
			if(stateCode<500&&stateCode>400){
				Sys.showToast(R.string.unknow_client_error);
			}else if(stateCode>500&&stateCode<600){
				Sys.showToast(R.string.unknow_host_error);
			}else{
				Sys.showToast(R.string.unknow_state_error);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled task posts
		// a failed reply and shows no toast.
		sendCancelMessage();
		super.onCancelled();
	}

	public TaskRequest getTaskRequest() {
		return taskRequest;
	}

	public void setTaskRequest(TaskRequest taskRequest) {
		this.taskRequest = taskRequest;
	}

	

}
