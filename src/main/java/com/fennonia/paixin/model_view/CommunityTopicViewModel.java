/*
 * Holds the widgets of one community topic row: logo, name, three marker labels, intro and reply
 * count.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommunityTopicViewModel {
    public LinearLayout layout;
    public ImageView logo;
    public TextView name;
    public TextView ding;
    public TextView jing;
    public TextView tu;
    public TextView intro;
    public TextView reply_num;
 }
