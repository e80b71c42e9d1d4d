/*
 * Sorts lists of Session items in place, either by pinyin first letter or by collection count
 * descending, holding the list's monitor while sorting; null lists are ignored.
 */
package com.qz.liang.toumaps.business.scenic;

import com.qz.liang.toumaps.entity.option.Session;
import com.qz.liang.toumaps.widget.sortlist.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScenicSorter {

    public void sortByPinyin(List list) {
        if (list != null) {
            synchronized (list) {
                // Each Session is wrapped so PinyinComparator can order by first letter. The same
                // list object is then cleared and refilled in sorted order, so callers keep their
                // reference.
                List sources = new ArrayList();
                for (Object item : list) {
                    sources.add(new ScenicSortItem(this, (Session) item));
                }
                Collections.sort(sources, new PinyinComparator());
                list.clear();
                for (Object object : sources) {
                    ScenicSortItem item = (ScenicSortItem) object;
                    list.add(item.getSpotItem());
                }
            }
        }
    }

    public void sortDescending(List list) {
        if (list != null) {
            synchronized (list) {
                Collections.sort(list, new ScenicComparator(this));
            }
        }
    }
}
