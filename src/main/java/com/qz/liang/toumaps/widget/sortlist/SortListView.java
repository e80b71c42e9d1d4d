/*
 * A FrameLayout that stacks a full-size ListView, a 50px slide bar drawn over it, and a centered
 * 150×150 tip bubble that starts hidden. The slide bar reports letter changes and touch start and
 * end through this view. A letter change goes first to the optional OnSortListListener. If there
 * is none, or it returns false, the view asks the adapter for the first row whose first letter
 * starts with that character, selects it, and shows the letter in the tip. The default jump and
 * the tip both use the adapter passed to setAdapter; one set directly on getListView() is not
 * seen.
 */
package com.qz.liang.toumaps.widget.sortlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qz.liang.toumaps.R;

public class SortListView extends FrameLayout implements SortListSlideBar.OnSortListSlideBarListener {

    private ListView lvList = null;
    private SortListSlideBar slideBar = null;
    private TextView tvSelTip = null;

    private SortListAdapter adapter = null;
    private OnSortListListener listener = null;

    public SortListView(Context context) {
        super(context);
        init();
    }


    public SortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = getContext();
        //list
        lvList = new ListView(context);
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A transparent divider keeps row separation up to the adapter's own views.
        lvList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        lvList.setFadingEdgeLength(0);
        addView(lvList, flp);

        //sortBar
        slideBar = new SortListSlideBar(context);
        // 50 raw pixels wide, placed at FrameLayout's default gravity until setSortBarGravity
        // changes it.
        flp = new LayoutParams(50, LayoutParams.MATCH_PARENT);
        addView(slideBar, flp);
        slideBar.setListener(this);

        //tip
        tvSelTip = new TextView(context);
        tvSelTip.setSingleLine();
        tvSelTip.setGravity(Gravity.CENTER);
        tvSelTip.setBackgroundResource(R.drawable.bg_sort_list_tip);
        tvSelTip.setTextSize(40f);
        tvSelTip.setTextColor(Color.WHITE);
        // Stays hidden until the slide bar reports a touch; onSlideBarTouchChange toggles it.
        tvSelTip.setVisibility(View.GONE);
        flp = new LayoutParams(150, 150);
        flp.gravity = Gravity.CENTER;
        addView(tvSelTip, flp);
    }

    public ListView getListView() {
        return lvList;
    }

    @Override
    public void onSlideBarChange(String letter) {
        if (listener == null || !listener.onSlideBarChange(lvList, tvSelTip, letter)) {
            // The letter's first character is passed as the section. Unlike
            // SortListAdapter.onSlideBarChange, this fallback adds no header offset to the
            // selected position.
            int position = adapter != null ? adapter.getPositionForSection(letter.charAt(0)) : -1;
            if (position != -1) {
                tvSelTip.setText(letter);
                lvList.setSelection(position);
            }
        }
    }

    @Override
    public void onSlideBarTouchChange(boolean isTouch) {
        // The tip is shown only while the bar is touched and an adapter is set.
        tvSelTip.setVisibility(isTouch && adapter != null ? View.VISIBLE : View.GONE);
    }

    public void setAdapter(SortListAdapter adapter) {
        this.adapter = adapter;
        lvList.setAdapter(adapter);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The list covers the whole frame, so it is given the same color to make the change
        // visible.
        lvList.setBackgroundColor(color);
    }

    public void setListener(OnSortListListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(
            AdapterView.OnItemClickListener listener) {
        lvList.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        lvList.setOnItemLongClickListener(listener);
    }

    public void setSliderBarItems(String[] items) {
        slideBar.setItems(items);
    }


    public void setSortBarGravity(int gravity) {
        // Only Gravity.LEFT or Gravity.RIGHT is applied; any other value, such as CENTER or START,
        // is ignored.
        if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
            // This cast holds because the bar was added with FrameLayout params in init.
            LayoutParams lp = (LayoutParams) slideBar.getLayoutParams();
            lp.gravity = gravity;
            slideBar.setLayoutParams(lp);
        }
    }
}
