/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): just what the ad SDK calls. */
package com.google.android.gms.ads;

/** Ad sizes: g banner, i large banner, k medium rectangle, m smart banner. */
public class f_2 {
    public static final f_2 g = new f_2();
    public static final f_2 i = new f_2();
    public static final f_2 k = new f_2();
    public static final f_2 m = new f_2();
}
