/*
 * A friend record that can sit in a letter-sorted list. getFirstLetter chooses the name used for
 * indexing, getDisplayName the name shown, and fromJson and toJson convert the record to and from
 * JSON.
 */
package com.qz.liang.toumaps.entity.contact;

import com.qz.liang.toumaps.util.PinyinUtil;
import com.qz.liang.toumaps.widget.sortlist.SortListDataModel;

import org.json.JSONObject;

public class Friend extends SortListDataModel {

	public Friend() {
        super();
    }

    public Friend(int id, int account, String phone, String nickName,
                  int gender, String headImg, String remarkName) {
        super();
        this.id = id;
        this.account = account;
        this.phone = phone;
        this.nickName = nickName;
        this.gender = gender;
        this.headImg = headImg;
        this.remarkName = remarkName;
    }

    /**
	 * id
	 */
	private int id = 0;
	/**
	 * account
	 */
	private int account = 0;
	/**
	 * phone
	 */
	private String phone = null;
	/**
	 * nickName
	 */
	private String nickName = null;
	/**
	 * gender
	 */
	private int gender = 0;
	/**
	 * headImg
	 */
	private String headImg = null;
	/**
	 * remarkName（备注名）
	 */
	private String remarkName = null;

    /**
     * The three int keys are required; a missing key or wrong type returns null. A missing text
     * key (toJson leaves out null ones) reads as null.
     */
    public static Friend fromJson(JSONObject jsonObject) {
        try {
            return new Friend(jsonObject.getInt("id"),
                    jsonObject.getInt("account"),
                    jsonObject.optString("phone", null), jsonObject
                    .optString("nickName", null), jsonObject.getInt("gender"),
                    jsonObject.optString("headImg", null), jsonObject
                    .optString("remarkName", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getId() {
        return id;
    }

    public int getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public int getGender() {
        return gender;
    }

    public String getHeadImg() {
        return headImg;
    }

    /**
     * Computes the letter once and caches it in firstLetter. It uses the trimmed remark name if
     * that is non-blank, otherwise the trimmed nickname, otherwise the trimmed phone. For example,
     * remark "  " and nick " Li " index by "Li". The phone must be non-null when both names are
     * blank, because it is trimmed without a null check. Once cached, the letter stays the same
     * even if setRemarkName later changes the remark name.
     */
    @Override
    public String getFirstLetter() {
        if (super.firstLetter == null) {
            super.firstLetter = PinyinUtil.getFirstLetter((remarkName != null && !remarkName
                    .trim().equals("")) ? remarkName.trim()
                    : ((nickName != null && !nickName.trim().equals("")) ? nickName
                    .trim() : phone.trim()));
        }
        return super.getFirstLetter();
    }

    public String getRemarkName() {
        return remarkName;
    }

    /**
     * Unlike getFirstLetter, this does not trim the names. A remark of "  " is therefore shown as
     * is, and a null or "" remark falls back to the nickname, even when that is null.
     */
    public String getDisplayName() {
        return remarkName != null && !remarkName.equals("") ? remarkName
                : nickName;
    }

    /**
     * org.json put with a null value drops the key, so null text fields are left out. fromJson's
     * optString calls read those missing keys back as null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("account", account);
            jsonObject.put("phone", phone);
            jsonObject.put("nickName", nickName);
            jsonObject.put("gender", gender);
            jsonObject.put("headImg", headImg);
            jsonObject.put("remarkName", remarkName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
