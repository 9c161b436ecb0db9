/*
 * Registration step that collects birthday and gender: three wheels pick the year, month and day,
 * and two tiles pick the gender. Wheel changes clamp the day to the month's length, build the
 * birthday string and its constellation label, and re-run confirm. Gender taps restyle both tiles
 * and also re-run confirm, so the next button is enabled only once both are set. Tapping next
 * posts name, birthday and gender to the user-info endpoint. On ret 1, goNext forwards the earlier
 * registration values plus birthday and gender to UploadAvatar.
 */
package com.fennonia.paixin.Activity_Register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.Interface.ActivityMethods;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.NetUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SetBirthday extends ActionBarActivity implements ActivityMethods{
	
	/** 生日文本框 */
	private TextView birthdayTextView;
	
	/** 类型：男、女**/
	private RelativeLayout boyBtn;
	private RelativeLayout girlBtn;
	/** 类型：男、女logo **/
	private ImageView boyLogo;
	private ImageView girlLogo;
	
	/** 下一步按钮 */
	private Button nextBtn;
	
	private WheelView yearWheelView;
	private WheelView monthWheelView;
	private WheelView dayWheelView;
	
	private GlobalHeaderBar globalHeaderBar;
	
	/**
	 * Read from the incoming intent in onCreate through getExtras with no null check, so this
	 * screen relies on being started with these extras.
	 */
	private String phone;
	private String code;
	private String name;
	private String password;
	private String birthday;
	
	/** gender选中状态 */
	private int gender = -1;
	private final int BOY = 1;
	private final int GIRL = 0;
	
	/** 年、月、日 */
	private int year;
	private int month;
	private int day;
	/** 星座 */
	private String constellation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set_birthday);
		Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
		PXApplication.getInstance().regActivities.add(this);

		phone = getIntent().getExtras().getString("phone");
		code = getIntent().getExtras().getString("code");
		name = getIntent().getExtras().getString("name");
		password = getIntent().getExtras().getString("password");
		
		findViewsAndSetListeners();

	}
	
	@Override
	public void findViewsAndSetListeners() {
		
		/** 先设置好GlobalHeaderBar，并用callback接口回调 */
		globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack(){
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
		globalHeaderBar.setValue(true, "生日和性别", false, null, false, null, false, -1);
		
		birthdayTextView = (TextView)findViewById(R.id.set_birthday_textview_birthday);
		boyBtn = (RelativeLayout)findViewById(R.id.set_birthday_btn_boy);
		girlBtn = (RelativeLayout)findViewById(R.id.set_birthday_btn_girl);
		boyLogo = (ImageView)findViewById(R.id.set_birthday_logo_boy);
		girlLogo = (ImageView)findViewById(R.id.set_birthday_logo_girl);
		nextBtn = (Button)findViewById(R.id.btn);
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestMap postParam = new RequestMap();
				postParam.put("name", name);
				postParam.put("birthday", birthday);
				// Gender goes out as its number in text form, for example "1" for BOY.
				postParam.put("gender", String.valueOf(gender));
				RequestManager.getInstance().post("http://api.example/api/user_chinf", postParam, new RequestManager.RequestListener() {
					
					@Override
					public void onSuccess(String response, String url, int actionId) {
						NetUtils.updateTokenFromResponse(response);
						Toast.makeText(getActivity(), NetUtils.getMsgFromResponse(response), Toast.LENGTH_LONG).show();
						if(1 == NetUtils.getRetFromResponse(response)){
							// Only ret 1 advances, though the server message shows either way.
							// This screen is not finished, so Back from UploadAvatar returns here.
							goNext();
						}
					}
					
					@Override
					public void onRequest() {
						
					}
					
					@Override
					public void onError(String errorMsg, String url, int actionId) {
						System.out.print(errorMsg);
						// Shows the raw error text passed in by the request library.
						Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
					}
				}, 0x01);
			}
		});
		// Must follow setOnClickListener, which makes a view clickable; the button stays off until
		// confirm enables it.
		nextBtn.setClickable(false);
		
		boyBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gender = BOY;
				
				// Both tiles are restyled on each tap so that only the chosen one looks selected.
				boyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_btn_gender_pressed_male));
				boyLogo.setImageDrawable(getResources().getDrawable(R.drawable.male_white));
				
				girlBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_btn_gender_normal));
				girlLogo.setImageDrawable(getResources().getDrawable(R.drawable.female_red));
				
				// Re-checks completeness after each gender tap, enabling next once a date is shown
				// too.
				confirm();
			}
		});
		
		girlBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gender = GIRL;
				
				boyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_btn_gender_normal));
				boyLogo.setImageDrawable(getResources().getDrawable(R.drawable.male_blue));
				
				girlBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_btn_gender_pressed_female));
				girlLogo.setImageDrawable(getResources().getDrawable(R.drawable.female_white));
				
				confirm();
			}
		});
		
		setDatePicker();
		
	}
	
	private void goNext() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), UploadAvatar.class);
		intent.putExtra("phone", phone);
		intent.putExtra("code", code);
		intent.putExtra("name", name);
		intent.putExtra("password", password);
		// Rebuilt from the numeric fields in the same zero-padded form as birthday: year 1990,
		// month 3 and day 7 give "1990-03-07".
		intent.putExtra("birthday", year + "-" + (month<10?"0":"") + month + "-" + (day<10?"0":"") + day);
		intent.putExtra("gender", String.valueOf(gender));
		startActivity(intent);
	}
	
	/** 激活确定按钮 */
	private void confirm(){
		// The birthday text is filled by the wheel listener, so the button stays off until a wheel
		// has moved and a gender has been chosen.
		if(gender == -1||"".equals(birthdayTextView.getText().toString())){
			nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_pressed);
			nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_pressed));
			nextBtn.setClickable(false);
		}else{
			nextBtn.setBackgroundResource(R.drawable.rc_lor_btn_selector);
			nextBtn.setTextColor(getResources().getColor(R.color.lor_btn_text_normal));
			nextBtn.setClickable(true);
		}
	}
	
	/** 
	 设置生日选择器
	 WheelView滚轮控件
	 */
	private void setDatePicker(){
		
		yearWheelView = (WheelView)findViewById(R.id.year);
		monthWheelView = (WheelView)findViewById(R.id.month);
		dayWheelView = (WheelView)findViewById(R.id.day);
		
		// The range 1950 to 2014 gives 65 items, so wheel index i stands for year 1950 + i. Cyclic
		// wheels wrap from the last item back to the first.
		NumericWheelAdapter yearNumericWheelAdapter = new NumericWheelAdapter(this, 1950, 2014, "%4d 年");
		yearNumericWheelAdapter.setItemResource(R.layout.wheel_text_item);
		yearNumericWheelAdapter.setItemTextResource(R.id.text);
		yearWheelView.setViewAdapter(yearNumericWheelAdapter);
		yearWheelView.setCyclic(true);
		// Index 40 starts the year wheel at 1990.
		yearWheelView.setCurrentItem(40);
		
		NumericWheelAdapter monthNumericWheelAdapter = new NumericWheelAdapter(this, 1, 12, "%2d 月");
		monthNumericWheelAdapter.setItemResource(R.layout.wheel_text_item);
		monthNumericWheelAdapter.setItemTextResource(R.id.text);
		monthWheelView.setViewAdapter(monthNumericWheelAdapter);
		monthWheelView.setCyclic(true);
		
		// The day wheel always lists 31 days; shorter months are handled by clamping in the
		// listener below.
		NumericWheelAdapter dayNumericWheelAdapter = new NumericWheelAdapter(this, 1, 31, "%2d 日");
		dayNumericWheelAdapter.setItemResource(R.layout.wheel_text_item);
		dayNumericWheelAdapter.setItemTextResource(R.id.text);
		dayWheelView.setViewAdapter(dayNumericWheelAdapter);
		dayWheelView.setCyclic(true);
		
		OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener(){
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Converts wheel indexes to values: year is 1950 plus the index, and month and day
				// are 1 plus the index.
				year = yearWheelView.getCurrentItem() + 1950;
				month = monthWheelView.getCurrentItem() + 1;
				day = dayWheelView.getCurrentItem() + 1;
				// GregorianCalendar months are 0-based, hence month - 1. February 1990 with the
				// day wheel on 31 gives maxDay 28, so day becomes 28 and the wheel moves to index
				// 27. In 2000, a leap year, the limit is 29.
				int maxDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
				if(day > maxDay){
					day = maxDay;
					dayWheelView.setCurrentItem(maxDay - 1);
				}
				// Months and days below 10 get a leading zero so the string is always in
				// yyyy-MM-dd form.
				birthday = year + "-" + (month<10?"0":"") + month + "-" + (day<10?"0":"") + day;
				/** 顺便还得改变星座 */
				constellation = Extras.date2Constellation(month, day);
				// Writing the date here is what lets confirm see that a birthday is set.
				birthdayTextView.setText(birthday + "\t[" + constellation + "]");
				confirm();
			}
		};
		
		// The same listener sits on all three wheels because any change can alter the clamp, for
		// example moving from March to February while the day is 31. It is registered after
		// setCurrentItem(40), so that initial position does not reach it.
		yearWheelView.addChangingListener(onWheelChangedListener);
		monthWheelView.addChangingListener(onWheelChangedListener);
		dayWheelView.addChangingListener(onWheelChangedListener);
		
	}
	
	@Override
	public Context getActivity() {
		return this;
	}

}
