/*
 * Pairs an owner id with another user id and that user's nickname and avatar. Only id can change
 * after construction, and toString prints the fields under the label "TUser". It shares its simple
 * name with entity.UserInfo, so code that uses both must fully qualify one of them.
 */
package com.qz.liang.toumaps.entity.chat;

public class UserInfo {

    /**
     * Stores each argument as given, with no checks.
     */
    public UserInfo(int id, int ownerId, int userId, String userName,
                    String userImg) {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.userId = userId;
        this.userName = userName;
        this.userImg = userImg;
    }

    /**
     * id
     */
    private int id;
    /**
     * 用户Id
     */
    private int ownerId;
    /**
     * 用户Id
     */
    private int userId;
    /**
     * 用户昵称
     */
    private String userName;
    /**
     * 用户头像
     */
    private String userImg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImg() {
        return userImg;
    }

    @Override
    public String toString() {
        return "TUser [id=" + id + ", ownerId=" + ownerId + ", userId="
                + userId + ", userName=" + userName + ", userImg=" + userImg
                + "]";
    }

}
