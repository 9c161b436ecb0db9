/*
 * Backs a list of communities whose data list mixes three kinds of entries: CommunityDataModel
 * rows, String section labels, and any other object, which is shown as a search header. One extra
 * footer row follows the last entry. getItemViewType picks the layout from each entry's runtime
 * class, and getView inflates or reuses a row, fills it and sets its click handlers. The footer
 * reads the public isLoadingMore flag and calls the ClickToLoadMoreCallback to fetch more; nothing
 * in this class clears the flag, so it must be set back to false from outside before another load
 * can start.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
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
import com.fennonia.paixin.Activity_Community.CommunitySearch;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.CommunityDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.CommunityViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends BaseAdapter {
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_INDICATOR = 2;
	public static final int TYPE_FOOTER = 3;
	/**
	 * Set true when a footer click starts a load, and read on each footer bind to show the spinner
	 * and block clicks.
	 */
	public boolean isLoadingMore = false;
	private ClickToLoadMoreCallback clickToLoadMoreCallback;
	private List<Object> itemDatas;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The logo edge and margin are computed once, when the class loads, by scaling base widths of
	 * 150 and 16 through LayoutResizer.
	 */
	private static final int logoSize = LayoutResizer.getRealWidth(150);
	private static final int logoMargin = LayoutResizer.getRealWidth(16);
	/**
	 * Time of the last footer click, starting at construction; clicks less than 2000 ms after it
	 * are dropped.
	 */
	private long lastRefreshTime = System.currentTimeMillis();


	public CommunityAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.itemDatas = new ArrayList<Object>();
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later edits show once
	 * the adapter is notified.
	 */
	public CommunityAdapter(Context context, List<Object> itemDatas) {
		this(context);
		this.itemDatas = itemDatas;
	}

	public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback) {
		this.clickToLoadMoreCallback = clickToLoadMoreCallback;
	}

	/**
	 * Returns the live data list, so edits made through it change what the adapter shows.
	 */
	public List<Object> getItemDatas() {
		return itemDatas;
	}

	@Override
	public int getViewTypeCount() {
		// The ListView keeps one recycle pool per type, so this count must exceed every value
		// getItemViewType returns; the TYPE constants run from 0 to 3.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// The footer slot is checked first because getItem would throw at this index. With 5
		// entries, positions 0 to 4 map by class and position 5 is the footer; any entry that is
		// neither a CommunityDataModel nor a String, including null, becomes the header.
		if (position == itemDatas.size())
			return TYPE_FOOTER;
		else if (getItem(position) instanceof CommunityDataModel)
			return TYPE_NORMAL;
		else if (getItem(position) instanceof String)
			return TYPE_INDICATOR;
		return TYPE_HEADER;
	}

	@Override
	public int getCount() {
		// One more than the data size for the footer, so an empty list still yields one row, the
		// hidden footer.
		return itemDatas.size() + 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only normal and footer rows keep a holder in the view tag; header and indicator rows
		// look up their views with findViewById on each bind.
		int type = getItemViewType(position);
		CommunityViewModel normalViewHolder = null;
		ClickToLoadMoreViewModel footerViewHolder = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_NORMAL:
				normalViewHolder = new CommunityViewModel();
				convertView = layoutInflater.inflate(R.layout.community_item, null);
				normalViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				normalViewHolder.logo = (ImageView) convertView.findViewById(R.id.community_item_logo);
				// Forces a fixed square logo with equal margins on every side, whatever size the
				// layout file gives it.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(logoSize, logoSize);
				layoutParams.setMargins(logoMargin, logoMargin, logoMargin, logoMargin);
				normalViewHolder.logo.setLayoutParams(layoutParams);
				normalViewHolder.intro = (TextView) convertView.findViewById(R.id.community_item_intro);
				normalViewHolder.name = (TextView) convertView.findViewById(R.id.community_item_name);
				normalViewHolder.userNum = (TextView) convertView.findViewById(R.id.user_num);
				normalViewHolder.postNum = (TextView) convertView.findViewById(R.id.post_num);
				convertView.setTag(normalViewHolder);
				break;
			case TYPE_HEADER:
				convertView = layoutInflater.inflate(R.layout.community_header2, null);
				convertView.findViewById(R.id.search_layout).setPadding(logoMargin, logoMargin, logoMargin, logoMargin);
				break;
			case TYPE_INDICATOR:
				convertView = layoutInflater.inflate(R.layout.community_indicator, null);
				// Vertical padding is two thirds of the margin by integer division; a margin of 16
				// gives 10.
				convertView.findViewById(R.id.indicator).setPadding(logoMargin, logoMargin * 2 / 3, logoMargin, logoMargin * 2 / 3);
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
				normalViewHolder = (CommunityViewModel) convertView.getTag();
				break;
			case TYPE_FOOTER:
				footerViewHolder = (ClickToLoadMoreViewModel) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_NORMAL:
			final CommunityDataModel itemData = (CommunityDataModel) itemDatas.get(position);
			// getPicBitmap clears the ImageView first, so a recycled row never keeps the previous
			// community's logo while the new one loads or if it fails.
			getPicBitmap(itemData.logo,normalViewHolder.logo);
			normalViewHolder.name.setText(itemData.name);
			normalViewHolder.intro.setText(itemData.description);
			normalViewHolder.userNum.setText("成员" + itemData.user_num + "人");
			normalViewHolder.postNum.setText("话题" + itemData.post_num);
			normalViewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped community is handed to the detail screen through the application
					// singleton rather than the intent, with needLoad set to the string "false".
					PXApplication.getInstance().communityData = itemData;
					Intent intent = new Intent(context, CommunityDetail.class);
					intent.putExtra("needLoad", "false");
					context.startActivity(intent);
				}
			});
			break;
		case TYPE_HEADER:
			convertView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommunitySearch.class);
					context.startActivity(intent);
				}
			});
			break;
		case TYPE_INDICATOR:
			((TextView) convertView.findViewById(R.id.indicator)).setText((String) itemDatas.get(position));
			break;
		case TYPE_FOOTER:
			final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;
			// With no data the footer is hidden, so an empty list shows nothing to click.
			if (itemDatas.size() == 0) {
				finalFooterViewHolder.layout.setVisibility(View.GONE);
			} else {
				finalFooterViewHolder.layout.setVisibility(View.VISIBLE);
				// The spinner and clickability follow isLoadingMore on every bind, so a recycled
				// footer shows the current load state.
				finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
				finalFooterViewHolder.layout.setClickable(!isLoadingMore);
				// Shows the pressed colour on ACTION_DOWN and restores beige on release or cancel;
				// returning false lets the click listener still fire.
				finalFooterViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
						} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							v.setBackgroundColor(context.getResources().getColor(R.color.beige));
						}
						return false;
					}
				});
				finalFooterViewHolder.layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// A click within 2000 ms of the last one is only logged, but it still
						// moves the timer. With the adapter built at t=0, clicks at 3000, 4500 and
						// 6000 go like this: the first starts a load, the second is 1500 ms later
						// and dropped, and the third is also dropped because the timer moved to
						// 4500.
						if ((System.currentTimeMillis() - lastRefreshTime) < 2000) {
							Log.e("Refresh", "Too frequent");
							lastRefreshTime = System.currentTimeMillis();
						} else {
							lastRefreshTime = System.currentTimeMillis();
							// The flag check stops a second load from starting before the first
							// ends; the spinner is shown right away on this holder, without a
							// rebind.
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

	// Uses the memory cache first, then the local temp file, otherwise downloads the image.
	private void getPicBitmap(String url,ImageView imageView){
		imageView.setImageDrawable(null);
		if (url != null) {
			// The cache key and file name are the last segment of the url, so "a/b/logo.png"
			// becomes "logo.png", and two urls ending in the same name share one entry.
			String name = url.substring(url.lastIndexOf("/") + 1);
				if(ChatImageCache.getInstance().get(name)!=null){
					imageView.setImageBitmap(ChatImageCache.getInstance().get(name));
			}else{
				// Looks for the file at .paixin/temp/<name> under the external storage public
				// directory.
				File file = Environment.getExternalStoragePublicDirectory(".paixin/temp/" + name);
				if (file.exists() && file.isFile()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					// If the file cannot be decoded, the ImageView stays empty and no
					// download is started.
					if(bitmap!=null){
						ChatImageCache.getInstance().put(name, bitmap);
						imageView.setImageBitmap(ChatImageCache.getInstance().get(name));
					}
				}else{
					// When the image is neither in memory nor on disk, it is downloaded from the
					// full web url built from the relative one.
					UilUtils.UilDownloadRawImage(imageView, Extras.getFullWebUrl(url));
				}
				}
			}
	}
}
