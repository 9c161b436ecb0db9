/*
 * Shows a web page from the intent's "url" extra under a header titled by the "title" extra, with
 * JavaScript enabled. Each link the page navigates to is first passed to PXUrlDecoder.execute, and
 * when that returns false the link loads in the same WebView. The back key walks back through the
 * WebView's history before closing the activity.
 */
package com.fennonia.paixin.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.PXUrlDecoder;
import com.fennonia.paixin.ViewElems.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

public class PxWebView extends ActionBarActivity implements ActivityMethods {

	private PXApplication app = PXApplication.getInstance();
	private GlobalHeaderBar globalHeaderBar;
	private ProgressWebView webView;
	private String url;
	private String title;
	private List<String> urlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_px_web_view);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		findViewsAndSetListeners();
	}

	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
			@Override
			public void left() {
				finish();
			}
			@Override
			public void center() {
			}
			@Override
			public void right() {
			}
		});
		globalHeaderBar.setValue(Boolean.TRUE, title, Boolean.FALSE, null, Boolean.FALSE, null, Boolean.FALSE, -1);
		webView = (ProgressWebView) findViewById(R.id.webview); // 网页内容
		// The URL is loaded before JavaScript is enabled and before the WebViewClient is set.
		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);// 设置浏览器支持JavaScript
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// PXUrlDecoder gets the first chance at each link; only a false result makes the
				// WebView load it here.
				if(!PXUrlDecoder.execute(getActivity(), url)){
					view.loadUrl(url);
				}
				// Returning true in both cases means the WebView never loads the link by itself;
				// either the decoder or the loadUrl call above handles it.
				return true;
			}
		});
	}

	@Override
	public Context getActivity() {
		return PxWebView.this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one, and only on the first page does it
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
