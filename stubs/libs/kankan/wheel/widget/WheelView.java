/*
 * Stand-in for kankan.wheel.widget.WheelView of android-wheel (never on Maven Central): a simple
 * wheel that shows its current item, made by its adapter. A tap on the upper half turns it one
 * item back, on the lower half one item on (round the ends when cyclic); each change of the
 * current item is told to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends FrameLayout
{
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private WheelViewAdapter viewAdapter;
	private boolean cyclic;
	private int currentItem;

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter)
	{
		this.viewAdapter = viewAdapter;
		showCurrentItem();
	}

	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	/** Goes to item index (wrapped round when cyclic, else kept in range). */
	public void setCurrentItem(int index)
	{
		int count = viewAdapter != null ? viewAdapter.getItemsCount() : 0;
		if (count == 0)
		{
			return;
		}
		if (cyclic)
		{
			index = ((index % count) + count) % count;
		}
		else
		{
			index = Math.max(0, Math.min(index, count - 1));
		}
		if (index == currentItem)
		{
			return;
		}
		int old = currentItem;
		currentItem = index;
		showCurrentItem();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
		{
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	private void showCurrentItem()
	{
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		removeAllViews();
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0)
		{
			View item = viewAdapter.getItem(currentItem, old, this);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			setCurrentItem(currentItem + (event.getY() < getHeight() / 2f ? -1 : 1));
		}
		return true;
	}
}
