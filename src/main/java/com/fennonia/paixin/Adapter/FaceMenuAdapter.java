/*
 * Holds one bitmap per pack and gives the cell whose position equals currFocusId the focused
 * background. setImages swaps the whole list through clear and addAll. setCurrFocusId only stores
 * the index, so the highlight moves at the next bind of the cells.
 */
package com.fennonia.paixin.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fennonia.paixin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-row menu under a face panel: an image per pack (the default faces first, then each
 * downloaded sticker pack), the pack shown in the pager highlighted.
 */
public class FaceMenuAdapter extends ArrayAdapter<Bitmap> {

    private int currFocusId;

    public FaceMenuAdapter(Activity activity, int currFocusId) {
        // Starts with an empty ArrayList, which ArrayAdapter can clear and grow, as setImages
        // needs.
        super(activity, 0, new ArrayList<Bitmap>());
        this.currFocusId = currFocusId;
    }

    public void setImages(List<Bitmap> images) {
        clear();
        addAll(images);
    }

    public void setCurrFocusId(int currFocusId) {
        this.currFocusId = currFocusId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_face_menu, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_face_menu);
        image.setImageBitmap(getItem(position));
        // Both branches set a background, so a recycled cell never keeps the highlight of the
        // position it showed before.
        convertView.setBackgroundResource(position == currFocusId ? R.color.face_menu_focused
                : R.color.face_menu_normal);
        return convertView;
    }
}
