/*
 * Binds face names to grid cells. Each cell inflates the layout given to the protected
 * constructor, and showExpression turns the item into an image. Subclasses pass their own layout
 * and override showExpression to read items another way.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fennonia.paixin.R;

import java.util.List;

/**
 * One page of the default faces: each item is a drawable name (a face such as "de_01", or
 * "face_delete" for the delete key) shown as that drawable.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    private final int rowLayout;

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        this(context, textViewResourceId, objects, R.layout.row_expression);
    }

    protected ExpressionAdapter(Context context, int textViewResourceId, List<String> objects, int rowLayout) {
        super(context, textViewResourceId, objects);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        showExpression((ImageView) convertView.findViewById(R.id.iv_expression), getItem(position));
        return convertView;
    }

    protected void showExpression(ImageView imageView, String item) {
        // Looks the name up among this package's drawables at each bind, so an item must match a
        // drawable resource name exactly.
        imageView.setImageResource(getContext().getResources().getIdentifier(item, "drawable",
                getContext().getPackageName()));
    }
}
