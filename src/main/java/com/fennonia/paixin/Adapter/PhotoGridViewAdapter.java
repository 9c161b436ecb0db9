/*
 * Fills a grid with square photo thumbnails, one per PhotoDataUniversal, each side equal to the
 * imageSize given to the constructor. Callers fill the list through getItemDatas. getView loads
 * each item's first path entry through UilUtils and makes the cell open PhotoDetail for that
 * photo's id.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.PhotoDataUniversal;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<PhotoDataUniversal> itemDatas;
    private Context context;
    private android.widget.LinearLayout.LayoutParams imageLayoutParams;
    private android.widget.LinearLayout.LayoutParams likeAvatarLayoutParams;
    int likeAvatarSize;

    public PhotoGridViewAdapter(Context _context, int imageSize) {
        context = _context;
        itemDatas = new ArrayList<PhotoDataUniversal>();
        layoutInflater = LayoutInflater.from(context);
        imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        // Integer division: a screen width of 1080 gives 1080 / 10 - 10 = 98 pixels per side, with
        // a 5-pixel margin on each edge.
        likeAvatarSize = GlobalVariables.screenWidth / 10 - 10;
        likeAvatarLayoutParams = new LinearLayout.LayoutParams(likeAvatarSize, likeAvatarSize);
        likeAvatarLayoutParams.setMargins(5, 5, 5, 5);
    }

    public List<PhotoDataUniversal> getItemDatas() {
        return itemDatas;
    }


    @Override
    public int getCount() {
        return itemDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final PhotoDataUniversal itemData = itemDatas.get(i);

        ImageView imageView;
        // The tag stores the ImageView itself rather than a holder, since it is the only child the
        // adapter touches.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.photo_grid_view_item, null);
            imageView = (ImageView) view.findViewById(R.id.photo_grid_view_item_photo);
            view.setTag(imageView);
        } else {
            imageView = (ImageView) view.getTag();
        }

        // Reapplied on every bind so each cell keeps its imageSize square.
        imageView.setLayoutParams(imageLayoutParams);
        // path must hold at least one entry, and only the first entry's limb is shown.
        UilUtils.UilDownloadRawImage(imageView, Extras.getFullWebUrl(itemData.path.get(0).limb));
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the photo id, with needLoad sent as the string true rather than a
                // boolean.
                Intent intent = new Intent(context, PhotoDetail.class);
                intent.putExtra("id", itemData.id);
                intent.putExtra("needLoad", "true");
                context.startActivity(intent);
            }
        });

        return view;
    }

}
