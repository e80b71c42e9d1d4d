/*
 * Asks the server whether the user's current plan has a rejoin point and passes it to the
 * RejoinListener, or null when none is set or it is more than 20 minutes old.
 */
package com.qz.liang.toumaps.business.travel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.travel.RejoinInfo;
import com.qz.liang.toumaps.util.http.HttpCallback;
import com.qz.liang.toumaps.util.http.HttpUtil;

public class RejoinFetcher implements HttpCallback{

	/**
	 * Blocks a second request until the reply arrives; fetchRejoin also sends nothing while no
	 * listener is set.
	 */
	private boolean requesting = false;
	private RejoinListener listener = null;

	public void setListener(RejoinListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(Object key, String response) {
		requesting = false;
		ApiResponse res = ApiResponse.parse(response);
		// An unsuccessful or unreadable reply, or a parse error, never reaches the listener,
		// unlike isSet false, which delivers null.
		if (res != null && res.isSuccess()) {
			RejoinInfo rejoin = null;
			JSONObject json = res.getBodyObject();
			if (json != null) {
				try {
					boolean set = json.getBoolean("isSet");
					if (set) {
						rejoin = new RejoinInfo(json.getInt("planId"),
								json.getLong("time"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (rejoin != null) {
					if (rejoin.getTime() < System.currentTimeMillis() - 1200000) {
						rejoin = null;
					}
				}
				listener.onRejoinLoaded(rejoin);
			}
		}
	}

	public synchronized void fetchRejoin(String key) {
		if (!requesting && listener != null) {
			requesting = true;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", key));
			HttpUtil.post(
					"https://api.example/app/phone/plan/findCurPlanRejoin",
					params, null, this);
		}
	}
}
