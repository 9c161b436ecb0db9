/*
 * Lets the user pick a new birth date on three wheels, shows the derived age and constellation as
 * the wheels turn, and posts the chosen date under the key the caller supplies. onCreate parses
 * the incoming date into year, month and day, and setDatePicker uses those fields to position the
 * wheels. The shared wheel listener overwrites the same fields and rebuilds birthday, and postInfo
 * later reads them. A reply with ret 1 returns birthday with RESULT_OK, while the left header
 * button and the back key leave with result code -100.
 */
package com.fennonia.paixin.Activity_Me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.Map2Entity;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.model_data.UserDataModel;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ModifyBirthday extends ActionBarActivity {

	private UserDataModel userData;
	private PXApplication app;

	private GlobalHeaderBar globalHeaderBar;

	private String birthday;
	private String about;
	/**
	 * The selected date as plain numbers, with month 1 to 12 and day 1 to 31. They are parsed once
	 * in onCreate and then overwritten on every wheel change.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Read once at creation. Age is this minus the birth year, so month and day play no part in
	 * it.
	 */
	private int thisYear;
	private String age;
	private String constellation;
	private TextView ageTextView;
	private TextView constellationTextView;
	private String value;

	private WheelView yearWheelView;
	private WheelView monthWheelView;
	private WheelView dayWheelView;

	private Intent intent;
	private Bundle bundle;

	private String key;

	private String newValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_birthday);
		Extras.setActionBarLayout(getActivity(),
				R.layout.global_header_bar_common);
		app = (PXApplication) getApplication();
		userData = app.userData;
		intent = getIntent();
		bundle = intent.getExtras();
		key = bundle.getString("key");
		value = bundle.getString("value");
		about = bundle.getString("about");
		// Keeps the current birthday when saving without touching the wheels
		birthday = value;

		// value must convert to a dash-separated year-month-day string. Fewer than three parts, or
		// a non-numeric part, makes the indexing or parseInt below throw and stops onCreate.
		final String birthdayWithoutCN = Extras.timeFromCnToISO(value);
		String[] birthArr = birthdayWithoutCN.split("-");
		year = Integer.parseInt(birthArr[0]);
		month = Integer.parseInt(birthArr[1]);
		day = Integer.parseInt(birthArr[2]);

		thisYear = Calendar.getInstance().get(Calendar.YEAR);

		globalHeaderBar = new GlobalHeaderBar(getActivity(),
				new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {

					@Override
					public void right() {
						postInfo();
					}

					@Override
					public void left() {
						justExit();
					}

					@Override
					public void center() {

					}
				});
		globalHeaderBar.setValue(false, null, true, about, true, "保存", false, 0);
		findAndSetViews();
	}

	private void findAndSetViews() {
		ageTextView = (TextView) findViewById(R.id.modify_birthday_age);
		constellationTextView = (TextView) findViewById(R.id.modify_birthday_constellation);
		ageTextView.setText(thisYear - year + "岁");
		constellationTextView.setText(Extras.date2Constellation(month, day));
		setDatePicker();
	}

	private void setDatePicker() {
		yearWheelView = (WheelView) findViewById(R.id.year);
		monthWheelView = (WheelView) findViewById(R.id.month);
		dayWheelView = (WheelView) findViewById(R.id.day);

		// The year wheel spans 1950 to 2014, so an item's index is the year minus 1950: a birth
		// year of 1988 sits at index 38.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				this, 1950, 2014, "%4d 年");
		numericWheelAdapter1.setItemResource(R.layout.wheel_text_item);
		numericWheelAdapter1.setItemTextResource(R.id.text);
		yearWheelView.setViewAdapter(numericWheelAdapter1);
		yearWheelView.setCyclic(true);
		yearWheelView.setCurrentItem(year - 1950);

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				this, 1, 12, "%2d 月");
		numericWheelAdapter2.setItemResource(R.layout.wheel_text_item);
		numericWheelAdapter2.setItemTextResource(R.id.text);
		monthWheelView.setViewAdapter(numericWheelAdapter2);
		monthWheelView.setCyclic(true);
		// The month and day wheels are zero-based, hence the minus one. The day wheel always lists
		// 31 entries, and impossible days are corrected in the listener.
		monthWheelView.setCurrentItem(month - 1);

		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(
				this, 1, 31, "%2d 日");
		numericWheelAdapter3.setItemResource(R.layout.wheel_text_item);
		numericWheelAdapter3.setItemTextResource(R.id.text);
		dayWheelView.setViewAdapter(numericWheelAdapter3);
		dayWheelView.setCyclic(true);
		dayWheelView.setCurrentItem(day - 1);

		OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// All three fields are recomputed from the wheel positions rather than from
				// oldValue and newValue, so one listener serves every wheel.
				year = yearWheelView.getCurrentItem() + 1950;
				month = monthWheelView.getCurrentItem() + 1;
				day = dayWheelView.getCurrentItem() + 1;
				// GregorianCalendar takes a zero-based month. For month 2 of a non-leap year
				// maxDay is 28, so a chosen day of 31 becomes 28 and the day wheel moves to index
				// 27.
				int maxDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
				if (day > maxDay) {
					day = maxDay;
					dayWheelView.setCurrentItem(maxDay - 1);
				}
				birthday = year + "年" + (month < 10 ? "0" : "") + month + "月"
						+ (day < 10 ? "0" : "") + day + "日";
				age = thisYear - year + "岁";
				constellation = Extras.date2Constellation(month, day);
				ageTextView.setText(age);
				constellationTextView.setText(constellation);
			}
		};

		yearWheelView.addChangingListener(wheelChangedListener);
		monthWheelView.addChangingListener(wheelChangedListener);
		dayWheelView.addChangingListener(wheelChangedListener);
	}

	private void postInfo() {
		// The server gets dash form, for example year 1988, month 3, day 7 becomes 1988-03-07. The
		// caller and the user model get birthday instead.
		newValue = year + "-" + (month < 10 ? "0" : "") + month + "-"
				+ (day < 10 ? "0" : "") + day;
		com.android.http.RequestMap postParam = new com.android.http.RequestMap();
		postParam.put(key, newValue);
		RequestManager.getInstance().post("https://app.example/api/user_chinf",
				postParam, new RequestManager.RequestListener() {

					@Override
					public void onSuccess(String data, String url, int actionId) {
						NetUtils.updateTokenFromResponse(data);
						System.out.print(data);

						// This write runs before ret is checked, so the in-memory model takes
						// birthday on every onSuccess call, whatever ret holds.
						Map2Entity.setEntityValueByFieldName(
								"com.fennonia.paixin.model_data.UserDataModel",
								"birth_date", birthday, userData);

						int ret = NetUtils.getRetFromResponse(data);
						// Only ret 1 closes the screen. Any other ret, or onError, leaves the user
						// on it.
						if (1 == ret) {
							Intent intent = new Intent();
							intent.putExtra("value", birthday);
							setResult(RESULT_OK, intent);
							finish();
						}
					}

					@Override
					public void onRequest() {
					}

					@Override
					public void onError(String error, String url, int actionId) {
						System.out.print(error);
					}
				}, 1);
	}

	private Context getActivity() {
		return this;
	}

	private void justExit() {
		Intent intent = new Intent();
		// Result code -100 with an empty intent, so the caller receives no value on this path.
		setResult(-100, intent);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key exits with -100, and the event still passes on to the default handling
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			justExit();
		}
		return super.dispatchKeyEvent(event);
	}
}
