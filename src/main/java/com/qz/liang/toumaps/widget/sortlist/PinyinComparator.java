/*
 * Orders entries by first letter. "@" sorts before every other letter and "#" after every other
 * letter, and the rest use String.compareTo. Equal letters compare as 0, so a stable sort such as
 * Collections.sort keeps their existing order.
 */
package com.qz.liang.toumaps.widget.sortlist;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortListDataModel> {

    @Override
    public int compare(SortListDataModel o1, SortListDataModel o2) {
        if (o1.getFirstLetter().equals(o2.getFirstLetter())) {
            return 0;
        } else if (o1.getFirstLetter().equals("@")
                || o2.getFirstLetter().equals("#")) {
            return -1;
        } else if (o1.getFirstLetter().equals("#")
                || o2.getFirstLetter().equals("@")) {
            return 1;
        } else {
            return o1.getFirstLetter().compareTo(o2.getFirstLetter());
        }
    }
}
