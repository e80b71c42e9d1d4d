/*
 * Wraps a Session for pinyin sorting, deriving its sort letter from the trimmed name of the
 * session's target.
 */
package com.qz.liang.toumaps.business.scenic;

import com.qz.liang.toumaps.entity.option.Session;
import com.qz.liang.toumaps.util.PinyinUtil;
import com.qz.liang.toumaps.widget.sortlist.SortListDataModel;

/**
 * 景点按拼音排序
 */
class ScenicSortItem extends SortListDataModel {

    final ScenicSorter owner;
    private Session spotItem = null;

    public ScenicSortItem(ScenicSorter sorter, Session spotItem) {
        super();
        owner = sorter;
        setSpotItem(spotItem);
    }

    public Session getSpotItem() {
        return spotItem;
    }

    public void setSpotItem(Session spotItem) {
        // The letter is recomputed on every set, so the key always matches the held session; a
        // null session or name throws here.
        String name = spotItem.getTarget().getName().trim();
        this.setFirstLetter(PinyinUtil.getFirstLetter(name));
        this.spotItem = spotItem;
    }

}
