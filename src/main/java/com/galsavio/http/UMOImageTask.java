/*
 * Downloads an image on a background thread and posts it to a Handler as a Bitmap, with what set
 * to the constructor's code. The image is decoded in two passes over two executions of the same
 * request: the first reads only the size to pick a scale, the second decodes the pixels at that
 * scale. Failure to get a response, or cancellation, posts a message whose obj is null.
 */
package com.galsavio.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;

public class UMOImageTask extends AsyncTask<TaskRequest, Void, Void> {
	private Handler handler;
	private int code;

	/**
	 * Holds the decoded result between the decode step and the Handler message; stays null if
	 * decoding fails.
	 */
	Bitmap bitmap = null;

	public UMOImageTask(Handler handler , int code) {
		this.handler = handler;
		this.code = code;
	}
	
	
	@Override
	protected Void doInBackground(TaskRequest... params) {
		TaskRequest taskRequest = params[0];
		TaskResponse response = null;
		try {
			if (!isCancelled()) // 判断是否取消
			{
				HttpResponse hResponse = taskRequest.getClient().execute(taskRequest.getRequest()); // 执行请求
				response = new TaskResponse(hResponse); // 获得结果
			}
		} catch (ConnectTimeoutException e) {
			cancelAction();
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null) {
			HttpResponse httpResponse = response.getResponse();
			httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				try {
					if (bitmap != null) {
					    bitmap.recycle();
					    }
					// 先只读取尺寸，以计算缩放比例
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					Rect outPadding = new Rect(0, 0, 0, 0);
					BitmapFactory.decodeStream(entity.getContent(),outPadding, options);
					EntityUtils.consume(entity);
					int width = options.outWidth;
					// Scale is the width divided by 200, rounded down: an 850-pixel-wide image
					// gives 4, about 212 pixels wide; any width under 400 gives 0 or 1, which
					// BitmapFactory treats as no scaling.
					options.inSampleSize = width / 200;
					options.inJustDecodeBounds = false;
					
					// The first stream was used up by the bounds pass and is released above, so the
					// request is run again on the same client to get the pixels.
					HttpResponse hResponse = taskRequest.getClient().execute(taskRequest.getRequest()); // 执行请求
					TaskResponse res = new TaskResponse(hResponse); // 获得结果
					bitmap = BitmapFactory.decodeStream(res.getResponse().getEntity().getContent(), null, options);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (!isCancelled()) {
				// 判断是否取消
				if(handler != null){
					Message msg = new Message();
					msg.what = code;
					// obj is null here when the second decode failed or the response had no
					// entity.
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			} else {
				sendCancelMessage();
			}
		}else{
			sendCancelMessage();
		}
		return null;
	}
	
	private void sendCancelMessage(){
		if(handler != null){
			Message msg = new Message();
			msg.what = code;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onCancelled() {
		cancelAction();
		super.onCancelled();
	}

	/**
	 * Cancellation and a connect timeout post the same null reply as the other failure paths.
	 */
	private void cancelAction() {
		sendCancelMessage();
	}
	
}
