/*
 * Builds one sticker list row from a StickerItemDataModel. The constructor inflates the row
 * layout, looks up its views, sizes the logo square, then fills them and sets a tap that opens
 * StickerDetail. The tap hands the model over through GlobalVariables.stickerData, not through the
 * intent.
 */
package com.fennonia.paixin.model_view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Me.StickerDetail;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.StickerItemDataModel;

public class StickerItemViewModel {

	public LinearLayout layout = null;
	public ImageView logo = null;
	public TextView title = null;
	public TextView intro = null;
	
	private Context context = null;
	private LayoutInflater layoutInflater = null;
	private View view = null;
	
	private StickerItemDataModel stickerItemDataModel = null;
	
	/**
	 * Computed once per instance at field initialisation, before the constructor body runs, by
	 * passing 100 to LayoutResizer.getRealWidth.
	 */
	private int logoSize = LayoutResizer.getRealWidth(100);
	
	public StickerItemViewModel(Context context, StickerItemDataModel stickerItemDataModel){
		this.context = context;
		this.stickerItemDataModel = stickerItemDataModel;
		layoutInflater = LayoutInflater.from(this.context);
		
		// Inflated without a parent, so the row is attached nowhere until the caller adds what
		// getView returns.
		view = layoutInflater.inflate(R.layout.sticker_list_item, null);
		layout = (LinearLayout)view.findViewById(R.id.sticker_list_layout);
		logo = (ImageView)view.findViewById(R.id.sticker_list_item_logo);
		logo.setLayoutParams(new LinearLayout.LayoutParams(logoSize, logoSize));
		title = (TextView)view.findViewById(R.id.sticker_list_item_title);
		intro = (TextView)view.findViewById(R.id.sticker_list_item_intro);
		
		// Must run last, because it uses the views looked up above.
		setView();
	}
	
	private void setView(){
		UilUtils.UilDownloadRawImage(logo, stickerItemDataModel.logo);
		title.setText(stickerItemDataModel.title);
		intro.setText(stickerItemDataModel.intro);
		layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//goto sticker detail
				Intent intent = new Intent();
				intent.setClass(context, StickerDetail.class);
				// Set before startActivity so StickerDetail can read the tapped model from the
				// shared static field.
				GlobalVariables.stickerData = stickerItemDataModel;
				context.startActivity(intent);				
			}
			
		});
	}
	
	/**
	 * Returns the LinearLayout found inside the inflated view.
	 */
	public View getView(){
		return layout;
	}
	
}
