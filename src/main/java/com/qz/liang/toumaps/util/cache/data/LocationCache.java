/*
 * Loads province and city option lists. It first reads a JSON string stored in the cache
 * preferences under location_p_c, and falls back to the server when either list comes out empty.
 * The server body is parsed and written back to the same key, so the next load reads it locally.
 * The getters return fresh copies of the lists.
 */
package com.qz.liang.toumaps.util.cache.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.qz.liang.toumaps.entity.ApiResponse;
import com.qz.liang.toumaps.entity.option.Option;
import com.qz.liang.toumaps.entity.option.Profession;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.cache.CacheTask;
import com.qz.liang.toumaps.util.http.HttpPoster;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCache extends CacheTask {
	private List provinces = new ArrayList();
	private List cities = new ArrayList();

	public LocationCache(Context context) {
		super(context);
	}

	/**
	 * Fills both lists from an object holding province and city arrays. It returns true only when
	 * both arrays parse fully, and on any error it leaves both lists empty. Entries that parse to
	 * null are skipped.
	 */
	private boolean parseLocations(String json) {
		provinces.clear();
		cities.clear();
		// The labelled block lets each error path break out to the final return false.
		If: if (json != null && !json.equals("")) {
			JSONObject obj = null;
			JSONArray province = null;
			JSONArray city = null;
			try {
				obj = new JSONObject(json);
				province = obj.getJSONArray("province");
			} catch (JSONException e) {
				e.printStackTrace();
				break If;
			}
			int size = province.length();
			for (int i = 0; i < size; i++) {
				// add provinces
				try {
					Option option = Option.parseOption(province.getJSONObject(i));
					if (option != null) {
						provinces.add(option);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					provinces.clear();
					break If;
				}
			}
			// cities
			try {
				city = obj.getJSONArray("city");
			} catch (JSONException e) {
				e.printStackTrace();
				provinces.clear();
				break If;
			}
			size = city.length();
			for (int i = 0; i < size; i++) {
				try {
					Profession profession = Profession.parseProfession(city.getJSONObject(i));
					if (profession != null) {
						cities.add(profession);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					provinces.clear();
					cities.clear();
					break If;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void load() {
		final String CACHE_KEY = getCacheKey();
		final SharedPreferences cachePre = AppPreferences.getCachePreferences(
				getContext());
		String cachedPlaces = cachePre.getString(CACHE_KEY, "");
		parseLocations(cachedPlaces);
		// Both lists must be non-empty; for example, a cached string with cities but no provinces
		// triggers a refetch.
		if (provinces.size() > 0 && cities.size() > 0) {
			return;
		}
		// A null reply or an unsuccessful response leaves the lists as the cached parse left them,
		// which may be empty.
		String responsePlaces = new HttpPoster().post("http://api.example/qz/phone/local/findAllPlace");
		if (responsePlaces != null) {
			ApiResponse apiResponse = ApiResponse.parse(responsePlaces);
			if (apiResponse != null && apiResponse.isSuccess()) {
				JSONObject body = apiResponse.getBodyObject();
				
				if (body != null) {
					// set to parser
					parseLocations(body.toString());
					// The body is stored whatever parseLocations returned.
					cachePre.edit().putString(CACHE_KEY,	body.toString()).commit();
				}
			}
		}
	}

	@Override
	protected String getCacheKey() {
		return "location_p_c";
	}

	public List getProvinces() {
		List province = new ArrayList();
		// Copies into a new list so callers can change it without touching the cache.
		for (Option op : (List<Option>) provinces) {
			province.add(op);
		}
		return province;
	}

	public List getCities() {
		List cTemp = new ArrayList();
		// Same copy as getProvinces, for cities.
		for (Profession p : (List<Profession>) cities) {
			cTemp.add(p);
		}
		return cTemp;
	}
}
