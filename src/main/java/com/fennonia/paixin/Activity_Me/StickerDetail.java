/*
 * Shows one sticker package and downloads, extracts and registers it as an owned sticker set.
 * onCreate reads the sticker from GlobalVariables, builds the header and views, then asks the
 * server for details. The response callback fills the views, derives the zip and extract paths and
 * either shows the owned state or calls downloadInit. downloadInit wires DownloadManager, a
 * content observer and a completion receiver. All of these feed updateView, which posts status to
 * MyHandler. MyHandler redraws the progress UI and, after a successful download the user started
 * here, checks and unzips the file and records it in shared preferences.
 */
package com.fennonia.paixin.Activity_Me;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.DownloadManagerPro;
import cn.trinea.android.common.util.PreferencesUtils;

import com.android.http.RequestManager;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.ToEntityUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.Util.ZIP;
import com.fennonia.paixin.model_data.StickerItemDataModel;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows the detail of a sticker package, downloads its zip file with the
 * DownloadManager into DOWNLOAD_FOLDER_NAME and extracts it to sticker_id.
 */

public class StickerDetail extends ActionBarActivity{
	private ScrollView scrollView;
	
	private ImageView cover;
	private TextView title;
	private LinearLayout previewLayout, authorLayout;
	
	private Button downloadButton;
	
	private ImageView authorAvatar;
	private TextView authorName, authorAbout;
	
	private LinearLayout.LayoutParams layoutParams, previewLayoutParams, previewBarParams, previewContatinerParams;
	private LinearLayout previewBar;
	private ImageView preview;
	
	/**
	 * Avatar side length in pixels, used both for the view's layout params and for the
	 * rounded-corner image request in setViews.
	 */
	private int authorAvatarSize = LayoutResizer.getRealWidth(80);
	
	/**
	 * Grid counters for the preview images, filled in setViews from the size of previewList.
	 */
	private int previewNum, previewRow, previewRemain, previewSize;
	
	private StickerItemDataModel stickerData;
	
	/*global header*/
	private GlobalHeaderBar globalHeaderBar;
	
	/*download resources*/
	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;
	private DownloadChangeObserver downloadObserver;
	private CompleteReceiver completeReceiver;
	
	/**
	 * Folder name under the public external storage root; the zip and its extract folder are both
	 * placed inside it.
	 */
	private String DOWNLOAD_FOLDER_NAME = ".paixin";
	private String DOWNLOAD_FILE_NAME;
	private String DOWNLOAD_URL;
	/**
	 * Set to the zip file name in getData, so each sticker id stores its own download id in
	 * preferences.
	 */
	private String KEY_NAME_DOWNLOAD_ID;
	/**
	 * Zero until initData reads a stored id or the download button enqueues a new request.
	 */
	private long downloadId = 0;
	private Context context;
	private File folder, downloadFile, extractFolder;
	private String DOWNLOAD_FOLDER_PATH;
	private String DOWNLOAD_FILE_PATH;
	/**
	 * Absolute paths copied from the File fields in getData; MyHandler passes them to the zip
	 * check, the unzip and the preference entry.
	 */
	private String EXTRACT_PATH;
	
	/*views and view resources*/
	private LinearLayout layout;
	private TextView downloadSize, downloadPrecent;
	private ProgressBar downloadProgress;
	private Button downloadCancel;
	private LinearLayout progressbarLayout;
	
	private MyHandler handler;
	
	/**
	 * Set when the user presses download in this activity instance; only then does a successful
	 * status trigger extraction, and a failed or reset status clears it.
	 */
	private boolean downloadClicked = false;
	
	public static final int KB_2_BYTE = 1024;
    /**
     * 1024 * 1024 = 1,048,576 bytes, the threshold getAppSize uses for the M unit.
     */
    public static final int MB_2_BYTE = KB_2_BYTE * 1024;
    
	/*data and other resources*/
	private PXApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置布局文件
		setContentView(R.layout.activity_sticker_detail);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		
		app = (PXApplication) getApplication();
		
		// Must be set before this activity starts; idx and title are read at once, and getData
		// later adds the detail fields to this same object.
		stickerData = GlobalVariables.stickerData;
		
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override
			public void right() {}
			
			@Override
			public void left() {
				finish();
			}

			@Override
			public void center() {}
		});
		/*global header bar data init*/
		globalHeaderBar.setValue(false, null, true, stickerData.title, false, null, false, 0);
		
		findViewsAndSetListeners();

	}
	
	private void downloadInit(){
		// handler must exist before the observer below is built and before initData calls
		// updateView, since both use it.
		context = getActivity();
		handler = new MyHandler();
		// 下载管理
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		
        downloadManagerPro = new DownloadManagerPro(downloadManager);
 
        // 启动上一个下载界面传递来的Uri
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // Shows the incoming intent's data URI, if any, as a long toast.
                Toast.makeText(context, data.toString(), Toast.LENGTH_LONG).show();
            }
        }
 
        initView();
        initData();
        downloadObserver = new DownloadChangeObserver();
        // Observes every change under the download content URI, so updateView runs on each
        // progress change, not only on completion.
        getContentResolver().registerContentObserver(DownloadManagerPro.CONTENT_URI, true, downloadObserver);
		completeReceiver = new CompleteReceiver();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	
	private void findViewsAndSetListeners(){
		cover  = (ImageView) findViewById(R.id.sticker_detail_cover);
		title = (TextView) findViewById(R.id.sticker_detail_title);
		
		layout = (LinearLayout) findViewById(R.id.sticker_detail_layout);
		scrollView = (ScrollView) findViewById(R.id.sticker_detail_scrollview);
		// The content stays hidden until getData's response succeeds; on a request error or a
		// non-1 ret it is never shown.
		scrollView.setVisibility(View.GONE);
		previewLayout = (LinearLayout) findViewById(R.id.sticker_detail_preview_layout);
		progressbarLayout = (LinearLayout) findViewById(R.id.sticker_detail_progressbar_layout);
		progressbarLayout.setVisibility(View.GONE);
		
		downloadButton = (Button) findViewById(R.id.sticker_detail_download);
		
		authorLayout = (LinearLayout) findViewById(R.id.sticker_detail_author_layout);
		authorAvatar = (ImageView) findViewById(R.id.sticker_detail_author_avatar);
		authorAvatar.setLayoutParams(new LinearLayout.LayoutParams(authorAvatarSize, authorAvatarSize));
		
		authorName = (TextView) findViewById(R.id.sticker_detail_author_name);
		authorAbout = (TextView) findViewById(R.id.sticker_detail_author_about);
		
		/*background data init*/
		getData();
	}
	
	/*this method will send request to get the sticker data, which we can use to set the layout*/
	private void getData(){
		// Runs asynchronously; everything that depends on the server detail, including the
		// download paths and downloadInit, happens inside onSuccess.
		String url = "http://sticker-service.example/api/emotion?id=" + stickerData.idx;
		RequestManager.getInstance().get(url, new RequestManager.RequestListener() {
			@Override
			public void onSuccess(String response, String url, int actionId) {
				// The token is refreshed from every response, before the ret code is checked.
				NetUtils.updateTokenFromResponse(response);
				if(1 == NetUtils.getRetFromResponse(response)){
					ToEntityUtils.addStickerDetailFromResponse(response, stickerData);
					
					setViews();
					
					DOWNLOAD_FILE_NAME = "sticker_" + stickerData.idx + ".zip";
					DOWNLOAD_URL = "http://sticker-service.example/api/emotion_download?id=" + stickerData.idx;
					KEY_NAME_DOWNLOAD_ID = DOWNLOAD_FILE_NAME;
					
					scrollView.setVisibility(View.VISIBLE);
					
					/*judge if sticker already downloaded*/
					folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
					
					// A plain file with the folder's name would block mkdir, so it is removed
					// first.
					if(folder.exists() && folder.isFile()){
						folder.delete();
					}
					
					if(!folder.exists()){
						folder.mkdir();
					}
					
					downloadFile = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME + "/" +DOWNLOAD_FILE_NAME);
					extractFolder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME + "/" + "sticker_" + stickerData.idx);
					
					DOWNLOAD_FOLDER_PATH = folder.getAbsolutePath();
					DOWNLOAD_FILE_PATH = downloadFile.getAbsolutePath();
					EXTRACT_PATH = extractFolder.getAbsolutePath();
						
					// When the sticker is already extracted, downloadInit is skipped, so no
					// listener, observer or receiver is set up and the button only shows the owned
					// label.
					if(checkExist()){
						downloadButton.setClickable(false);
						downloadButton.setText("已拥有");
						downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_btn_downloaded));
						downloadButton.setTextColor(getResources().getColor(R.color.text_color_light_black));
					}
					else{
						downloadInit();
					}
			
				}
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
			}

			@Override
			public void onRequest() {
			}
		}, 1);
	}
	
	private boolean checkExist(){
		boolean sign = false;
		// The sticker counts as owned only if its extract folder is a directory that contains at
		// least one entry. Otherwise any leftover extract folder and zip are deleted, so a
		// half-finished earlier attempt starts over.
		if(extractFolder.exists() && extractFolder.isDirectory() && extractFolder.list().length > 0){
			sign = true;
		}else{
			if(extractFolder.exists())
				extractFolder.delete();
			if(downloadFile.exists())
				downloadFile.delete();
			sign = false;
		}
		
		return sign;
	}
	
	private boolean checkDownloaded(){
		// True only while the zip sits at the path the DownloadManager request targets;
		// updatePreference deletes it after extraction.
		return downloadFile.exists();
	}
	
	private void setViews(){
		UilUtils.UilDownloadRawImageMatchWidthCutStickerCover(cover, stickerData.cover);
		
		// Pulls the header up by a quarter of the screen width, e.g. -270 px on a 1080 px wide
		// screen.
		findViewById(R.id.header).setPadding(0, GlobalVariables.screenWidth * (-1) * 1 / 4, 0, 0);
		
		title.setText(stickerData.title + "（家族系列）");
		
		/*set highlight sticker author info*/
		UilUtils.UilDownloadRoundedCornerImage(authorAvatar, stickerData.stickerAuthor.avatar, authorAvatarSize);
		authorName.setText(stickerData.stickerAuthor.name);
		authorAbout.setText(stickerData.stickerAuthor.about);
		authorLayout.setClickable(false);
		// Setting a click listener makes the view clickable again, so the setClickable(false)
		// above has no lasting effect.
		authorLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonalPage.class);
				intent.putExtra("action", "sticker");
				intent.putExtra("username", stickerData.stickerAuthor.username);
				startActivity(intent);
			}
			
		});
		
		/*previewLayout*/
		previewNum = stickerData.previewList.size();
		// Rows are filled four at a time; the last row takes the remainder. With 10 previews this
		// gives 3 rows, remain 2, so the rows hold 4, 4 and 2 images. With 8 previews it gives 3
		// rows and remain 0, so a third, empty bar is added.
		previewRow = previewNum/4 + 1;
		previewRemain = previewNum % 4;
		// Four equal cells across the screen width minus the 18 px side margins set below; on a
		// 1080 px screen each cell is 261 px square.
		previewSize = (GlobalVariables.screenWidth-36)/4;
		
		previewLayoutParams = new LinearLayout.LayoutParams(GlobalVariables.screenWidth - 36, LinearLayout.LayoutParams.WRAP_CONTENT);
		previewLayoutParams.setMargins(18, 20, 18, 20);
		previewLayout.setLayoutParams(previewLayoutParams);
		for(int i = 0; i < previewRow; i++){
			previewBar = new LinearLayout(getActivity());
			previewBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			previewBar.setLayoutParams(previewBarParams);
			int columnNum = 4;
			if(i == previewRow-1)
				columnNum = previewRemain;
			for(int j = 0; j< columnNum; j++){
				preview = new ImageView(getActivity());
				previewContatinerParams  = new LinearLayout.LayoutParams(previewSize, previewSize);
				preview.setLayoutParams(previewContatinerParams);
				preview.setScaleType(ImageView.ScaleType.FIT_XY);
				preview.setPadding(16, 16, 16, 16);
				
				// Index i*4+j walks previewList row by row; it stays in range because the last row
				// stops at previewRemain.
				UilUtils.UilDownloadRawImage(preview, stickerData.previewList.get(i*4+j));
				previewBar.addView(preview);
			}
			previewLayout.addView(previewBar);
		}	
	}

    /**
     * Looks up the download controls; the button is looked up again here because downloadInit can
     * run without findViewsAndSetListeners having just done so.
     */
    private void initView() {
        downloadButton = (Button) findViewById(R.id.sticker_detail_download);
        downloadCancel = (Button) findViewById(R.id.sticker_detail_download_cancel);
        downloadProgress = (ProgressBar) findViewById(R.id.sticker_detail_download_progressbar);
        downloadSize = (TextView) findViewById(R.id.download_size);
        downloadPrecent = (TextView) findViewById(R.id.download_precent);
    }
 
    private void initData() {
        // Reloads the id saved under this sticker's key, so reopening the screen shows the
        // progress or result of the same download.
        downloadId = PreferencesUtils.getLong(context, KEY_NAME_DOWNLOAD_ID);
 
        // Draws the current state before any listener exists, using whatever id was loaded above.
        updateView();
 
        // 下载按钮点击事件
        downloadButton.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {

            	downloadClicked = true;
            	Toast.makeText(getActivity(), folder.getAbsolutePath() + "/" + DOWNLOAD_FILE_NAME, Toast.LENGTH_LONG).show();

            	if(!folder.exists() || !folder.isDirectory())
            		folder.mkdirs();
            	
            	if(!extractFolder.exists() || !folder.isDirectory())
            		extractFolder.mkdir();
            	
                //创建下载请求
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DOWNLOAD_URL));
                // The destination equals downloadFile's path, which checkDownloaded and the unzip
                // step rely on.
                request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME, DOWNLOAD_FILE_NAME);
                request.setVisibleInDownloadsUi(false);
                
                request.setMimeType("application/zip");
                // Sends the HTTP session cookie held by RequestManager with the download request.
                request.addRequestHeader("Cookie", RequestManager.getInstance().theCookie);
                downloadId = downloadManager.enqueue(request);
                // The id is persisted right after enqueueing, so the stored key always names the
                // latest request for this sticker.
                PreferencesUtils.putLong(StickerDetail.this.context, KEY_NAME_DOWNLOAD_ID, downloadId);
                updateView();
            }
        });
 
        downloadCancel.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
                // After removal, updateView queries the removed id, and MyHandler falls through to
                // its non-downloading branch.
                downloadManager.remove(downloadId);
                updateView();
            }
        });
        
    }
 
    public void updateView() {
        // The handler reads arg1 as bytes so far, arg2 as total bytes and obj as status, taken
        // from indexes 0, 1 and 2 of this array.
        int[] bytesAndStatus = downloadManagerPro.getBytesAndStatus(downloadId);
        handler.sendMessage(handler
                .obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
    }
	
	/**
	 * Runs on the thread whose looper was current when downloadInit created it; every UI change
	 * for the download goes through message 0 here.
	 */
	private class MyHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int status = (Integer) msg.obj;
                    if (isDownloading(status)) {
                        downloadProgress.setVisibility(View.VISIBLE);
                        progressbarLayout.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(0);
                        downloadProgress.setProgress(0);
                        
                        downloadButton.setVisibility(View.GONE);
                        downloadSize.setVisibility(View.VISIBLE);
                        downloadPrecent.setVisibility(View.VISIBLE);
                        downloadCancel.setVisibility(View.VISIBLE);
                        // A negative total means the size is not known yet, so the bar spins and
                        // the labels show zeros.
                        if (msg.arg2 < 0) {
                            downloadProgress.setIndeterminate(true);
                            downloadPrecent.setText("0%");
                            downloadSize.setText("0M/0M");
                        } else {
                            downloadProgress.setIndeterminate(false);
                            downloadProgress.setMax(msg.arg2);
                            downloadProgress.setProgress(msg.arg1);
                            // For example 524,288 of 2,097,152 bytes shows 25% and 512K/2M.
                            downloadPrecent.setText(getNotiPercent(msg.arg1, msg.arg2));
                            downloadSize.setText(getAppSize(msg.arg1) + "/" + getAppSize(msg.arg2));
                        }
                    } else {
                        // 完成、失败
                        downloadProgress.setVisibility(View.GONE);
                        progressbarLayout.setVisibility(View.GONE);
                        downloadProgress.setMax(0);
                        downloadProgress.setProgress(0);
                        
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadSize.setVisibility(View.GONE);
                        downloadPrecent.setVisibility(View.GONE);
                        downloadCancel.setVisibility(View.GONE);
                        
                        if(status == DownloadManager.STATUS_FAILED){
                        	downloadButton.setText("下载失败，请重试");
                        	downloadClicked = false;
                        }
                        else if(status == DownloadManager.STATUS_SUCCESSFUL && checkDownloaded()){
                        	downloadButton.setText("已拥有");
                        	downloadButton.setClickable(false);
                        	downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_btn_downloaded));
                        	downloadButton.setTextColor(getResources().getColor(R.color.text_color_light_black));
                        	if(downloadClicked){
                        		try {
                        			// The entry check runs before unzipping; if an entry resolves
                        			// outside the extract folder, the IOException is caught below
                        			// and neither the unzip nor updatePreference runs.
                        			checkZipEntries(DOWNLOAD_FILE_PATH, EXTRACT_PATH);
                        			ZIP.UnZipFolder(DOWNLOAD_FILE_PATH, EXTRACT_PATH);
                        			updatePreference();
								} catch (Exception e) {
									e.printStackTrace();
								}
                        	}
                        }
                        else{
                        	downloadButton.setText("下载");
                        	downloadClicked = false;
                        	if(checkExist()){
                        		downloadButton.setClickable(false);
                        		downloadButton.setText("已拥有");
                        		downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_btn_downloaded));
                        		downloadButton.setTextColor(getResources().getColor(R.color.text_color_light_black));
                        	}
                        }                     
                    }
                    break;
                default:
                    break;
            }
        }
	}
	
	class CompleteReceiver extends BroadcastReceiver {
        /**
         * 监听下载完成。
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            long completeDownLoadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            
            // Broadcasts for other downloads are ignored. For this one, initData reloads the
            // stored id and re-attaches the listeners, and updateView redraws.
            if(completeDownLoadId == downloadId){
            	initData();
                updateView();
                int status = downloadManagerPro.getStatusById(downloadId);
                if (status != DownloadManager.STATUS_SUCCESSFUL) {
                    return;
                }
                
            }
        }
    }
 
    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver() {
            // Change callbacks are delivered through handler, which is why downloadInit creates
            // handler before this observer.
            super(handler);
        }
 
        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }
    
    /**
     * Prints up to two decimals and drops trailing zeros, e.g. 1.5 rather than 1.50.
     */
    static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
 
    /**
     * 将字节数转换为M、K或B单位，最多两位小数
     */
    public static CharSequence getAppSize(long size) {
        // Picks the largest unit the size reaches: 3,145,728 gives 3M, 1536 gives 1.5K, 500 gives
        // 500B, and zero or a negative value gives 0M.
        return size <= 0 ? "0M" : size >= MB_2_BYTE ? new StringBuilder(16).append(
                DOUBLE_DECIMAL_FORMAT.format((double) size / MB_2_BYTE)).append("M") : size >= KB_2_BYTE ?
                new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / KB_2_BYTE))
                        .append("K")
                : size + "B";
    }
 
    /**
     * 根据进度显示百分比
     */
    public static String getNotiPercent(long nowProgress, long totalProgress) {
        int rate = 0;
        // With no progress or an unknown total, the rate stays 0; a count above the total is
        // capped at 100; otherwise it is truncated, e.g. 999 of 1000 gives 99%.
        if (nowProgress > 0 && totalProgress > 0) {
            if (nowProgress > totalProgress) {
                rate = 100;
            } else {
                rate = (int) ((double) nowProgress / (double) totalProgress * 100);
            }
        }
        return new StringBuilder(16).append(rate).append("%").toString();
    }
    
    public static boolean isDownloading(int status) {
        // Paused counts as in progress, so a paused download keeps showing the progress bar and
        // cancel button.
        return status == DownloadManager.STATUS_PAUSED
                || status == DownloadManager.STATUS_PENDING
                || status == DownloadManager.STATUS_RUNNING;
    }
    
    private Context getActivity(){
    	return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is null when downloadInit never ran, for example when the sticker was
        // already owned or the detail request failed.
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }
    
    private static void checkZipEntries(String zipPath, String destPath) throws IOException {
    	// The trailing separator means a sibling such as sticker_12x is not accepted as lying
    	// inside sticker_12.
    	String base = new File(destPath).getCanonicalPath() + File.separator;
    	ZipFile zip = new ZipFile(zipPath);
    	try {
    		Enumeration<? extends ZipEntry> entries = zip.entries();
    		while (entries.hasMoreElements()) {
    			// Canonical paths resolve ".." and links, so an entry named ../x.gif ends up
    			// outside base and fails the prefix test.
    			String path = new File(destPath, entries.nextElement().getName()).getCanonicalPath();
    			if (!(path + File.separator).startsWith(base)) {
    				throw new IOException("Zip entry outside of target folder: " + path);
    			}
    		}
    	} finally {
    		zip.close();
    	}
    }
    
    private void updatePreference(){
    	// Success messages can arrive several times (from the observer and the receiver), so
    	// isUpdated lets this registration run only once per activity instance.
    	if(!isUpdated){
	    	// The stored count is raised by one and the new value becomes this sticker's index; if
	    	// no count is stored, it stays -1 and the entries below are written under -1.
	    	int updateStickerNum = GlobalVariables.sharedPreferences.getInt("stickerNum", -1);
	    	if(updateStickerNum != -1){
	    		updateStickerNum += 1;
	    		GlobalVariables.editor.putInt("stickerNum", updateStickerNum);
	    	}
	    	
	    	// Records the extract folder under the new index, e.g. sticker_5_src when the count
	    	// goes from 4 to 5.
	    	GlobalVariables.editor.putString("sticker_" + updateStickerNum + "_src", EXTRACT_PATH);
	    	
	    	ArrayList<String> stickerget_gif = new ArrayList<String>();
	    	// Collects the files ending in .gif from the extract folder; their number is stored as
	    	// this sticker's size.
	    	FileUtils.GetFilesWithExtension(EXTRACT_PATH, ".gif", false, stickerget_gif);	    	
	    	GlobalVariables.editor.putInt("sticker_" + updateStickerNum + "_size", stickerget_gif.size());
	    	
	    	// commit writes synchronously, so the entries are saved before the zip is deleted.
	    	GlobalVariables.editor.commit();
	    	
	        /*delete the zip file*/
	    	if(downloadFile.exists())
	    		downloadFile.delete();
	    	
	    	isUpdated = true;
    	}
    }
    
    /**
     * Per-instance flag, so reopening the screen starts it as false again; a repeat registration
     * is then blocked only because downloadClicked starts false and the zip has been deleted.
     */
    private boolean isUpdated = false;
}
