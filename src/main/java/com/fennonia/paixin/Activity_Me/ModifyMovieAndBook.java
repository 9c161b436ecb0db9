/*
 * Edits a list of short text entries that arrives as one serialized string. onCreate splits value
 * into itemDatas with Extras.MBString2List and MBAdapter shows that list. Adding through the right
 * header button or swiping to delete changes the list and sets isModified. The left button asks
 * for confirmation only when isModified is set, and confirming runs postInfo, which joins the list
 * with MBList2String, posts it under key behind a loading dialog and returns it with RESULT_OK on
 * ret 1. Declining, leaving without changes, or pressing back finishes with -100.
 */
package com.fennonia.paixin.Activity_Me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.List;

public class ModifyMovieAndBook extends ActionBarActivity implements
		ActivityMethods {

	private Intent intent;
	private Bundle bundle;
	private List<String> itemDatas;
	/**
	 * Set by any add or delete. It only decides whether the left button asks before leaving.
	 */
	private boolean isModified = false;
	private String value;
	private String key;
	private String newValue;
	private GlobalHeaderBar globalHeaderBar;
	private EditText editText;
	private ImageView add;
	private SwipeMenuListView swipeMenuListView;
	private MBAdapter adapter;
	private String about;
	private UserDataModel userData;
	private PXApplication app = PXApplication.getInstance();
	private Dialog dialog;

	/**
	 * Caches the row's TextView in the row view's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView textView;
	}

	/**
	 * Reads itemDatas directly, so every change to the list must be followed by
	 * notifyDataSetChanged on this adapter.
	 */
	public class MBAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemDatas.size();
		}

		@Override
		public String getItem(int position) {
			return itemDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and deletes go by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.mb_list_item, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(getItem(position));
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_movie_and_book);
		Extras.setActionBarLayout(getActivity(),
				R.layout.global_header_bar_common2);
		userData = app.userData;
		intent = getIntent();
		bundle = intent.getExtras();
		key = bundle.getString("key");
		value = bundle.getString("value");
		about = bundle.getString("about");
		// The returned list must accept add and remove, since both are called on it in place.
		itemDatas = Extras.MBString2List(value);
		// Created once and reused. postInfo shows it and both request callbacks dismiss it.
		dialog=ProgressDialog.createLoadingDialog(getActivity(), null);
		findViewsAndSetListeners();
	}

	@Override
	public void findViewsAndSetListeners() {
		globalHeaderBar = new GlobalHeaderBar(getActivity(),
				new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

					@Override
					public void right() {
						// 添加
						String contentString = editText.getText().toString();
						// Only the exact empty string is rejected, so whitespace-only input is
						// added as an entry.
						if (contentString.equals("")) {
							Toast.makeText(getActivity(), "请输入内容",
									Toast.LENGTH_LONG).show();
						} else {
							itemDatas.add(contentString);
							adapter.notifyDataSetChanged();
							editText.setText("");
							isModified = true;
						}
					}

					@Override
					public void left() {
						if (isModified) {
							// Confirm posts the list, and if ret is not 1 or the request fails the
							// screen stays open with the list intact. Cancel drops the changes by
							// exiting with -100.
							AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("保存吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									postInfo();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									justExit();
								}
							}).create();
							alertDialog.show();
						} else {
							justExit();
						}
					}

					@Override
					public void center() {

					}
				});
		globalHeaderBar.setValue(false, null, true, about, true, "添加", false, -1);
		editText = (EditText) findViewById(R.id.edittext);
		add = (ImageView) findViewById(R.id.add);
		// The image button is hidden, so its click handler below runs only if the view is made
		// visible. The header button performs the same add.
		add.setVisibility(View.GONE);
		swipeMenuListView = (SwipeMenuListView) findViewById(R.id.listview);
		adapter = new MBAdapter();
		swipeMenuListView.setAdapter(adapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 创建“删除”菜单项
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
						0x00)));
				// The delete item is 108 dp wide, converted to pixels. It is the only menu item,
				// so its index is always 0.
				deleteItem.setWidth(ImageUtils.dp2px(108.0F));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		swipeMenuListView.setMenuCreator(creator);
		swipeMenuListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							itemDatas.remove(position);
							adapter.notifyDataSetChanged();
							isModified = true;
							break;
						}
						return false;
					}
				});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String contentString = editText.getText().toString();
				if (contentString.equals("")) {
					Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG)
							.show();
				} else {
					itemDatas.add(contentString);
					adapter.notifyDataSetChanged();
					editText.setText("");
					isModified = true;
				}
			}
		});
	}

	private void postInfo() {
		// Serialized from the current list when sending. The same conversion is repeated for the
		// result intent.
		newValue = Extras.MBList2String(itemDatas);
		com.android.http.RequestMap postParam = new com.android.http.RequestMap();
		postParam.put(key, newValue);
		dialog.show();
		RequestManager.getInstance().post("https://app.example/api/user_chinf",
				postParam, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String data, String url, int actionId) {
						dialog.dismiss();
						NetUtils.updateTokenFromResponse(data);
						System.out.print(data);
						int ret = NetUtils.getRetFromResponse(data);
						if (1 == ret) {
							Intent intent = new Intent();
							intent.putExtra("value",
									Extras.MBList2String(itemDatas));
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					@Override
					public void onRequest() {
					}
					@Override
					public void onError(String error, String url, int actionId) {
						dialog.dismiss();
						System.out.print(error);
					}
				}, 1);
	}

	private void justExit() {
		Intent intent = new Intent();
		// Returns the text left in the input box, not the list, so entries added before leaving
		// are not passed back.
		intent.putExtra("value", editText.getText().toString());
		setResult(-100, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back skips the save prompt that the left button shows. Returning true consumes every
		// key, not only back, so no key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			justExit();
		}
		return true;
	}

	@Override
	public Context getActivity() {
		return this;
	}
}
