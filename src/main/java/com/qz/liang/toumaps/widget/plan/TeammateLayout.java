/*
 * A horizontal row of fixed-size teammate slots. init inflates ten items. The tenth becomes an add
 * button: its image is swapped, its border made transparent, and its state and name views hidden.
 * On each measure, slots that don't fit are removed from just before the last child, so the add
 * button stays at the end. Removal is permanent, and nothing here re-adds slots if the width later
 * grows.
 */
package com.qz.liang.toumaps.widget.plan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.widget.img.round.RoundedImageView;

public class TeammateLayout extends LinearLayout {

    public TeammateLayout(Context context) {
        super(context);
        init();

    }

    public TeammateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {

        LayoutParams llp = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.edit_plan_teammate_item_con_w),
                getResources().getDimensionPixelSize(R.dimen.edit_plan_teammate_item_con_h));
        llp.gravity = Gravity.CENTER_VERTICAL;
        int p = getResources().getDimensionPixelSize(R.dimen.edit_plan_teammate_item_m);
        // Left and right margins of p each; onMeasure counts both when working out a slot's full
        // width.
        llp.setMargins(p, 0, p, 0);

        View item;
        for (int i = 0; i < 10; i++) {
            item = View.inflate(getContext(), R.layout.plan_teamate_item, null);
            addView(item, llp);
            // Only the last of the ten slots is turned into the add button; slots 0 to 8 keep the
            // layout as inflated.
            if (i == 9) {
                ((RoundedImageView) item.findViewById(R.id.img)).setImageResource(R.drawable.ic_add_teammate);
                ((RoundedImageView) item.findViewById(R.id.img)).setBorderColor(Color.TRANSPARENT);
                item.findViewById(R.id.state).setVisibility(View.GONE);
                item.findViewById(R.id.tvName).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();

        //移除放不下的item
        int skipW = getResources().getDimensionPixelSize(R.dimen.edit_plan_teammate_item_con_w)
                + getResources().getDimensionPixelSize(R.dimen.edit_plan_teammate_item_m) * 2;

        int tW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();//减去padding

        // Example: 500px available and a slot of 60px plus two 5px margins, or 70px. Ten slots
        // need 700px, so three are removed, leaving 7 (490px): six teammates and the add button.
        while (tW < count * skipW) {
            count = getChildCount();
            // A lone child is kept even if it is wider than the space.
            if (count == 1) {
                break;
            }
            // count - 2 is the last teammate slot, so the add button at the end is never removed.
            removeViewAt(count - 2);
            count--;
        }


    }
}
