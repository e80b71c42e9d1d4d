/*
 * The base adapter for lists grouped by first letter. Subclasses supply getView and can call
 * showLetter to caption the first row of each group. reflashData replaces the backing list,
 * optionally sorts it in place with PinyinComparator, and refreshes. Letter lookups are linear
 * scans: getFirstInSort matches the whole letter string, while getPositionForSection compares the
 * upper-cased first character. getItem returns the position itself, not the element.
 */
package com.qz.liang.toumaps.widget.sortlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public abstract class SortListAdapter extends BaseAdapter implements OnSortListListener {
    /**
     * Holds SortListDataModel entries; null is allowed and makes getCount return 0.
     */
    protected List data = null;
    protected Context ctx = null;

    public SortListAdapter(List data, Context context, boolean sort) {
        super();
        this.ctx = context;
        reflashData(data, sort);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Needs non-null data; returns -1 when no entry has that letter.
     */
    protected int getFirstInSort(String sort) {
        int count = data.size();
        for (int i = 0; i < count; i++) {
            if (sort.equals(((SortListDataModel) data.get(i)).getFirstLetter())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Shows the letter caption on the first row of each letter and hides it on the others.
     */
    protected void showLetter(TextView letterText, int position) {
        String letter = ((SortListDataModel) data.get(position)).getFirstLetter();
        // Each row rescans from the start, so the caption appears only on the lowest index for its
        // letter.
        if (position == getFirstInSort(letter)) {
            letterText.setVisibility(View.VISIBLE);
            letterText.setText(letter);
        } else {
            letterText.setVisibility(View.GONE);
        }
    }

    /**
     * Jumps to the letter's first row, past the list's headers.
     */
    @Override
    public boolean onSlideBarChange(ListView list, TextView tip, String letter) {
        int pos = data == null ? -1 : getFirstInSort(letter);
        if (pos >= 0) {
            tip.setText(letter);
            list.setSelection(pos + list.getHeaderViewsCount());
        }
        // Returns true even when the letter is absent, so a SortListView using this as its
        // listener never falls back to its own jump.
        return true;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPositionForSection(int section) {
        // Bounded by getRealDataCount, which subclasses can override to leave out rows that are
        // not entries.
        for (int i = 0; i < getRealDataCount(); i++) {
            String sortStr = ((SortListDataModel) data.get(i))
                    .getFirstLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            // The section is compared as a character code, so section 'B' matches a first letter
            // of "b" or "B".
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    protected int getRealDataCount() {
        return getCount();
    }

    @Override
    abstract public View getView(int position, View convertView, ViewGroup parent);

    public void reflashData(List data, boolean sort) {
        this.data = data;
        if (data == null) {
            notifyDataSetChanged();
        } else {
            if (sort) {
                // Collections.sort reorders the given list in place, so the caller's list is
                // changed too.
                Collections.sort(data, new PinyinComparator());
            }
            notifyDataSetChanged();
        }
    }
}
