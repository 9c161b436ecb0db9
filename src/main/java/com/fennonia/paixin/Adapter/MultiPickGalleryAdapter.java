package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.model_data.MultiPickGalleryItemData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the gallery's pictures for MultiPickGallery: square cells, three to a row, each with
 * a mark that shows whether the picture is picked (multiple pick only). A cell's id is its
 * position and its tag the ViewHolder, whose image is tagged with the position, so the gallery
 * can find the cell of a picture to redraw its mark.
 */
public class MultiPickGalleryAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<MultiPickGalleryItemData> itemDatas = new ArrayList<MultiPickGalleryItemData>();
	private boolean isMultiplePick;
	private int imageSize;

	public MultiPickGalleryAdapter(Context context, ImageLoader imageLoader) {
		layoutInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_picture_small)
				.cacheInMemory(true)
				.build();
		imageSize = GlobalVariables.screenWidth / 3;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isMultiplePick = isMultiplePick;
	}

	/**
	 * Appends the pictures; each one's position becomes its index in the grid.
	 */
	public void addAll(ArrayList<MultiPickGalleryItemData> files) {
		for (MultiPickGalleryItemData item : files) {
			item.position = itemDatas.size();
			itemDatas.add(item);
		}
		notifyDataSetChanged();
	}

	/**
	 * The picked pictures in grid order.
	 */
	public ArrayList<MultiPickGalleryItemData> getSelected() {
		ArrayList<MultiPickGalleryItemData> selected = new ArrayList<MultiPickGalleryItemData>();
		for (MultiPickGalleryItemData item : itemDatas) {
			if (item.isSeleted) {
				selected.add(item);
			}
		}
		return selected;
	}

	/**
	 * Picks the picture at position, or unpicks it when picked, and redraws the mark of its cell
	 * v.
	 */
	public void changeSelection(View v, int position) {
		changeSelection(position);
		applySelection(v, position);
	}

	/**
	 * As changeSelection(View, int) for a picture whose cell is not on screen: its mark is
	 * drawn when the cell is next bound.
	 */
	public void changeSelection(int position) {
		MultiPickGalleryItemData item = itemDatas.get(position);
		item.isSeleted = !item.isSeleted;
	}

	/**
	 * Draws on cell v whether the picture at position is picked.
	 */
	public void applySelection(View v, int position) {
		((ViewHolder) v.getTag()).selected.setImageResource(
				itemDatas.get(position).isSeleted ? R.drawable.icon_select : R.drawable.icon_unselect);
	}

	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public MultiPickGalleryItemData getItem(int position) {
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.multi_pick_gallery_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.multi_pick_gallery_item_image);
			holder.selected = (ImageView) convertView.findViewById(R.id.multi_pick_gallery_item_selected);
			holder.image.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setId(position);
		holder.image.setTag(position);

		MultiPickGalleryItemData item = itemDatas.get(position);
		imageLoader.displayImage("file://" + item.sdcardPath, holder.image, options);
		holder.selected.setVisibility(isMultiplePick ? View.VISIBLE : View.GONE);
		applySelection(convertView, position);
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public ImageView selected;
	}
}
