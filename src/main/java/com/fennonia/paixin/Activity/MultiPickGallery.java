/*
 * Lets the user pick one or several images from the device's external MediaStore image collection
 * and returns their file paths to the caller. The intent action chooses the mode. In multiple-pick
 * mode, taps toggle cells in a GridView backed by MultiPickGalleryAdapter, and each selected image
 * is mirrored in a strip of thumbnails. In single-pick mode, the tapped path is returned at once.
 * The image list comes from a MediaStore query that runs through a handler created on the main
 * thread, before the grid is filled. pickedPhotoList and the strip's child views are kept in the
 * same order, so an index into one is valid in the other; deselecting from the strip while the
 * grid cell is off screen starts a polling Timer that is tracked in removeTimers and cancelled in
 * onDestroy.
 */
package com.fennonia.paixin.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonia.paixin.Adapter.MultiPickGalleryAdapter;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.model_data.MultiPickGalleryItemData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MultiPickGallery extends ActionBarActivity {

    private DisplayImageOptions roundedCornerOptions;
    private GlobalHeaderBar globalHeaderBar;
    private ViewGroup galleryBottom;
    private TextView galleryLimitation;
    /**
     * Items shown in the thumbnail strip, in the same order as pickedPhotoContainer's children;
     * removePickedPhoto relies on this to remove a child view by list index.
     */
    private List<MultiPickGalleryItemData> pickedPhotoList = new ArrayList<MultiPickGalleryItemData>();
    /**
     * Maximum number of images in multiple-pick mode: 6 unless the launching intent carries a
     * "total" extra other than -1.
     */
    private int total = 6;
    /**
     * Timers started by removeLater that are still polling; each one cancels and removes itself
     * once its cell is found, and onDestroy cancels the rest.
     */
    private final List<Timer> removeTimers = new ArrayList<Timer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.multi_pick_gallery);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        // -1 is the sentinel for an absent extra, so a caller cannot pass -1 itself; any other
        // value, including 0, replaces the default.
        if (getIntent().getIntExtra("total", -1) != -1) {
            total = getIntent().getIntExtra("total", -1);
        }
        globalHeaderBar = new GlobalHeaderBar(getActivity(),
                new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
                    @Override
                    public void left() {
                        finish();
                    }

                    @Override
                    public void center() {

                    }

                    @Override
                    public void right() {
                        // The confirm button returns the selected paths as the "all_path" string
                        // array, in the order of the adapter's getSelected list; with nothing
                        // selected the array is empty.
                        ArrayList<MultiPickGalleryItemData> selectedItems = multiPickGalleryAdapter.getSelected();
                        String[] all_path = new String[selectedItems.size()];

                        for (int i = 0; i < all_path.length; i++) {
                            all_path[i] = selectedItems.get(i).sdcardPath;
                        }

                        Intent data = new Intent().putExtra("all_path", all_path);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
        );
        globalHeaderBar.setValue(true, "相机胶卷", false, null, true, "确定", false, -1);

        // Without an action the pick mode cannot be chosen, so the activity closes before init
        // runs.
        action = getIntent().getAction();
        if (action == null) {
            finish();
            return;
        }

        // Must be assigned before init, because the adapter and the scroll listener are both built
        // with this loader.
        galleryImageLoader = ImageLoader.getInstance();

        init();
    }

    private ViewGroup pickedPhotoContainer;

    private ImageLoader pickedPhotoImageLoader;
    Handler handler;
    GridView gridGallery;
    MultiPickGalleryAdapter multiPickGalleryAdapter;

    ImageView imgNoMedia;

    String action;

    private ImageLoader galleryImageLoader;

    private void init() {
        handler = new Handler();
        gridGallery = (GridView) findViewById(R.id.gridGallery);

        pickedPhotoContainer = (ViewGroup) findViewById(R.id.gallery_picked_photo_container);

        galleryBottom = (ViewGroup) findViewById(R.id.gallery_bottom);
        galleryLimitation = (TextView) findViewById(R.id.gallery_limitation);


        System.out.println(gridGallery.getNumColumns());
        gridGallery.setFastScrollEnabled(true);
        multiPickGalleryAdapter = new MultiPickGalleryAdapter(getApplicationContext(), galleryImageLoader);
        // Pauses image loading while the grid is scrolled or flung, so thumbnails load once
        // scrolling stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(galleryImageLoader, true, true);
        gridGallery.setOnScrollListener(listener);

        // An action that matches neither string leaves the grid without an item click listener.
        if (action.equalsIgnoreCase("Paixin.ACTION_MULTIPLE_PICK")) {

            gridGallery.setOnItemClickListener(mItemMulClickListener);

            multiPickGalleryAdapter.setMultiplePick(true);

        } else if (action.equalsIgnoreCase("Paixin.ACTION_PICK")) {

            gridGallery.setOnItemClickListener(mItemSingleClickListener);

            multiPickGalleryAdapter.setMultiplePick(false);

        }

        gridGallery.setAdapter(multiPickGalleryAdapter);

        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);


        // handler was created on the main thread earlier in this method, so the posted Runnable,
        // including the MediaStore query and the adapter fill, runs on the main thread rather than
        // on this worker thread.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler.post(new Runnable() {

                    public void run() {
                        multiPickGalleryAdapter.addAll(getGalleryPhotos());
                        checkImageStatus();
                    }
                });

                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Shows the no-media image when the adapter holds no items, for example when every image path
     * contained ".paixin" or the query threw.
     */
    private void checkImageStatus() {
        if (multiPickGalleryAdapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the same "all_path" result as the header bar's confirm button and closes the
     * activity.
     */
    View.OnClickListener mOkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<MultiPickGalleryItemData> selectedItems = multiPickGalleryAdapter.getSelected();
            String[] all_path = new String[selectedItems.size()];

            for (int i = 0; i < all_path.length; i++) {
                all_path[i] = selectedItems.get(i).sdcardPath;
            }

            Intent data = new Intent().putExtra("all_path", all_path);
            setResult(RESULT_OK, data);
            finish();

        }
    };

    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // ignore new picks once the limit is reached; deselecting is still allowed
            if (multiPickGalleryAdapter.getSelected().size() != total || multiPickGalleryAdapter.getItem(position).isSeleted) {
                // Toggles the tapped item's selected state; every check below reads the state
                // after this toggle.
                multiPickGalleryAdapter.changeSelection(v, position);

                // The bottom bar with the count label is shown only while at least one image is
                // selected.
                if (multiPickGalleryAdapter.getSelected().size() > 0) {
                    galleryBottom.setVisibility(View.VISIBLE);
                } else {
                    galleryBottom.setVisibility(View.GONE);
                }

                // addOrRemove returns 1 when the position is now in the selected list, meaning
                // this tap selected it; otherwise the tap deselected it and its strip entry goes.
                if(addOrRemove(position) == 1) {
                    // add a picked photo
                    addPickedPhoto(multiPickGalleryAdapter.getItem(position));
                } else {
                    removePickedPhoto(position);
                }

                int selected = multiPickGalleryAdapter.getSelected().size();
                // remain is how many more may be picked: with total 6 and 2 selected it is 4, and
                // the label shows both numbers.
                int remain = total - selected;
                galleryLimitation.setText("已选" + selected + "张，还可以选择" + remain + "张");
            }
        }
    };

    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            // Single-pick mode returns the tapped item's path as "single_path" right away, without
            // touching selection state.
            MultiPickGalleryItemData item = multiPickGalleryAdapter.getItem(position);

            Intent data = new Intent().putExtra("single_path", item.sdcardPath);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private ArrayList<MultiPickGalleryItemData> getGalleryPhotos() {
        ArrayList<MultiPickGalleryItemData> galleryList = new ArrayList<MultiPickGalleryItemData>();

        try {
            // Only the file path and the row id are read, ordered by _ID ascending.
            final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            final String orderBy = MediaStore.Images.Media._ID;

            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor imagecursor = managedQuery(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, orderBy);

            if (imagecursor != null && imagecursor.getCount() > 0) {

                while (imagecursor.moveToNext()) {
                	// skip the app's own ".paixin" images
                	if(!imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)).contains(".paixin")){
                		
                		MultiPickGalleryItemData item = new MultiPickGalleryItemData();

                		int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);

                		galleryList.add(item);
                		
                		item.sdcardPath = imagecursor.getString(dataColumnIndex);
                	}
                }
            }
        } catch (Exception e) {
            // Any failure during the query or iteration is logged, and the images gathered so far
            // are still returned.
            e.printStackTrace();
        }

        // Reverses the _ID-ascending order so rows with the highest _ID appear first in the grid.
        Collections.reverse(galleryList);
        return galleryList;
    }



    /**
     * Returns this activity as the Context for the header bar, action bar and inflater calls.
     */
    private Context getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Stops timers still polling for an off-screen cell so they post no more messages after
        // the activity is gone.
        for (Timer t : removeTimers) {
            t.cancel();
        }
        removeTimers.clear();
        super.onDestroy();
    }

    private void addPickedPhoto(final MultiPickGalleryItemData itemData) {
        // Appended here and, at the end of this method, to the end of the container, keeping list
        // and views in the same order.
        pickedPhotoList.add(itemData);
        View child = LayoutInflater.from(getActivity()).inflate(R.layout.picked_photo_item, pickedPhotoContainer, false);

        final ViewHolder holder = new ViewHolder();
        holder.photo = (ImageView) child.findViewById(R.id.picked_photo_item_photo);
        holder.delete = (ImageView) child.findViewById(R.id.picked_photo_item_delete);
        holder.container = (ViewGroup) child.findViewById(R.id.picked_photo_item_layout);
        // Each strip cell is a square a quarter of the screen width wide, e.g. 270 by 270 pixels
        // on a 1080-pixel-wide screen.
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(
                GlobalVariables.screenWidth / 4,
                GlobalVariables.screenWidth / 4
        ));

        try {
            // Loads the file through the image loader: a placeholder is shown when loading starts,
            // and on success the bitmap is cropped to a square and given rounded corners at the
            // cell size.
            galleryImageLoader.displayImage("file://" + itemData.sdcardPath, holder.photo, new
                    ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            holder.photo.setImageResource(R.drawable.default_sent_image);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            Log.d(String.valueOf(itemData.position), "loaded");
                            ((ImageView) view).setImageBitmap(ImageUtils.toRoundCorner(ImageUtils.ImageCropToSquare(bitmap), GlobalVariables.screenWidth / 4, GlobalVariables.imageRadiusRatio));
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.delete.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Removes the strip entry first, then clears the grid selection. When the
                        // cell is visible its view is updated directly; otherwise only the adapter
                        // state is toggled, and removeLater refreshes the cell once it is scrolled
                        // into view.
                        removePickedPhoto(itemData.position);
                    	
                        int visibleInd = getItemVisibleIndex(itemData);
                        if(visibleInd != -1) {
                            multiPickGalleryAdapter.changeSelection(gridGallery.findViewById(visibleInd), itemData.position);
                        } else {
                        	multiPickGalleryAdapter.changeSelection(itemData.position);
                            removeLater(itemData);
                        }
                        // Refreshes the bottom bar and the count label the same way a grid tap
                        // does.
                        if (multiPickGalleryAdapter.getSelected().size() > 0) {
                            galleryBottom.setVisibility(View.VISIBLE);
                        } else {
                            galleryBottom.setVisibility(View.GONE);
                        }
                        int selected = multiPickGalleryAdapter.getSelected().size();
                        int remain = total - selected;
                        galleryLimitation.setText("已选" + selected + "张，还可以选择" + remain + "张");
                    }
                }
        );
        pickedPhotoContainer.addView(child);
    }


    // polls until the item's grid cell becomes visible, then updates its selection view
    private void removeLater(final MultiPickGalleryItemData itemData) {
        // The timer runs on its own thread, so it only sends messages; view lookups happen in
        // myHandler, which is created on the thread that ran the delete click.
        final Timer timer = new Timer();
        removeTimers.add(timer);
        final android.os.Handler myHandler = new android.os.Handler() {
            @Override
            public void handleMessage( Message msg ) {
                switch (msg.what){
                    case 1:
                        int visibleInd = getItemVisibleIndex(itemData);
                        
                        if(visibleInd != -1){
                            // Once the cell is on screen, its view is updated to match the
                            // adapter's state, and this timer is cancelled and dropped from
                            // removeTimers so onDestroy does not handle it again.
                            multiPickGalleryAdapter.applySelection(gridGallery.findViewById(visibleInd),itemData.position);
                            removeTimers.remove(timer);
                            timer.cancel();
                        }
                        break;
                }
            }
        };
        TimerTask task = new TimerTask() {
            public void run () {
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessage(message);
            }
        };

        // The first check runs after 10 ms, then every 10 ms until the cell is found or onDestroy
        // cancels the timer.
        timer.schedule(task, 10, 10);
    }

    /**
     * Returns the index, among the visible cells, of the grid cell showing itemData, or -1 if no
     * visible cell shows it.
     */
    private int getItemVisibleIndex(MultiPickGalleryItemData itemData) {
        // Checks views with ids 0 through last minus first visible position; with positions 12 to
        // 23 visible it checks ids 0 to 11, comparing the item position stored as each image
        // view's tag.
        for(int i=0;i<=gridGallery.getLastVisiblePosition()-gridGallery.getFirstVisiblePosition();i++) {
            if(gridGallery.findViewById(i)!=null){
                int ind = (Integer) ((MultiPickGalleryAdapter.ViewHolder)gridGallery.findViewById(i).getTag()).image.getTag();
                if(ind == itemData.position) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void removePickedPhoto(int position) {
        // index counts loop iterations, so when the loop breaks it equals the match's place in
        // pickedPhotoList and therefore its child index in the container.
        MultiPickGalleryItemData picked = null;
        int index = -1;
        for (MultiPickGalleryItemData itemData : pickedPhotoList) {
            index++;
            if (position == itemData.position) {
                picked = itemData;
                break;
            }
        }

        // When no entry has this position, nothing is removed.
        if (picked == null || -1 == index) {
            return;
        }
        pickedPhotoList.remove(picked);
        pickedPhotoContainer.removeViewAt(index);
        System.out.println("remove: " + index);
    }

    /**
     * Meant to be called after the selection toggle: returns 1 if postion is among the selected
     * items, otherwise -1.
     */
    private int addOrRemove(int postion) {
        for (MultiPickGalleryItemData itemData : multiPickGalleryAdapter.getSelected()) {
            if (itemData.position == postion) {
                return 1; // add
            }
        }
        return -1; //remove
    }

    /**
     * Holds the views of one strip cell while addPickedPhoto sets it up.
     */
    public class ViewHolder {
        ImageView photo;
        ImageView delete;
        ViewGroup container;
    }


}
