/*
 * Demo screen: four buttons play rotate, scale, fade and slide animations on one image, and a
 * fifth opens a full-screen popup that grows out of the tapped button. onCreate builds the popup
 * and four shared animations once; each click wraps its shared animation in a fresh AnimationSet.
 * Tapping the popup's inner layout closes it.
 */
package com.fennonia.paixin.Test;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.fennonia.paixin.R;

public class TestAnimation extends Activity {
    private Button rotateBtn;
    private Button scaleBtn;
    private Button alphaBtn;
    private Button translateBtn;
    private ImageView imageView;
    private AnimationSet animationSet;
    private RotateAnimation rotateAnimation;
    private Button popBtn;
    private PopupWindow popupWindow;
    private View popView;
    private ScaleAnimation scaleAnimation;
    private AlphaAnimation alphaAnimation;
    private TranslateAnimation translateAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_animation);

        rotateBtn = (Button) findViewById(R.id.rotate_btn);
        scaleBtn = (Button) findViewById(R.id.scale_btn);
        alphaBtn = (Button) findViewById(R.id.alpha_btn);
        translateBtn = (Button) findViewById(R.id.translate_btn);
        imageView = (ImageView) findViewById(R.id.image);
        popBtn = (Button) findViewById(R.id.pop);
        LayoutInflater mLayoutInflater;
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so the root's own layout params are dropped; the
        // PopupWindow sets the size.
        popView = mLayoutInflater.inflate(R.layout.photo_pop_window, null, false);
        // Fills the parent both ways; the final true makes it focusable, so it takes key and touch
        // input.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] coordinate = new int[2];//获取坐标
                view.getLocationInWindow(coordinate);//view:由view调用
                // These locals shadow the animationSet and scaleAnimation fields; every click
                // builds a new pair.
                AnimationSet animationSet = new AnimationSet(true);
                // Scales from 0 to 1 around an absolute pivot at the button's center in window
                // coordinates: a button at (100, 400) sized 200 by 80 gives pivot (200, 440).
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.ABSOLUTE, coordinate[0] + view.getWidth() / 2,
                        Animation.ABSOLUTE, coordinate[1] + view.getHeight() / 2);
                animationSet.addAnimation(scaleAnimation);
                // Duration set on the AnimationSet is pushed to its children, so the scale lasts
                // 500 ms.
                animationSet.setDuration(500);
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // The dismiss listener is set again on every click, replacing the previous one.
                popView.findViewById(R.id.photo_pop_window_layout).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                popupWindow.dismiss();
                            }
                        });
                popView.findViewById(R.id.photo_pop_window_layout).startAnimation(animationSet);
            }
        });


        animationSet = new AnimationSet(true);
        // One full turn about the image's center, pivot 0.5 of its own width and height.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);

        // Grows from nothing to half size, pivoting on the image's top-left corner;
        // RotateAnimation.RELATIVE_TO_SELF is the constant inherited from Animation.
        scaleAnimation = new ScaleAnimation(0, 0.5f, 0, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0f, RotateAnimation.RELATIVE_TO_SELF, 0f);

        scaleAnimation.setDuration(1000);

        // Goes from opaque to transparent; no fill-after is set, so the image reappears when it
        // ends.
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(1000);

        // X shifts by half the parent's width, Y by half the image's height: in a 1080-wide parent
        // a 300-tall image moves 540 right and 150 down.
        translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.5f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setDuration(1000);

        rotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(rotateAnimation);
                imageView.startAnimation(set);
            }
        });

        scaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(scaleAnimation);
                // Keeps the image at half size after the scale ends, while the other animations
                // leave it unchanged.
                set.setFillAfter(true);
                imageView.startAnimation(set);
            }
        });

        alphaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(alphaAnimation);
                imageView.setAnimation(set);
            }
        });

        translateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(translateAnimation);
                imageView.startAnimation(set);
            }
        });


    }

    /**
     * Returns this activity itself as the Context used for the inflater lookup.
     */
    private Context getActivity(){
        return this;
    }
}
