/*
 * Draws a column of letters that splits the view's height into equal rows, highlights the row
 * under the finger and reports touches to one listener. onTouchEvent turns the touch Y into a row
 * index, keeps it in choose and calls invalidate, so onDraw repaints with that row in the
 * highlight colour. Pressing down reports the touch starting, lifting or cancelling clears the
 * highlight and reports it ending, and each change of row reports that row's text. setItems swaps
 * the letters and redraws.
 */
package com.qz.liang.toumaps.widget.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter bar beside a sort list: draws its items evenly from top to bottom and reports the item
 * under the finger.
 */
public class SortListSlideBar extends View {

    /**
     * onSlideBarChange gets an item's text once each time the finger enters a new row;
     * onSlideBarTouchChange gets true on ACTION_DOWN and false on ACTION_UP or ACTION_CANCEL.
     */
    public interface OnSortListSlideBarListener {
        void onSlideBarChange(String letter);

        void onSlideBarTouchChange(boolean isTouch);
    }

    // "#" is PinyinUtil's letter for names that give none.
    private String[] items = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnSortListSlideBarListener listener = null;
    /**
     * Index of the highlighted row, or -1 while no finger is down; comparing against it keeps a
     * finger moving inside one row from reporting that row again.
     */
    private int choose = -1;
    /**
     * One Paint is reused by every onDraw, which sets its size and colour again for each row.
     */
    private Paint paint = new Paint();

    public SortListSlideBar(Context context) {
        super(context);
    }

    public SortListSlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSortListSlideBarListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty array makes onDraw draw nothing and makes touches report no letter;
     * invalidate redraws at once with the new row count.
     */
    public void setItems(String[] items) {
        this.items = items;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null || items.length == 0) {
            return;
        }
        int width = getWidth();
        // Example: height 540 with the 27 default items gives rows 20 high; with width 30 the text
        // size is min(20, 30) * 0.7 = 14.
        float itemH = (float) getHeight() / items.length;
        paint.setAntiAlias(true);
        paint.setTextSize(Math.min(itemH, width) * 0.7f);
        for (int i = 0; i < items.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#00ADA7") : Color.GRAY);
            float x = (width - paint.measureText(items[i])) / 2;
            // The baseline sits 80% of the way down the row: row 2 with 20-high rows gets y = 40 +
            // 16 = 56.
            float y = itemH * i + itemH * 0.8f;
            canvas.drawText(items[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting is handled before any index math, so the highlight clears even when the finger
        // leaves the bar.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            if (listener != null) {
                listener.onSlideBarTouchChange(false);
            }
            return true;
        }
        // After reporting the press, ACTION_DOWN falls through so the row under the first touch is
        // chosen at once.
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onSlideBarTouchChange(true);
        }
        if (items == null || items.length == 0 || getHeight() <= 0) {
            return true;
        }
        // Example: y = 115 on a 540-high bar with 27 items gives 5.75, cast to 5, which is "F".
        // The cast truncates toward zero, so y = -10 gives -0.5 and then row 0; a y at or below
        // the height gives an index past the end, which the check below ignores.
        int index = (int) (event.getY() / getHeight() * items.length);
        if (index >= 0 && index < items.length && index != choose) {
            choose = index;
            invalidate();
            if (listener != null) {
                listener.onSlideBarChange(items[index]);
            }
        }
        // Returning true for every event keeps MOVE and UP events coming to this view.
        return true;
    }
}
