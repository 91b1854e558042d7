package com.lormelio.videolist;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f010171;
        public static final int reverseLayout = 0x7f010173;
        public static final int spanCount = 0x7f010172;
        public static final int stackFromEnd = 0x7f010174;
    }
 
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0900b6;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0900b7;
        public static final int item_touch_helper_swipe_escape_velocity     = 0x7f0900b8;
    }
 
    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7f0f0006;
    }
 
    public static final class styleable {
        // the stylelable group in <attrs .xml>
        public static final int[] RecyclerView = { 0x010100c4, 0x010100f1,
                                                   0x7f010171, 0x7f010172,
                                                   0x7f010173, 0x7f010174 };
 
        // styleable property
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
 
    public static final class string {
        public static final int app_name = 0x7f080069;
    }
 
}
