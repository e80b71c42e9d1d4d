/*
 * Extends Plan with an author, a note, a chat group id and activities grouped in a map from day
 * number to list. addActivity and getActivitiesOfDay create a day's list on first use.
 * sortActivities orders each list by order value, and assignOrders renumbers each list by
 * position. getDayCount passes the inherited start and end times to DateUtil.
 */
package com.qz.liang.toumaps.entity.plan;

import android.annotation.SuppressLint;

import com.qz.liang.toumaps.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DailyPlan extends Plan {
    private String authorName = null;
    /**
     * Keys are boxed Integer day numbers and values are raw lists of Activity2. The SuppressLint
     * annotation silences the suggestion to use a SparseArray for this map.
     */
    private Map activitiesByDay = new HashMap();//按天分组的活动
    private ActivityOrderComparator comparator = new ActivityOrderComparator(this);
    private String note  = null;
    private String chatGroupId = null;

    public void setMembers(List list) {
        // Replaces the inherited list's contents in place instead of assigning a new list, so a
        // list obtained earlier from getMembers sees the change. Unlike addMember, this path does
        // not skip repeated ids.
        members.clear();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Member a = (Member) it.next();
            members.add(a);
        }
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAuthorName() {
        return authorName;
    }
    
    public String getNote(){
    	return note;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public String getGroupId() {
        return chatGroupId;
    }
    
    public void addActivity(Activity2 activity) {
        // The map key is the autoboxed getDay value, so later lookups must use the same int day.
        List a = (List) activitiesByDay.get(activity.getDay());
        if (a == null) {
            a = new ArrayList();
            activitiesByDay.put(activity.getDay(), a);
        }
        a.add(activity);
    }

    public Member findMemberById(int id) {
        // Linear scan that returns the first member with a matching id, or null if none matches.
        Iterator it = members.iterator();
        while (it.hasNext()) {
            Member a = (Member) it.next();
            if (id == a.getMemberId())
                return a;
        }
        return null;
    }

    public void sortActivities() {
        Iterator it = activitiesByDay.keySet().iterator();
        while (it.hasNext()) {
            List a = (List) activitiesByDay.get(it.next());
            Collections.sort(a, comparator);
        }
    }

    public List<Activity2> getActivitiesOfDay(int day) {
        // Never returns null. A missing day gets an empty list that is also stored in the map, so
        // anything the caller adds to it is kept.
        List a = (List) activitiesByDay.get(day);
        if (a == null) {
            a = new ArrayList();
            activitiesByDay.put(day, a);
        }
        return a;
    }

    public Map getActivitiesByDay() {
        return activitiesByDay;
    }

    public int getDayCount() {
        return DateUtil.getDaysBetween(getStartTime(), getEndTime());
    }

    /**
     * Numbers each day's list 1, 2, 3 by list position, so it should follow sortActivities when
     * existing order values matter. For example, sorted orders 2, 5 and 9 become 1, 2 and 3.
     */
    public void assignOrders() {
        Iterator it = activitiesByDay.keySet().iterator();
        while (it.hasNext()) {
            List a = (List) activitiesByDay.get(it.next());
            if (a != null) {
                int len = a.size();
                for (int i = 0; i < len; i++) {
                    ((Activity2) a.get(i)).setOrder(i + 1);
                }
            }
        }
    }
}
