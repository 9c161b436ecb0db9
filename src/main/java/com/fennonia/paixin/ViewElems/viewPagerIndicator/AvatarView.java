/*
 * Inflates personal_page_avatar and sizes it for a profile header: the cover is a square of screen
 * width and the central avatar a square of LayoutResizer.getRealWidth(360). The image at the given
 * uri is loaded into the avatar through UilUtils, with avatar_bg passed along, and getView returns
 * the inflated view for the caller to add.
 */
package com.fennonia.paixin.ViewElems.viewPagerIndicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.UilUtils;

public class AvatarView {
    private View view;
    private LinearLayout avatar_cover;//背景图片
    private ImageView avatar;//中间头像
    private LinearLayout avatar_bg;//头像背景
    /**
     * Both sizes are read when the object is created, before the constructor body runs, so
     * GlobalVariables.screenWidth must already hold the screen width.
     */
    private int bg_size = GlobalVariables.screenWidth;
    private int avatar_size = LayoutResizer.getRealWidth(360);

    public AvatarView(Context context, String uri) {
        view = LayoutInflater.from(context).inflate(R.layout.personal_page_avatar, null);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        avatar.setLayoutParams(new LinearLayout.LayoutParams(avatar_size, avatar_size));
        avatar_cover = (LinearLayout) view.findViewById(R.id.avatar_cover);
        avatar_cover.setLayoutParams(new LinearLayout.LayoutParams(bg_size, bg_size));
        avatar_bg = (LinearLayout) view.findViewById(R.id.avatar_bg);
        UilUtils.UilDownloadPersonalPageAvatar(avatar, uri.startsWith("/") ? "file://" + uri : uri, avatar_bg);
    }

    public View getView() {
        return view;
    }
}
