/*
 * Forwards GET and POST requests to a single static AsyncHttpClient shared by every instance, so
 * the given handler receives the answer asynchronously.
 */
package com.pribebex.lxg;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MXHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
