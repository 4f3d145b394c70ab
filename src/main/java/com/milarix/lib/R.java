package com.milarix.lib;

public final class R {
    public static final class attr {
        public static final int debugDraw=0x7f010005;
        public static final int indicatorCount=0x7f010001;
        public static final int layoutDirection=0x7f010004;
        public static final int layout_newLine=0x7f010007;
        public static final int layout_position=0x7f010003;
        public static final int layout_weight=0x7f010008;
        public static final int letterSize=0x7f010000;
        public static final int radiusSize=0x7f010002;
        public static final int weightDefault=0x7f010006;
    }
    public static final class color {
        public static final int color=0x7f080066;
        public static final int linkcolor=0x7f080068;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020072;
        public static final int imgno=0x7f020079;
        public static final int logo_new=0x7f020083;
    }
    public static final class id {
        public static final int imageView1=0x7f0c00a5;
        public static final int left=0x7f0c0019;
        public static final int ltr=0x7f0c001c;
        public static final int middle=0x7f0c001a;
        public static final int progressBar1=0x7f0c00e0;
        public static final int right=0x7f0c001b;
        public static final int rtl=0x7f0c001d;
        public static final int textView1=0x7f0c0067;
        public static final int tv_subtitle=0x7f0c0123;
        public static final int tv_title=0x7f0c00d3;
    }
    public static final class layout {
        public static final int custom_notify=0x7f03003b;
        public static final int custom_toast=0x7f03003c;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class styleable {
        public static final int[] FlowLayout=new int[]{
																	0x010100af, 0x010100c4, 0x7f010004, 0x7f010005, 0x7f010006
															};
        public static final int FlowLayout_LayoutParams_android_layout_gravity=0;
        public static final int[] FlowLayout_LayoutParams=new int[]{
																	0x010100b3, 0x7f010007, 0x7f010008
															};
        public static final int[] LetterSideBar=new int[]{
																	0x7f010000
															};
        public static final int LetterSideBar_letterSize=0;
        public static final int[] ViewPagerIndicator=new int[]{
																	0x7f010001, 0x7f010002, 0x7f010003
															};
        public static final int ViewPagerIndicator_indicatorCount=0;
        public static final int ViewPagerIndicator_layout_position=2;
        public static final int ViewPagerIndicator_radiusSize=1;
        public static final int FlowLayout_LayoutParams_layout_newLine=1;
        public static final int FlowLayout_LayoutParams_layout_weight=2;
        public static final int FlowLayout_android_gravity=0;
        public static final int FlowLayout_android_orientation=1;
        public static final int FlowLayout_debugDraw=3;
        public static final int FlowLayout_layoutDirection=2;
        public static final int FlowLayout_weightDefault=4;
    }
}
