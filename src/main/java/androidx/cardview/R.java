package androidx.cardview;

public final class R {

    public static final class style {
        public static int a = 2131755021;
        public static int b = 2131755236;
        public static int c = 2131755237;
        public static int d = 2131755238;
    }

    public static final class dimen {
        public static int a = 2131099733;
        public static int b = 2131099734;
        public static int c = 2131099735;
    }

    public static final class color {
        public static int a = 2131034159;
        public static int b = 2131034160;
        public static int c = 2131034161;
        public static int d = 2131034162;
    }

    public static final class styleable {
        public static int b = 0;
        public static int c = 1;
        public static int d = 2;
        public static int e = 3;
        public static int f = 4;
        public static int g = 5;
        public static int h = 6;
        public static int i = 7;
        public static int j = 8;
        public static int k = 9;
        public static int l = 10;
        public static int m = 11;
        public static int n = 12;
        public static int[] a = {16843071, 16843072, 2130903187, 2130903188, 2130903189, 2130903191, 2130903192, 2130903193, 2130903308, 2130903309, 2130903311, 2130903312, 2130903314};
    }

    public static final class attr {
        public static int a = 2130903187;
        public static int b = 2130903188;
        public static int c = 2130903189;
        public static int d = 2130903191;
        public static int e = 2130903192;
        public static int f = 2130903193;
        public static int g = 2130903194;
        public static int h = 2130903308;
        public static int i = 2130903309;
        public static int j = 2130903311;
        public static int k = 2130903312;
        public static int l = 2130903314;
    }
}
