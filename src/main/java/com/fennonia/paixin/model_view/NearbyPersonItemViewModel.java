/*
 * Holds the widgets of one nearby-person row: avatar, name, gender icon, age, distance, about text
 * and last login.
 */
package com.fennonia.paixin.model_view;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NearbyPersonItemViewModel {
	public LinearLayout layout;
	public ImageView avatar;
	public TextView name;	
	public ImageView gender;
	public TextView age;
	public TextView distance;
	public TextView about;
	public TextView last_login;
}
