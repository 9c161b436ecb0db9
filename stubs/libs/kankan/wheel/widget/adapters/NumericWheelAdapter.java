/*
 * Stand-in for kankan.wheel.widget.adapters.NumericWheelAdapter of android-wheel (never on Maven
 * Central): the numbers min to max, each shown through a format such as "%4d 年", in the text view
 * setItemTextResource names inside the layout setItemResource names (a plain TextView without one).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter implements WheelViewAdapter
{
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private int itemResourceId;
	private int itemTextResourceId;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format)
	{
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setItemResource(int itemResourceId)
	{
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId)
	{
		this.itemTextResourceId = itemTextResourceId;
	}

	@Override
	public int getItemsCount()
	{
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			view = itemResourceId != 0
					? LayoutInflater.from(context).inflate(itemResourceId, parent, false)
					: new TextView(context);
		}
		TextView text = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId) : (TextView) view;
		text.setText(String.format(format, minValue + index));
		return view;
	}
}
