package com.pelnerix.taipeimetro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent=0x7f050040;
        public static final int colorPrimary=0x7f050042;
        public static final int colorPrimaryDark=0x7f050043;
        private color() {}
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f0e0000;
        private mipmap() {}
    }
    public static final class string {
        public static final int adAppId=0x7f11001F;
        public static final int appName=0x7f110023;
        public static final int bannerId=0x7f110025;
        public static final int configURL=0x7f11004B;
        public static final int defaultMetroCity=0x7f11004D;
        public static final int interstitialId=0x7f11005B;
        public static final int nativeId=0x7f1100C8;
        public static final int reference=0x7f1100E8;
        public static final int reportURL=0x7f1100EA;
        public static final int vponBannerId=0x7f1100FE;
        public static final int vponInterstitialId=0x7f1100FF;
        public static final int vponNativeId=0x7f110100;
        private string() {}
    }
}
