/*
 * Holds the widgets of a person preview card: avatar and its container, lord label, name, gender
 * and age, distance, last login, about and constellation.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PersonPreviewViewModel {

	public LinearLayout layout;
	public ImageView avatar;
	public TextView lord;
	public TextView name;
	public LinearLayout genderAndAgeLayout;
	public ImageView gender;
	public TextView age;
	public TextView distance;
	public TextView lastLogin;
	public TextView about;
	public TextView constellation;
	public RelativeLayout  avatarContainer;

}
