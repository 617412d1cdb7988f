/*
 * Sends one POST to ConnUtil.SERVICE_URL + version_1_0_0 + action + ".do" on a background thread
 * and reports back through a single Message. Besides the caller's arg2, the message carries a
 * position in what, so the handler can tell which item the reply belongs to. On status 200, obj
 * holds a JSONObject and arg1 is 1. Otherwise obj holds an error text and arg1 is 0.
 */
package com.ralrarix.app.util;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetThread_Position extends Thread{
	
	private String action;
	private Handler messageHandler;
	private int arg2;
	/**
	 * No constructor changes it, so the URL always uses version_1_0_0.
	 */
	private String version = ConnUtil.version_1_0_0;
	
	StringEntity params;
	
	/**
	 * Returned unchanged in message.what.
	 */
	private int position;
	
	public InternetThread_Position(StringEntity params, String action, Handler messageHandler, int arg2,int position) {
		this.params = params;
		this.action = action;
		this.messageHandler = messageHandler;
		this.arg2 = arg2;
		this.position = position;
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Message message = Message.obtain();
		HttpClient httpClient = new DefaultHttpClient();
	    ((AbstractHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
	    HttpPost httpPost = new HttpPost(ConnUtil.SERVICE_URL  + this.version + this.action + ".do");
	    // 15000 ms timeouts, reported through the IOException branch.
	    httpPost.getParams().setParameter("http.connection.timeout", 15000);
	    httpPost.getParams().setParameter("http.socket.timeout", 15000);
	    try {
	    	message.arg2 = arg2;
	    	// Both tags are set before the request, so error messages keep them too.
	    	message.what = position;
	    	
	    	httpPost.setEntity(params);
	    	HttpResponse httpResponse = httpClient.execute(httpPost);
	    	int res = httpResponse.getStatusLine().getStatusCode();
	    	if(res == 200) {
	    		StringBuilder builder = new StringBuilder();
	    		BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpResponse
	    				.getEntity().getContent()));
	    		for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
	    				.readLine()) {
	    			builder.append(s);
	    		}
	    		// An empty or non-object body throws JSONException and yields the data-packet
	    		// error text.
	    		JSONObject json = new JSONObject(builder.toString());
	    		message.obj = json;
	    		message.arg1 = 1;
	    	} else {
	    		message.obj = "网络不给力，请重新点击加载";
	    		message.arg1 = 0;
	    	}
	    	
	    }catch (IOException e) {
	    	e.printStackTrace();
	    	message.obj = "网络不给力，与服务器交互失败！";
	    	message.arg1 = 0;
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    	message.obj = "数据包错误，与服务器交互失败！";
	    	message.arg1 = 0;
		} finally {
			// Frees this thread's client whether the request succeeded or failed.
			httpClient.getConnectionManager().shutdown();
		}
	    
	    // Requires a non-null handler; null throws a NullPointerException here.
	    messageHandler.sendMessage(message);
	}

}
