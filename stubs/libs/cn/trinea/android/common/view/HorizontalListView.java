/*
 * Stand-in for cn.trinea.android.common.view.HorizontalListView of trinea-android-common (not
 * served by Maven Central): a list laid out left to right. It makes a view for every item of its
 * adapter (again when the adapter reports a change), scrolls sideways with a finger drag, and a
 * tap on an item calls the OnItemClickListener.
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter adapter;
	private int offset;
	private final GestureDetector gestureDetector;
	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			rebuild();
		}

		@Override
		public void onInvalidated()
		{
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent event)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY)
			{
				scrollToOffset(offset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event)
			{
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					if (event.getX() >= child.getLeft() && event.getX() < child.getRight())
					{
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (this.adapter != null)
		{
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null)
		{
			adapter.registerDataSetObserver(observer);
		}
		offset = 0;
		rebuild();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	/** Scrolls so that item position is the first one shown. */
	@Override
	public void setSelection(int position)
	{
		if (position >= 0 && position < getChildCount())
		{
			scrollToOffset(getChildAt(position).getLeft() + offset);
		}
	}

	private void rebuild()
	{
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
		{
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		if (adapter != null)
		{
			for (int i = 0; i < adapter.getCount(); i++)
			{
				View child = adapter.getView(i, i < old.length ? old[i] : null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null)
				{
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (params.height >= 0)
			{
				childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			}
			else if (heightMode == MeasureSpec.UNSPECIFIED)
			{
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			else
			{
				childHeightSpec = MeasureSpec.makeMeasureSpec(height,
						params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		if (heightMode != MeasureSpec.EXACTLY)
		{
			setMeasuredDimension(getMeasuredWidth(),
					heightMode == MeasureSpec.AT_MOST ? Math.min(tallest, height) : tallest);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		offset = Math.max(0, Math.min(offset, contentWidth - getWidth()));
		int x = -offset;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void scrollToOffset(int newOffset)
	{
		offset = newOffset;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean handled = super.dispatchTouchEvent(event);
		return gestureDetector.onTouchEvent(event) || handled;
	}
}
