/*
 * Turns a finished text request into the app's own callbacks. The library's success and failure
 * methods drop the status code and headers, then call the one-argument overloads, which parse the
 * JSON answer or toast the error.
 */
package com.pribebex.lxg;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Reads the server's answer {"return": status, "detail": message, "data": ...}.
 */
public class MXHttpHandler extends TextHttpResponseHandler{

	private final Context context;
	public MXHttpHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		onSuccess(responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		onFailure(throwable);
	}

	// Returns the answer's status; a negative one shows its detail
	public int onSuccess(String content) {
		JSONObject json = JSON.parseObject(content);
		// getIntValue yields 0 when the answer has no return key, so such an answer counts as
		// success and shows no toast.
		int status = json.getIntValue("return");
		if(status < 0){
			Toast.makeText(context, json.getString("detail"), Toast.LENGTH_SHORT).show();
		}
		return status;
	}

	public void onFailure(Throwable error) {
		// Only the throwable's message is shown; the status code and body of the failed answer are
		// not read.
		Toast.makeText(context, "Request failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
	}

	// The url requested, with its query string: the cache's key
	public String getAbsoluteUrl() {
		return getRequestURI().toString();
	}
}
