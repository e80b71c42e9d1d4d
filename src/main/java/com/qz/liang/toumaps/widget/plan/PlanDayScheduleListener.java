/*
 * Callbacks a day-schedule view fires for a long press on a row, a drag reorder, and a tap on its
 * add button.
 */
package com.qz.liang.toumaps.widget.plan;

public interface PlanDayScheduleListener {
    void onScheduleItemLongClick(
            PlanDayScheduleView view, int itemIndex);

    void onScheduleIndexItemChanged(
            int index, int newIndex);

    void onAddSchedule(PlanDayScheduleView view);
}
