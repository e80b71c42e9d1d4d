/*
 * A hook for handling a slide-bar letter; returning true skips SortListView's own jump.
 */
package com.qz.liang.toumaps.widget.sortlist;

import android.widget.ListView;
import android.widget.TextView;

public interface OnSortListListener {
    boolean onSlideBarChange(
            ListView list, TextView tip, String letter);
}
