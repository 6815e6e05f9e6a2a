package com.zenvetix.android.sandbox;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int navigation_f5f5f5 = 2131034309;
        public static int navigation_white = 2131034310;
        public static int navigation_black = 2131034308;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_jt_web_container = 2131427356;
    }

    public static final class style {

        private style() {
        }

        public static int Theme_WebSandbox = 2131755514;
    }

    public static final class id {

        private id() {
        }

        public static int ll_root = 2131231018;
        public static int jt_wv_progress = 2131230996;
        public static int jt_wv = 2131230995;
    }
}
