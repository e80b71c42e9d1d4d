/*
 * Persists the signed-in account and cached friend and chat-group lists as JSON strings in two
 * private SharedPreferences files. The account lives in the main file. Friends and groups live in
 * the cache file, which the static clearCache wipes as a whole without touching the account. Each
 * save serializes a list into one JSONArray string under a fixed key and commits it synchronously.
 * Each get parses that string back and skips entries that fail to convert.
 */
package com.qz.liang.toumaps.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.entity.contact.Friend;
import com.qz.liang.toumaps.entity.im.GroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPreferences {

	private SharedPreferences preferences = null;

	/**
	 * This is the same file that getCachePreferences returns, so clearCache empties what this
	 * instance reads and writes for friends and groups.
	 */
	private SharedPreferences cachePreferences = null;
	private final String accountKey = "tmk_account";
	private final String friendsKey = "tmk_firnds";
	private final String chatGroupKey = "tmk_chat_group";

	public static SharedPreferences getCachePreferences(Context context) {
		return context.getSharedPreferences("toumaps_sp_cache_file", Context.MODE_PRIVATE);
	}

	public static void clearCache(Context context) {

		context.getSharedPreferences("toumaps_sp_cache_file", Context.MODE_PRIVATE).edit().clear().commit();

	}

	public AppPreferences(Context context) {
		preferences = context.getSharedPreferences("toumaps_sp_file_liang", Context.MODE_PRIVATE);
		cachePreferences = getCachePreferences(context);
	}

	public UserInfo getAccount() {
		// The empty string is both the missing-key default and the test, so a stored empty value
		// also reads as no account.
		String stringAccount = preferences.getString(accountKey, "");
		if (!stringAccount.equals("")) {
			return UserInfo.fromJsonString(stringAccount);
		} else {
			return null;
		}
	}

	public void saveAccount(UserInfo ai) {
		// Stores whatever UserInfo.toString produces; getAccount reads it back with
		// UserInfo.fromJsonString, so the two formats must stay matched.
		preferences.edit().putString(accountKey, ai.toString()).commit();
	}

	public void saveFriends(List friends) {
		JSONArray ja = new JSONArray();
		for (Friend f : (List<Friend>) friends) {
			JSONObject jo = f.toJson();
			// Friends whose toJson returns null are left out of the stored array.
			if (jo != null) {
				ja.put(jo);
			}
		}
		cachePreferences.edit().putString(friendsKey, ja.toString()).commit();
	}

	public void clearAccount() {
		preferences.edit().remove(accountKey).commit();
	}

	public void saveChatGroups(List groups) {
		JSONArray ja = new JSONArray();
		for (GroupInfo g : (List<GroupInfo>) groups) {
			ja.put(g.toJson());
		}
		cachePreferences.edit().putString(chatGroupKey, ja.toString()).commit();
	}

	public List getFriends() {
		List<Friend> friends = new ArrayList<Friend>();
		try {
			// The "[]" default makes a never-saved list parse to an empty array; on any parse
			// failure the trace is printed and the friends read so far are returned.
			JSONArray ja = new JSONArray(cachePreferences.getString(friendsKey, "[]"));
			int l = ja.length();
			for (int i = 0; i < l; i++) {
				Friend f = Friend.fromJson(ja.getJSONObject(i));
				if (f != null) {
					friends.add(f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends;
	}

	public void clearFriends() {
		cachePreferences.edit().remove(friendsKey).commit();
	}

	public List getChatGroups() {
		String groupall = cachePreferences.getString(chatGroupKey, "[]");
		List groups = new ArrayList();
		try {
			JSONArray ja = new JSONArray(groupall);
			int l = ja.length();
			for (int i = 0; i < l; i++) {
				GroupInfo g = GroupInfo.fromJson(ja.getJSONObject(i));
				if (g != null) {
					groups.add(g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groups;
	}

	public void clearChatGroups() {
		cachePreferences.edit().remove(chatGroupKey).commit();
	}

}
