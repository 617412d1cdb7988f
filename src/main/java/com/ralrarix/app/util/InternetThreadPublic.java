/*
 * Posts the caller's StringEntity to ConnUtil.SERVICE_URL + action + ".do" on a background thread,
 * with no version segment, and sends one Message to the Handler. On status 200, obj holds the
 * parsed JSONObject and arg1 is 1. Otherwise obj holds an error text and arg1 is 0; arg2 echoes
 * the caller's value.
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

public class InternetThreadPublic extends Thread{
	private final String TAG = "InternetThread";
	
	private String action;
	private Handler messageHandler;
	private int arg2;
	
	StringEntity params;
	
	public InternetThreadPublic(StringEntity params, String action, Handler messageHandler, int arg2) {
		this.params = params;
		this.action = action;
		this.messageHandler = messageHandler;
		this.arg2 = arg2;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		Message message = Message.obtain();
		HttpClient httpClient = new DefaultHttpClient();
	    ((AbstractHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
	    // Action "x" gives SERVICE_URL + "x.do"; no separator is inserted.
	    HttpPost httpPost = new HttpPost(ConnUtil.SERVICE_URL + this.action + ".do");
	    // 15000 ms connect and read timeouts; expiry is caught as an IOException.
	    httpPost.getParams().setParameter("http.connection.timeout", 15000);
	    httpPost.getParams().setParameter("http.socket.timeout", 15000);
	    Log.e(TAG, "url:" + ConnUtil.SERVICE_URL + this.action + ".do");
	    try {
	    	// Assigned first so the tag is present on success and error messages alike.
	    	message.arg2 = arg2;
	    	
	    	httpPost.setEntity(params);
	    	HttpResponse httpResponse = httpClient.execute(httpPost);
	    	int res = httpResponse.getStatusLine().getStatusCode();
	    	Log.e(TAG, "code:" + res);
	    	// Any status other than exactly 200 is treated as failure.
	    	if(res == 200) {
	    		StringBuilder builder = new StringBuilder();
	    		BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(httpResponse
	    				.getEntity().getContent()));
	    		for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
	    				.readLine()) {
	    			builder.append(s);
	    		}
	    		// The joined body must be a JSON object; an empty or non-object body takes the
	    		// JSONException branch.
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
			// Shuts down this thread's own client on every path.
			httpClient.getConnectionManager().shutdown();
		}
	    
	    // messageHandler must be non-null, or a NullPointerException is thrown after the request
	    // has already run.
	    messageHandler.sendMessage(message);
	}

}
