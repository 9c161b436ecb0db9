/*
 * Builds one discover-list row from a DiscoverItemDataModel. The constructor inflates
 * discover_item, looks up the logo, title and intro widgets, and fills them at once through
 * setView, so the row is ready when construction returns. Tapping the row starts DiscoverDetail
 * with the item's idx in the intent. getView hands back the inner LinearLayout for the caller to
 * add to its list.
 */
package com.fennonia.paixin.model_view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Photos.DiscoverDetail;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.DiscoverItemDataModel;

public class DiscoverItemViewModel {
	// 组件
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;
	private DiscoverItemDataModel discoverItemDataModel = null;

	// 视图持有者
	public LinearLayout layout = null;
	public ImageView logo = null;
	public TextView title = null;
	public TextView intro = null;

	public DiscoverItemViewModel(Context context, DiscoverItemDataModel ddm) {
		this.context = context;
		discoverItemDataModel = ddm;
		layoutInflater = LayoutInflater.from(this.context);
		// Inflated with no parent; the caller attaches the returned layout itself.
		view = layoutInflater.inflate(R.layout.discover_item, null);
		layout = (LinearLayout) view.findViewById(R.id.discover_item_layout);
		logo = (ImageView) view.findViewById(R.id.discover_item_logo);
		title = (TextView) view.findViewById(R.id.discover_item_title);
		intro = (TextView) view.findViewById(R.id.discover_item_intro);
		setView();
	}

	private void setView() {
		// The logo loads asynchronously through UilUtils, so the row can be shown before the image
		// arrives.
		UilUtils.UilDownloadRawImage(logo, discoverItemDataModel.getLogoUrl());
		title.setText(discoverItemDataModel.getTitle());
		intro.setText(discoverItemDataModel.getIntro());
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
    			Log.d("click","idx="+discoverItemDataModel.getIdx());
				Intent intent = new Intent();
				intent.setClass(context, DiscoverDetail.class);
				// The idx travels under the key "idx", the same value logged just above.
				intent.putExtra("idx", discoverItemDataModel.getIdx());
				context.startActivity(intent);
			}
		});
	}

	public View getView() {
		return layout;
	}
}
