/*
 * An option that also carries a province id, read from and written to JSON under the key "pro"
 * alongside the inherited "id" and "name".
 */
package com.qz.liang.toumaps.entity.option;

import org.json.JSONException;
import org.json.JSONObject;

public class Profession extends Option {

	private int provinceId;

	public Profession() {
		super();
	}

	public Profession(int id, String name, int provinceId) {
		super(id, name);
		this.provinceId = provinceId;
	}

	public static Profession parseProfession(JSONObject json) {
		Profession o = null;
		if (json != null) {
			// As in Option.parseOption, a null argument or a missing or mistyped key among the
			// three gives null after the exception is printed.
			try {
				o = new Profession(json.getInt("id"), json.getString("name"),
						json.getInt("pro"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	public int getProvinceId() {
		return provinceId;
	}

	@Override
	public JSONObject toJson() {
		// Builds the object from scratch instead of extending Option.toJson, so any change to the
		// parent's keys has to be repeated here.
		JSONObject json = new JSONObject();
		try {
			json.put("id", optionId);
			json.put("name", optionName);
			json.put("pro", provinceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
