/*
 * Shows community members as a grid of three avatars per list row, with a larger first row and a
 * click-to-load-more footer as the last row. The backing list holds member models followed by one
 * trailing element that is counted but never drawn as an avatar. getCount turns the list size into
 * a row count, and getView maps row r to list indices 3r, 3r+1 and 3r+2. getView first inflates a
 * row and stores its child views in a holder set as the view's tag, or takes that holder back from
 * a recycled view, and then binds data by row type. Tapping an avatar opens that member's personal
 * page; tapping the footer, at most once per two seconds and only while no load is running, sets
 * isLoadingMore and calls the registered callback.
 */
package com.fennonia.paixin.Adapter;

import android.content.Context;
import android.content.Intent;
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
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.UserDataModel;
import com.fennonia.paixin.model_view.ClickToLoadMoreViewModel;
import com.fennonia.paixin.model_view.CommunityMembersGridItemViewModel;

import java.util.ArrayList;
import java.util.List;

public class CommunityMembersGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Every element before the last is cast to UserDataModel when drawn. The last element is left
     * out of the avatars by the size - 1 in getCount and getView, so whatever sits there is never
     * cast.
     */
    private List<Object> itemDatas = null;
    /**
     * Each params object is shared by every avatar layout it is assigned to, so changing the width
     * or height of one instance resizes all those views at once.
     */
    private RelativeLayout.LayoutParams bigAvatarParams, smallAvatarParams;
    /**
     * Static, so both sizes are computed once, when the class is first loaded, and
     * GlobalVariables.screenWidth must already hold the real width by then. Example: a width of
     * 1080 gives 720 for the header's large avatar and 360 for the others, which add up to 1080.
     */
    private static int bigAvatarSize = GlobalVariables.screenWidth * 2 / 3;
    private static int smallAvatarSize = GlobalVariables.screenWidth / 3;
    /**
     * Row type codes returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1 for ListView recycling to work.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_INDICATOR = 2;
    public static final int TYPE_FOOTER = 3;
    /**
     * Set to true by a footer click. While it is true, the footer shows its progress bar and a
     * click does not call the callback again. This class only ever sets it to true, so the owner
     * must reset it and redraw the list before the footer can load again.
     */
    public boolean isLoadingMore = false;


    /**
     * Returns the live list rather than a copy, so callers can add members through it; the grid
     * shows the change once the list view redraws.
     */
    public List<Object> getItemDatas() {
        return itemDatas;
    }

    /**
     * Called from the footer's click handler. It must be set before the footer can be clicked,
     * because a null callback throws NullPointerException there.
     */
    private ClickToLoadMoreCallback clickToLoadMoreCallback;
    public void setClickToLoadMoreCallback(ClickToLoadMoreCallback clickToLoadMoreCallback) {
        this.clickToLoadMoreCallback = clickToLoadMoreCallback;
    }

    /**
     * Starts with an empty list and builds the two layout params from the static sizes.
     */
    public CommunityMembersGridAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        itemDatas = new ArrayList<>();
        bigAvatarParams = new RelativeLayout.LayoutParams(bigAvatarSize, bigAvatarSize);
        smallAvatarParams = new RelativeLayout.LayoutParams(smallAvatarSize, smallAvatarSize);
    }

    /**
     * Keeps the caller's list by reference; the empty list made by this(context) is discarded.
     */
    public CommunityMembersGridAdapter(Context context, List<Object> itemDatas) {
        this(context);
        this.itemDatas = itemDatas;
    }

    /**
     * One more than the largest type code, as ListView requires. getItemViewType here returns only
     * the header, footer and normal codes.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when there is more than one row, and the last row is the footer.
        // getCount never returns less than 2, so row 0 is always the header and never the footer.
        if(position == 0 && getCount() > 1)
            return TYPE_HEADER;
        else if(position == getCount() - 1)
            return TYPE_FOOTER;
        else
            return TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // Example: 7 elements give 6 avatars, so (6 - 1) / 3 + 1 = 2 avatar rows, and 3 rows with
        // the footer. Integer division truncates toward zero, so with 0 or 1 elements the
        // numerator is -2 or -1, the quotient is 0, and there is still one empty avatar row plus
        // the footer.
        int avatarsSize = itemDatas.size() - 1;
        int gridSize = (avatarsSize - 1) / 3 + 1;
        return gridSize + 1;
    }

    @Override
    public Object getItem(int position) {
        // Uses the row position directly as a list index, while getView reads three list elements
        // per row.
        return itemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // ListView only passes back a convertView created for the same type, so the tag casts in
        // the reuse branch match the holder class made for that type.
        int type = getItemViewType(position);
        CommunityMembersGridItemViewModel itemViewHolder = null;
        ClickToLoadMoreViewModel footerViewHolder = null;
        // Inflation and findViewById run only for new views. The holder saved with setTag lets
        // recycled rows skip these lookups.
        if(convertView == null) {
            switch (type) {
                case TYPE_NORMAL:
                    itemViewHolder = new CommunityMembersGridItemViewModel();
                    // Normal rows give all three avatar frames the same one-third-width params.
                    convertView = layoutInflater.inflate(R.layout.community_members_grid_item, null);
                    itemViewHolder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
                    itemViewHolder.layout2 = (RelativeLayout) convertView.findViewById(R.id.layout2);
                    itemViewHolder.layout3 = (RelativeLayout) convertView.findViewById(R.id.layout3);

                    itemViewHolder.avatarLayout1 = (RelativeLayout) convertView.findViewById(R.id.avatar_layout1);
                    itemViewHolder.avatarLayout1.setLayoutParams(smallAvatarParams);
                    itemViewHolder.avatarLayout2 = (RelativeLayout) convertView.findViewById(R.id.avatar_layout2);
                    itemViewHolder.avatarLayout2.setLayoutParams(smallAvatarParams);
                    itemViewHolder.avatarLayout3 = (RelativeLayout) convertView.findViewById(R.id.avatar_layout3);
                    itemViewHolder.avatarLayout3.setLayoutParams(smallAvatarParams);
                    itemViewHolder.avatar1 = (ImageView) convertView.findViewById(R.id.avatar1);
                    itemViewHolder.avatar2 = (ImageView) convertView.findViewById(R.id.avatar2);
                    itemViewHolder.avatar3 = (ImageView) convertView.findViewById(R.id.avatar3);

                    itemViewHolder.genderAndAge1 = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout);
                    itemViewHolder.genderAndAge2 = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout2);
                    itemViewHolder.genderAndAge3 = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout3);
                    itemViewHolder.genderLogo1 = (ImageView) convertView.findViewById(R.id.gender);
                    itemViewHolder.genderLogo2 = (ImageView) convertView.findViewById(R.id.gender2);
                    itemViewHolder.genderLogo3 = (ImageView) convertView.findViewById(R.id.gender3);
                    itemViewHolder.age1 = (TextView) convertView.findViewById(R.id.age);
                    itemViewHolder.age2 = (TextView) convertView.findViewById(R.id.age2);
                    itemViewHolder.age3 = (TextView) convertView.findViewById(R.id.age3);

                    itemViewHolder.distance1 = (TextView) convertView.findViewById(R.id.distance1);
                    itemViewHolder.distance2 = (TextView) convertView.findViewById(R.id.distance2);
                    itemViewHolder.distance3 = (TextView) convertView.findViewById(R.id.distance3);
                    convertView.setTag(itemViewHolder);
                    break;
                case TYPE_HEADER:
                    itemViewHolder = new CommunityMembersGridItemViewModel();
                    convertView = layoutInflater.inflate(R.layout.community_members_grid_header, null);
                    itemViewHolder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
                    itemViewHolder.layout2 = (RelativeLayout) convertView.findViewById(R.id.layout2);
                    itemViewHolder.layout3 = (RelativeLayout) convertView.findViewById(R.id.layout3);

                    itemViewHolder.avatarLayout1 = (RelativeLayout) convertView.findViewById(R.id.avatar_layout1);
                    // In the header, the first avatar frame gets the two-thirds size and the other
                    // two keep the one-third size.
                    itemViewHolder.avatarLayout1.setLayoutParams(bigAvatarParams);
                    itemViewHolder.avatarLayout2 = (RelativeLayout) convertView.findViewById(R.id.avatar_layout2);
                    itemViewHolder.avatarLayout2.setLayoutParams(smallAvatarParams);
                    itemViewHolder.avatarLayout3 = (RelativeLayout) convertView.findViewById(R.id.avatar_layout3);
                    itemViewHolder.avatarLayout3.setLayoutParams(smallAvatarParams);
                    itemViewHolder.avatar1 = (ImageView) convertView.findViewById(R.id.avatar1);
                    itemViewHolder.avatar2 = (ImageView) convertView.findViewById(R.id.avatar2);
                    itemViewHolder.avatar3 = (ImageView) convertView.findViewById(R.id.avatar3);

                    itemViewHolder.genderAndAge1 = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout);
                    itemViewHolder.genderAndAge2 = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout2);
                    itemViewHolder.genderAndAge3 = (LinearLayout) convertView.findViewById(R.id.gender_and_age_layout3);
                    itemViewHolder.genderLogo1 = (ImageView) convertView.findViewById(R.id.gender);
                    itemViewHolder.genderLogo2 = (ImageView) convertView.findViewById(R.id.gender2);
                    itemViewHolder.genderLogo3 = (ImageView) convertView.findViewById(R.id.gender3);
                    itemViewHolder.age1 = (TextView) convertView.findViewById(R.id.age);
                    itemViewHolder.age2 = (TextView) convertView.findViewById(R.id.age2);
                    itemViewHolder.age3 = (TextView) convertView.findViewById(R.id.age3);

                    // These views are looked up only in the header layout. Normal-row holders
                    // leave these fields unset, so the normal binding code must not touch them.
                    itemViewHolder.lord1 = (TextView) convertView.findViewById(R.id.lord1);
                    itemViewHolder.lord2 = (TextView) convertView.findViewById(R.id.lord2);
                    itemViewHolder.lord3 = (TextView) convertView.findViewById(R.id.lord3);
                    itemViewHolder.bossName = (TextView) convertView.findViewById(R.id.name);

                    itemViewHolder.distance1 = (TextView) convertView.findViewById(R.id.distance1);
                    itemViewHolder.distance2 = (TextView) convertView.findViewById(R.id.distance2);
                    itemViewHolder.distance3 = (TextView) convertView.findViewById(R.id.distance3);
                    convertView.setTag(itemViewHolder);
                    break;
                case TYPE_INDICATOR:
                    break;
                case TYPE_FOOTER:
                    footerViewHolder = new ClickToLoadMoreViewModel();
                    convertView = layoutInflater.inflate(R.layout.click_to_load_more, null);
                    footerViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.click_to_load_more_layout);
                    footerViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.click_to_load_more_progress_bar);
                    // The footer starts beige, the same color the touch listener restores.
                    footerViewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.beige));
                    convertView.setTag(footerViewHolder);
                    break;
            }

        } else {
            switch (type) {
                case TYPE_NORMAL:
                    itemViewHolder = (CommunityMembersGridItemViewModel) convertView.getTag();
                    break;
                case TYPE_HEADER:
                    itemViewHolder = (CommunityMembersGridItemViewModel) convertView.getTag();
                    break;
                case TYPE_INDICATOR:
                    break;
                case TYPE_FOOTER:
                    footerViewHolder = (ClickToLoadMoreViewModel) convertView.getTag();
                    break;
            }
        }

        // Binding runs on every call, for new and recycled views alike, so each branch must set
        // every view it uses, including hiding slots that have no data.
        switch (type) {
            case TYPE_NORMAL:
                // Row r shows list indices 3r to 3r+2; for example, row 1 shows 3, 4 and 5. Row 0
                // is the header, so it shows 0, 1 and 2.
                int item1Index = position * 3;
                int item2Index = position * 3 + 1;
                int item3Index = position * 3 + 2;
                int avatarsSize = itemDatas.size() - 1;
                // Slots at or past avatarsSize are made INVISIBLE rather than GONE, so they keep
                // their space in the row. Example: with 6 elements, avatarsSize is 5, so row 1
                // shows indices 3 and 4 and hides the third slot because 5 is not less than 5.
                if(item1Index < avatarsSize) {
                    final UserDataModel leftData = (UserDataModel)itemDatas.get(item1Index);
                    itemViewHolder.avatarLayout1.setVisibility(View.VISIBLE);
                    UilUtils.UilDownloadAutoSquareImage(itemViewHolder.avatar1, leftData.avatar);
                    Extras.setGender(leftData.gender, itemViewHolder.genderLogo1, itemViewHolder.genderAndAge1);
                    itemViewHolder.age1.setText(String.valueOf(leftData.age));
                    // The listener is replaced on every bind because a recycled row may now hold a
                    // different member. The final local captures this member, whose paixinID is
                    // passed to PersonalPage along with the action "CommunityMembers".
                    itemViewHolder.layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PersonalPage.class);
                            intent.putExtra("action", "CommunityMembers");
                            intent.putExtra("paixinID", leftData.paixinID);
                            context.startActivity(intent);
                        }
                    });
                    itemViewHolder.distance1.setText(Extras.getReadableDistance(leftData.distance));
                }
                else
                    itemViewHolder.avatarLayout1.setVisibility(View.INVISIBLE);
                if(item2Index < avatarsSize) {
                    final UserDataModel centerData = (UserDataModel)itemDatas.get(item2Index);
                    itemViewHolder.avatarLayout2.setVisibility(View.VISIBLE);
                    UilUtils.UilDownloadAutoSquareImage(itemViewHolder.avatar2, centerData.avatar);
                    Extras.setGender(centerData.gender, itemViewHolder.genderLogo2, itemViewHolder.genderAndAge2);
                    itemViewHolder.age2.setText(String.valueOf(centerData.age));
                    itemViewHolder.layout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PersonalPage.class);
                            intent.putExtra("action", "CommunityMembers");
                            intent.putExtra("paixinID", centerData.paixinID);
                            context.startActivity(intent);
                        }
                    });
                    itemViewHolder.distance2.setText(Extras.getReadableDistance(centerData.distance));
                }
                else
                    itemViewHolder.avatarLayout2.setVisibility(View.INVISIBLE);
                if(item3Index < avatarsSize) {
                    final UserDataModel rightData = (UserDataModel)itemDatas.get(item3Index);
                    itemViewHolder.avatarLayout3.setVisibility(View.VISIBLE);
                    UilUtils.UilDownloadAutoSquareImage(itemViewHolder.avatar3, rightData.avatar);
                    Extras.setGender(rightData.gender, itemViewHolder.genderLogo3, itemViewHolder.genderAndAge3);
                    itemViewHolder.age3.setText(String.valueOf(rightData.age));
                    itemViewHolder.layout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PersonalPage.class);
                            intent.putExtra("action", "CommunityMembers");
                            intent.putExtra("paixinID", rightData.paixinID);
                            context.startActivity(intent);
                        }
                    });
                    itemViewHolder.distance3.setText(Extras.getReadableDistance(rightData.distance));
                }
                else
                    itemViewHolder.avatarLayout3.setVisibility(View.INVISIBLE);
                break;
            // Uses the same slot logic as normal rows, and also sets the lord labels and the name.
            case TYPE_HEADER:
                item1Index = position * 3;
                item2Index = position * 3 + 1;
                item3Index = position * 3 + 2;
                avatarsSize = itemDatas.size() - 1;
                if(item1Index < avatarsSize) {
                    final UserDataModel leftData = (UserDataModel)itemDatas.get(item1Index);
                    itemViewHolder.avatarLayout1.setVisibility(View.VISIBLE);
                    UilUtils.UilDownloadAutoSquareImage(itemViewHolder.avatar1, leftData.avatar);
                    Extras.setGender(leftData.gender, itemViewHolder.genderLogo1, itemViewHolder.genderAndAge1);
                    // The lord label is shown only when lord is exactly 1. Otherwise it is made
                    // INVISIBLE, so its space in the slot stays.
                    itemViewHolder.lord1.setVisibility(leftData.lord == 1 ? View.VISIBLE : View.INVISIBLE);
                    itemViewHolder.age1.setText(String.valueOf(leftData.age));
                    // The name view is filled only from the first slot's member, the one with the
                    // large avatar.
                    itemViewHolder.bossName.setText(leftData.name);
                    itemViewHolder.layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PersonalPage.class);
                            intent.putExtra("action", "CommunityMembers");
                            intent.putExtra("paixinID", leftData.paixinID);
                            context.startActivity(intent);
                        }
                    });
                    itemViewHolder.distance1.setText(Extras.getReadableDistance(leftData.distance));
                }
                else
                    itemViewHolder.avatarLayout1.setVisibility(View.INVISIBLE);
                if(item2Index < avatarsSize) {
                    final UserDataModel centerData = (UserDataModel)itemDatas.get(item2Index);
                    itemViewHolder.avatarLayout2.setVisibility(View.VISIBLE);
                    UilUtils.UilDownloadAutoSquareImage(itemViewHolder.avatar2, centerData.avatar);
                    Extras.setGender(centerData.gender, itemViewHolder.genderLogo2, itemViewHolder.genderAndAge2);
                    itemViewHolder.lord2.setVisibility(centerData.lord == 1 ? View.VISIBLE : View.INVISIBLE);
                    itemViewHolder.age2.setText(String.valueOf(centerData.age));
                    itemViewHolder.layout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PersonalPage.class);
                            intent.putExtra("action", "CommunityMembers");
                            intent.putExtra("paixinID", centerData.paixinID);
                            context.startActivity(intent);
                        }
                    });
                    itemViewHolder.distance2.setText(Extras.getReadableDistance(centerData.distance));
                }
                else
                    itemViewHolder.avatarLayout2.setVisibility(View.INVISIBLE);
                if(item3Index < avatarsSize) {
                    final UserDataModel rightData = (UserDataModel)itemDatas.get(item3Index);
                    itemViewHolder.avatarLayout3.setVisibility(View.VISIBLE);
                    UilUtils.UilDownloadAutoSquareImage(itemViewHolder.avatar3, rightData.avatar);
                    Extras.setGender(rightData.gender, itemViewHolder.genderLogo3, itemViewHolder.genderAndAge3);
                    itemViewHolder.lord3.setVisibility(rightData.lord == 1 ? View.VISIBLE : View.INVISIBLE);
                    itemViewHolder.age3.setText(String.valueOf(rightData.age));
                    itemViewHolder.layout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PersonalPage.class);
                            intent.putExtra("action", "CommunityMembers");
                            intent.putExtra("paixinID", rightData.paixinID);
                            context.startActivity(intent);
                        }
                    });
                    itemViewHolder.distance3.setText(Extras.getReadableDistance(rightData.distance));
                }
                else
                    itemViewHolder.avatarLayout3.setVisibility(View.INVISIBLE);
                break;
            case TYPE_INDICATOR:
                break;
            case TYPE_FOOTER:
                // An empty list hides the whole footer. Any size above zero shows it, even when
                // the list holds only the trailing element.
                if(itemDatas.size() == 0) {
                    footerViewHolder.layout.setVisibility(View.GONE);
                    break;
                }
                footerViewHolder.layout.setVisibility(View.VISIBLE);
                // Each redraw reflects the loading state: the progress bar is visible and the
                // layout is set unclickable while a load runs.
                footerViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                footerViewHolder.layout.setClickable(!isLoadingMore);
                // ACTION_DOWN turns the footer yellow, and any other action (move, up, cancel)
                // returns it to beige. Returning false leaves the event unconsumed, so the click
                // listener below still fires.
                footerViewHolder.layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN)
                            v.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
                        else
                            v.setBackgroundColor(context.getResources().getColor(R.color.beige));
                        return false;
                    }
                });
                // footerViewHolder is assigned in more than one place, so it is not effectively
                // final. This copy lets the anonymous listener reach the progress bar.
                final ClickToLoadMoreViewModel finalFooterViewHolder = footerViewHolder;
                footerViewHolder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Every click, accepted or dropped, restarts the 2000 ms window from its
                        // own time, so taps less than two seconds apart keep being dropped.
                        // Example: with the adapter made at t=0, a tap at 1500 is dropped, a tap
                        // at 3000 is also dropped because it comes 1500 ms after the previous one,
                        // and a tap at 5100 is accepted.
                        if((System.currentTimeMillis() - lastRefreshTime) < 2000) {
                            Log.e("Refresh", "Too frequent");
                            lastRefreshTime = System.currentTimeMillis();
                        }
                        else {
                            lastRefreshTime = System.currentTimeMillis();
                            // Even outside the window, a click is ignored while a load runs. The
                            // flag is set before doJob, so any redraw during the load keeps
                            // showing the progress bar.
                            if(!isLoadingMore) {
                                isLoadingMore = true;
                                // Shows the progress bar at once instead of waiting for the list
                                // to redraw.
                                finalFooterViewHolder.progressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                                clickToLoadMoreCallback.doJob();
                            }
                        }
                    }
                });
                break;
        }


        return convertView;
    }

    /**
     * Set when the adapter is constructed, so a footer click within two seconds of creating the
     * adapter counts as too frequent. Every footer view bound by this adapter shares this one
     * value.
     */
    private long lastRefreshTime = System.currentTimeMillis(); //Avoid frequent refresh
}
