package androidx.browser;

public final class R {

    public static final class id {
        public static int a = 2131230830;
        public static int b = 2131230831;
        public static int c = 2131230832;
        public static int d = 2131230833;
        public static int e = 2131230834;
    }

    public static final class layout {
        public static int a = 2131427358;
        public static int b = 2131427359;
    }

    public static final class color {
        public static int a = 2131034151;
        public static int b = 2131034152;
        public static int c = 2131034153;
        public static int d = 2131034154;
    }

    public static final class dimen {
        public static int a = 2131099731;
        public static int b = 2131099732;
    }

    public static final class string {
        public static int a = 2131689535;
        public static int b = 2131689541;
        public static int c = 2131689542;
        public static int d = 2131689543;
    }

    public static final class xml {
        public static int a = 2131886082;
    }
}
