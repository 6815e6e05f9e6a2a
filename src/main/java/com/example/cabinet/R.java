package com.example.cabinet;

public final class R {
    public static final class drawable {
        public static int drawableRes=0x7f070087;
    }

    public static final class mipmap {
        public static int mipmapRes=0x7f0c0000;
    }

    public static final class string {
        public static int stringRes01=0x7f0f001c;
        public static int stringRes02=0x7f0f00d7;
        public static int stringRes03=0x7f0f00d8;
        public static int stringRes04=0x7f0f00d9;
        public static int stringRes05=0x7f0f00da;
        public static int stringRes06=0x7f0f00db;
        public static int stringRes07=0x7f0f00dc;
        public static int stringRes08=0x7f0f00dd;
        public static int stringRes09=0x7f0f00de;
        public static int stringRes10=0x7f0f00df;
        public static int stringRes11=0x7f0f00e0;
        public static int stringRes12=0x7f0f00e1;
        public static int stringRes13=0x7f0f00e2;
        public static int stringRes14=0x7f0f00e3;
        public static int stringRes15=0x7f0f00e4;
        public static int stringRes16=0x7f0f00e5;
        public static int stringRes17=0x7f0f00e6;
    }

    public static final class style {
        public static int styleRes1=0x7f1000e8;
        public static int styleRes2=0x7f1000f3;
    }

    public static final class xml {
        public static int xmlRes=0x7f120000;
    }
}
