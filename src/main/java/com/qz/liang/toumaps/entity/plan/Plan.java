/*
 * Holds a trip plan's id, title, owner, start and end times, remark and member list, and converts
 * them to and from JSON. fromJson builds the plan and adds the members from "memList" through
 * addMember, which drops repeated ids. toJson writes the same keys back. The remark takes part in
 * neither direction, and the subclass DailyPlan shares the protected members list.
 */
package com.qz.liang.toumaps.entity.plan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan {
    protected int planId = 0;
    protected String title;
    protected int ownerId;
    protected long startTime;
    protected long endTime;
    protected String remark;
    /**
     * A raw list of Member. getMembers returns this same list rather than a copy, so callers'
     * changes reach the plan directly and do not go through the id check in addMember.
     */
    protected List members = new ArrayList();

    public Plan() {
    }

    public Plan(int id, String title, int ownerId, long startTime, long endTime) {
        this.planId = id;
        this.title = title;
        this.ownerId = ownerId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static Plan fromJson(String str) {
        Plan p = null;
        // Bad JSON text, a missing key or a missing "memList" array is printed and yields null for
        // the whole plan. A member entry that fails to parse is only skipped, because
        // Member.fromJson returns null for it.
        try {
            JSONObject jo = new JSONObject(str);
            p = new Plan(jo.getInt("id"), jo.getString("title"),
                    jo.getInt("ownerId"), jo.getLong("startTime"),
                    jo.getLong("endTime"));
            JSONArray ja = jo.getJSONArray("memList");
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                Member m = Member.fromJson(ja.getJSONObject(i));
                if (m != null) {
                    p.addMember(m);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            p = null;
        }
        return p;
    }

    public int getPlanId() {
        return planId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getTitle() {
        return title;
    }

    public int getOwnerId() {
        return ownerId;
    }

    private boolean hasMember(int memberId) {
        // A linear scan that stops at the first member whose id matches.
        boolean has = false;
        Iterator it = members.iterator();
        while (it.hasNext()) {
            Member m = (Member) it.next();
            if (m.getMemberId() == memberId) {
                has = true;
                break;
            }
        }
        return has;
    }

    public void removeMember(int memberId) {
        // Removes only the first member with this id. An id that is not present leaves the list
        // unchanged.
        Member member = null;
        Iterator it = members.iterator();
        while (it.hasNext()) {
            Member m = (Member) it.next();
            if (m.getMemberId() == memberId) {
                member = m;
                break;
            }
        }
        if (member != null) {
            members.remove(member);
        }
    }

    public void addMember(Member member) {
        // A member whose id is already present is ignored, so the existing entry is kept rather
        // than replaced. A null member throws a NullPointerException here.
        if (!hasMember(member.getMemberId())) {
            members.add(member);
        }
    }

    public List<Member> getMembers() {
        return members;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            jo.put("id", planId);
            jo.put("title", title);
            jo.put("ownerId", ownerId);
            jo.put("startTime", startTime);
            jo.put("endTime", endTime);
            // The array is put before it is filled. The object holds a reference to it, so the
            // members added below still appear in the output.
            jo.put("memList", ja);
            Iterator it = members.iterator();
            while (it.hasNext()) {
                Member m = (Member) it.next();
                ja.put(m.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
