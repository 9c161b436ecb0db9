/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of SwipeMenuListView (not served by
 * Maven Central): one button of a row's menu.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem
{
	private Drawable background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor;

	/** The context is not needed by this stand-in. */
	public SwipeMenuItem(Context context)
	{
	}

	public void setBackground(Drawable background)
	{
		this.background = background;
	}

	public Drawable getBackground()
	{
		return background;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitleSize(int titleSize)
	{
		this.titleSize = titleSize;
	}

	public int getTitleSize()
	{
		return titleSize;
	}

	public void setTitleColor(int titleColor)
	{
		this.titleColor = titleColor;
	}

	public int getTitleColor()
	{
		return titleColor;
	}
}
