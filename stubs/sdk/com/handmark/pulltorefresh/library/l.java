/*
 * Stand-in for the PullToRefresh library's refresh listener, under the obfuscated name
 * com.handmark.pulltorefresh.library.l the app uses, written from this app's calls: a(view) is
 * called on the main thread when the user pulls the view down far enough and lets go.
 */
package com.handmark.pulltorefresh.library;

public interface l {
	void a(e refreshView);
}
