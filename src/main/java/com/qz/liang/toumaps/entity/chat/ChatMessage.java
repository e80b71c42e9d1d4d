/*
 * Holds one stored chat message as plain values read through getters. The three user ids are ints,
 * while groupId is a String.
 */
package com.qz.liang.toumaps.entity.chat;

/**
 * One t_chat_history row; the constructor takes the columns in table order. Only id is mutable.
 */
public class ChatMessage {

    /**
     * Assigns each argument to the field of the same name without checks, so a null groupId or
     * content is stored as given.
     */
    public ChatMessage(int id, int ownerId, int targetType, int recvType,
                       int msgType, String groupId, int sendFrom, int recvId,
                       String content, long createTime) {
        super();
        this.id = id;
        this.ownerId = ownerId;
        this.targetType = targetType;
        this.recvType = recvType;
        this.msgType = msgType;
        this.groupId = groupId;
        this.sendFrom = sendFrom;
        this.recvId = recvId;
        this.content = content;
        this.createTime = createTime;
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
     * 会话类型 1:单聊 2:群聊
     */
    private int targetType;
    /**
     * 收发类型
     */
    private int recvType;
    /**
     * 消息类型
     */
    private int msgType;
    /**
     * 群Id
     */
    private String groupId;
    /**
     * 发送者Id
     */
    private int sendFrom;
    /**
     * 接收者Id
     */
    private int recvId;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 发送时间
     */
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getRecvType() {
        return recvType;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getSendFrom() {
        return sendFrom;
    }

    public int getRecvId() {
        return recvId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

}
