/*
 * Fetches profile data for a list of friend ids. request posts the user key plus one ids parameter
 * per id, and parseFriends turns a successful array body into ContactItem objects. The ids are
 * copied at construction, so later changes to the caller's list do not affect the request.
 */
package com.qz.liang.toumaps.util.task.remote.friend;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.contact.ContactItem;
import com.qz.liang.toumaps.util.task.NetTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendInfoTask extends NetTask {

	private List friendIds = new ArrayList();
	private String userKey = null;

	public FriendInfoTask(String userKey, List friendIds) {
		super();
		this.userKey = userKey;
		this.friendIds.addAll(friendIds);
	}

	@Override
	protected Object parseResponse(ApiResponse response) {
		return parseFriends(response);
	}

	@Override
	protected String request() {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("key", userKey));
		// For ids 3 and 7, the form carries key, ids=3 and ids=7, in that order.
		for (Integer id : (List<Integer>) friendIds) {
			params.add(new BasicNameValuePair("ids", String.valueOf(id)));
		}
		return httpClient.post(getUrl(), params);
	}

	protected List parseFriends(ApiResponse response) {
		List friend = new ArrayList();
		// A failed reply yields an empty list, not null.
		if (!response.isSuccess()) {
			return friend;
		}
		JSONArray bodyArray = response.getBodyArray();
		int length = bodyArray.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject obj = bodyArray.getJSONObject(i);
				ContactItem item = new ContactItem(
						obj.getInt("id"),
						obj.getInt("account"),
						obj.getString("nickName"),
						"",
						"",
						obj.getString("headImg"), -1);
				friend.add(item);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return friend;
	}
	
	public String getUrl() {
		return "http://api.example/qz/phone/friend/getUserInfo";
	}
}
