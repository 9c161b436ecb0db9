/*
 * Shows a square preview of the image in a GPUImageView, with a horizontal strip of filter
 * thumbnails below it. The image comes from the "filePath" extra or, when that is absent, from
 * app.captureUri. Tapping a thumbnail swaps the GPU filter and highlights that item: the
 * filterBgColor array, indexed by list position, is rebuilt and the adapter redraws from it.
 * Confirm renders the filtered bitmap and saves it to the picture gallery. It then opens the next
 * screen according to app.CameraAction. The section heights are worked out from the screen size,
 * so the preview stays square.
 */
package com.fennonia.paixin.Activity_Camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.view.HorizontalListView;

import com.fennonia.paixin.Activity_Chat.SwapGroupActivity;
import com.fennonia.paixin.Activity_Community.CommunityWritePost;
import com.fennonia.paixin.Activity_Photos.PublishPhoto;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Filter.IF1977Filter;
import com.fennonia.paixin.Filter.IFAmaroFilter;
import com.fennonia.paixin.Filter.IFBrannanFilter;
import com.fennonia.paixin.Filter.IFEarlybirdFilter;
import com.fennonia.paixin.Filter.IFHefeFilter;
import com.fennonia.paixin.Filter.IFHudsonFilter;
import com.fennonia.paixin.Filter.IFInkwellFilter;
import com.fennonia.paixin.Filter.IFLomoFilter;
import com.fennonia.paixin.Filter.IFLordKelvinFilter;
import com.fennonia.paixin.Filter.IFNashvilleFilter;
import com.fennonia.paixin.Filter.IFRiseFilter;
import com.fennonia.paixin.Filter.IFSierraFilter;
import com.fennonia.paixin.Filter.IFSutroFilter;
import com.fennonia.paixin.Filter.IFToasterFilter;
import com.fennonia.paixin.Filter.IFValenciaFilter;
import com.fennonia.paixin.Filter.IFWaldenFilter;
import com.fennonia.paixin.Filter.IFXprollFilter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.GlobalVariables;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraFilter extends Activity {
	private PXApplication      app;
	private final int          ACTION_GALLERY = 1;
	private final int          ACTION_CAMERA = 0;
	private LinearLayout       backBtnLayout;
	private Button             confirmBtn;
	private int                filterPreviewSize;
	private int                cameraHeaderHeight,cameraBottomHeight,cameraFooterHeight;
	private LinearLayout       header,footer,bottom;
	private GPUImageView       mGPUImageView;
	private LinearLayout.LayoutParams    paddingLayoutParams;
	private RelativeLayout.LayoutParams  imageLayoutParams;
	private ImageView          backBtn;
	/**
	 * Holds one background colour per entry of GlobalVariables.filterLinks. Only the selected
	 * position holds the dark colour. It must be allocated, by setFilters, before the adapter
	 * draws any item.
	 */
	private int[]              filterBgColor;
	private ImageView          cover;
	/**
	 * The filter now on the preview. It is null until the first thumbnail tap, so the image first
	 * shows with no filter set.
	 */
	private GPUImageFilter     mFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_filter);
		app=(PXApplication) getApplication();


		backBtn=(ImageView)findViewById(R.id.camera_filter_back);
		backBtnLayout=(LinearLayout)findViewById(R.id.camera_filter_back_layout);
		confirmBtn=(Button)findViewById(R.id.camera_filter_confirm);

		backBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Only swaps the back icon between pressed and normal. Returning false leaves the event
		// unconsumed, so the click listener above still receives the tap and finishes.
		backBtnLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					backBtn.setImageResource(R.drawable.camera_back_pressed);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					backBtn.setImageResource(R.drawable.camera_back_normal);
				}
				return false;
			}
		});


		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cover lies over the preview with the same size, and stays visible while the
				// save runs. Nothing hides it again; the activity finishes once the save callback
				// routes on.
				cover.setVisibility(View.VISIBLE);
				confirmFilter();
			}
		});


		cameraHeaderHeight=Extras.getCameraPadding();
		cameraFooterHeight=Extras.getCameraPadding();
		// The bottom strip gets whatever height is left after the two paddings and a square
		// preview as wide as the screen. For example, a 1080x1920 screen with 100 padding gives
		// 1920-100-100-1080 = 640, and thumbnails of 640*3/5 = 384.
		cameraBottomHeight=GlobalVariables.screenHeight-cameraFooterHeight-cameraHeaderHeight-GlobalVariables.screenWidth;
		filterPreviewSize=cameraBottomHeight*3/5;

		header=(LinearLayout) findViewById(R.id.camera_filter_header);
		footer=(LinearLayout)findViewById(R.id.camera_filter_footer);
		bottom=(LinearLayout)findViewById(R.id.camera_filter_bottom);
		// One LayoutParams instance is shared by the header and the footer, so both get the same
		// padding height.
		paddingLayoutParams=new LinearLayout.LayoutParams(GlobalVariables.screenWidth, Extras.getCameraPadding());
		header.setLayoutParams(paddingLayoutParams);
		footer.setLayoutParams(paddingLayoutParams);
		bottom.setLayoutParams(new LinearLayout.LayoutParams(GlobalVariables.screenWidth, cameraBottomHeight));

		mGPUImageView=(GPUImageView) findViewById(R.id.camera_filter_gpuimageview);
		cover=(ImageView) findViewById(R.id.cover);
		imageLayoutParams=new RelativeLayout.LayoutParams(GlobalVariables.screenWidth, GlobalVariables.screenWidth);
		mGPUImageView.setLayoutParams(imageLayoutParams);
		cover.setLayoutParams(imageLayoutParams);

		String filePath = getIntent().getStringExtra("filePath");

		// A path arrives when coming from CameraCrop. Otherwise the image is read from
		// app.captureUri; if decoding fails, the activity finishes before any filter list is set
		// up.
		if(filePath!=null){
			mGPUImageView.setImage(new File(filePath));
			setFilters();
		}
		else{
			try {
				mGPUImageView.setImage(MediaStore.Images.Media.getBitmap(getContentResolver(),app.captureUri));
				setFilters();
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			}
		}
	}
	
	private void setFilters(){

		setFilterBgColor();
		// Marks position 0 as selected at start, even though mFilter stays null until a tap.
		filterBgColor[0]=getResources().getColor(R.color.camera_background_dark);

		@SuppressWarnings("deprecation")
		final HorizontalListView mListView=(cn.trinea.android.common.view.HorizontalListView) findViewById(R.id.camera_filter_listview);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes filterLinks directly, the same index the adapter
				// uses for its name, thumbnail and colour.
				switchFilterTo(createFilterForType(
						getActivity(), GlobalVariables.filterLinks[position].type));
				// Resets every colour to normal, then darkens the tapped one. notifyDataSetChanged
				// makes the strip redraw with the new highlight.
				setFilterBgColor();
				filterBgColor[position]=getResources().getColor(R.color.camera_background_dark);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Each getView call inflates a fresh view; the recycled view passed in is ignored. getItem and
	 * getItemId return placeholders, because the click handler uses only the position.
	 */
	private BaseAdapter mAdapter=new BaseAdapter() {

		@Override
		public int getCount() {
			return GlobalVariables.filterLinks.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.filter_listview_item, null);
			ViewHolder holder = new ViewHolder();
			holder.layout=(LinearLayout) view.findViewById(R.id.layout);
			holder.title =(TextView) view.findViewById(R.id.title);
			holder.image =(ImageView) view.findViewById(R.id.image);

			// Each item is filterPreviewSize wide and as tall as the whole bottom strip. Its
			// thumbnail is a square of filterPreviewSize on each side.
			holder.layout.setLayoutParams(new LinearLayout.LayoutParams(filterPreviewSize,cameraBottomHeight));
			holder.image.setLayoutParams(new LinearLayout.LayoutParams(filterPreviewSize,filterPreviewSize));
			holder.layout.setBackgroundColor(filterBgColor[position]);
			holder.title.setText(GlobalVariables.filterLinks[position].name);//设置滤镜名称
			holder.image.setImageResource(GlobalVariables.filterLinks[position].res);//设置缩略图

			view.setTag(String.valueOf(position));//设置tag
			// Asks the GPU preview to redraw each time a list item is built.
			mGPUImageView.requestRender();

			return view;
		}

		class ViewHolder {
			public LinearLayout layout;
			public TextView title;
			public ImageView image;
		}
	};
	
	/**
	 * Replaces the array with a new one filled with the normal background colour. Callers then
	 * darken a single index.
	 */
	private void setFilterBgColor(){
		filterBgColor=new int[GlobalVariables.filterLinks.length];
		for(int i=0;i<filterBgColor.length;i++){
			filterBgColor[i]=getResources().getColor(R.color.camera_background);
		}
	}

	/**
	 * Maps each filter type to a new filter instance; NORMAL gives a plain GPUImageFilter with no
	 * effect. A type with no case throws IllegalStateException, which would crash the click
	 * handler.
	 */
	public GPUImageFilter createFilterForType(final Context context, final GlobalVariables.FilterType type) {
		switch (type) {
		case _1977:
			return new IF1977Filter(context);
		case AMARO:
			return new IFAmaroFilter(context);
		case BRANNAN:
			return new IFBrannanFilter(context);
		case EARLYBIRD:
			return new IFEarlybirdFilter(context);
		case HEFE:
			return new IFHefeFilter(context);
		case HUDSON:
			return new IFHudsonFilter(context);
		case INKWELL:
			return new IFInkwellFilter(context);
		case LOMOFI:
			return new IFLomoFilter(context);
		case LORDKELVIN:
			return new IFLordKelvinFilter(context);
		case NASHVILLE:
			return new IFNashvilleFilter(context);
		case NORMAL:
			return new GPUImageFilter();
		case RISE:
			return new IFRiseFilter(context);
		case SIERRA:
			return new IFSierraFilter(context);
		case SUTRO:
			return new IFSutroFilter(context);
		case TOASTER:
			return new IFToasterFilter(context);
		case VALENCIA:
			return new IFValenciaFilter(context);
		case WALDEN:
			return new IFWaldenFilter(context);
		case XPROLL:
			return new IFXprollFilter(context);
		default:
			throw new IllegalStateException("No filter of that type!");
		}

	}


	/**
	 * The filter is replaced only when none is set yet or the new one is of a different class.
	 * Tapping the current filter again leaves the preview unchanged. A null filter is ignored once
	 * one is set.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
		}
	}

	/**
	 * Reads the bitmap with the current filter applied and saves it under "GPUImage", named
	 * capturetime.jpg. The callback stores the saved URI in app.captureUri, then routes on
	 * app.CameraAction.
	 */
	private void confirmFilter(){
		GPUImage mGPUImage=mGPUImageView.getmGPUImage();
		Bitmap finalBitmap=mGPUImage.getBitmapWithFilterApplied();
		mGPUImage.saveToPictures(finalBitmap, "GPUImage", app.capturetime+".jpg", new GPUImage.OnPictureSavedListener() {
			@Override
			public void onPictureSaved(Uri uri) {
				app.captureUri=uri;
				if("CA_PublishPhoto".equals(app.CameraAction)){
					Intent i=new Intent(getActivity(), PublishPhoto.class);
					startActivity(i);
					finish();
				}
				else if("CA_PublishPhotoAdd".equals(app.CameraAction)){
					Intent i=new Intent(getActivity(), PublishPhoto.class);
					// The "Add" actions first close the activity held in app.storedActivity, so
					// the newly started screen takes its place.
					app.storedActivity.finish();
					startActivity(i);
					finish();
				}
				else if("CA_WritePostAdd".equals(app.CameraAction)){
					Intent i=new Intent(getActivity(), CommunityWritePost.class);
					app.storedActivity.finish();
					startActivity(i);
					finish();
				}
				else{
					// Any other action, including a null one, goes to SwapGroupActivity with the
					// file path resolved from the saved URI.
					final Intent i=new Intent(CameraFilter.this, SwapGroupActivity.class);
					i.putExtra("filePath", FileUtils.getRealPathFromURI(uri,CameraFilter.this));

					startActivity(i);
					finish();
				}	
			}
		});
	}

	private Context getActivity(){
		return this;
	}
}
