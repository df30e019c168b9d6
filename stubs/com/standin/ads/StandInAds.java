package com.standin.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad networks the app's strings name (adAppId, bannerId, interstitialId,
 * nativeId, vpon*), which are not served here. A banner or native request is answered a moment
 * later on the main looper with one placeholder ad; an interstitial never fills.
 */
public final class StandInAds {
    /** How long a banner or native request takes to be answered. */
    public static final long ANSWER_DELAY_MS = 300;

    /** A placeholder ad: a title and a plain media block of one colour. */
    public static final class Ad {
        public final String unitId;
        public final String title;
        public final int mediaColor;

        Ad(String unitId, String title, int mediaColor) {
            this.unitId = unitId;
            this.title = title;
            this.mediaColor = mediaColor;
        }
    }

    public interface Listener {
        void onAdLoaded(Ad ad);
    }

    private StandInAds() {
    }

    /** Requests a banner or native ad for unitId; the listener gets it on the main looper. */
    public static void load(final String unitId, final Listener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every request fills after the fixed delay, and there is no failure path, whereas
                // ad requests made over a network can fail to fill.
                listener.onAdLoaded(new Ad(unitId, "廣告 " + unitId, 0xFFB0BEC5));
            }
        }, ANSWER_DELAY_MS);
    }

    /** An interstitial never fills here. */
    public static boolean isInterstitialLoaded(String unitId) {
        return false;
    }
}
