/*
 * Shows one photo channel, identified by the "idx" Intent extra, as two tabs of FragmentPhoto
 * lists fed by channel URLs that differ only in the hot flag. The header's right button opens an
 * action sheet for publishing, either from the camera or from a multi-image picker. Results come
 * back through onActivityResult: a camera shot goes to CropSquare and then CameraFilter, while
 * picked images go straight to PublishPhoto. Every hand-off passes its data through fields on the
 * shared PXApplication instead of Intent extras. onResume consumes one-shot flags on that object
 * to switch to the newest tab or to start a pending share.
 */
package com.fennonia.paixin.Activity_Photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.fennonia.paixin.Activity_Camera.CameraFilter;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.FragmentInterface;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.UmengShare;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.fragment.BaseFragment;
import com.fennonia.paixin.fragment.BaseFragmentActivity;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.fennonia.paixin.fragment.TabFragment;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverDetail extends BaseFragmentActivity implements FragmentInterface {


    // ---- header section
    private GlobalHeaderBar globalHeaderBar;

    /**
     * Tab labels, in the same order as mSubFragments.
     */
    private String[] tabTitle = null;

    private BaseFragment[] mSubFragments = null;
    private Bundle allBundle;
    /**
     * Channel id taken from the starting Intent; it is used in both feed URLs and copied to
     * app.channelId when publishing.
     */
    private String idx;
    private Bundle selectedBundle;

    // ----------Fragment--------------------------------------------
    private TabFragment mTabFragment;

    /**
     * Shared application object that carries flags and data between this screen and the camera,
     * crop and publish screens.
     */
    private PXApplication app = PXApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fresh tab fragment is created below in initBaseClientView, so the restored copies
        // are removed to leave only one set. tempFileUrl is brought back so that a camera result
        // arriving after re-creation still points at the captured file.
        if (savedInstanceState != null) {
            // The system restores the fragments
            // on its own, so get rid
            // of them now.
            FragmentManager manager = getSupportFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            FragmentTransaction ft = manager.beginTransaction();
            for (Fragment fragment : fragments) {
                ft.remove(fragment);
            }
            ft.commit();
            tempFileUrl = savedInstanceState.getString("tempFileUrl", tempFileUrl);
        }
        setContentView(R.layout.activity_dy_ne);

        // Precondition: the starting Intent must carry extras that include an "idx" string.
        idx = getIntent().getExtras().getString("idx");

        initBaseClientView();
        findViewsAndSetListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // showNew is a one-shot flag, cleared before switching to page 1 (the "最新" tab).
        if (app.showNew) {
            app.showNew = false;
            mTabFragment.onPageSelected(1);
        }
        
        // Runs on every resume, but toShare clears its flag first, so each requested share starts
        // only once.
        toShare();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tempFileUrl", tempFileUrl);
    }

    private void  toShare() {
        if (app.toShare) {
            app.toShare = false;

            new UmengShare(this).start(app.toShareSina, app.toShareWechat, app.toShareQzone,  
                    app.shareContent, app.shareImageUrl, app.shareTargetUrl);
        }
    }

    /**
     * Builds a sheet with "拍照" and "相册" as the other buttons, so their indexes 0 and 1 line up
     * with ACTION_CAMERA and ACTION_GALLERY.
     */
    private void goPublish() {
        setTheme(R.style.ActionSheetStyleChaos);
        ActionSheet.createBuilder(getActivity(), getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "相册")
                // menu choice
                .setHeaderTitle("发图") // title of action sheet
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

                        if (index == ACTION_CAMERA) {
                            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            try {
                                // The camera always writes to the same cache file; deleting and
                                // recreating it gives the camera an empty target instead of a
                                // photo left from an earlier shot.
                                tempFileUrl = getExternalCacheDir().getAbsolutePath()
                                        + "/capture.jpg";
                                File tempFile = new File(tempFileUrl);
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                                tempFile.createNewFile();
                                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                                startActivityForResult(it, ACTION_CAMERA);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                Toast.makeText(getActivity(), "无法启动相机", Toast.LENGTH_SHORT).show();
                            }
                        } else if (ACTION_GALLERY == index) {
                            // Asks a picker for up to 6 images under request code 200, and expects
                            // the chosen paths back in the "all_path" string array.
                            Intent i = new Intent("Paixin.ACTION_MULTIPLE_PICK");
                            i.putExtra("total", 6);
                            startActivityForResult(i, 200);
                        }
                    }
                }).show();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picked images are stored as app.capturePaths, and this screen closes once PublishPhoto
        // is started.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            String[] all_path = data.getStringArrayExtra("all_path");
            app.capturePaths = new ArrayList<String>();
            app.capturePaths.addAll(Arrays.asList(all_path));
            Intent intent = new Intent(getActivity(), PublishPhoto.class);
            app.CameraAction = app.CA_PublishPhoto;
            app.channelId = idx;
            startActivity(intent);
            finish();
        } else if (requestCode == ACTION_CAMERA && resultCode == Activity.RESULT_OK) {

            try {
                // The captured file is copied into the system media store; if insertImage returns
                // null, nothing further happens.
                String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), tempFileUrl,
                        null, null);
                if (inserted != null) {
                    Uri uri = Uri.parse(inserted);

                    Intent intent = new Intent(getActivity(), CropSquare.class);
                    // The full bitmap goes to CropSquare through app.galleryBitmap, and this
                    // screen waits for the crop result.
                    app.galleryBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    startActivityForResult(intent, CropSquare.INTENT_CODE);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CropSquare.INTENT_CODE
                && resultCode == Activity.RESULT_OK) {
            // The crop result's file path is handed to CameraFilter together with the publish mode
            // and channel, then this screen closes.
            app.capturetime = System.currentTimeMillis();
            String filePath = data.getStringExtra("filePath");
            Intent intent = new Intent();
            intent.setClass(getActivity(), CameraFilter.class);
            intent.putExtra("filePath", filePath);
            app.CameraAction = app.CA_PublishPhoto;
            app.channelId = idx;
            startActivity(intent);
            finish();
        }
        
        // Every result, including those handled above, is also passed to the Umeng SSO handler
        // registered for its request code, so sharing logins can complete.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode) ;
        if (ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * These values double as action-sheet button indexes, and ACTION_CAMERA is also the camera
     * request code.
     */
    private final int ACTION_GALLERY = 1;
    private final int ACTION_CAMERA = 0;

    /**
     * Default path only; it is replaced by the cache-dir path when the camera is launched.
     */
    private String tempFileUrl = "/mnt/sdcard/temp.jpg";

    /**
     * Runs its setup only while mSubFragments is null. Tab 0 ("热门") gets the hot=1 URL and tab 1
     * ("最新") gets hot=0; for idx "12" tab 0 loads channel?id=12&hot=1.
     */
    private void initBaseClientView() {

        tabTitle = new String[] {
                "热门", "最新"
        };

        if (mSubFragments == null) {
            mSubFragments = new BaseFragment[] {
                    new FragmentPhoto(), new FragmentPhoto()
            };
            allBundle = new Bundle();
            allBundle.putString("from", "DiscoverAll");
            allBundle.putString("url", "http://photos.example/api/channel?id=" + idx + "&hot=0");

            selectedBundle = new Bundle();
            selectedBundle.putString("from", "DiscoverSelected");
            selectedBundle.putString("url", "http://photos.example/api/channel?id=" + idx + "&hot=1");

            mSubFragments[1].setArguments(allBundle);
            mSubFragments[0].setArguments(selectedBundle);

            mTabFragment = TabFragment.newInstance(tabTitle, mSubFragments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, mTabFragment).commit();
        }
    }

    /**
     * Left closes the screen, and right starts the publish flow through goPublish.
     */
    private void findViewsAndSetListeners() {

        globalHeaderBar = new GlobalHeaderBar(getActivity(),
                new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

                    @Override
                    public void right() {
                        goPublish();
                    }

                    @Override
                    public void left() {
                        finish();
                    }

                    @Override
                    public void center() {

                    }
                });
        globalHeaderBar
                .setValue(true, "频道", false, null, false, null, true, R.drawable.btn_photo_publish_selector);
    }

    /**
     * Returns the activity as a Context for the anonymous listeners and the Intents they build.
     */
    private Context getActivity() {
        return this;
    }

}
