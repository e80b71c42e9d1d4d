/*
 * Models one row of an owner's chat list: the target user or group id, a name, a type, the last
 * update time and an unread count. Only id, updateTime and notReadCount can change after
 * construction. toString prints all eight fields under the label "TChatList".
 */
package com.qz.liang.toumaps.entity.chat;

public class ChatSession {

    /**
     * id
     */
    private int id;
    /**
     * 用户Id
     */
    private int ownerId;
    /**
     * 会话对象的用户Id
     */
    private int userId;
    /**
     * 会话名
     */
    private String name;
    /**
     * 会话对象群Id
     */
    private String groupId;
    /**
     * 类型
     */
    private int type;
    /**
     * 更新时间
     */
    private long updateTime;
    /**
     * 未读条数
     */
    private int notReadCount;

    /**
     * Stores each argument exactly as given, with no checks or defaults.
     */
    public ChatSession(int id, int ownerId, int userId, String name,
                       String groupId, int type, long updateTime, int notReadCount) {
        this.id = id;
        this.ownerId = ownerId;
        this.userId = userId;
        this.name = name;
        this.groupId = groupId;
        this.type = type;
        this.updateTime = updateTime;
        this.notReadCount = notReadCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Replaces the stored time outright; this class does not compare it with the previous value.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Replaces the count outright; nothing here increments it or keeps it non-negative.
     */
    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    @Override
    public String toString() {
        return "TChatList [id=" + id + ", ownerId=" + ownerId + ", userId="
                + userId + ", name=" + name + ", groupId=" + groupId
                + ", type=" + type + ", updateTime=" + updateTime
                + ", notReadCount=" + notReadCount + "]";
    }
}
