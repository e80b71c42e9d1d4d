/*
 * Sorts Activity2 values in ascending order of their within-day order number. compare casts both
 * arguments to Activity2, and DailyPlan uses this comparator to sort each day's list.
 */
package com.qz.liang.toumaps.entity.plan;

import java.util.Comparator;

class ActivityOrderComparator implements Comparator {
    final DailyPlan owner;

    ActivityOrderComparator(DailyPlan owner) {
        this.owner = owner;
    }

    // 按活动在当天的顺序比较
    public int compareByOrder(Activity2 a1, Activity2 a2) {
        // A negative result puts a1 first. For example, orders 2 and 5 give -3.
        return a1.getOrder() - a2.getOrder();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByOrder((Activity2) o1, (Activity2) o2);
    }
}
