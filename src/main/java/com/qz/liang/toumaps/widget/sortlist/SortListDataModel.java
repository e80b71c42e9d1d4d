package com.qz.liang.toumaps.widget.sortlist;

/**
 * Item of a letter-indexed list; firstLetter stays null until a subclass or caller sets it.
 */
public class SortListDataModel {
    protected String firstLetter = null;

    public SortListDataModel() {
        super();
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
