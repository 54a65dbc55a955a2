/*
 * Public static int fields in an abstract class with no methods, constructors or initializer
 * blocks, so values are set once during class initialization. Because none is final, none is a
 * constant variable in the Java sense: each read happens at run time rather than being copied into
 * callers at compile time. For the same reason, these fields cannot be used as switch case labels.
 * Any code can reassign them, and every later reader sees the new value.
 */
package com.lansano.otpublishers.headless;

/**
 * Abstract with no abstract members, so it cannot be instantiated but can be subclassed. A
 * subclass field of the same name would hide the one declared here rather than replace it.
 */
public abstract class d {
    /**
     * Java names are case sensitive, so A and a are two separate fields, and changing one has no
     * effect on the other.
     */
    public static int A = 2131296356;

    /**
     * Names here follow a pattern: a bare letter, or a letter with a single digit from 0 to 7. A0
     * is a separate field from A, not an element of an array.
     */
    public static int A0 = 2131296444;

    public static int A1 = 2131296561;

    public static int A2 = 2131296705;

    public static int A3 = 2131296867;

    public static int A4 = 2131296944;

    public static int A5 = 2131297086;

    public static int A6 = 2131297200;

    public static int A7 = 2131297257;

    public static int B = 2131296357;

    public static int B0 = 2131296447;

    public static int B1 = 2131296572;

    public static int B2 = 2131296707;

    public static int B3 = 2131296868;

    public static int B4 = 2131296945;

    public static int B5 = 2131297088;

    public static int B6 = 2131297201;

    public static int B7 = 2131297258;

    public static int C = 2131296358;

    public static int C0 = 2131296448;

    public static int C1 = 2131296573;

    public static int C2 = 2131296714;

    public static int C3 = 2131296869;

    public static int C4 = 2131296952;

    public static int C5 = 2131297092;

    public static int C6 = 2131297202;

    public static int C7 = 2131297259;

    public static int D = 2131296359;

    public static int D0 = 2131296454;

    public static int D1 = 2131296574;

    public static int D2 = 2131296715;

    public static int D3 = 2131296870;

    public static int D4 = 2131296956;

    public static int D5 = 2131297094;

    public static int D6 = 2131297203;

    public static int D7 = 2131297260;

    public static int E = 2131296361;

    public static int E0 = 2131296455;

    public static int E1 = 2131296575;

    public static int E2 = 2131296716;

    public static int E3 = 2131296871;

    public static int E4 = 2131296959;

    public static int E5 = 2131297117;

    public static int E6 = 2131297204;

    public static int E7 = 2131297261;

    public static int F = 2131296365;

    public static int F0 = 2131296456;

    public static int F1 = 2131296598;

    public static int F2 = 2131296717;

    public static int F3 = 2131296872;

    public static int F4 = 2131296960;

    public static int F5 = 2131297129;

    public static int F6 = 2131297205;

    public static int F7 = 2131297263;

    public static int G = 2131296366;

    public static int G0 = 2131296457;

    public static int G1 = 2131296599;

    public static int G2 = 2131296718;

    public static int G3 = 2131296873;

    public static int G4 = 2131296961;

    public static int G5 = 2131297130;

    public static int G6 = 2131297206;

    public static int G7 = 2131297265;

    public static int H = 2131296367;

    public static int H0 = 2131296458;

    public static int H1 = 2131296600;

    public static int H2 = 2131296720;

    public static int H3 = 2131296874;

    public static int H4 = 2131296962;

    public static int H5 = 2131297131;

    public static int H6 = 2131297207;

    public static int H7 = 2131297266;

    public static int I = 2131296368;

    public static int I0 = 2131296460;

    public static int I1 = 2131296601;

    public static int I2 = 2131296721;

    public static int I3 = 2131296875;

    public static int I4 = 2131296963;

    public static int I5 = 2131297149;

    public static int I6 = 2131297208;

    public static int I7 = 2131297267;

    public static int J = 2131296370;

    public static int J0 = 2131296461;

    public static int J1 = 2131296614;

    public static int J2 = 2131296722;

    public static int J3 = 2131296876;

    public static int J4 = 2131296964;

    public static int J5 = 2131297150;

    public static int J6 = 2131297209;

    public static int J7 = 2131297269;

    public static int K = 2131296371;

    public static int K0 = 2131296478;

    public static int K1 = 2131296615;

    public static int K2 = 2131296723;

    public static int K3 = 2131296877;

    public static int K4 = 2131296965;

    public static int K5 = 2131297151;

    public static int K6 = 2131297210;

    public static int K7 = 2131297270;

    public static int L = 2131296372;

    public static int L0 = 2131296479;

    public static int L1 = 2131296620;

    public static int L2 = 2131296783;

    public static int L3 = 2131296879;

    public static int L4 = 2131296966;

    public static int L5 = 2131297152;

    public static int L6 = 2131297211;

    public static int L7 = 2131297271;

    public static int M = 2131296373;

    public static int M0 = 2131296480;

    public static int M1 = 2131296621;

    public static int M2 = 2131296785;

    public static int M3 = 2131296880;

    public static int M4 = 2131296981;

    public static int M5 = 2131297153;

    public static int M6 = 2131297212;

    public static int M7 = 2131297272;

    public static int N = 2131296374;

    public static int N0 = 2131296481;

    public static int N1 = 2131296622;

    public static int N2 = 2131296822;

    public static int N3 = 2131296881;

    public static int N4 = 2131296982;

    public static int N5 = 2131297154;

    public static int N6 = 2131297213;

    public static int N7 = 2131297273;

    public static int O = 2131296375;

    public static int O0 = 2131296482;

    public static int O1 = 2131296623;

    public static int O2 = 2131296824;

    public static int O3 = 2131296882;

    public static int O4 = 2131296983;

    public static int O5 = 2131297155;

    public static int O6 = 2131297214;

    public static int O7 = 2131297274;

    public static int P = 2131296390;

    public static int P0 = 2131296483;

    public static int P1 = 2131296624;

    public static int P2 = 2131296825;

    public static int P3 = 2131296883;

    public static int P4 = 2131296994;

    public static int P5 = 2131297156;

    public static int P6 = 2131297215;

    public static int P7 = 2131297275;

    public static int Q = 2131296391;

    public static int Q0 = 2131296484;

    public static int Q1 = 2131296625;

    public static int Q2 = 2131296826;

    public static int Q3 = 2131296884;

    public static int Q4 = 2131296995;

    public static int Q5 = 2131297157;

    public static int Q6 = 2131297216;

    public static int Q7 = 2131297276;

    public static int R = 2131296392;

    public static int R0 = 2131296490;

    public static int R1 = 2131296626;

    public static int R2 = 2131296827;

    public static int R3 = 2131296885;

    public static int R4 = 2131296996;

    public static int R5 = 2131297158;

    public static int R6 = 2131297217;

    public static int R7 = 2131297277;

    public static int S = 2131296393;

    public static int S0 = 2131296491;

    public static int S1 = 2131296627;

    public static int S2 = 2131296828;

    public static int S3 = 2131296886;

    public static int S4 = 2131296997;

    public static int S5 = 2131297159;

    public static int S6 = 2131297218;

    public static int S7 = 2131297278;

    public static int T = 2131296394;

    public static int T0 = 2131296492;

    public static int T1 = 2131296628;

    public static int T2 = 2131296829;

    public static int T3 = 2131296887;

    public static int T4 = 2131296998;

    public static int T5 = 2131297160;

    public static int T6 = 2131297219;

    public static int T7 = 2131297279;

    public static int U = 2131296395;

    public static int U0 = 2131296493;

    public static int U1 = 2131296629;

    public static int U2 = 2131296830;

    public static int U3 = 2131296888;

    public static int U4 = 2131296999;

    public static int U5 = 2131297161;

    public static int U6 = 2131297220;

    public static int U7 = 2131297281;

    public static int V = 2131296396;

    public static int V0 = 2131296494;

    public static int V1 = 2131296630;

    public static int V2 = 2131296832;

    public static int V3 = 2131296889;

    public static int V4 = 2131297001;

    public static int V5 = 2131297162;

    public static int V6 = 2131297221;

    public static int V7 = 2131297289;

    public static int W = 2131296397;

    public static int W0 = 2131296495;

    public static int W1 = 2131296639;

    public static int W2 = 2131296833;

    public static int W3 = 2131296892;

    public static int W4 = 2131297002;

    public static int W5 = 2131297163;

    public static int W6 = 2131297222;

    public static int W7 = 2131297290;

    public static int X = 2131296398;

    public static int X0 = 2131296496;

    public static int X1 = 2131296641;

    public static int X2 = 2131296834;

    public static int X3 = 2131296894;

    public static int X4 = 2131297003;

    public static int X5 = 2131297164;

    public static int X6 = 2131297223;

    public static int X7 = 2131297291;

    public static int Y = 2131296399;

    public static int Y0 = 2131296497;

    public static int Y1 = 2131296642;

    public static int Y2 = 2131296835;

    public static int Y3 = 2131296895;

    public static int Y4 = 2131297004;

    public static int Y5 = 2131297165;

    public static int Y6 = 2131297224;

    public static int Y7 = 2131297293;

    public static int Z = 2131296400;

    public static int Z0 = 2131296498;

    public static int Z1 = 2131296643;

    public static int Z2 = 2131296837;

    public static int Z3 = 2131296896;

    public static int Z4 = 2131297005;

    public static int Z5 = 2131297167;

    public static int Z6 = 2131297225;

    public static int Z7 = 2131297294;

    /**
     * Inside this class, the simple name a means this field, and a variable name takes precedence
     * over a type name. So writing a.something here would resolve to the int field and fail to
     * compile rather than reach the sibling class a. The same applies to b, c, e, f and g.
     */
    public static int a = 2131296270;

    public static int a0 = 2131296401;

    public static int a1 = 2131296499;

    public static int a2 = 2131296644;

    public static int a3 = 2131296838;

    public static int a4 = 2131296897;

    public static int a5 = 2131297006;

    public static int a6 = 2131297168;

    public static int a7 = 2131297226;

    public static int b = 2131296271;

    public static int b0 = 2131296402;

    public static int b1 = 2131296500;

    public static int b2 = 2131296645;

    public static int b3 = 2131296839;

    public static int b4 = 2131296898;

    public static int b5 = 2131297008;

    public static int b6 = 2131297169;

    public static int b7 = 2131297227;

    public static int c = 2131296272;

    public static int c0 = 2131296403;

    public static int c1 = 2131296507;

    public static int c2 = 2131296646;

    public static int c3 = 2131296840;

    public static int c4 = 2131296900;

    public static int c5 = 2131297010;

    public static int c6 = 2131297170;

    public static int c7 = 2131297228;

    /**
     * This field shares the class name. Outside the class, d.d reads it. Inside, a bare d is this
     * int, not the class.
     */
    public static int d = 2131296273;

    public static int d0 = 2131296404;

    public static int d1 = 2131296508;

    public static int d2 = 2131296647;

    public static int d3 = 2131296841;

    public static int d4 = 2131296901;

    public static int d5 = 2131297011;

    public static int d6 = 2131297171;

    public static int d7 = 2131297229;

    public static int e = 2131296274;

    public static int e0 = 2131296405;

    public static int e1 = 2131296509;

    public static int e2 = 2131296650;

    public static int e3 = 2131296842;

    public static int e4 = 2131296903;

    public static int e5 = 2131297012;

    public static int e6 = 2131297172;

    public static int e7 = 2131297230;

    public static int f = 2131296275;

    public static int f0 = 2131296406;

    public static int f1 = 2131296510;

    public static int f2 = 2131296652;

    public static int f3 = 2131296843;

    public static int f4 = 2131296904;

    public static int f5 = 2131297013;

    public static int f6 = 2131297173;

    public static int f7 = 2131297231;

    public static int g = 2131296276;

    public static int g0 = 2131296407;

    public static int g1 = 2131296511;

    public static int g2 = 2131296653;

    public static int g3 = 2131296844;

    public static int g4 = 2131296905;

    public static int g5 = 2131297014;

    public static int g6 = 2131297174;

    public static int g7 = 2131297232;

    public static int h = 2131296277;

    public static int h0 = 2131296408;

    public static int h1 = 2131296512;

    public static int h2 = 2131296655;

    public static int h3 = 2131296846;

    public static int h4 = 2131296906;

    public static int h5 = 2131297015;

    public static int h6 = 2131297175;

    public static int h7 = 2131297238;

    public static int i = 2131296278;

    public static int i0 = 2131296410;

    public static int i1 = 2131296531;

    public static int i2 = 2131296663;

    public static int i3 = 2131296848;

    public static int i4 = 2131296907;

    public static int i5 = 2131297016;

    public static int i6 = 2131297176;

    public static int i7 = 2131297239;

    public static int j = 2131296279;

    public static int j0 = 2131296411;

    public static int j1 = 2131296543;

    public static int j2 = 2131296664;

    public static int j3 = 2131296849;

    public static int j4 = 2131296908;

    public static int j5 = 2131297017;

    public static int j6 = 2131297177;

    public static int j7 = 2131297240;

    public static int k = 2131296280;

    public static int k0 = 2131296412;

    public static int k1 = 2131296544;

    public static int k2 = 2131296665;

    public static int k3 = 2131296850;

    public static int k4 = 2131296909;

    public static int k5 = 2131297018;

    public static int k6 = 2131297178;

    public static int k7 = 2131297241;

    public static int l = 2131296281;

    public static int l0 = 2131296413;

    public static int l1 = 2131296545;

    public static int l2 = 2131296666;

    public static int l3 = 2131296851;

    public static int l4 = 2131296918;

    public static int l5 = 2131297020;

    public static int l6 = 2131297179;

    public static int l7 = 2131297242;

    public static int m = 2131296282;

    public static int m0 = 2131296414;

    public static int m1 = 2131296546;

    public static int m2 = 2131296667;

    public static int m3 = 2131296853;

    public static int m4 = 2131296919;

    public static int m5 = 2131297023;

    public static int m6 = 2131297180;

    public static int m7 = 2131297243;

    public static int n = 2131296283;

    public static int n0 = 2131296420;

    public static int n1 = 2131296547;

    public static int n2 = 2131296668;

    public static int n3 = 2131296854;

    public static int n4 = 2131296920;

    public static int n5 = 2131297030;

    public static int n6 = 2131297182;

    public static int n7 = 2131297244;

    public static int o = 2131296284;

    public static int o0 = 2131296432;

    public static int o1 = 2131296548;

    public static int o2 = 2131296669;

    public static int o3 = 2131296855;

    public static int o4 = 2131296921;

    public static int o5 = 2131297032;

    public static int o6 = 2131297183;

    public static int o7 = 2131297245;

    public static int p = 2131296285;

    public static int p0 = 2131296433;

    public static int p1 = 2131296549;

    public static int p2 = 2131296670;

    public static int p3 = 2131296856;

    public static int p4 = 2131296922;

    public static int p5 = 2131297036;

    public static int p6 = 2131297184;

    public static int p7 = 2131297246;

    public static int q = 2131296286;

    public static int q0 = 2131296434;

    public static int q1 = 2131296550;

    public static int q2 = 2131296671;

    public static int q3 = 2131296857;

    public static int q4 = 2131296923;

    public static int q5 = 2131297037;

    public static int q6 = 2131297185;

    public static int q7 = 2131297247;

    public static int r = 2131296287;

    public static int r0 = 2131296435;

    public static int r1 = 2131296551;

    public static int r2 = 2131296672;

    public static int r3 = 2131296858;

    public static int r4 = 2131296926;

    public static int r5 = 2131297039;

    public static int r6 = 2131297186;

    public static int r7 = 2131297248;

    public static int s = 2131296288;

    public static int s0 = 2131296436;

    public static int s1 = 2131296552;

    public static int s2 = 2131296679;

    public static int s3 = 2131296859;

    public static int s4 = 2131296927;

    public static int s5 = 2131297046;

    public static int s6 = 2131297187;

    public static int s7 = 2131297249;

    public static int t = 2131296289;

    public static int t0 = 2131296437;

    public static int t1 = 2131296553;

    public static int t2 = 2131296688;

    public static int t3 = 2131296860;

    public static int t4 = 2131296932;

    public static int t5 = 2131297047;

    public static int t6 = 2131297188;

    public static int t7 = 2131297250;

    public static int u = 2131296290;

    public static int u0 = 2131296438;

    public static int u1 = 2131296554;

    public static int u2 = 2131296689;

    public static int u3 = 2131296861;

    public static int u4 = 2131296933;

    public static int u5 = 2131297049;

    public static int u6 = 2131297189;

    public static int u7 = 2131297251;

    public static int v = 2131296291;

    public static int v0 = 2131296439;

    public static int v1 = 2131296555;

    public static int v2 = 2131296690;

    public static int v3 = 2131296862;

    public static int v4 = 2131296934;

    public static int v5 = 2131297053;

    public static int v6 = 2131297191;

    public static int v7 = 2131297252;

    public static int w = 2131296292;

    public static int w0 = 2131296440;

    public static int w1 = 2131296556;

    public static int w2 = 2131296691;

    public static int w3 = 2131296863;

    public static int w4 = 2131296935;

    public static int w5 = 2131297054;

    public static int w6 = 2131297193;

    public static int w7 = 2131297253;

    public static int x = 2131296293;

    public static int x0 = 2131296441;

    public static int x1 = 2131296557;

    public static int x2 = 2131296701;

    public static int x3 = 2131296864;

    public static int x4 = 2131296936;

    public static int x5 = 2131297055;

    public static int x6 = 2131297196;

    public static int x7 = 2131297254;

    public static int y = 2131296328;

    public static int y0 = 2131296442;

    public static int y1 = 2131296558;

    public static int y2 = 2131296703;

    public static int y3 = 2131296865;

    public static int y4 = 2131296937;

    public static int y5 = 2131297057;

    public static int y6 = 2131297198;

    public static int y7 = 2131297255;

    public static int z = 2131296329;

    public static int z0 = 2131296443;

    public static int z1 = 2131296560;

    public static int z2 = 2131296704;

    public static int z3 = 2131296866;

    public static int z4 = 2131296938;

    public static int z5 = 2131297084;

    public static int z6 = 2131297199;

    /**
     * Like every other field here, this one is a non-final static int.
     */
    public static int z7 = 2131297256;
}
