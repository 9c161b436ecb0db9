/*
 * A ListView adapter that shows one row per user profile, followed by a single "click to load
 * more" footer row. getCount reports one more row than the data list holds, and getItemViewType
 * marks that extra last position as the footer. getView inflates a holder for each type, or reuses
 * it, and then binds it. Profile rows load their avatar through getPicBitmap and open PersonalPage
 * when tapped. The footer sets isLoadingMore and calls ClickToLoadMoreCallback.doJob on an
 * accepted click; nothing in this file sets the flag back to false, so outside code must clear it.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennonia.paixin.Activity_Me.PersonalPage;
import com.fennonia.paixin.Interface.ClickToLoadMoreCallback;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.ChatImageCache;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.PersonPreviewViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonPreviewAdapter extends BaseAdapter
{
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_INDICATOR = 2;
	public static final int TYPE_FOOTER = 3;

	/**
	 * Computed once when the class loads and shared by every instance; it sizes the avatar layout
	 * params and the requested download size.
	 */
	private static int avatarSize = LayoutResizer.getRealWidth(150);
	
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Object> itemDatas;
	
	/**
	 * A single LayoutParams object is shared by the views of every inflated row, so changing it
	 * would affect all of them.
	 */
	private RelativeLayout.LayoutParams avatarContainerParams;
	private LinearLayout.LayoutParams avatarParams;
	private ClickToLoadMoreCallback clickToLoadMoreCallback;
	public boolean isLoadingMore=false;
	/**
	 * The timer starts at construction, so a footer click within 2 seconds of creating the adapter
	 * is treated as too frequent.
	 */
	private long lastRefreshTime=System.currentTimeMillis();
	
	public PersonPreviewAdapter(Context context)
	{
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		itemDatas = new ArrayList<>();
		
		avatarContainerParams= new RelativeLayout.LayoutParams(avatarSize, avatarSize);
		avatarParams= new LinearLayout.LayoutParams(avatarSize, avatarSize);
	}

	/**
	 * Callers fill and change this list directly; they must call notifyDataSetChanged afterwards
	 * for the ListView to pick up the change.
	 */
	public List<Object> getItemDatas()
	{
		return itemDatas;
	}
	
	public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback)
	{
		this.clickToLoadMoreCallback=clickToLoadMoreCallback;
	}

	/**
	 * Sized to cover the four type constants, because ListView requires every value returned by
	 * getItemViewType to be below this count.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 4;
	}

	@Override
	public int getItemViewType(int position)
	{
		// With 3 users, positions 0 to 2 are profile rows and position 3 is the footer.
		return position == itemDatas.size() ? TYPE_FOOTER : TYPE_NORMAL;
	}

	@Override
	public int getCount()
	{
		// The extra slot holds the footer, so an empty list still yields a count of 1, with the
		// footer hidden.
		return itemDatas.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// Valid only for positions below itemDatas.size(); the footer position is out of range for
		// the list.
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		PersonPreviewViewModel itemViewHolder = null;
		ClickToLoadMoreViewModel footerViewHolder = null;

		// ListView only recycles a view into a position of the same type, so the cast of the tag
		// below matches the holder made here.
		if (convertView == null)
		{
			switch (type)
			{
				case TYPE_NORMAL:
					itemViewHolder =new PersonPreviewViewModel();
					convertView = layoutInflater.inflate(R.layout.person_preview_item, null);
					itemViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
					itemViewHolder.layout.setClickable(true);
					itemViewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
					itemViewHolder.avatar.setLayoutParams(avatarParams);
					itemViewHolder.name = (TextView) convertView.findViewById(R.id.name);
					itemViewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
					itemViewHolder.lastLogin = (TextView) convertView.findViewById(R.id.last_login);
					itemViewHolder.constellation = (TextView) convertView.findViewById(R.id.constellation);
					itemViewHolder.age = (TextView) convertView.findViewById(R.id.age);
					itemViewHolder.about = (TextView) convertView.findViewById(R.id.about);
					itemViewHolder.lord = (TextView) convertView.findViewById(R.id.lord);
					itemViewHolder.avatarContainer = (RelativeLayout) convertView.findViewById(R.id.avatar_container);
					itemViewHolder.avatarContainer.setLayoutParams(avatarContainerParams);
					itemViewHolder.gender = (ImageView) convertView.findViewById(R.id.gender);
					itemViewHolder.genderAndAgeLayout = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout);
					convertView.setTag(itemViewHolder);
					break;
				case TYPE_FOOTER:
					footerViewHolder = new ClickToLoadMoreViewModel();
					convertView = layoutInflater.inflate(R.layout.click_to_load_more, null);
					footerViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
					footerViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.click_to_load_more_progress_bar);
					footerViewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
					convertView.setTag(footerViewHolder);
					break;
			}
		}
		else
		{
			switch (type)
			{
				case TYPE_NORMAL:
					itemViewHolder = (PersonPreviewViewModel) convertView.getTag();
					break;
				case TYPE_FOOTER:
					footerViewHolder = (ClickToLoadMoreViewModel) convertView.getTag();
					break;
			}
		}

		switch (type)
		{
			case TYPE_NORMAL:
                // Assumes every entry in itemDatas is a UserDataModel.
                final UserDataModel userData = (UserDataModel) itemDatas.get(position);
					getPicBitmap(userData.avatar, itemViewHolder.avatar);
				// INVISIBLE rather than GONE keeps the badge's space, so row layout does not
				// shift.
				itemViewHolder.lord.setVisibility(userData.lord == 1 ? View.VISIBLE : View.INVISIBLE);
				itemViewHolder.name.setText(userData.name);
				if (userData.constellation!= null)
				{
					// The constellation is a numeric string used as an array index; "3" selects
					// element 3, and a non-numeric value would throw NumberFormatException.
					itemViewHolder.constellation.setText(Extras.serverConstellationArr[Integer.parseInt(userData.constellation)]);
				}
				else
				{
					itemViewHolder.constellation.setText("");
				}
				// A distance of -1 clears the distance text.
				if (userData.distance!=-1)
				{
					itemViewHolder.distance.setText(Extras.getReadableDistance(userData.distance));
				}
				else
				{
					itemViewHolder.distance.setText("");
				}
				itemViewHolder.lastLogin.setText(Extras.getReadableAgoTime(userData.last_login));
				itemViewHolder.about.setText(userData.about);
				itemViewHolder.age.setText(String.valueOf (userData.age));
				Extras.setGender(userData.gender,itemViewHolder.gender,itemViewHolder.genderAndAgeLayout);
				
				// The listener is set again on every bind, so a recycled row captures the current
				// userData instead of the user it first showed.
				itemViewHolder.layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent=new Intent(context, PersonalPage.class);
						intent.putExtra("action", "PersonPreviewAdapter");
						intent.putExtra("paixinID",userData.paixinID);
						context.startActivity(intent);
					}
				});
				break;
				
			case TYPE_FOOTER:
				// Hiding the footer on an empty list stops "load more" from being offered before
				// any data exists.
				if (itemDatas.size() == 0)
				{
					footerViewHolder.layout.setVisibility(View.GONE);
				}
				else
				{
					footerViewHolder.layout.setVisibility(View.VISIBLE);
					footerViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
					footerViewHolder.layout.setClickable(isLoadingMore ? false : true); // 正在加载更多时不可点击
					// Returning false lets the click listener still receive the tap. ACTION_DOWN
					// tints the footer yellow, and every other action, including MOVE, UP and
					// CANCEL, restores beige.
					footerViewHolder.layout.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							if (event.getAction() == MotionEvent.ACTION_DOWN) // 如果按下
							{
								v.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
							}
							else
							{
								v.setBackgroundColor(context.getResources().getColor(R.color.beige));
							}
							return false;
						}
					});
					// A final copy is needed because footerViewHolder is reassigned earlier, and
					// the anonymous listener can only capture a final variable.
					final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder; 
					footerViewHolder.layout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Debounce: if the last click was at t=0, a click at t=1000 gives gap
							// 1000, which is ignored, and it also resets the timer. Rapid taps
							// therefore keep extending the wait, while a click at t=2500 with no
							// taps between is accepted.
							long gap= System.currentTimeMillis()-lastRefreshTime;
							if (gap<2000)
							{
								Log.e("Refresh","Too frequent");
								lastRefreshTime=System.currentTimeMillis();
								return;
							}else
							{
								lastRefreshTime=System.currentTimeMillis();
								if (!isLoadingMore)
								{
									//如果不是正在加载更多,就可以设置相关参数
									isLoadingMore = true;
									finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
									// setClickToLoadMoreCallback must be called before the footer
									// can be clicked, or this dereference fails.
									clickToLoadMoreCallback.doJob();
								}
							}
						}
					});
				}
				break;
		}

		return convertView;
	}
	
	/**
	 * Lookup order is the memory cache, then the file under external storage, then a network
	 * download. The key is the text after the last '/' of the URL; for "a/b/c.jpg" it is "c.jpg".
	 * A null URL clears the ImageView.
	 */
	private void getPicBitmap(String serverUrl,ImageView avatar)
	{
		if (serverUrl!=null)
		{
			String picId=serverUrl.substring(serverUrl.lastIndexOf("/")+1);
			// The cache is queried twice, once to test and once to set the image.
			if (ChatImageCache.getInstance().get(picId) != null)
			{
				avatar.setImageBitmap(ChatImageCache.getInstance().get(picId));
			}
			else
			{
				// Resolves to ".paixin/temp/<picId>" under the public external storage root, using
				// the same key as the memory cache.
				File localFile=Environment.getExternalStoragePublicDirectory(".paixin/temp/" + picId);
				
				// When the local file exists but decoding returns null, the picture is
				// downloaded.
				if (localFile.exists()&&localFile.isFile())
				{
					Bitmap bitmap= BitmapFactory.decodeFile(localFile.getPath());
					if (bitmap!=null)
					{
						// Storing the decoded bitmap means the next bind of this avatar is served
						// from memory.
						ChatImageCache.getInstance().put(picId,bitmap);
						avatar.setImageBitmap(ChatImageCache.getInstance().get(picId));
					}
					else
					{
						UilUtils.UilDownloadRoundedCornerImage(avatar,Extras.getFullWebUrl(serverUrl),avatarSize);
					}
				}
				else
				{
//					完全不在本地时，才到网上获取
					UilUtils.UilDownloadRoundedCornerImage(avatar,Extras.getFullWebUrl(serverUrl),avatarSize);
				}
			}
		}
		else
		{
			// Clearing the image keeps a recycled row from showing the previous user's avatar.
			avatar.setImageDrawable(null);
		}
	}

}
