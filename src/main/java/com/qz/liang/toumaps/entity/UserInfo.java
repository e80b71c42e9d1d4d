package com.qz.liang.toumaps.entity;

import org.json.JSONObject;

public class UserInfo {

    public UserInfo() {
        super();
    }

    public UserInfo(int id, int account, String nickName, String headImg,
                    int gender, String key) {
        super();
        this.id = id;
        this.account = account;
        this.nickName = nickName;
        this.headImg = headImg;
        this.gender = gender;
        this.key = key;
    }

    /**
     * id
     */
    private int id;
    /**
     * account（帐号）
     */
    private int account;
    /**
     * nickName（昵称）
     */
    private String nickName;
    /**
     * headImg（头像）
     */
    private String headImg;
    /**
     * gender（性别）
     */
    private int gender;
    /**
     * key
     */
    private String key;

    /**
     * Returns null for null input or invalid JSON text. A parsed object that lacks a key also ends
     * in null, through fromJsonObject.
     */
    public static UserInfo fromJsonString(String jsonString) {
        if (jsonString != null) {
            try {
                return fromJsonObject(new JSONObject(jsonString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All six keys are required. getInt and getString throw on a missing or mistyped key, and the
     * exception is caught and turned into a null result. A null argument also ends in null,
     * because the exception it causes is caught the same way.
     */
    public static UserInfo fromJsonObject(JSONObject jsonObject) {
        try {
            return new UserInfo(jsonObject.getInt("id"),
                    jsonObject.getInt("account"),
                    jsonObject.getString("nickName"),
                    jsonObject.getString("headImg"),
                    jsonObject.getInt("gender"),
                    jsonObject.getString("key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseClientUri(String barCodeInfo) {
        if (barCodeInfo != null) {
            barCodeInfo = barCodeInfo.trim();
            if (barCodeInfo.indexOf("toumaps_client://") != -1) {
                return barCodeInfo.substring(barCodeInfo.indexOf("toumaps_client://") + "toumaps_client://".length());
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public int getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getGender() {
        return gender;
    }

    public String getKey() {
        return key;
    }

    public String getClientUri() {
        return "toumaps_client://" + account;
    }

    /**
     * Produces the JSON text that fromJsonString reads back. Returns null if building the object
     * throws.
     */
    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("account", account);
            jsonObject.put("nickName", nickName);
            jsonObject.put("headImg", headImg);
            jsonObject.put("gender", gender);
            jsonObject.put("key", key);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
