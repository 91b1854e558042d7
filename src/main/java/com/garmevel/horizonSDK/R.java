package com.garmevel.horizonSDK;

public final class R {
    public static final class attr {
        public static final int hvt_focus_circle_primary = 0x7f010143;
        public static final int hvt_focus_circle_secondary = 0x7f010144;
        public static final int hvt_focus_rect_init_stroke_width = 0x7f010145;
        public static final int hvt_focus_rect_success_stroke_width = 0x7f010146;
    }
    public static final class color {
        public static final int hvt_almost_white=0x7f0d005d;
        public static final int hvt_horizon_orange = 0x7f0d005e;
    }
    public static final class dimen {
        public static final int hvt_stroke_width_big = 0x7f0900b2;
        public static final int hvt_stroke_width_small = 0x7f0900b3;
        public static final int hvt_watermark_opacity = 0x7f0900b4;
        public static final int hvt_watermark_scale = 0x7f0900b5;
    }
    public static final class drawable {
        public static final int horizon_watermark = 0x7f02013f;
        public static final int horizonsdk_watermark = 0x7f020140;
        public static final int hvt_watermark = 0x7f020200;
    }
    public static final class id {
        public static final int hvt_focus_view = 0x7f0f0128;
        public static final int hvt_preview_surface_view = 0x7f0f0127;
    }
    public static final class layout {
        public static final int hvt_preview_view=0x7f040039;
    }
    public static final class string {
        public static final int app_name = 0x7f080069;
    }
    public static final class styleable {
        public static final int HorizonSDK_hvt_focus_circle_primary = 0x00000000;
        public static final int HorizonSDK_hvt_focus_circle_secondary = 0x00000001;
        public static final int HorizonSDK_hvt_focus_rect_init_stroke_width = 0x00000002;
        public static final int HorizonSDK_hvt_focus_rect_success_stroke_width = 0x00000003;

        public static final int[] HorizonSDK={
                R.attr.hvt_focus_circle_primary,
                R.attr.hvt_focus_circle_secondary,
                R.attr.hvt_focus_rect_init_stroke_width,
                R.attr.hvt_focus_rect_success_stroke_width,
        };
    }
}
