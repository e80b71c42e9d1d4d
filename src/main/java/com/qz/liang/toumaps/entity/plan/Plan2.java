/*
 * One row of the plan lists. It extends Plan with the author's name, member and agree counts,
 * whether the user created the plan, the user's state and the chat group id.
 */
package com.qz.liang.toumaps.entity.plan;

/**
 * A row of the plan lists: the plan with its author, member counts and the user's own state.
 */
public class Plan2 extends Plan {
    private String authorName;
    private int memCount;
    private int agreeCount;
    private boolean created;
    private int state;//0 考虑中, 1 已加入
    private String chatGroupId;

    public Plan2(int id, String title, String authorName, long startTime, long endTime, int memCount,
            int agreeCount, String remark, boolean created, int state, String chatGroupId) {
        // Plan's third argument is always -1 here. remark is set afterwards on the inherited
        // field, because the super call does not pass it.
        super(id, title, -1, startTime, endTime);
        this.authorName = authorName;
        this.memCount = memCount;
        this.agreeCount = agreeCount;
        this.remark = remark;
        this.created = created;
        this.state = state;
        this.chatGroupId = chatGroupId;
    }

    /**
     * The title prefix shown for the row is the author's name.
     */
    public String getTitlePrefix() {
        return authorName;
    }

    public int getMemberCount() {
        return memCount;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public int getState() {
        return state;
    }
}
