/*
 * Binds each MessageNews item to a reused row_news_message_item row. It sets the title text and
 * passes the image address, after FileUtils.regHttp, to UilUtils to load into the row's ImageView.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.FileUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.MessageNews;

import java.util.List;

/**
 * The further items of a chat "news" message (the first one heads the row in MessageAdapter): a
 * title and its picture each.
 */
public class MineMesNewsAdapter extends ArrayAdapter<MessageNews> {

    private LayoutInflater inflater;

    public MineMesNewsAdapter(List<MessageNews> list, Context context) {
        super(context, 0, list);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_news_message_item, parent, false);
        }
        MessageNews news = getItem(position);
        ((TextView) convertView.findViewById(R.id.mes_news_item_title)).setText(news.getTitle());
        // The address is passed through FileUtils.regHttp first, as the chat avatars are, and
        // loading is started again on every bind of the row.
        UilUtils.UilDownloadImage((ImageView) convertView.findViewById(R.id.mes_news_item_image),
                FileUtils.regHttp(news.getImage()));
        return convertView;
    }
}
