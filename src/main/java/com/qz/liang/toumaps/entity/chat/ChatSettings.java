package com.qz.liang.toumaps.entity.chat;

/**
 * Per-owner settings row for a chat target; only id and count can change after construction.
 */
public class ChatSettings {

    public ChatSettings(int id, int ownerId, int userId, String name, int type,
                        int count) {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.count = count;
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
     * 会话名
     */
    private String name;
    /**
     * 类型
     */
    private int type;
    /**
     * 计数
     */
    private int count;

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
     * Replaces the count outright; callers compute the new value.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

}
