/*
 * Stand-in for the Yuntongxun IM SDK (ECSDK) class com.yuntongxun.ecsdk.im.ECGroupMatch, written
 * from this app's calls: a group search, by group id, for a keyword ("setkeywords" spelled as the
 * app calls it).
 */
package com.yuntongxun.ecsdk.im;

public class ECGroupMatch {

	public enum SearchType {
		GROUPID
	}

	private final SearchType searchType;
	private String keywords;

	public ECGroupMatch(SearchType searchType) {
		this.searchType = searchType;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setkeywords(String keywords) {
		this.keywords = keywords;
	}
}
