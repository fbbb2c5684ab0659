/*
 * Uploads an HTTP entity by POST on a new background thread and reports back through an Android
 * Handler. Each call to fileuploadpost starts one thread that runs MyRunable. That runnable posts
 * the entity and reads the reply as UTF-8. It then sends the handler a message with what 98880 and
 * the reply body, or, if anything throws, what 88888 and a server-error text.
 */
package com.galsavio.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpFileUp {
	
	

	
	/**
	 * 
	 * @param url   路径
	 * @param reqEntity上传实体信息
	 * @param handler
	 * @throws Exception
	 */
 public static void fileuploadpost (String url,HttpEntity reqEntity,Handler handler )
	        throws Exception {

		 // Returns at once; the result arrives later as a message on the handler's thread.
		 MyRunable myrunable=new MyRunable(url, reqEntity, handler);
		 Thread thread=new Thread(myrunable);
		 thread.start();

		
	 }
	 
	 


 
 /**
  * 新线程，实现上传功能 
  *
  */
 public static class MyRunable implements Runnable{

	private final String url;
	private final HttpEntity reqEntity;
	private final Handler handler;

    
	
		public MyRunable(String url, HttpEntity reqEntity, Handler handler) {
		super();
		this.url = url;
		this.reqEntity = reqEntity;
		this.handler = handler;
	}



		@Override
	public void run() {
		HttpClient client = null;
		// The message is taken from handler before the request starts, so handler must be non-null
		// on both the success and failure paths.
		Message message=handler.obtainMessage();
		try {
		    long starttime=System.currentTimeMillis();
			Log.i("sf","文件开始上传："+starttime);
			client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			String result = EntityUtils.toString(response
						.getEntity(), "utf-8");
			client.getConnectionManager().shutdown();
			message.what=98880;
			message.obj=result;
			handler.sendMessage(message);
			
			long endtime=System.currentTimeMillis();
			Log.i("sf","文件结束上传："+endtime);
			Log.i("sf","文件上传耗时："+(endtime-starttime)+"ms");

				
			
		} catch (Exception e) {
			client.getConnectionManager().shutdown();
			// 出现异常，则显示服务器异常
			message.what=88888;
			message.obj="服务器异常";
			handler.sendMessage(message);
		} 
		
	}

	


	
 }


	


		 
	 
	

}
