/*
 * A contact entry with id, uid, names, phone, avatar and type. toJson gives its JSON form, and
 * toString reuses that form.
 */
package com.qz.liang.toumaps.entity.contact;

import org.json.JSONObject;

public class ContactItem {

	public ContactItem() {
        super();
    }

    /**
     * The no-argument constructor leaves the int fields at 0 and the strings at null; this one
     * sets all seven fields.
     */
    public ContactItem(int id, int uid, String nickName, String remarkName,
                       String phone, String headImg, int type) {
        super();
        this.id = id;
        this.uid = uid;
        this.nickName = nickName;
        this.remarkName = remarkName;
        this.phone = phone;
        this.headImg = headImg;
        this.type = type;
    }

    /**
	 * id
	 */
	private int id = 0;
	/**
	 * uid
	 */
	private int uid = 0;
	/**
	 * nickName
	 */
	private String nickName = null;
	/**
	 * remarkName（备注名）
	 */
	private String remarkName = null;
	/**
	 * phone
	 */
	private String phone = null;
	/**
	 * headImg
	 */
	private String headImg = null;
	/**
	 * type
	 */
	private int type = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getType() {
        return type;
    }

    /**
     * A null phone or headImg is written as "" so that key is always present. A null nickName or
     * remarkName is passed to org.json put, which removes the key instead of storing it. If a put
     * throws, the exception is printed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("uid", uid);
            jsonObject.put("nickName", nickName);
            jsonObject.put("remarkName", remarkName);
            jsonObject.put("phone", phone == null ? "" : phone);
            jsonObject.put("headImg", headImg == null ? "" : headImg);
            jsonObject.put("type", type);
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
