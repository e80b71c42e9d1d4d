/*
 * One scheduled activity in a plan, placed by day number and by order within that day. A numeric
 * type picks both an icon drawable and a Chinese type label. DailyPlan groups these objects by
 * getDay, sorts them by getOrder and renumbers them through setOrder.
 */
package com.qz.liang.toumaps.entity.plan;

import com.qz.liang.toumaps.R;

public class Activity2 {

    private int activityId = -1;//活动编号
    private int day;//第N日
    private int order;//第N个活动
    /**
     * Types 0 to 8 each have their own icon in getIcon and label in describe. Any other value
     * falls back to the self-defined icon and the 自定义 label.
     */
    private int type = 0;//活动类型
    private long startTime = 0;//时间
    private String name = null;//说明

    public Activity2() {
    }

    public Activity2(int activityId, int day, int order, int type, long startTime, String name) {
        this.activityId = activityId;
        this.day = day;
        this.order = order;
        this.type = type;
        this.startTime = startTime;
        this.name = name;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDay() {
        return day;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        // Starts at the self-defined drawable so that a type outside 0 to 8 keeps it. For example,
        // type 4 selects ic_schedule_type_bus.
        int resId = R.drawable.ic_schedule_type_self_define;
        switch (type) {
            case 0:
                resId = R.drawable.ic_schedule_type_scenic;
                break;
            case 1:
                resId = R.drawable.ic_schedule_type_rejoin;
                break;
            case 2:
                resId = R.drawable.ic_schedule_type_drive;
                break;
            case 3:
                resId = R.drawable.ic_schedule_type_plane;
                break;
            case 4:
                resId = R.drawable.ic_schedule_type_bus;
                break;
            case 5:
                resId = R.drawable.ic_schedule_type_train;
                break;
            case 6:
                resId = R.drawable.ic_schedule_type_food;
                break;
            case 7:
                resId = R.drawable.ic_schedule_type_hotel;
                break;
            case 8:
                resId = R.drawable.ic_schedule_type_free_activity;
                break;
        }
        return resId;
    }

    /**
     * startTime is taken as milliseconds since midnight. For example, 49,500,000 ms is 49,500 s,
     * which is 13 h 45 min and gives "时间: 下午 13:45". Hours stay in 24-hour form, and hours from
     * 12 on get 下午. A negative value gives an empty string.
     */
    public String formatTime() {
        if (startTime < 0)
            return "";
        StringBuffer sb = new StringBuffer("时间: ");
        // Integer division drops leftover milliseconds and seconds, so 49,559,999 ms gives 49,559
        // s, 13 hours and 45 minutes, which still prints 13:45.
        long seconds = startTime / 1000;
        int hours = (int) (seconds / 3600);
        sb.append(hours >= 12 ? "下午 " : "上午 ");
        // Pads single-digit values with a leading zero, so 9 hours prints as "09". The minutes
        // below are padded the same way.
        if (hours < 10) sb.append(0);
        sb.append(hours).append(":");
        int minutes = (int) ((seconds % 3600) / 60);
        if (minutes < 10) sb.append(0);
        sb.append(minutes);
        return sb.toString();
    }

    public String describe() {
        // This local shadows the field, so the switch reads this.type. The initial value is the
        // label kept for unmatched types.
        String type = "自定义";
        switch (this.type) {
            case 0:
                type = "景区";
                break;
            case 1:
                type = "集点";
                break;
            case 2:
                type = "自驾";
                break;
            case 3:
                type = "飞机";
                break;
            case 4:
                type = "巴士";
                break;
            case 5:
                type = "火车";
                break;
            case 6:
                type = "就餐";
                break;
            case 7:
                type = "住宿";
                break;
            case 8:
                type = "自由活动";
                break;
        }
        // Produces "label:name". For example, type 6 with the name 午饭 gives "就餐:午饭", and a null
        // name is appended as the text "null".
        String str = type + ":";
        str += this.name;
        return str;
    }

}
