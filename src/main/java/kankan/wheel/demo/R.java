package kankan.wheel.demo;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f02019b;//程序图标
        public static final int layout_bg=0x7f0201b7;//布局背景
        public static final int wheel_bg=0x7f0202f9;//时间选择器背景
        public static final int wheel_val=0x7f0202fa;//时间选择器数字背景
    }
    public static final class id {
        public static final int day=0x7f0800e6;//日
        public static final int hour=0x7f0801fd;//时
        public static final int mins=0x7f0801fe;//分
        public static final int text=0x7f0801f9;
        public static final int time2_monthday=0x7f0802e6;
    }
    public static final class layout {
        public static final int date_time_wheel=0x7f03007d;
        public static final int time2_day=0x7f0300e6;
        public static final int time2_layout=0x7f0300e7;
        public static final int wheel_text_item=0x7f03010e;
    }
}
