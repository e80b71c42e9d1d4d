/*
 * Asks the server to delete a chat group by posting key and groupId. The task's data is Boolean
 * true only for a successful response.
 */
package com.qz.liang.toumaps.util.task.remote.group;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.util.task.NetTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DeleteGroupTask extends NetTask {
	private List params = new ArrayList();

	public DeleteGroupTask(String userKey, String groupId) {
		super();
		// The parameters are built once in the constructor, so repeated execute calls send the
		// same form.
		params.add(new BasicNameValuePair("key", userKey));
		params.add(new BasicNameValuePair("groupId", groupId));
	}

	@Override
	protected Object parseResponse(ApiResponse response) {
		return parseSuccess(response);
	}

	protected Boolean parseSuccess(ApiResponse response) {
		if (response != null && response.isSuccess()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected String request() {
		return httpClient.post(getUrl(), params);
	}

	public String getUrl() {
		return "http://api.example/qz/phone/chat/delGroup";
	}
}
