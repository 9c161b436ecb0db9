/*
 * Backs a compact list of communities in which each row shows a logo and a name and, when tapped,
 * opens the detail screen by community id. getItemViewType returns TYPE_NORMAL for every position,
 * and getCount equals the data size, so no extra row is added. getView first builds a view or
 * reuses a recycled one, keeping a holder in the view tag, then binds the data. Logos are always
 * loaded through UilUtils from the full web url, with no local lookup first.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Community.CommunityDetail;
import com.fennonia.paixin.Interface.ClickCallback;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ListViewForScrollView;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.CommunityBriefItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommunityBriefAdapter extends BaseAdapter {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_FOOTER = 3;
	/**
	 * Read when a footer row is bound, to show the spinner and block clicks; a footer click sets
	 * it true and nothing here clears it.
	 */
	public boolean isLoadingMore = false;
	private ClickCallback clickCallback;
	private ClickToLoadMoreCallback clickToLoadMoreCallback;
	private List<CommunityDataModel> itemDatas;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Static, so it is computed once from a base width of 70 through LayoutResizer and shared by
	 * every adapter.
	 */
	private static int avatarSize = LayoutResizer.getRealWidth(70);
	private LinearLayout.LayoutParams avatarParams;
	private ListViewForScrollView listViewForScrollView;
	/**
	 * Time of the last footer click, starting at construction, used for the 2000 ms throttle.
	 */
	private long lastRefreshTime = System.currentTimeMillis();

	public CommunityBriefAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemDatas = new ArrayList<CommunityDataModel>();
		avatarParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
	}

	/**
	 * Stores the caller's list reference directly, not a copy.
	 */
	public CommunityBriefAdapter(Context context, List<CommunityDataModel> itemDatas) {
		this(context);
		this.itemDatas = itemDatas;
	}

	public List<CommunityDataModel> getItemDatas() {
		return itemDatas;
	}
	
	/**
	 * Replaces the list reference; the ListView redraws only after notifyDataSetChanged.
	 */
	public void setItemDatas(List<CommunityDataModel> itemDatas) {
		this.itemDatas=itemDatas;
	}
	
	public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback) {
		this.clickToLoadMoreCallback = clickToLoadMoreCallback;
	}

	public void setClickCallback(ClickCallback clickCallback) {
		this.clickCallback = clickCallback;
	}

	public void setListViewForScrollView(ListViewForScrollView listViewForScrollView) {
		this.listViewForScrollView = listViewForScrollView;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed every value getItemViewType can return; 4 keeps TYPE_FOOTER, which is 3,
		// within range.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position is an item row.
		return TYPE_NORMAL;
	}

	@Override
	public int getCount() {
		// No extra row is added, so an empty list shows an empty ListView.
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view gets a new holder stored in its tag; a recycled view, which the ListView
		// passes back only for the same type, returns its holder through getTag.
		int type = getItemViewType(position);
		CommunityBriefItemViewHolder itemViewHolder = null;
		ClickToLoadMoreViewModel footerViewHolder = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_NORMAL:
				itemViewHolder = new CommunityBriefItemViewHolder();
				convertView = layoutInflater.inflate(R.layout.community_brief_item, null);
				itemViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				itemViewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
				itemViewHolder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(itemViewHolder);
				break;
			case TYPE_FOOTER:
				footerViewHolder = new ClickToLoadMoreViewModel();
				convertView = layoutInflater.inflate(R.layout.click_to_load_more, null);
				footerViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
				footerViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.click_to_load_more_progress_bar);
				footerViewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
				convertView.setTag(footerViewHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_NORMAL:
				itemViewHolder = (CommunityBriefItemViewHolder) convertView.getTag();
				break;
			case TYPE_FOOTER:
				footerViewHolder = (ClickToLoadMoreViewModel) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_NORMAL:
			final CommunityDataModel itemData = itemDatas.get(position);
			// Fetches the logo on every bind from the full web url built from the relative one.
			UilUtils.UilDownloadRawImage(itemViewHolder.logo, Extras.getFullWebUrl(itemData.logo));
			itemViewHolder.name.setText(itemData.name);
			itemViewHolder.layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, CommunityDetail.class);
					// The intent carries needLoad "true" and the community's idx as gid, and
					// nothing else.
					intent.putExtra("needLoad", "true");
					intent.putExtra("gid", itemData.idx);
					context.startActivity(intent);
				}
			});
			break;
		case TYPE_FOOTER:
			final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;
			// With no data the footer is hidden.
			if (itemDatas.size() == 0) {
				finalFooterViewHolder.layout.setVisibility(View.GONE);
			} else {
				finalFooterViewHolder.layout.setVisibility(View.VISIBLE);
				finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
				finalFooterViewHolder.layout.setClickable(!isLoadingMore);
				// Beige is restored on any event other than ACTION_DOWN, including moves while
				// pressed, so the highlight can drop before release; returning false lets the
				// click listener still fire.
				finalFooterViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
						} else {
							v.setBackgroundColor(context.getResources().getColor(R.color.beige));
						}
						return false;
					}
				});
				finalFooterViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// A click within 2000 ms of the last one is logged and still moves the
						// timer, so taps 1500 ms apart are all dropped until a pause of at least 2
						// seconds.
						if ((System.currentTimeMillis() - lastRefreshTime) < 2000) {
							Log.e("Refresh", "Too frequent");
							lastRefreshTime = System.currentTimeMillis();
						} else {
							lastRefreshTime = System.currentTimeMillis();
							// The flag check stops a second load from starting while one is
							// running.
							if (!isLoadingMore) {
								isLoadingMore = true;
								finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
								// setClickToLoadMoreCallback must have been called before a footer
								// click, or this call fails.
								clickToLoadMoreCallback.doJob();
							}
						}
					}
				});
			}
			break;
		}
		return convertView;
	}
}
