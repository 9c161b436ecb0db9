/*
 * Search screen for photos. One button reads as cancel while the box is empty and as search once
 * text is typed, and it swaps its click listener to match. Searching URL-encodes the text into a
 * GET request. A successful reply is handed to ShowSearchedPhotos along with the query and URL,
 * and then this screen closes. The searchContent field is written by the text watcher and read by
 * doSearch and its callback, so a search always sends the latest text.
 */
package com.fennonia.paixin.Activity_Photos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ToSearchPhoto extends ActionBarActivity {
	
	private InputMethodManager inputmanger;
	
	private TextView cancelBtn;
	private EditText editText;
	
	private TextView result;
	
	/**
	 * Kept in step with the edit box on every keystroke; doSearch reads this field rather than the
	 * view.
	 */
	private String searchContent;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_to_search_photo);
		getSupportActionBar().hide();
		
		inputmanger =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		findViewsAndSetListeners();
		
	}

	/** 找到各种控件和设置事件监听器 */
	private void findViewsAndSetListeners() {
		
		cancelBtn = (TextView)findViewById(R.id.to_search_photo_cancel);
		editText = (EditText)findViewById(R.id.to_search_photo_content);
		result = (TextView)findViewById(R.id.to_search_photo_result);
		
		// Starts with the cancel listener because the box is empty on entry; the text watcher
		// swaps it afterwards.
		cancelBtn.setOnClickListener(cancleListener);
		editText.addTextChangedListener(textWatcher);
		
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		// Focus is requested first so the keyboard that the next two calls raise is attached to
		// this box.
		editText.requestFocus();
		inputmanger.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		inputmanger.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
	}
	
	/** editText输入的监听类 */
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty box, for example after the last character is deleted, restores cancel. Any
			// other text, even a single space, switches to search.
			searchContent = editText.getText().toString();
			if(searchContent.equals("")){
				cancelBtn.setText("取消");
				cancelBtn.setOnClickListener(cancleListener);
			}else{
				cancelBtn.setText("搜索");
				cancelBtn.setOnClickListener(searchListener);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/** 取消按钮的监听器 */
	private View.OnClickListener cancleListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The keyboard is hidden explicitly before the activity closes.
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
		}
	};
	
	/** 搜索按钮的监听器 */
	private View.OnClickListener searchListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			doSearch();
		}
	};
	
	/** 
	 请求网络数据
	 */
	private void doSearch(){
		
		// Clears the result line before each new request.
		result.setText("");
		
		try {
			// Encoding as UTF-8 keeps spaces and non-ASCII query text intact in the URL; for
			// example "red car" becomes "red+car".
			url = "http://api.example/api/search?search_type=photo&search_string="
					+ URLEncoder.encode(searchContent, "UTF-8");
			
			RequestManager.getInstance().get(url, new RequestManager.RequestListener(){

				@Override
				public void onRequest() {
				}

				@Override
				public void onSuccess(String response, String url,
						int actionId) {
					Log.d("response", response);
					NetUtils.updateTokenFromResponse(response);
					// ret -1 shows the server's message, 0 is ignored and 1 opens the results
					// screen; any other value does nothing.
					int ret = NetUtils.getRetFromResponse(response);
					if(ret == -1){
						Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
					}else if(ret == 0){
					}else if(ret == 1){
						Intent intent = new Intent();
						intent.setClass(getActivity(), ShowSearchedPhotos.class);
						intent.putExtra("searchContent", searchContent);
						intent.putExtra("response", response);
						// This url is the callback parameter, which shadows the field of the same
						// name.
						intent.putExtra("url", url);
						startActivity(intent);
						// Finishing here means Back from the results screen skips this search
						// screen.
						finish();
					}
				}

				@Override
				public void onError(String errorMsg, String url, int actionId) {
					Log.d("error", String.valueOf(errorMsg));
					Toast.makeText(getActivity(), "搜索失败，请检查网络后重试", Toast.LENGTH_LONG).show();
				}}, 0x01);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives the anonymous listeners the activity as a Context, since this inside them refers to
	 * the listener.
	 */
	private Context getActivity(){
		return this;
	}
}
