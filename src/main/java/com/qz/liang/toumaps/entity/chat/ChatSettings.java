package com.qz.liang.toumaps.entity.chat;

/**
 * Per-owner settings row for a chat target; only id and notifyType can change after construction.
 */
public class ChatSettings {

    public ChatSettings(int id, int ownerId, int userId, String groupId, int type,
                        int notifyType) {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.userId = userId;
        this.groupId = groupId;
        this.type = type;
        this.notifyType = notifyType;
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
     * 会话对象的用户Id
     */
    private int userId;
    /**
     * 会话对象群Id
     */
    private String groupId;
    /**
     * 类型
     */
    private int type;
    /**
     * 通知类型
     */
    private int notifyType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    /**
     * Replaces the notify type outright; callers compute the new value.
     */
    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public int getNotifyType() {
        return notifyType;
    }

}
