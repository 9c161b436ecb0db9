/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of SwipeMenuListView (not served by
 * Maven Central): a ListView whose rows have a menu made by its SwipeMenuCreator. Instead of a
 * swipe, a long press on a row opens the row's menu (its items side by side in a dialog, drawn
 * from each item's background, width, title, title size and colour); tapping an item calls the
 * OnMenuItemClickListener with the row position and the item index.
 */
package com.baoyz.swipemenulistview;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuListView extends ListView
{
	public interface OnMenuItemClickListener
	{
		/** index is the item's place in the menu; the answer does not matter here. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;

	public SwipeMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				return openMenu(position);
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator)
	{
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		onMenuItemClickListener = listener;
	}

	private boolean openMenu(final int position)
	{
		final SwipeMenu menu = new SwipeMenu();
		if (menuCreator != null)
		{
			menuCreator.create(menu);
		}
		List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty())
		{
			return false;
		}
		final Dialog dialog = new Dialog(getContext());
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < items.size(); i++)
		{
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(getContext());
			button.setText(item.getTitle());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			button.setTextColor(item.getTitleColor());
			button.setBackground(item.getBackground());
			button.setGravity(Gravity.CENTER);
			final int index = i;
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					if (onMenuItemClickListener != null)
					{
						onMenuItemClickListener.onMenuItemClick(position, menu, index);
					}
				}
			});
			bar.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		}
		dialog.setContentView(bar);
		dialog.show();
		return true;
	}
}
