/*
 * Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter of android-wheel (never on Maven
 * Central): the items a WheelView shows.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
	int getItemsCount();

	/** The view of item index, reusing convertView when it is not null. */
	View getItem(int index, View convertView, ViewGroup parent);
}
