/*
 * A DragSortListView whose height is set from its item count, not from its content. After the
 * normal measure, the layout height becomes the count times the sum of the row height and divider
 * height. For example, 3 items with 60px rows and 2px dividers give 186px. With no adapter, the
 * count is 0 and so is the height.
 */
package com.qz.liang.toumaps.widget.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;
import com.qz.liang.toumaps.R;

public class ScheduleListView extends DragSortListView {

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int cc = getChildCount();
        View c;
        for (int i = 0; i < cc; i++) {
            c = getChildAt(i);
            c.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;

        int h = (getAdapter() != null ? getAdapter().getCount() : 0);
        h *= (getResources().getDimensionPixelSize(R.dimen.edit_plan_day_item_con_h) + getResources().getDimensionPixelSize(R.dimen.edit_play_day_item_diver_h));
        lp.height = h;
        // The new height is applied through the layout params, so it takes effect on the next
        // layout pass.
        setLayoutParams(lp);
    }


}
