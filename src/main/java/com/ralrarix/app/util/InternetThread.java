/*
 * Runs one HTTP POST on a background thread and reports the outcome to a Handler as a single
 * Message. The URL joins ConnUtil.SERVICE_URL, a version segment, the action and ".do", and the
 * body is the caller's StringEntity. On status 200 the body is parsed into a JSONObject, with arg1
 * set to 1. Otherwise arg1 is 0 and obj holds a user-facing error text. arg2 always carries the
 * caller's value back unchanged.
 */
package com.ralrarix.app.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

public class InternetThread extends Thread{
	private final String TAG = "InternetThread";
	
	private String action;
	private Handler messageHandler;
	private int arg2;
	/**
	 * Defaults to ConnUtil.version_1_0_0; only the five-argument constructor replaces it.
	 */
	private String version = ConnUtil.version_1_0_0;
	
	StringEntity params;
	
	public InternetThread(StringEntity params, String action, Handler messageHandler, int arg2) {
		this.params = params;
		this.action = action;
		this.messageHandler = messageHandler;
		this.arg2 = arg2;
	}
	
	public InternetThread(StringEntity params, String action, Handler messageHandler, int arg2, String version) {
		this.params = params;
		this.action = action;
		this.messageHandler = messageHandler;
		this.arg2 = arg2;
		this.version = version;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Message message = Message.obtain();
		HttpClient httpClient = new DefaultHttpClient();
	    ((AbstractHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
	    // Parts are joined with no separators added. With action "x", the URL is SERVICE_URL +
	    // version + "x.do", so any slashes must already be in the parts.
	    HttpPost httpPost = new HttpPost(ConnUtil.SERVICE_URL + this.version + this.action + ".do");
	    // Connect and read timeouts are both 15000 ms; a timeout surfaces below as an IOException.
	    httpPost.getParams().setParameter("http.connection.timeout", 15000);
	    httpPost.getParams().setParameter("http.socket.timeout", 15000);
	    Log.e(TAG, "url:" + ConnUtil.SERVICE_URL + this.action + ".do");
	    Log.e(TAG, "version:" + this.version);
	    try {
	    	// Set before the request so every outcome, success or error, carries the caller's tag.
	    	message.arg2 = arg2;
	    	
	    	httpPost.setEntity(params);
	    	HttpResponse httpResponse = httpClient.execute(httpPost);
	    	int res = httpResponse.getStatusLine().getStatusCode();
	    	Log.e(TAG, "code:" + res);
	    	// Only exactly 200 counts as success. Any other status, including other 2xx codes,
	    	// yields the retry text with arg1 = 0.
	    	if(res == 200) {
	    		StringBuilder builder = new StringBuilder();
	    		BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpResponse
	    				.getEntity().getContent()));
	    		try {
	    			// Lines are appended without their line breaks, which is harmless for JSON.
	    			for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
	    					.readLine()) {
	    				builder.append(s);
	    			}
	    		} finally {
	    			bufferedReader2.close();
	    		}
	    		// An empty body or a top-level JSON array throws JSONException and is reported
	    		// with the data-packet error text.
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
			// Runs on every path and releases the client that this thread alone created.
			httpClient.getConnectionManager().shutdown();
		}
	    
		// With no handler the result is dropped. Runtime exceptions thrown above leave run()
		// before this point, so no message is sent in that case.
		if(messageHandler!=null && message != null)
		{
			messageHandler.sendMessage(message);
		}
	}

}
