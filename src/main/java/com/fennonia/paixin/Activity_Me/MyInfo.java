/*
 * Edits the signed-in user's profile. It shows up to six avatar slots and a set of text fields
 * filled from the shared application user data, and each field row opens an editor activity whose
 * returned "value" is applied in onActivityResult. New avatars come from the camera or a
 * multiple-image picker. A single capture goes through a square crop. Each new avatar is appended
 * to avatarSrcs and avatarViews, while avatarOriSrcs keeps the list as loaded. Saving runs as a
 * callback chain: delPhotos, then delPhoto per removed original, then uploadPhotos and uploadPhoto
 * per new entry, ending in afterDelAndUpload. Every change recomputes a completion percentage that
 * two progress wheels animate toward on background threads.
 */
package com.fennonia.paixin.Activity_Me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Camera.CropSquare;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.ImageUtils;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.ViewElems.ActionSheet;
import com.fennonia.paixin.ViewElems.ProgressDialog;
import com.fennonia.paixin.ViewElems.ProgressWheel;
import com.fennonia.paixin.model_data.UserDataModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyInfo extends ActionBarActivity {
	private PXApplication app = PXApplication.getInstance();
	/**
	 * Request codes for the field editors; the switch in onActivityResult uses NAME through BOOK
	 * to pick which view or list takes the returned "value".
	 */
	private final int AVATAR = 0;
	private final int NAME = 1;
	private final int ABOUT = 2;
	private final int BIRTHDAY = 3;
	private final int JOB = 4;
	private final int SCHOOL = 5;
	private final int DEGREE = 6;
	private final int HAUNT = 7;
	private final int SKILL = 8;
	private final int MOVIE = 9;
	private final int BOOK = 10;
	/**
	 * Request codes checked in onActivityResult; the camera is launched with ACTION_CAMERA.
	 */
	private final int ACTION_GALLERY = 20;
	private final int ACTION_CAMERA = 21;

	/**
	 * Output path for camera captures. It is replaced with a cache path before each capture and
	 * carried through onSaveInstanceState/onCreate, so it survives the activity being recreated
	 * while the camera app is in front.
	 */
	private String tempFileUrl = "/mnt/sdcard/temp.jpg";
	private UserDataModel userData;
	private GlobalHeaderBar globalHeaderBar;

	// views
	private ScrollView scrollView;
	private RelativeLayout nameLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout birthdayLayout;
	private RelativeLayout jobLayout;
	private RelativeLayout schoolLayout;
	private RelativeLayout degreeLayout;
	private RelativeLayout hauntLayout;
	private RelativeLayout skillLayout;
	private TextView pxidTextView;
	private TextView nameTextView;
	private TextView aboutTextView;
	private TextView birthdayTextView;
	private TextView jobTextView;
	private TextView schoolTextView;
	private TextView degreeTextView;
	private TextView hauntTextView;
	private TextView skillTextView;
	private TextView regtimeTextView;
	private RelativeLayout movieLayout;
	private RelativeLayout bookLayout;
	private LinearLayout movieContainer;
	private LinearLayout bookConatiner;
	private LinearLayout avatar0;
	private LinearLayout avatar1;
	private LinearLayout avatar2;
	private LinearLayout avatar3;
	private LinearLayout avatar4;
	private LinearLayout avatar5;
	/**
	 * The six slot containers in display order; slot 0 is the large one, slots 1 to 5 are small.
	 */
	private LinearLayout[] avatars = new LinearLayout[6];
	private LinearLayout.LayoutParams bigAvatarParams;
	private LinearLayout.LayoutParams smallAvatarParams;
	/**
	 * Slot sizes are two thirds and one third of the screen width; onCreate then subtracts twice
	 * the padding, e.g. a width of 720 with a padding of 8 gives 464 and 224.
	 */
	private int bigAvatarSize = GlobalVariables.screenWidth * 2 / 3;
	private int smallAvatarSize = GlobalVariables.screenWidth / 3;
	/**
	 * Set on the first avatar change; both header buttons start the save chain only when this is
	 * true and at least one avatar remains.
	 */
	private boolean isSaveShown = false;
	private Dialog dialog;
	/**
	 * avatarSrcs and avatarViews are parallel: entry i of each describes the avatar in slot i, and
	 * every add or remove touches both. avatarOriSrcs is the loaded baseline used to find
	 * deletions and where uploads start.
	 */
	private List<String> avatarSrcs = new ArrayList<String>();
	private List<ImageView> avatarViews = new ArrayList<ImageView>();
	private List<String> avatarOriSrcs = new ArrayList<String>();
	/**
	 * Free avatar slots: starts at 6, lowered by each avatar loaded or added, raised on removal,
	 * and sent to the picker as its limit.
	 */
	private int total = 6;
	/**
	 * Indices into avatarOriSrcs whose avatars were removed, kept in descending order.
	 */
	private List<Integer> delIndex = new ArrayList<Integer>();
	private boolean[] delQueue;
	private boolean[] uploadQueue;
	private int avatarPadding = LayoutResizer.getRealWidth(4);
	private int avatarSize;
	private LinearLayout.LayoutParams layoutParams;

	private ProgressWheel progressWheelProfile;
	private ProgressWheel progressWheelPu;

	/**
	 * Target percentages for the two wheels; computeRate replaces these before any animation runs.
	 */
	private int progressProfile = 50;
	private int progressPu = 75;
	private Runnable runnableProfile;
	private Runnable runnablePu;
	/**
	 * Two thirds of the screen width minus a 13dp margin on each side; setMovieAndBook wraps its
	 * tag rows at half of this.
	 */
	private int containerWidth = (GlobalVariables.screenWidth - ImageUtils
			.dp2px(13.0F) * 2) * 2 / 3;// 2/3屏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			tempFileUrl = savedInstanceState.getString("tempFileUrl", tempFileUrl);
		}
		setContentView(R.layout.activity_my_info);
		Extras.setActionBarLayout(getActivity(),
				R.layout.global_header_bar_common2);

		dialog = ProgressDialog.createLoadingDialog(getActivity(), null);

		// Copying into separate lists lets later edits to avatarSrcs leave avatarOriSrcs as the
		// saved state to compare against.
		userData = app.userData;
		avatarOriSrcs.addAll(userData.avatarList);
		avatarSrcs.addAll(avatarOriSrcs);
		// Must run before findViewsAndSetListeners, because the slot layout params are built from
		// these sizes.
		bigAvatarSize -= 2 * avatarPadding;
		smallAvatarSize -= 2 * avatarPadding;
		findViewsAndSetListeners();

		globalHeaderBar = new GlobalHeaderBar(getActivity(),
				new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
					@Override
					public void left() {
						// Back button: if avatars changed, a dialog asks whether to save.
						// Confirming runs the save chain; declining closes without saving. With no
						// change, or with no avatars left, it just closes.
						if (isSaveShown && avatarSrcs.size() > 0) {
							new AlertDialog.Builder(getActivity())
									.setMessage("保存更改吗")
									.setPositiveButton(
											"确认",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Made non-cancelable so the loading dialog stays up
													// for the whole request chain; only an error
													// callback or afterDelAndUpload dismisses it.
													MyInfo.this.dialog
															.setCancelable(false);
													MyInfo.this.dialog.show();
													delPhotos();
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													finish();
												}
											}).create().show();
						} else
							finish();
					}

					@Override
					public void center() {
					}

					@Override
					public void right() {
						// The save button runs the same chain without asking; under any other
						// condition it does nothing.
						if (isSaveShown && avatarSrcs.size() > 0) {
							dialog.setCancelable(false);
							dialog.show();
							delPhotos();
						}
					}
				});
		globalHeaderBar.setValue(true, "编辑个人资料", false, null, true, "保存", false, 0);
	}

	/**
	 * Reapplies the header values; called once, on the first avatar change.
	 */
	private void whenChangeAvater() {
		globalHeaderBar.setValue(true, "编辑个人资料", false, null, true, "保存", false, 0);
	}

	private void findViewsAndSetListeners() {
		scrollView = (ScrollView) findViewById(R.id.my_info_scrollview);
		nameLayout = (RelativeLayout) findViewById(R.id.my_info_name_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.my_info_about_layout);
		birthdayLayout = (RelativeLayout) findViewById(R.id.my_info_birthday_layout);
		jobLayout = (RelativeLayout) findViewById(R.id.my_info_job_layout);
		schoolLayout = (RelativeLayout) findViewById(R.id.my_info_school_layout);
		degreeLayout = (RelativeLayout) findViewById(R.id.my_info_degree_layout);
		hauntLayout = (RelativeLayout) findViewById(R.id.my_info_haunt_layout);
		skillLayout = (RelativeLayout) findViewById(R.id.my_info_skill_layout);
		pxidTextView = (TextView) findViewById(R.id.my_info_pxid);
		nameTextView = (TextView) findViewById(R.id.my_info_name);
		aboutTextView = (TextView) findViewById(R.id.my_info_about);
		birthdayTextView = (TextView) findViewById(R.id.my_info_birthday);
		jobTextView = (TextView) findViewById(R.id.my_info_job);
		schoolTextView = (TextView) findViewById(R.id.my_info_school);
		degreeTextView = (TextView) findViewById(R.id.my_info_degree);
		hauntTextView = (TextView) findViewById(R.id.my_info_haunt);
		skillTextView = (TextView) findViewById(R.id.my_info_skill);
		regtimeTextView = (TextView) findViewById(R.id.my_info_regtime);
		movieLayout = (RelativeLayout) findViewById(R.id.my_info_movie_layout);
		bookLayout = (RelativeLayout) findViewById(R.id.my_info_book_layout);
		movieContainer = (LinearLayout) findViewById(R.id.my_info_movie_container);
		bookConatiner = (LinearLayout) findViewById(R.id.my_info_book_container);
		avatar0 = (LinearLayout) findViewById(R.id.avatar0);
		avatar1 = (LinearLayout) findViewById(R.id.avatar1);
		avatar2 = (LinearLayout) findViewById(R.id.avatar2);
		avatar3 = (LinearLayout) findViewById(R.id.avatar3);
		avatar4 = (LinearLayout) findViewById(R.id.avatar4);
		avatar5 = (LinearLayout) findViewById(R.id.avatar5);
		avatars[0] = avatar0;
		avatars[1] = avatar1;
		avatars[2] = avatar2;
		avatars[3] = avatar3;
		avatars[4] = avatar4;
		avatars[5] = avatar5;
		bigAvatarParams = new LinearLayout.LayoutParams(bigAvatarSize,
				bigAvatarSize);
		bigAvatarParams.setMargins(avatarPadding, avatarPadding, avatarPadding,
				avatarPadding);
		smallAvatarParams = new LinearLayout.LayoutParams(smallAvatarSize,
				smallAvatarSize);
		smallAvatarParams.setMargins(avatarPadding, avatarPadding,
				avatarPadding, avatarPadding);
		avatar0.setLayoutParams(bigAvatarParams);
		// Every slot gets a listener with its own index, empty ones included, since an empty slot
		// opens the add-photo sheet.
		for (int i = 1; i < 6; i++) {
			avatars[i].setLayoutParams(smallAvatarParams);
		}
		for (int i = 0; i < 6; i++) {
			avatars[i].setOnClickListener(new AvatarClickListener(i));
		}
		for (int i = 0; i < avatarSrcs.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setPadding(avatarPadding, avatarPadding, avatarPadding,
					avatarPadding);
			imageView.setLayoutParams(i == 0 ? bigAvatarParams
					: smallAvatarParams);
			UilUtils.UilDownloadAutoSquareImage(
					imageView,
					avatarSrcs.get(i).startsWith("http") ? avatarSrcs.get(i)
							: ("file://" + avatarSrcs.get(i)));
			avatars[i].addView(imageView);
			avatarViews.add(imageView);
		}
		// E.g. two loaded avatars leave 4 free slots.
		total -= avatarSrcs.size();

		pxidTextView.setText(userData.paixinID);
		nameTextView.setText(userData.name);
		aboutTextView.setText(userData.about);
		birthdayTextView.setText(userData.birth_date);
		// Profession and position share one view on two lines; computeRate trims this text, so two
		// empty parts ("\n") count as unfilled.
		jobTextView.setText(userData.profession + "\n" + userData.position);
		schoolTextView.setText(userData.school);
		degreeTextView.setText(userData.education);
		hauntTextView.setText(userData.location);
		skillTextView.setText(userData.skill);
		regtimeTextView.setText(userData.create_date);
		setMovieAndBook();

		progressWheelProfile = (ProgressWheel) findViewById(R.id.pw_profile);
		progressWheelPu = (ProgressWheel) findViewById(R.id.pw_pu);
		// Steps the wheel one unit at a time toward progressProfile * 360 / 100 degrees, sleeping
		// 2 ms per step. The label shows progress / 3.6 truncated, e.g. 50% targets 180 and shows
		// "50%". When already at the target, neither loop runs.
		runnableProfile = new Runnable() {
			@Override
			public void run() {
				if (progressWheelProfile.getProgress() < progressProfile * 360
						/ 100) {
					while (progressWheelProfile.getProgress() < progressProfile * 360
							/ 100) {
						progressWheelProfile.incrementProgress();
						progressWheelProfile
								.setText(((int) (progressWheelProfile
										.getProgress() / 3.6))
										+ "%");
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					while (progressWheelProfile.getProgress() > progressProfile * 360
							/ 100) {
						progressWheelProfile.decrementProgress();
						progressWheelProfile
								.setText(((int) (progressWheelProfile
										.getProgress() / 3.6))
										+ "%");
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// Same stepping as runnableProfile, aimed at progressPu.
		runnablePu = new Runnable() {
			@Override
			public void run() {
				if (progressWheelPu.getProgress() < progressPu * 360 / 100) {
					while (progressWheelPu.getProgress() < progressPu * 360
							/ 100) {
						progressWheelPu.incrementProgress();
						progressWheelPu.setText(((int) (progressWheelPu
								.getProgress() / 3.6))
								+ "%");
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					while (progressWheelPu.getProgress() > progressPu * 360
							/ 100) {
						progressWheelPu.decrementProgress();
						progressWheelPu.setText(((int) (progressWheelPu
								.getProgress() / 3.6))
								+ "%");
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// Tapping a wheel replays its animation on a new thread.
		progressWheelProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(runnableProfile).start();
			}
		});
		progressWheelPu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(runnablePu).start();
			}
		});

		avatarSize = GlobalVariables.screenWidth / 5;
		layoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
		layoutParams.setMargins(13, 13, 13, 13);
		// Each row opens an editor prefilled with the current text. The key names the field, and
		// the request code decides which view takes the result.
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityNormal("名字", nameTextView.getText().toString(),
						"name", NAME);
			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityNormal("个人说明",
						aboutTextView.getText().toString(), "about", ABOUT);
			}
		});
		birthdayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityBirthday("出生日期", birthdayTextView.getText()
						.toString(), "birthday", BIRTHDAY);
			}
		});
		jobLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityProfession("职业", jobTextView.getText().toString(),
						"profession", JOB);
			}
		});
		degreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityEducation("学历", degreeTextView.getText()
						.toString(), "edugrade", DEGREE);
			}
		});
		schoolLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityNormal("学校", schoolTextView.getText().toString(),
						"school", SCHOOL);
			}
		});
		hauntLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityNormal("经常出没", hauntTextView.getText().toString(),
						"location", HAUNT);
			}
		});
		skillLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityNormal("专长与爱好", skillTextView.getText().toString(),
						"skill", SKILL);
			}
		});
		movieLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Movie and book lists travel to the editor as one string via MBList2String and
				// come back through MBString2List in onActivityResult.
				startActivityMB("喜欢的电影",
						Extras.MBList2String(userData._movie), "movie", MOVIE);
			}
		});
		bookLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityMB("喜欢的书", Extras.MBList2String(userData._book),
						"book", BOOK);
			}
		});
		computeRate();
	}

	/**
	 * The five startActivity helpers differ only in the target activity; each passes key, value
	 * and about extras.
	 */
	private void startActivityNormal(String about, String value, String key,
			int actionID) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ModifyInfo.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		intent.putExtra("about", about);
		startActivityForResult(intent, actionID);
	}

	private void startActivityBirthday(String about, String value, String key,
			int actionID) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ModifyBirthday.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		intent.putExtra("about", about);
		startActivityForResult(intent, actionID);
	}

	private void startActivityProfession(String about, String value,
			String key, int actionID) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SetProfession.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		intent.putExtra("about", about);
		startActivityForResult(intent, actionID);
	}

	private void startActivityEducation(String about, String value, String key,
			int actionID) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SetEducation.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		intent.putExtra("about", about);
		startActivityForResult(intent, actionID);
	}

	private void startActivityMB(String about, String value, String key,
			int actionID) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ModifyMovieAndBook.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		intent.putExtra("about", about);
		startActivityForResult(intent, actionID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempFileUrl", tempFileUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of -100 is ignored entirely, including the rate recompute.
		if (-100 != resultCode) {
			if (requestCode == ACTION_GALLERY && resultCode == RESULT_OK) {
				Uri u = data.getData();
				beginCrop(u);
			} else if (requestCode == ACTION_CAMERA && resultCode == RESULT_OK) {
				try {
					// The camera wrote to tempFileUrl. Inserting it into the media store yields a
					// content URI string, which is parsed and cropped; a null result skips the
					// crop.
					String inserted = MediaStore.Images.Media.insertImage(
							getContentResolver(), tempFileUrl, null, null);
					if (inserted != null) {
						beginCrop(Uri.parse(inserted));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else if (requestCode == CropSquare.INTENT_CODE
					&& resultCode == RESULT_OK) {
				app.capturetime = System.currentTimeMillis();
				String filePath = data.getStringExtra("filePath");
				afterPickImage(filePath);
			} else if (requestCode == 200 && resultCode == RESULT_OK) {
				// The multiple picker returns local file paths, all added at once.
				String[] all_path = data.getStringArrayExtra("all_path");
				afterPickImages(all_path);
			} else {
				// Any other combination reaches this switch, including non-OK results for the
				// photo codes, but only the editor request codes act here.
				System.out.println("else");
				switch (requestCode) {
				case NAME:
					nameTextView.setText(data.getExtras().getString("value"));
					break;
				case ABOUT:
					aboutTextView.setText(data.getExtras().getString("value"));
					break;
				case BIRTHDAY:
					birthdayTextView.setText(data.getExtras()
							.getString("value"));
					break;
				case JOB:
					jobTextView.setText(data.getExtras().getString("value"));
					break;
				case SCHOOL:
					schoolTextView.setText(data.getExtras().getString("value"));
					break;
				case DEGREE:
					degreeTextView.setText(data.getExtras().getString("value"));
					break;
				case HAUNT:
					hauntTextView.setText(data.getExtras().getString("value"));
					break;
				case SKILL:
					skillTextView.setText(data.getExtras().getString("value"));
					break;
				case MOVIE:
					userData._movie = Extras.MBString2List(data.getExtras()
							.getString("value"));
					setMovieAndBook();
					break;
				case BOOK:
					userData._book = Extras.MBString2List(data.getExtras()
							.getString("value"));
					setMovieAndBook();
					break;
				}
			}
			// Recompute after any result, since fields, lists or avatar counts may have changed.
			computeRate();
		}
	}

	/**
	 * Launches the picker by custom action, passing the free-slot count so it can cap the
	 * selection; the result arrives as request code 200.
	 */
	private void goPickPicture() {
		Intent i = new Intent("Paixin.ACTION_MULTIPLE_PICK");
		i.putExtra("total", total);
		startActivityForResult(i, 200);
	}

	/**
	 * Decodes the whole image into app.galleryBitmap, which CropSquare reads, then starts the
	 * crop. On IOException nothing is launched.
	 */
	private void beginCrop(Uri source) {
		try {
			Intent intent = new Intent(getActivity(), CropSquare.class);
			app.galleryBitmap = MediaStore.Images.Media.getBitmap(
					getContentResolver(), source);
			startActivityForResult(intent, CropSquare.INTENT_CODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the cropped file at the next index i and places its view straight into slot i, big
	 * if it is the first. No resort is needed because slots below i are already filled.
	 */
	private void afterPickImage(String filePath) {
		int i = avatarSrcs.size();
		avatarSrcs.add(filePath);
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(i == 0 ? bigAvatarParams : smallAvatarParams);
		UilUtils.UilDownloadAutoSquareImage(imageView, "file://"
				+ avatarSrcs.get(i));
		avatars[i].addView(imageView);
		avatarViews.add(imageView);
		total--;
		if (!isSaveShown) {
			whenChangeAvater();
			isSaveShown = true;
		}
	}

	/**
	 * Empties all six slots, then refills them from avatarViews in order. After a removal the
	 * later avatars shift up, e.g. deleting slot 1 of [a,b,c] moves c into slot 1, and whichever
	 * view is first gets the big params.
	 */
	private void resortAvatars() {
		if (!isSaveShown) {
			whenChangeAvater();
			isSaveShown = true;
		}
		for (int i = 0; i < 6; i++) {
			avatars[i].removeAllViews();
		}
		for (int i = 0; i < avatarViews.size(); i++) {
			avatarViews.get(i).setLayoutParams(
					i == 0 ? bigAvatarParams : smallAvatarParams);
			avatars[i].addView(avatarViews.get(i));
		}
		computeRate();
	}

	/**
	 * Views are created but not attached here; resortAvatars places them. E.g. base 2 with three
	 * paths fills indices 2, 3 and 4.
	 */
	private void afterPickImages(String[] paths) {
		int base = avatarSrcs.size();
		for (int i = 0; i < paths.length; i++) {
			int theIndex = base + i;
			avatarSrcs.add(paths[i]);
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(theIndex == 0 ? bigAvatarParams
					: smallAvatarParams);
			UilUtils.UilDownloadAutoSquareImage(imageView, "file://"
					+ avatarSrcs.get(theIndex));
			avatarViews.add(imageView);
		}
		total -= paths.length;
		resortAvatars();
	}

	/**
	 * Compares each original against the current list by string equality; an original no longer
	 * present is recorded for deletion.
	 */
	private void delPhotos() {
		delIndex.clear();
		for (int i = 0; i < avatarOriSrcs.size(); i++) {
			String src = avatarOriSrcs.get(i);
			boolean exist = false;
			for (String newSrc : avatarSrcs) {
				if (src.equals(newSrc)) {
					exist = true;
					break;
				}
			}
			// highest index first, so earlier deletions don't shift later ones
			if (!exist)
				delIndex.add(0, new Integer(i));
		}
		// With nothing removed, skip straight to uploads.
		if (delIndex.size() == 0)
			uploadPhotos();
		else {
			delQueue = new boolean[delIndex.size()];
			delPhoto(0);
		}
	}

	/**
	 * Sends one delete request at a time and starts the next only from the success callback, so
	 * requests run in sequence. Past the last index it moves on to uploads. On error it dismisses
	 * the dialog, shows a toast and stops the chain, leaving the activity open.
	 */
	private void delPhoto(final int i) {
		if (i < delQueue.length) {
			RequestManager
					.getInstance()
					.get("http://px.example/api/user_chavatar?mod=del"
							+ "&src=" + String.valueOf(delIndex.get(i)),
							new RequestManager.RequestListener() {
								@Override
								public void onRequest() {
								}

								@Override
								public void onSuccess(String response,
										String url, int actionId) {
									NetUtils.updateTokenFromResponse(response);
									// intValue selects remove(int index) rather than
									// remove(Object). The descending order of delIndex keeps
									// pending indices valid, e.g. originals [a,b,c] with b and c
									// gone give delIndex [2,1]; removing 2 then 1 leaves [a].
									avatarOriSrcs.remove(delIndex.get(i).intValue());
									delPhoto(i + 1);
								}

								@Override
								public void onError(String errorMsg, String url,
										int actionId) {
									dialog.dismiss();
									Toast.makeText(getActivity(), "保存失败",
											Toast.LENGTH_SHORT).show();
								}
							}, 0);
		} else
			uploadPhotos();
	}

	/**
	 * After deletions, avatarOriSrcs.size() is the kept count, and avatarSrcs entries from that
	 * index onward are posted, e.g. kept 1 of 3 current means indices 1 and 2 upload. Equal sizes
	 * mean nothing to upload.
	 */
	private void uploadPhotos() {
		int base = avatarOriSrcs.size();
		if (base == avatarSrcs.size())
			afterDelAndUpload();
		else {
			uploadQueue = new boolean[avatarSrcs.size()];
			for (int i = 0; i < avatarSrcs.size(); i++)
				uploadQueue[i] = false;
			uploadPhoto(base);
		}
	}

	/**
	 * Posts the file with its index as "key" and chains to the next index only on success. On
	 * error it dismisses the dialog and stops, as delPhoto does.
	 */
	private void uploadPhoto(final int i) {
		if (i < avatarSrcs.size()) {
			RequestMap param = new RequestMap();
			param.put("key", String.valueOf(i));
			param.put("userfile", new File(avatarSrcs.get(i)));
			RequestManager.getInstance().post(
					"http://px.example/api/user_avatar", param,
					new RequestManager.RequestListener() {
						@Override
						public void onRequest() {
						}

						@Override
						public void onSuccess(String response, String url,
								int actionId) {
							NetUtils.updateTokenFromResponse(response);
							uploadPhoto(i + 1);
						}

						@Override
						public void onError(String errorMsg, String url,
								int actionId) {
							dialog.dismiss();
							Toast.makeText(getActivity(), "保存失败",
									Toast.LENGTH_SHORT).show();
						}
					}, 0);
		} else
			afterDelAndUpload();
	}

	/**
	 * Hands the current list itself to userData and makes its first entry the main avatar. Both
	 * save paths require at least one avatar, so get(0) has an element.
	 */
	private void afterDelAndUpload() {
		userData.avatarList = avatarSrcs;
		userData.avatar = avatarSrcs.get(0);

		app.needRefresh = true;
		dialog.dismiss();
		finish();
	}

	/**
	 * Rebuilds the movie and book tag areas from userData. Each area is a vertical stack of
	 * horizontal rows filled greedily by measured text width.
	 */
	private void setMovieAndBook() {
		movieContainer.removeAllViews();
		LinearLayout hContainer = new LinearLayout(getActivity());
		LinearLayout.LayoutParams hParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(8, 4, 8, 4);
		hContainer.setOrientation(LinearLayout.HORIZONTAL);
		hContainer.setLayoutParams(hParams);
		movieContainer.addView(hContainer);
		int widthSum = 0;
		for (int i = 0; i < userData._movie.size(); i++) {
			View inflatView = LayoutInflater.from(getActivity()).inflate(
					R.layout.text_movie, null);
			inflatView.setLayoutParams(textParams);
			TextView movie = (TextView) inflatView.findViewById(R.id.movie);
			movie.setText(userData._movie.get(i));
			float textLength = Extras.getTextViewLength(movie,
					userData._movie.get(i));
			// A new row starts when a tag is wider than half the container or would push the row
			// past it. E.g. with a limit of 300, widths 120 and 150 share a row (270), and a third
			// tag of 100 (370) starts a new one.
			if (textLength > (containerWidth / 2)
					|| (widthSum + textLength) > (containerWidth / 2)) {
				widthSum = 0;
				hContainer = new LinearLayout(getActivity());
				hContainer.setOrientation(LinearLayout.HORIZONTAL);
				hContainer.setLayoutParams(hParams);
				movieContainer.addView(hContainer);
			}
			hContainer.addView(inflatView);
			widthSum += textLength;
		}
		// 继续电影书籍
		bookConatiner.removeAllViews();
		LinearLayout hContainer1 = new LinearLayout(getActivity());
		hContainer1.setOrientation(LinearLayout.HORIZONTAL);
		hContainer1.setLayoutParams(hParams);
		bookConatiner.addView(hContainer1);
		widthSum = 0;
		for (int i = 0; i < userData._book.size(); i++) {
			View inflatView = LayoutInflater.from(getActivity()).inflate(
					R.layout.text_book, null);
			inflatView.setLayoutParams(textParams);
			TextView movie = (TextView) inflatView.findViewById(R.id.book);
			movie.setText(userData._book.get(i));
			float textLength = Extras.getTextViewLength(movie,
					userData._book.get(i));
			if (textLength > (containerWidth / 2)
					|| (widthSum + textLength) > (containerWidth / 2)) {
				widthSum = 0;
				hContainer1 = new LinearLayout(getActivity());
				hContainer1.setOrientation(LinearLayout.HORIZONTAL);
				hContainer1.setLayoutParams(hParams);
				bookConatiner.addView(hContainer1);
			}
			hContainer1.addView(inflatView);
			widthSum += textLength;
		}
	}

	/**
	 * Counts non-empty entries among eight profile values, adds the avatar count, and divides by
	 * 14 (8 values plus 6 slots) in integer math. E.g. 5 values and 2 avatars give 7 * 100 / 14 =
	 * 50. The second wheel gets 50 * 50 / 200 = 12, so it peaks at 50.
	 */
	private void computeRate() {
		String name = nameTextView.getText().toString();
		String about = aboutTextView.getText().toString();
		String birthday = birthdayTextView.getText().toString();
		String job = jobTextView.getText().toString().trim();
		String school = schoolTextView.getText().toString();
		String skill = skillTextView.getText().toString();
		String movie = Extras.MBList2String(userData._movie);
		String book = Extras.MBList2String(userData._book);
		String haunt = hauntTextView.getText().toString();
		String[] infos = { name, about, birthday, job, school, movie, book,
				haunt };
		// This local shadows the free-slot field of the same name.
		int total = infos.length + 6;
		int filled = 0;
		for (String info : infos) {
			if (info != null && !info.equals(""))
				filled++;
		}
		progressProfile = (filled + avatarSrcs.size()) * 100 / total;
		new Thread(runnableProfile).start();
		progressPu = progressProfile * progressProfile / 200;
		new Thread(runnablePu).start();
	}

	/**
	 * Bound to one slot index; decides between adding a photo and deleting the avatar in that
	 * slot.
	 */
	private class AvatarClickListener implements View.OnClickListener {
		private int theIndex;

		public AvatarClickListener(int theIndex) {
			this.theIndex = theIndex;
		}

		@Override
		public void onClick(View view) {
			setTheme(R.style.ActionSheetStyleChaos);
			// An empty slot, or the only avatar, opens the camera/gallery sheet; any other filled
			// slot opens the delete sheet.
			if (theIndex >= avatarSrcs.size()
					|| (avatarSrcs.size() == 1 && theIndex == 0)) {
				ActionSheet
						.createBuilder(getActivity(), getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("拍照", "相册")
						.setCancelableOnTouchOutside(true)
						.setListener(new ActionSheet.ActionSheetListener() {
							@Override
							public void onDismiss(ActionSheet actionSheet,
									boolean isCancel) {
							}

							@Override
							public void onOtherButtonClick(
									ActionSheet actionSheet, int index) {
								// Choosing either source for the sole avatar removes it first, so
								// the new photo takes slot 0. If the capture or pick then yields
								// nothing, the list stays empty and saving is blocked.
								if (avatarSrcs.size() == 1 && theIndex == 0) {
									avatarSrcs.remove(theIndex);
									((ViewGroup) avatarViews.remove(theIndex)
											.getParent()).removeAllViews();
									total += 1;
								}
								if (index == 0) {
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									try {
										// Recreates an empty capture file in the external cache
										// and passes it as EXTRA_OUTPUT; the path stays in
										// tempFileUrl for onActivityResult.
										tempFileUrl = getExternalCacheDir()
												.getAbsolutePath()
												+ "/capture.jpg";
										File theFile = new File(tempFileUrl);
										if (theFile.exists()) {
											theFile.delete();
										}
										theFile.createNewFile();
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(theFile));
										startActivityForResult(intent,
												ACTION_CAMERA);
									} catch (IOException e) {
										e.printStackTrace();
									}
								} else if (1 == index)
									goPickPicture();
							}
						}).show();
			} else {
				ActionSheet
						.createBuilder(getActivity(), getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("删除该张头像")
						.setCancelableOnTouchOutside(true)
						.setListener(new ActionSheet.ActionSheetListener() {
							@Override
							public void onDismiss(ActionSheet actionSheet,
									boolean isCancel) {
							}

							@Override
							public void onOtherButtonClick(
									ActionSheet actionSheet, int index) {
								if (index == 0) {
									// Removes the entry from both parallel lists and clears its
									// slot, then resortAvatars shifts the rest up and marks the
									// change for saving.
									avatarSrcs.remove(theIndex);
									((ViewGroup) avatarViews.remove(theIndex)
											.getParent()).removeAllViews();
									resortAvatars();
									total += 1;
								}
							}
						}).show();
			}
		}
	}

	/**
	 * Returns this activity as the Context used for dialogs, views and intents throughout.
	 */
	private Context getActivity() {
		return this;
	}

}
