/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenu of SwipeMenuListView (not served by Maven
 * Central): the items of one row's menu, in order.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu
{
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu()
	{
	}

	public void addMenuItem(SwipeMenuItem item)
	{
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems()
	{
		return menuItems;
	}
}
