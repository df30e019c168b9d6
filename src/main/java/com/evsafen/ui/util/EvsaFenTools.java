/*
 * Static helpers that convert dp to pixels with the system density and open a URL in another app.
 */
package com.evsafen.ui.util;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.evsafen.ui.activity.JieActivity;

/**
 * Screen units and opening links outside the app.
 */
public class EvsaFenTools {

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 55 dp at density 2.75 is 151.25, giving 151.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Opens the URL with the system's ACTION_VIEW, from the screen in front when there is one.
     */
    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Failures such as no app able to handle the URL (ActivityNotFoundException) are logged,
        // not thrown.
        try {
            if (JieActivity.currentActivity != null) {
                JieActivity.currentActivity.startActivity(intent);
            } else {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
                // so the flag is added only on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JieResource.context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            JiePrint.print(e);
        }
    }
}
