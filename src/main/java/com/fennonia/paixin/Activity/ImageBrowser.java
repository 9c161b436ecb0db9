/*
 * Shows a set of images as swipeable full-screen pages, one per URL from the "urls" intent extra,
 * with a one-based "current/total" counter in the header bar. Each image is loaded from an
 * in-memory cache, then from a local temp file, then from the network. The optional "index" extra
 * picks the starting page. Tapping anywhere closes the screen. Long-pressing an image opens an
 * action sheet whose save entry stores that page's view and URL in fields, which SaveTask then
 * reads to write the picture to storage.
 */
package com.fennonia.paixin.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennonia.paixin.Adapter.BannerPagerAdapter;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.viewPagerIndicator.BannerPagerView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowser extends ActionBarActivity implements ActivityMethods,Runnable {
	private String[] urls;
	private GlobalHeaderBar globalHeaderBar;

	private RelativeLayout layout;
	private BannerPagerView bannerPagerView;

	/**
	 * Image view and URL of the page whose save option was picked last. They are written in the
	 * action sheet listener and read by SaveTask and run, so both must be set before either of
	 * those runs.
	 */
	private ImageViewTouch toSaveImageView;
	private String toSaveUrl;
	/**
	 * Stays -1 unless the "index" extra is present, and keeps the parsed value even when it is out
	 * of range and no page was selected.
	 */
	private int index=-1;

	private Handler handler=new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		Extras.setActionBarLayout(getActivity(),R.layout.global_header_bar_common);

		// Must not be null: findViewsAndSetListeners reads urls.length and iterates urls, so a
		// missing "urls" extra throws NullPointerException there.
		urls=getIntent().getStringArrayExtra("urls");
		findViewsAndSetListeners();
	}

	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar=new GlobalHeaderBar(getActivity(),new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			
			@Override
			public void right() {
			}
			
			@Override
			public void left() {
				finish();
			}
			
			@Override
			public void center() {
				
			}
		});
		// The counter is one-based. With 3 URLs it starts as "1/3", and an empty array would show
		// "1/0".
		globalHeaderBar.setValue(true, "返回", true, String.valueOf(1)+"/"+String.valueOf(urls.length), false, null, false, -1);
		
		layout=(RelativeLayout) findViewById(R.id.layout);
		
		bannerPagerView=new BannerPagerView(getActivity(), new BannerPagerAdapter(getPagers()));
		// The dot indicator is hidden because the header counter, updated in onPageSelected, shows
		// the position instead.
		bannerPagerView.circleIndicator.setVisibility(View.GONE);
		layout.addView(bannerPagerView);
		
		if(getIntent().getStringExtra("index")!=null){
			// The extra is a String, and Integer.parseInt throws NumberFormatException for
			// non-numeric text. Example: with 3 URLs, "1" selects the second page and shows "2/3";
			// "5" fails the range check, leaving the first page and "1/3".
			index=Integer.parseInt(getIntent().getStringExtra("index"));
			if(index>=0&&index<urls.length){
				bannerPagerView.pager.setCurrentItem(index);
				globalHeaderBar.setValue(true, "返回", true, String.valueOf(index+1)+"/"+String.valueOf(urls.length), false, null, false, -1);
			}
		}
		
		// The listener is attached after the optional setCurrentItem above, which is why that
		// branch sets the header text itself.
		bannerPagerView.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				globalHeaderBar.setValue(true, "返回", true, String.valueOf(position+1)+"/"+String.valueOf(urls.length), false, null, false, -1);				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Pages are built in array order, so a page's position equals its URL's index. Each page's
	 * image closes the browser on tap and offers saving that same image on long press.
	 */
	private List<View> getPagers(){
		List<View> views=new ArrayList<View>();
		for(final String url:urls){
			View root=LayoutInflater.from(getActivity()).inflate(R.layout.image_browser_item, null);
			final ImageViewTouch imageView=(ImageViewTouch) root.findViewById(R.id.image);
			setImage(url, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The theme is applied before the action sheet is built, so the sheet is
					// created under this style.
					setTheme(R.style.ActionSheetStyleChaos);
					ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("保存图片")
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {
                        @Override public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // Index 0 is the only other button, the save entry. The view and URL
                            // go into fields because SaveTask reads them rather than taking
                            // parameters.
                            if (index == 0) {
                            	toSaveImageView=imageView;
                            	toSaveUrl=url;
                            	new SaveTask().execute();
                            }
                        }
                    }).show();
					return true;
				}
			});
			views.add(root);
		}
		return views;
	}
	
	/**
	 * The id is the text after the last "/" of the URL, so ".../img/abc.jpg" gives "abc.jpg", and
	 * a URL with no "/" uses the whole string. A cache hit is shown directly. A temp file is
	 * decoded and added to the cache. Otherwise UilUtils downloads the image. A null URL, or a
	 * file that fails to decode, leaves the view empty.
	 */
	private void setImage(String url,ImageView imageView){
		if(url!=null){
			String id=url.substring(url.lastIndexOf("/")+1);
			if(ChatImageCache.getInstance().get(id)!=null){
				imageView.setImageBitmap(ChatImageCache.getInstance().get(id));
			}
			else{
				File file=Environment.getExternalStoragePublicDirectory(".paixin/temp/"+id);
				if(file.exists()&&file.isFile()){
					Bitmap bitmap=BitmapFactory.decodeFile(file.getPath());
					if(bitmap!=null){
						ChatImageCache.getInstance().put(id,bitmap);
						imageView.setImageBitmap(bitmap);
					}
				}
				else{
					UilUtils.UilDownloadRawImage(imageView, url, id);
				}
			}
		}
	}
	
	@Override
	public Context getActivity() {
		return this;
	}
	
	@Override
	public void run() {
		// Copies the view's drawing cache and saves it under the URL's last segment, then toasts
		// the path. It touches a view and shows a Toast, so it has to run on the UI thread.
		toSaveImageView.setDrawingCacheEnabled(true);
		Bitmap bitmap=Bitmap.createBitmap(toSaveImageView.getDrawingCache());
		toSaveImageView.setDrawingCacheEnabled(false);
		if(bitmap!=null){
			Toast.makeText(getActivity(), "已保存到："+FileUtils.saveMyBitmapToPaixinFolder(toSaveUrl.substring(toSaveUrl.lastIndexOf("/")+1), bitmap), Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Splits a save across threads: the view snapshot is taken on the UI thread in onPreExecute,
	 * the file is written in doInBackground, and the toast is shown in onPostExecute.
	 */
	public class SaveTask extends AsyncTask<String, Void, String>{

		private Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			toSaveImageView.setDrawingCacheEnabled(true);
			Bitmap cache=toSaveImageView.getDrawingCache();
			// getDrawingCache can return null, in which case nothing is saved and no toast
			// appears. The copy is made before the cache is disabled because disabling it can
			// release that bitmap.
			bitmap=cache!=null?Bitmap.createBitmap(cache):null;
			toSaveImageView.setDrawingCacheEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			if(bitmap!=null){
				return "已保存到："+FileUtils.saveMyBitmapToPaixinFolder(toSaveUrl.substring(toSaveUrl.lastIndexOf("/")+1), bitmap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.big_to_small);
	}
}
