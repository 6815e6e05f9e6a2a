package com.zenvetix.android.scan;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int angle_color = 2130903094;
        public static int angle_width = 2130903095;
        public static int area_border_color = 2130903103;
        public static int area_border_type = 2130903104;
        public static int area_border_width = 2130903105;
        public static int area_height = 2130903106;
        public static int area_margin_left_or_right = 2130903107;
        public static int area_margin_top = 2130903108;
        public static int area_radius = 2130903109;
        public static int area_style = 2130903110;
        public static int draw_rect = 2130903379;
        public static int enable_focus_anim = 2130903403;
        public static int gap_time = 2130903487;
        public static int scan_implementationMode = 2130903850;
        public static int scan_type = 2130903851;
        public static int tip_text = 2130904053;

        private attr() {
        }
    }

    public static final class id {
        public static int compatible = 2131230868;
        public static int customize = 2131230882;
        public static int dash = 2131230885;
        public static int full = 2131230951;
        public static int performance = 2131231111;
        public static int qrCode = 2131231138;
        public static int simple = 2131231202;
        public static int square = 2131231221;

        private id() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class styleable {
        public static int ScanFrameLayout_angle_color = 0;
        public static int ScanFrameLayout_angle_width = 1;
        public static int ScanFrameLayout_area_border_color = 2;
        public static int ScanFrameLayout_area_border_type = 3;
        public static int ScanFrameLayout_area_border_width = 4;
        public static int ScanFrameLayout_area_height = 5;
        public static int ScanFrameLayout_area_margin_left_or_right = 6;
        public static int ScanFrameLayout_area_margin_top = 7;
        public static int ScanFrameLayout_area_radius = 8;
        public static int ScanFrameLayout_area_style = 9;
        public static int ScanFrameLayout_draw_rect = 10;
        public static int ScanFrameLayout_enable_focus_anim = 11;
        public static int ScanFrameLayout_gap_time = 12;
        public static int ScanFrameLayout_scan_implementationMode = 13;
        public static int ScanFrameLayout_scan_type = 14;
        public static int ScanFrameLayout_tip_text = 15;
        public static int[] ScanFrameLayout = new int[]{2130903094, 2130903095, 2130903103, 2130903104, 2130903105, 2130903106, 2130903107, 2130903108, 2130903109, 2130903110, 2130903379, 2130903403, 2130903487, 2130903850, 2130903851, 2130904053};

        private styleable() {
        }
    }
}
