/*
 * Builds one page view for a banner pager, in one of two forms. The resource form inflates
 * welcome_banner_layout and shows local drawables. The BannerData form inflates
 * discover_banner_item, downloads the banner image at full screen width and hands a tap to
 * PXUrlDecoder. Callers take the result from getView.
 */
package com.fennonia.paixin.ViewElems.viewPagerIndicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.LayoutResizer;
import com.fennonia.paixin.Util.PXUrlDecoder;
import com.fennonia.paixin.Util.UilUtils;
import com.fennonia.paixin.model_data.BannerData;

public class BannerView {
    private View view;
    private ImageView image;
    private ImageView text;

    public BannerView(Context context, int imageRes, int textRes) {
        view = LayoutInflater.from(context).inflate(R.layout.welcome_banner_layout, null);
        image = (ImageView) view.findViewById(R.id.banner_image);
        text = (ImageView) view.findViewById(R.id.banner_text);
        // -1 means no resource, so the image keeps what the layout gives it.
        if (-1 != imageRes)
            image.setImageResource(imageRes);
        if (-1 != textRes) {
            text.setImageResource(textRes);
            // The resize with 0.5 runs only when a text resource was set.
            LayoutResizer.widthResizer(text, 0.5);
        }
    }

    public BannerView(final Context context, final BannerData bannerData) {
        view = LayoutInflater.from(context).inflate(R.layout.discover_banner_item, null);
        image = (ImageView) view.findViewById(R.id.image);
        int bannerWidth = GlobalVariables.screenWidth;
        // Height is 29/75 of the width in integer arithmetic: for a width of 1080, 1080 * 29 =
        // 31320 and 31320 / 75 = 417 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bannerWidth, bannerWidth * 29 / 75);
        image.setLayoutParams(params);
        // bannerData.image is passed through Extras.getFullWebUrl before download.
        UilUtils.UilDownloadRawImage(image, Extras.getFullWebUrl(bannerData.image));

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context and bannerData are final so the listener can capture them; each tap uses
                // the data given at construction.
                PXUrlDecoder.execute(context, bannerData);
            }
        });
    }


    public View getView() {
        return view;
    }


}
