/*
 * A collapsible view for one day of a plan, made of a header row with a toggle area and an add
 * button, and below it a drag-sortable list fed by a ScheduleAdapter. setItems must run before
 * addItem, drop or removeItem, because those read the DailyPlan and day index it stores. Each of
 * them edits the list for that day and then refreshes the adapter. A drop moves one entry and
 * reports its old and new positions to the listener. Tapping the header toggles the list, while
 * tapping add opens the list and asks the listener to add an entry.
 */
package com.qz.liang.toumaps.widget.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.adapter.plan.ScheduleAdapter;
import com.qz.liang.toumaps.entity.plan.Activity2;
import com.qz.liang.toumaps.entity.plan.DailyPlan;

import java.util.List;

public class PlanDayScheduleView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemLongClickListener, DropListener {
    private ScheduleListView listView = null;
    private ScheduleAdapter adapter = null;

    /**
     * May be null; every callback site checks it before calling.
     */
    private PlanDayScheduleListener listener = null;
    /**
     * Null until setItems; addItem, drop and removeItem dereference it.
     */
    private DailyPlan detail = null;
    private int dayIndex = 0;
    /**
     * Mirrors whether the list is shown; showList is the only place that sets it, and the header
     * toggle flips it.
     */
    private boolean isShowItems = false;
    /**
     * Gates long-press callbacks; setEditable also hides or shows the add button to match.
     */
    private boolean editable = true;

    public PlanDayScheduleView(Context context) {
        super(context);
        init();
    }

    public PlanDayScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context ctx = getContext();
        setOrientation(LinearLayout.VERTICAL);

        // The header is inflated with no parent, so its size comes from llp below: full width and
        // a fixed height dimension.
        View head = View.inflate(ctx, R.layout.play_day_schedule_head, null);
        LayoutParams llp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.edit_plan_day_con_h));

        addView(head, llp);
        head.findViewById(R.id.add_item).setOnClickListener(this);

        LinearLayout below = new LinearLayout(ctx);
        below.setOrientation(VERTICAL);
        llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        llp.setMargins(getResources()
                .getDimensionPixelSize(R.dimen.edit_plan_day_item_below_con_ml), 0, 0, 0);

        int pTB = getResources().getDimensionPixelSize(R.dimen.edit_plan_day_item_below_ptb);
        int pRL = getResources().getDimensionPixelSize(R.dimen.edit_plan_day_item_below_plr);
        below.setBackgroundResource(R.drawable.bg_schedule_item_con);

        addView(below, llp);
        below.setPadding(pRL, pTB, pRL, pTB);

        // The inflated layout's root must be a ScheduleListView for this cast to succeed.
        listView = (ScheduleListView) View.inflate(ctx, R.layout.schedule_drag_list_view, null);
        llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        below.addView(listView, llp);

        adapter = new ScheduleAdapter(ctx);
        // Reorders finished in the list reach this view's drop through the adapter.
        adapter.setDropListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        // Drag starts off; setDragEnabled turns it on only when there are at least two items.
        listView.setDragEnabled(false);

        // findViewById searches this view's whole tree, so it finds head_con inside the header
        // added above.
        findViewById(R.id.head_con).setOnClickListener(this);
        // The list starts expanded.
        showList(true);

    }

    public void addItem(Activity2 item) {
        // The item is stamped with this view's day before it goes to the plan.
        item.setDay(dayIndex);
        detail.addActivity(item);
        notifyDataSetChanged();
    }

    @Override
    public void drop(int from, int to) {
        List<Activity2> list = detail.getActivitiesOfDay(dayIndex);
        // Remove then insert at the target index: with [A, B, C], drop(0, 2) removes A to give [B,
        // C], then inserts it at 2 to give [B, C, A].
        Activity2 target = list.remove(from);
        list.add(to, target);
        notifyDataSetChanged();
        // The positions passed on are indices within this day's list, taken from before the move.
        if (listener != null)
            listener.onScheduleIndexItemChanged(from, to);
    }

    public ScheduleAdapter getAdapter() {
        return adapter;
    }

    public Activity2 getItem(int position) {
        return adapter.getScheduleItem(position);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_con:
                isShowItems = !isShowItems;
                showList(isShowItems);
                break;
            case R.id.add_item:
                // Adding always expands the list before the listener is told.
                showList(true);
                if (listener != null) {
                    listener.onAddSchedule(this);
                }

                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (editable && listener != null)
            listener.onScheduleItemLongClick(this, position);
        // Returns true even when not editable, so the long press is consumed either way.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            // Each child is measured with this view's own specs before LinearLayout does its
            // normal pass.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void removeItem(Activity2 item) {
        // List.remove(Object) matches by equals and does nothing if the item is absent; the
        // adapter is refreshed anyway.
        detail.getActivitiesOfDay(dayIndex).remove(item);
        notifyDataSetChanged();
    }

    public boolean setDragEnabled(boolean enabled) {

        // With fewer than two rows, drag stays off whatever is asked. For example, one item and
        // enabled=true returns false, so callers should use the result.
        if (adapter.getCount() < 2)
            listView.setDragEnabled(false);
        else
            listView.setDragEnabled(enabled);

        return listView.isDragEnabled();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // GONE rather than INVISIBLE, so the header's space is reclaimed when editing is off.
        findViewById(R.id.add_item).setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    public void setItems(int day, DailyPlan plan) {
        this.dayIndex = day;
        detail = plan;
        ((Button) findViewById(R.id.btn_day_index)).setText("Day" + day);
        adapter.setItems(plan.getActivitiesOfDay(day));
    }

    public void setListener(PlanDayScheduleListener listener) {
        this.listener = listener;
    }

    public void showList(boolean show) {
        isShowItems = show;
        // GONE collapses the list's space. The arrow shows the down icon while the list is open
        // and the up icon while it is closed.
        listView.setVisibility(isShowItems ? View.VISIBLE : View.GONE);
        ((ImageView) findViewById(R.id.iv_arr))
                .setImageResource(show ? R.drawable.ic_plan_item_down_arr : R.drawable.ic_plan_item_up_arr);
    }
}
