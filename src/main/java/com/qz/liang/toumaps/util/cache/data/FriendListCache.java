/*
 * Loads the friend list for the current account in three steps: the in-memory list, then friends
 * saved in AppPreferences, then the friend-list request. A server reply is parsed into Friend
 * objects and saved back to preferences, so later loads skip the request. Run load, for example
 * through CacheLoader, before reading getFriends.
 */
package com.qz.liang.toumaps.util.cache.data;

import android.content.Context;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.cache.CacheTask;
import com.qz.liang.toumaps.util.http.HttpPoster;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListCache extends CacheTask {
	private List friends = new ArrayList();

	public FriendListCache(Context context) {
		super(context);
	}

	private void parseFriendList(String response) {
		ApiResponse apiResponse = ApiResponse.parse(response);
		if (apiResponse == null) {
			return;
		}
		JSONArray bodyArray = apiResponse.getBodyArray();
		// A reply flagged as an invalid login is ignored, which leaves both the list and the
		// stored copy unchanged.
		if (bodyArray != null && !apiResponse.isLoginInvalid()) {
			int size = bodyArray.length();
			JSONObject obj;
			for (int i = 0; i < size; i++) {
				try {
					obj = bodyArray.getJSONObject(i);
					Friend friend = new Friend(obj.getInt("id"),
							obj.getInt("account"), "", obj.getString("nickName"), 0, 
							obj.getString("headImg"), obj.getString("remarkName"));
					friends.add(friend);
				} catch (Exception e) {
					e.printStackTrace();
					// One bad entry empties the whole list, so an empty list is saved rather than
					// a partial one.
					friends.clear();
					break;
				}
			}
			new AppPreferences(getContext()).saveFriends(friends);
		}
	}

	@Override
	public void load() {
		// Returns at once if the list is already loaded, so repeat loads on the same instance do
		// nothing.
		if (friends != null && friends.size() > 0) {
			return;
		}
		friends = new AppPreferences(getContext()).getFriends();
		// An empty stored list falls through to the network request.
		if (friends.size() > 0) {
			return;
		}
		List params = new ArrayList();
		// 加载好友列表
		params.add(new BasicNameValuePair("key", new AppPreferences(getContext()).getAccount().getKey()));
		parseFriendList(new HttpPoster().post("http://api.example/qz/phone/friend/getFriendList", params));
	}

	@Override
	protected String getCacheKey() {
		return null;
	}

	public List getFriends() {
		return friends;
	}
}
