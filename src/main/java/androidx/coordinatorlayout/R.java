package androidx.coordinatorlayout;

public final class R {

    public static final class style {
        public static int a = 2131755401;
        public static int b = 2131755402;
        public static int c = 2131755403;
        public static int d = 2131755404;
        public static int e = 2131755405;
        public static int f = 2131755639;
        public static int g = 2131755640;
        public static int h = 2131755766;
    }

    public static final class dimen {
        public static int a = 2131099737;
        public static int b = 2131099738;
        public static int c = 2131099739;
        public static int d = 2131099740;
        public static int e = 2131099741;
        public static int f = 2131099742;
        public static int g = 2131099743;
        public static int h = 2131100019;
        public static int i = 2131100020;
        public static int j = 2131100021;
        public static int k = 2131100022;
        public static int l = 2131100023;
        public static int m = 2131100024;
        public static int n = 2131100025;
        public static int o = 2131100026;
        public static int p = 2131100027;
        public static int q = 2131100028;
        public static int r = 2131100029;
        public static int s = 2131100030;
        public static int t = 2131100031;
        public static int u = 2131100032;
        public static int v = 2131100033;
    }

    public static final class color {
        public static int a = 2131034311;
        public static int b = 2131034312;
        public static int c = 2131034367;
        public static int d = 2131034369;
    }

    public static final class id {
        public static int A = 2131230761;
        public static int B = 2131230762;
        public static int C = 2131230763;
        public static int D = 2131230764;
        public static int E = 2131230765;
        public static int F = 2131230766;
        public static int G = 2131230767;
        public static int H = 2131230778;
        public static int I = 2131230780;
        public static int J = 2131230781;
        public static int K = 2131230787;
        public static int L = 2131230788;
        public static int M = 2131230811;
        public static int N = 2131230821;
        public static int O = 2131230822;
        public static int P = 2131230860;
        public static int Q = 2131230899;
        public static int R = 2131230923;
        public static int S = 2131230947;
        public static int T = 2131230969;
        public static int U = 2131230971;
        public static int V = 2131230982;
        public static int W = 2131230985;
        public static int X = 2131231003;
        public static int Y = 2131231007;
        public static int Z = 2131231008;
        public static int a = 2131230735;
        public static int a0 = 2131231086;
        public static int b = 2131230736;
        public static int b0 = 2131231087;
        public static int c = 2131230737;
        public static int c0 = 2131231089;
        public static int d = 2131230738;
        public static int d0 = 2131231090;
        public static int e = 2131230739;
        public static int e0 = 2131231091;
        public static int f = 2131230740;
        public static int f0 = 2131231146;
        public static int g = 2131230741;
        public static int g0 = 2131231148;
        public static int h = 2131230742;
        public static int h0 = 2131231149;
        public static int i = 2131230743;
        public static int i0 = 2131231226;
        public static int j = 2131230744;
        public static int j0 = 2131231240;
        public static int k = 2131230745;
        public static int k0 = 2131231241;
        public static int l = 2131230746;
        public static int l0 = 2131231242;
        public static int m = 2131230747;
        public static int m0 = 2131231243;
        public static int n = 2131230748;
        public static int n0 = 2131231247;
        public static int o = 2131230749;
        public static int o0 = 2131231249;
        public static int p = 2131230750;
        public static int p0 = 2131231250;
        public static int q = 2131230751;
        public static int q0 = 2131231251;
        public static int r = 2131230752;
        public static int r0 = 2131231257;
        public static int s = 2131230753;
        public static int s0 = 2131231258;
        public static int t = 2131230754;
        public static int t0 = 2131231275;
        public static int u = 2131230755;
        public static int u0 = 2131231276;
        public static int v = 2131230756;
        public static int v0 = 2131231282;
        public static int w = 2131230757;
        public static int x = 2131230758;
        public static int y = 2131230759;
        public static int z = 2131230760;
    }

    public static final class styleable {
        public static int A = 0;
        public static int B = 1;
        public static int C = 2;
        public static int D = 3;
        public static int E = 4;
        public static int F = 5;
        public static int G = 6;
        public static int H = 7;
        public static int I = 8;
        public static int J = 9;
        public static int L = 0;
        public static int M = 1;
        public static int N = 2;
        public static int O = 3;
        public static int P = 4;
        public static int Q = 5;
        public static int R = 6;
        public static int S = 7;
        public static int T = 8;
        public static int U = 9;
        public static int V = 10;
        public static int W = 11;
        public static int Y = 0;
        public static int Z = 1;
        public static int b = 0;
        public static int c = 1;
        public static int d = 2;
        public static int e = 3;
        public static int f = 4;
        public static int h = 0;
        public static int i = 1;
        public static int k = 0;
        public static int l = 1;
        public static int m = 2;
        public static int n = 3;
        public static int o = 4;
        public static int p = 5;
        public static int q = 6;
        public static int s = 0;
        public static int t = 1;
        public static int u = 2;
        public static int v = 3;
        public static int w = 4;
        public static int x = 5;
        public static int y = 6;
        public static int[] a = {16843173, 16843551, 16844359, 2130903090, 2130903572};
        public static int[] g = {2130903571, 2130903928};
        public static int[] j = {16842931, 2130903581, 2130903582, 2130903583, 2130903632, 2130903642, 2130903643};
        public static int[] r = {2130903473, 2130903474, 2130903475, 2130903476, 2130903477, 2130903478, 2130903479};
        public static int[] z = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903471, 2130903480, 2130903481, 2130903482, 2130904093};
        public static int[] K = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] X = {16843173, 16844052};
    }

    public static final class attr {
        public static int a = 2130903090;
        public static int b = 2130903318;
        public static int c = 2130903471;
        public static int d = 2130903473;
        public static int e = 2130903474;
        public static int f = 2130903475;
        public static int g = 2130903476;
        public static int h = 2130903477;
        public static int i = 2130903478;
        public static int j = 2130903480;
        public static int k = 2130903481;
        public static int l = 2130903482;
        public static int m = 2130903571;
        public static int n = 2130903581;
        public static int o = 2130903582;
        public static int p = 2130903583;
        public static int q = 2130903632;
        public static int r = 2130903642;
        public static int s = 2130903643;
        public static int t = 2130903928;
        public static int u = 2130904093;
    }

    public static final class drawable {
        public static int a = 2131165340;
        public static int b = 2131165341;
        public static int c = 2131165342;
        public static int d = 2131165343;
        public static int e = 2131165344;
        public static int f = 2131165345;
        public static int g = 2131165346;
        public static int h = 2131165347;
        public static int i = 2131165349;
        public static int j = 2131165350;
        public static int k = 2131165351;
        public static int l = 2131165352;
    }

    public static final class layout {
        public static int a = 2131427360;
        public static int b = 2131427426;
        public static int c = 2131427427;
        public static int d = 2131427428;
        public static int e = 2131427429;
        public static int f = 2131427430;
        public static int g = 2131427431;
    }

    public static final class integer {
        public static int a = 2131296279;
    }

    public static final class string {
        public static int a = 2131689681;
    }
}
