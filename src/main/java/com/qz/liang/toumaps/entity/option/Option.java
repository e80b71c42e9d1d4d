/*
 * Holds an id and name pair and converts it to and from a JSON object with the keys "id" and
 * "name". toString prints that JSON text.
 */
package com.qz.liang.toumaps.entity.option;

import org.json.JSONException;
import org.json.JSONObject;

public class Option {
	protected int optionId = 0;
	protected String optionName = null;

	public Option() {
	}

	public Option(int id, String name) {
		this.optionId = id;
		this.optionName = name;
	}

	/** 解析Option */
	public static Option parseOption(JSONObject json) {
		Option o = null;
		// Returns null when json is null or when either key is missing or has the wrong type. The
		// JSONException is printed, not thrown, so callers must check for null.
		if (json != null) {
			try {
				o = new Option(json.getInt("id"), json.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", optionId);
			// With org.json, putting a null value removes the key, so a null optionName leaves
			// "name" out of the output.
			json.put("name", optionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** 获取选项编号 */
	public int getOptionId() {
		return optionId;
	}

	/** 获取选项名称 */
	public String getOptionName() {
		return optionName;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
