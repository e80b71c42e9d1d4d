/*
 * Stores error texts in a private SharedPreferences file keyed by save time in milliseconds;
 * readAll joins them as [key]text pieces and clear empties the file.
 */
package com.qz.liang.toumaps.business.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class ErrorCache {

	private SharedPreferences prefs = null;
	
	public ErrorCache(Context context){
		prefs = context.getSharedPreferences("toumaps_err", Context.MODE_PRIVATE);
	}
	
	public void clear(){
		prefs.edit().clear().commit();
	}
	
	public void save(String err){
		if(err != null){
			// Two saves in the same millisecond share a key, so the later replaces the earlier.
			prefs.edit().putString(String.valueOf(System.currentTimeMillis()), err)
				.commit();
		}
	}
	
	public String readAll(){
		StringBuffer errs = new StringBuffer();
		Map<String, ?> map = prefs.getAll();
		Set<String> keys = map.keySet();
		for(String key:keys){
			errs.append('[').append(key).append(']');
			errs.append((String) map.get(key));
		}
		return errs.toString();
	}
}
