/*
 * Sends a user search to the server for each edit that leaves non-empty trimmed text in the friend
 * search box; AddFriendActivity receives the reply under its searchCode.
 */
package com.qz.liang.toumaps.activity.friend;

import android.text.Editable;
import android.text.TextWatcher;

import com.qz.liang.toumaps.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索好友输入框监听：输入非空文字时按文字查找用户，结果回到AddFriendActivity
 */
class SearchTextWatcher implements TextWatcher {
	final AddFriendActivity activity;

	SearchTextWatcher(AddFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString().trim();
		// Empty or whitespace-only input sends nothing and leaves the results already shown.
		if (str.length() < 1) {
			return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("str", str));
		// Every qualifying edit posts its own request.
		HttpUtil.post("http://server.example/qz/phone/friend/findUser",
				params, activity.searchCode, activity);
	}
}
