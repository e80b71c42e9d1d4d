/*
 * Base for one request/response exchange. execute calls request, parses the reply into an
 * ApiResponse, hands it to parseResponse, and stores both for the getters. TaskThread calls
 * execute on its own worker thread.
 */
package com.qz.liang.toumaps.util.task;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.util.http.HttpPoster;

public abstract class NetTask {
	
	private Object cachedData = null;
	
	protected ApiResponse response = null;
	protected Object data = null;
	protected HttpPoster httpClient = new HttpPoster();
	
	protected abstract String request();
	
	protected abstract Object parseResponse(ApiResponse response);
	
	public void execute() {
		response = ApiResponse.parse(request());
		if (response == null) {
			// no usable reply: fall back to a network error response
			response = new ApiResponse(10001, null, null);
		}
		// parseResponse therefore always receives a non-null response.
		data = parseResponse(response);
	}
	
	public ApiResponse getResponse() {
		return response;
	}
	
	public Object getData() {
		return data;
	}
}
