/*
 * Holds int codes and two strings as interface constants. The int fields are constant expressions,
 * so code reading them gets the literal value and does not initialize the interface. Any class in
 * this package that implements the interface can use the names without qualifying them. Values 201
 * to 209 are each used exactly once. The only repeated value is 1. I_2 is the one field worked out
 * at runtime.
 */
package com.baidu.location;

import android.os.Environment;

/**
 * Package-private, so only types in com.baidu.location can implement it or name its fields.
 */
interface d
{
    public static final int A = 54;
    public static final int B_2 = 55;
    public static final int C = 51;
    public static final int D = 53;
    public static final int E_2 = 13;
    public static final int F = 12000;
    public static final int G = 22;
    public static final int H = 65;
    public static final int J_2 = 207;
    public static final int K_2 = 21;
    public static final int L = 1;
    public static final int M = 61;
    public static final int N = 64;
    public static final int O_2 = 5120;
    public static final int P_2 = 205;
    public static final int Q_2 = 11;
    public static final int b = 204;
    /**
     * Shares the value 1 with L, so the two names cannot both be case labels in one switch, and a
     * received 1 cannot tell them apart.
     */
    public static final int byte_ = 1;
    public static final int c = 209;
    public static final int case_ = 43;
    public static final int char_ = 26;
    /**
     * A field may have the same name as its enclosing interface; a qualified use reads d.d.
     */
    public static final int d = 0;
    public static final int do__2 = 25;
    public static final int e_3 = 42;
    public static final int else_ = 12;
    public static final int f_2 = 52;
    public static final int for_ = 2;
    public static final int g = 110;
    public static final int goto_ = 14;
    public static final int h_2 = 31;
    /**
     * A String literal, so it is a constant expression and is inlined like the int fields.
     */
    public static final String i_2 = "baidu_location_service";
    public static final int if_ = 203;
    public static final int int_ = 111;
    public static final int j_2 = 206;
    public static final int k_2 = 3;
    public static final int l_2 = 101;
    public static final int long_ = 202;
    public static final int m_2 = 57;
    public static final int n_2 = 28;
    public static final int new_ = 208;
    public static final int o = 23;
    public static final int p = 27;
    public static final int q_4 = 15;
    public static final int r_2 = 4;
    public static final int s = 63;
    public static final int t_2 = 201;
    public static final int try_ = 92;
    public static final int u = 62;
    public static final int v = 91;
    public static final int void_ = 24;
    public static final int w = 71;
    public static final int x_2 = 41;
    public static final int y_2 = 81;
    public static final int z_2 = 56;
    /**
     * Not a constant expression, so the path is computed once, when the interface is first
     * initialized (the first read of I_2). It then keeps that external-storage path even if the
     * storage location changes later.
     */
    public static final String I_2 = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
