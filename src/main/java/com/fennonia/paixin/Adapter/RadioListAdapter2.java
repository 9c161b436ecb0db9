/*
 * Works like the integer-keyed single-choice list, but the row flags are keyed by the row index
 * written as a decimal string, and the default row is given as a string. The constructor marks the
 * matching row, and getView binds buttons from the map. A click clears all flags, sets the clicked
 * row's, stores its index in checkedIndex and rebinds every row.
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

public class RadioListAdapter2 extends BaseAdapter {
    /**
     * The constructor leaves this at 0 even when defaultIndex selects another row, so it only
     * tracks the selection after the first click.
     */
    public int checkedIndex;

    private Map<String, Boolean> states = new HashMap<String, Boolean>();

    private Context context;
    private String[] array;
    private String defaultIndex;
    private RadioButton radioButton;
    private int tempPosition;

    public RadioListAdapter2(Context context, String[] array, String defaultIndex){
        this.context = context;
        this.array = array;
        this.defaultIndex = defaultIndex;
        for (int i = 0; i < array.length; i++) {
            // The match is on text: defaultIndex "2" checks row 2, while "02" or " 2" checks none.
            // defaultIndex must be non-null whenever the array has rows, since equals is called on
            // it.
            if(defaultIndex.equals(String.valueOf(i))){
                states.put(String.valueOf(i), true);
            } else {
                states.put(String.valueOf(i), false);
            }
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
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.radio_list_item_layout);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.radio_list_item_desc);
            viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_list_item_radio);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The key has to be built the same way as in the constructor, because a lookup that misses
        // returns null and unboxing it throws.
        viewHolder.radioButton.setChecked(states.get(String.valueOf(position)));
        radioButton = viewHolder.radioButton;
        viewHolder.textView.setText(array[position]);
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String key : states.keySet()){
                    states.put(key, false);
                }
                radioButton.setChecked(true);
                states.put(String.valueOf(position), true);
                checkedIndex = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


}
