/*
 * Holds view references for one photo post in a list: author row, post text with its more/less
 * toggle, counts, distance, time, topic details, like controls and comment area. It has no
 * methods, so its creator must look up and assign every view.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhotoItemViewModel3 {

	public LinearLayout layout;
    public LinearLayout genderAndAgeLayout;
    public TextView username;
    public ImageView avatar;
    public ImageView gender;
    public TextView age;
    
    public TextView content;
    public TextView contentMore;//显示更多动态或更少动态
    public LinearLayout layoutInner;
    public ImageView logo;
    public ImageView moreBtn;
    
    public TextView commentNum;
    public TextView distance;
    public TextView time;
    public LinearLayout commentBtn;
    public LinearLayout commentLayout;
    
    public TextView postNum;
    public TextView userNum;
    public TextView name;
    public TextView intro;
    
    public TextView likerNum;
    public LinearLayout likeOrNot;
    public ImageView likeOrNotLogo;
    public TextView likeText;
    
    public LinearLayout commentContentLayout;
    
    /**
     * Item index in the list; stays 0 until the owner assigns it.
     */
    public int position = 0;
    
}
