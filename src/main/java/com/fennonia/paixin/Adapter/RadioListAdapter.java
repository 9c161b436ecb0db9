/*
 * Backs a single-choice list of strings in which each row shows one string beside a radio button.
 * A map from row index to checked flag decides which button is on. The constructor marks the
 * default row, and getView binds each row's button from the map. A row click clears every flag,
 * sets the clicked one, records it in checkedIndex and asks the list to rebind all rows.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennonia.paixin.R;

import java.util.HashMap;
import java.util.Map;

public class RadioListAdapter extends BaseAdapter {
    /**
     * The checked row: defaultIndex (0 when it is outside the list) until the user clicks a row.
     */
    public int checkedIndex;

    /**
     * Holds one entry per row, keyed 0 to array.length - 1, with at most one value true. getView
     * unboxes the value for its position, so every position it is asked for needs an entry.
     */
    private Map<Integer, Boolean> states = new HashMap<Integer, Boolean> ();

    private Context context;
    private String[] array;
    private int defaultIndex;
    private RadioButton radioButton;
    private int tempPosition;

    public RadioListAdapter(Context context, String[] array, int defaultIndex){
        this.context = context;
        this.array = array;
        this.defaultIndex = defaultIndex;
        for (int i = 0; i < array.length; i++) {
            if(i == defaultIndex) {
                states.put(i, true);
                checkedIndex = i;
            } else
                states.put(i, false);
        }
    }

    public int getCount() {
        return array.length;
    }

    public Object getItem(int position) {
        return array[position];
    }

    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder{
        LinearLayout layout;
        TextView textView;
        RadioButton radioButton;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.radio_list_item_layout);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.radio_list_item_desc);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_list_item_radio);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The state comes from the map rather than the recycled view, so a row reused for another
        // position shows that position's flag.
        viewHolder.radioButton.setChecked(states.get(position));
        radioButton = viewHolder.radioButton;
        viewHolder.textView.setText(array[position]);
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every flag is cleared before the clicked one is set, so only the clicked row
                // ends up true. notifyDataSetChanged then rebinds all visible buttons from the
                // map, including the one in the radioButton field, which belongs to whichever row
                // getView bound last.
                for(Integer key : states.keySet()){
                    states.put(key, false);
                }
                radioButton.setChecked(true);
                states.put(position, true);
                checkedIndex = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


}
