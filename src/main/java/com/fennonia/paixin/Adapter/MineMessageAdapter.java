package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.MineMessage;
import com.fennonia.paixin.model_data.MineMessagePhoto;

import java.util.List;

public class MineMessageAdapter extends BaseAdapter
{
	private List<MineMessage> list = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private OnMineMessageClickListener onMineMessageClickListener;
	/**
	 * Both sizes are computed once per adapter and reused for every row, so the avatar request
	 * size and its ImageView size stay equal.
	 */
	private int smallImagSize = LayoutResizer.getRealWidth(70);
	private int bigImagSize = LayoutResizer.getRealWidth(120);
	private LinearLayout.LayoutParams smallParams , bigParams;

	public MineMessageAdapter(List<MineMessage> list , Context mContext , OnMineMessageClickListener onMineMessageClickListener)
	{
		this.list = list;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.onMineMessageClickListener = onMineMessageClickListener;
		
		// Each of these two LayoutParams objects is shared by every row's view, so changing one on
		// a row changes it on all rows.
		smallParams = new LinearLayout.LayoutParams(smallImagSize, smallImagSize);
		bigParams = new LinearLayout.LayoutParams(bigImagSize, bigImagSize);
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty. getItem is not null-guarded, so it must only be called for
		// positions below this count.
		return list == null ? 0 : list.size();
	}

	@Override
	public MineMessage getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		final ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_mine_mes, null);
			viewHolder = new ViewHolder();
			viewHolder.mine_mes_image = (ImageView) convertView.findViewById(R.id.mine_mes_image);
			viewHolder.mine_mes_image.setLayoutParams(smallParams);
			viewHolder.mine_mes_name = (TextView) convertView.findViewById(R.id.mine_mes_name);
			viewHolder.unread_msg_number = (TextView) convertView.findViewById(R.id.tab_unread_msg_number);
			viewHolder.mine_mes_time = (TextView) convertView.findViewById(R.id.mine_mes_time);
			viewHolder.mine_mes_content = (TextView) convertView.findViewById(R.id.mine_mes_content);
			viewHolder.mine_mes_photo = (ImageView) convertView.findViewById(R.id.mine_mes_photo);
			viewHolder.mine_mes_photo.setLayoutParams(bigParams);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MineMessage mineMessage = getItem(position);

		// Only the string "1" marks a message as read. Any other value, including null, shows the
		// unread badge.
		if ("1".equals(mineMessage.getKnow()))// 不是未读消息
		{
			viewHolder.unread_msg_number.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.unread_msg_number.setVisibility(View.VISIBLE);
		}

		final MineMessagePhoto photo = mineMessage.getPhoto();
		if (photo != null)
		{
			String date = photo.getDate();
			// The path array must have at least one entry. The row shows that entry's li image,
			// and a click opens its sumb image.
			final String photoPath = photo.getPath()[0].getLi();
			viewHolder.mine_mes_time.setText(mineMessage.getPhoto().getDate());
			UilUtils.UilDownloadRawImage(viewHolder.mine_mes_photo, FileUtils.regHttp(photoPath));
			viewHolder.mine_mes_photo.setOnClickListener(new View.OnClickListener()
													{
														@Override
														public void onClick(View v)
														{
															onMineMessageClickListener.toBigImag(
																	FileUtils.regHttp(photo.getPath()[0].getSumb()));
														}
													});
		}

		String contentEmotion = mineMessage.getEmotion();// 是否是表情包
		// A null or empty emotion adds no marker. Otherwise the sticker marker is appended after
		// the text content.
		boolean isHaveEmotion = contentEmotion != null && !contentEmotion.equals("") ? true : false;
		String emotionMark = isHaveEmotion ? "<贴纸>" : "";
		viewHolder.mine_mes_content.setText(mineMessage.getContent() + emotionMark);

		/*
		 * 设置限额的头像大小
		 */
		viewHolder.mine_mes_name.setText(mineMessage.getUser().name);
		UilUtils.UilDownloadRoundedCornerImage(viewHolder.mine_mes_image, FileUtils.regHttp(mineMessage.getUser().avatar),
												smallImagSize);
		viewHolder.mine_mes_image.setOnClickListener(new View.OnClickListener()
														{
															@Override
															public void onClick(View v)
															{
																onMineMessageClickListener.toOtherInfo(mineMessage.getUser().username);
															}
														});
		return convertView;
	}

	public class ViewHolder
	{
		public ImageView mine_mes_image;
		public TextView mine_mes_name , unread_msg_number , mine_mes_time , mine_mes_content;
		public ImageView mine_mes_photo;
	}

	public interface OnMineMessageClickListener
	{
		public void toOtherInfo(String userName); // 跳转到别人的信息

		public void toBigImag(String photoPath);// 跳转到大图
	}
}
