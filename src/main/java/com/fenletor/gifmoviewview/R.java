package com.fenletor.gifmoviewview;

public final class R {
	public static final class attr {
        public static final int gif=0x7f010077;
        public static final int gifMoviewViewStyle=0x7f010076;
        public static final int paused=0x7f010078;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090011;
        public static final int activity_vertical_margin=0x7f090012;
    }
    public static final class drawable {
        public static final int gif_heart=0x7f020174;
        public static final int ic_launcher=0x7f02019a;
    }
    public static final class id {
        public static final int action_settings=0x7f08037c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030038;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class string {
        public static final int action_settings=0x7f0b001a;
        public static final int app_name=0x7f0b001b;
        public static final int hello_world=0x7f0b0049;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0005;
        public static final int AppTheme=0x7f0c0006;
        public static final int Widget_GifMoviewView=0x7f0c00a0;
    }
    public static final class styleable {
        public static final int[] CustomTheme = {
            0x7f010076
        };
/**
  <p>This symbol is the offset where the {@link com.fenletor.gifmoviewview.R.attr#gifMoviewViewStyle}
  attribute's value can be found in the {@link #CustomTheme} array.
*/
        public static final int CustomTheme_gifMoviewViewStyle = 0;
        /** Attributes that can be used with a GifMoviewView.
@see #GifMoviewView_gif
@see #GifMoviewView_paused
 */
        public static final int[] GifMoviewView = {
            0x7f010077, 0x7f010078
        };
/**
  <p>This symbol is the offset where the {@link com.fenletor.gifmoviewview.R.attr#gif}
  attribute's value can be found in the {@link #GifMoviewView} array.
*/
        public static final int GifMoviewView_gif = 0;
/**
  <p>This symbol is the offset where the {@link com.fenletor.gifmoviewview.R.attr#paused}
  attribute's value can be found in the {@link #GifMoviewView} array.
*/
        public static final int GifMoviewView_paused = 1;
    }
}
