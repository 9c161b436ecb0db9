/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of SwipeMenuListView (not served by
 * Maven Central): fills a row's menu with its items.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator
{
	void create(SwipeMenu menu);
}
