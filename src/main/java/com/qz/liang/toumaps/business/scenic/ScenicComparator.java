/*
 * Orders Session items by their target's collection count, highest first.
 */
package com.qz.liang.toumaps.business.scenic;

import com.qz.liang.toumaps.entity.option.Session;

import java.util.Comparator;

/**
 * 按收藏数降序排序比较器
 */
class ScenicComparator implements Comparator {
    
    final ScenicSorter owner;

    ScenicComparator(ScenicSorter sorter) {
        owner = sorter;
    }

    public int compareCount(Session lhs, Session rhs) {
        // Right minus left gives descending order: counts 5 and 9 yield 9 - 5 = 4, so the 9 comes
        // first.
        return rhs.getTarget().getColCount() - lhs.getTarget().getColCount();
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareCount((Session) lhs, (Session) rhs);
    }

}
