/*
 * A ScrollView whose scrolling can be switched off at runtime. When it is off, events still pass
 * through the superclass so children receive them, but dispatch always reports the event as
 * handled and interception always reports false, so this view never claims a gesture by
 * intercepting it.
 */
package com.qz.liang.toumaps.widget.plan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PlanScrollView extends ScrollView {
    private boolean isScrollAble = true;

    public PlanScrollView(Context context) {
        super(context);
    }

    public PlanScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = true;
        if (isScrollAble) {
            b = super.dispatchTouchEvent(ev);

        } else {
            super.dispatchTouchEvent(ev);
        }
        return b;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean b = false;
        if (isScrollAble) {
            b = super.onInterceptTouchEvent(ev);

        } else {
            super.onInterceptTouchEvent(ev);
        }

        return b;
    }

    public void setScrollAble(boolean is) {
        isScrollAble = is;
    }

}
