/*
 * Checks ad rows, the body banner and the auto-updating status footer on real screens, using the
 * AppTestSupport helpers against the local server. Ad checks compare titles with "廣告 " plus the
 * nativeId string and read the media position from which media view is visible. Route checks
 * reseed the app's shared JieRandomTools random, so ad placement repeats from run to run. Footer
 * checks subclass JieUIUpdateTimerStatusFooter to count its counting, loading and update calls,
 * and move the main looper forward in whole seconds to drive its timer.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evsafen.metro.activity.JieMetroSearchStationActivity;
import com.evsafen.metro.data.JieMetroFavoriteDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIUpdateTimerStatusFooter;
import com.pelnerix.taipeimetro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ads through the stand-in network (banner, ad rows, interstitials) and the self-updating footer.
 */
public class AdsAndUpdateFooterTest extends AppTestSupport {

    /**
     * The title an ad view is expected to show once filled: the prefix followed by the app's
     * nativeId string resource.
     */
    private static String ad(JieUIActivity a) {
        return "廣告 " + a.getString(R.string.nativeId);
    }

    /** "top", "bottom" or "none": where the ad view shows its media. */
    private static String media(View ad) {
        // Top is checked first; the view holder never shows both blocks at once.
        return ad.findViewById(R.id.topMediaView).getVisibility() == View.VISIBLE ? "top"
                : ad.findViewById(R.id.bottomMediaView).getVisibility() == View.VISIBLE ? "bottom" : "none";
    }

    /**
     * Asserts that the banner area is visible and holds exactly one ad view with the expected
     * title, then returns that view so its media can be inspected.
     */
    private static View banner(JieUIActivity a) {
        assertEquals(View.VISIBLE, a.bodyBannerAdLayout.getVisibility());
        assertEquals(1, a.bodyBannerAdLayout.getChildCount());
        View banner = a.bodyBannerAdLayout.getChildAt(0);
        assertEquals(ad(a), ((TextView) banner.findViewById(R.id.titleTextView)).getText().toString());
        return banner;
    }

    /**
     * Advances the main looper by millis of simulated time, running every task due in that span.
     */
    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void bannersAndAdRowsArriveFromTheStandInNetwork() {
        MainActivity home = home();
        assertEquals("none", media(banner(home)));

        clickRow(home, "捷運車站查詢");
        // Consumes the Intent the home screen started, so the search screen can be built from it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        JieMetroSearchStationActivity search = Robolectric.buildActivity(JieMetroSearchStationActivity.class, intent).setup().get();
        // Results: no banner; an ad row after the fifth station waits for its ad, then shows it.
        assertEquals(View.GONE, search.bodyBannerAdLayout.getVisibility());
        // Index 5 is the sixth titled row: five stations come first, and the ad row still shows
        // its loading text because the looper has not run yet.
        assertEquals("廣告載入中", rows(search).get(5));
        // 300 ms of looper time lets the ad answer arrive and fill the same slot.
        idle(300);
        assertEquals(ad(search), rows(search).get(5));
        assertEquals("none", media(list(search).getChildAt(5)));

        // No result: the banner comes back with its media below; an answer arriving after the
        // banner was removed again is dropped.
        search.searchView.setQuery("xyz", true);
        // Both queries run before the looper does: "xyz" asks for a banner, and "西門" brings
        // results back and removes it, so that banner's late answer must not re-add it.
        search.searchView.setQuery("西門", true);
        idle(300);
        assertEquals(View.GONE, search.bodyBannerAdLayout.getVisibility());
        assertEquals(0, search.bodyBannerAdLayout.getChildCount());
        // The empty query again, now given time, so the banner fills.
        search.searchView.setQuery("xyz", true);
        idle(300);
        assertEquals("bottom", media(banner(search)));
    }

    /**
     * Reaches the private static random of JieRandomTools by reflection and reseeds it, so the
     * app's next draws repeat; this depends on the field keeping the name random and the type
     * java.util.Random.
     */
    private static void seed(long seed) throws Exception {
        Field field = JieRandomTools.class.getDeclaredField("random");
        field.setAccessible(true);
        ((Random) field.get(null)).setSeed(seed);
    }

    private static JieUIActivity route() {
        // Extras "0" and "1" carry the two station names; home then opens the route screen, which
        // follow builds.
        Intent query = new Intent().putExtra("0", "台北車站").putExtra("1", "西門");
        return follow(home(query));
    }

    @Test
    public void routeAdRowsFavouritesBannerAndUnfilledInterstitials() throws Exception {
        // Draws false: the ad row goes last, and the last row shows its media below.
        seed(12345);
        JieUIActivity route = route();
        RecyclerView list = list(route);
        // The tall test screen lets every row lay out, so the last child is the final row.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(ad(route), ((TextView) last.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("bottom", media(last));

        // No interstitial ever fills, so the removal waiting on one runs at once.
        clickMenu(route, "加入最愛路線");
        // Triggered directly rather than through clickMenu, so no settle runs; idle(0) runs only
        // the tasks already due before the tip is read.
        route.toolbar.getMenu().performIdentifierAction(menuItem(route, "取消最愛路線").getItemId(), 0);
        idle(0);
        assertEquals("確定要取消最愛路線嗎？", tip());
        clickTipAction();
        // The store was emptied before the test, so confirming leaves it empty.
        assertEquals(0, JieMetroFavoriteDAO.getFavoriteList().size());
        // menuItem fails unless the add item is back, which shows the toolbar returned to its
        // first state.
        menuItem(route, "加入最愛路線");

        // Draws true, false: the ad row goes first and, not being last, shows no media.
        seed(1);
        // Reseeding before this route makes its draws independent of the first route's.
        route = route();
        View first = list(route).getChildAt(0);
        assertEquals(ad(route), ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("none", media(first));

        // No favourites: the banner shows its media on top.
        MainActivity home = home();
        clickRow(home, "最愛路線");
        // follow builds the favourites screen that the tap opened.
        assertEquals("top", media(banner(follow(home))));
    }

    /** A footer that counts its calls, as a screen's subclass would count down, load and update. */
    private static class Footer extends JieUIUpdateTimerStatusFooter {
        /**
         * Each count starts at 0 and goes up by one per call of the matching method.
         */
        int counted, loaded, updated;

        Footer(JieUIActivity activity, int updateTime, int timeOutTime) {
            super(activity, updateTime, timeOutTime);
        }

        @Override
        public void counting() {
            counted++;
        }

        @Override
        public void loading() {
            loaded++;
        }

        @Override
        public void update(JieResponse response) {
            updated++;
        }
    }

    /**
     * Shared by every footer check; it is cleared right before the assertion that reads it.
     */
    private static final List<String> failures = new ArrayList<>();
    /**
     * onSuccess does nothing because the Footer counts its updates itself.
     */
    private static final JieResponse response = new JieResponse() {
        @Override
        public void onSuccess(Object result, JiePassObject passObject) {
        }

        @Override
        public void onFailure(String reason, JiePassObject passObject) {
            failures.add(reason);
        }
    };

    /**
     * Moves simulated time forward n seconds, running the footer's timer tasks due in that span.
     */
    private static void seconds(int n) {
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    /** The number the footer's value shows for pattern (its first group). */
    private static int shown(Footer footer, String pattern) {
        // matches needs the whole text to fit, so each pattern includes the trailing arrow and
        // space.
        Matcher m = Pattern.compile(pattern).matcher(footer.valueTextView.getText());
        assertTrue(footer.valueTextView.getText().toString(), m.matches());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void footerUpdatesAtOnceThenCountsDownToTheNextUpdate() {
        Footer footer = new Footer(home(), 60, 600);
        // With no last update time, the first start loads and updates at once, and the loading
        // text stays up.
        footer.startTimer(response);
        assertEquals(1, footer.loaded);
        assertEquals(1, footer.updated);
        assertEquals("正在更新中...", footer.valueTextView.getText().toString());

        // Recording an update time makes the next start count down instead of updating.
        footer.updateLastUpdateTime();
        footer.startTimer(response);
        seconds(1);
        int left = shown(footer, "(\\d+)秒後自動更新 ↑ ");
        // Gives 60 or 59, depending on whether the first tick has already counted.
        assertTrue(left == 60 || left == 59);
        // left-1 more seconds brings the display down to 1; by then counted equals left, one call
        // per second shown.
        seconds(left - 1);
        assertEquals("1秒後自動更新 ↑ ", footer.valueTextView.getText().toString());
        assertEquals(left, footer.counted);
        assertEquals(1, footer.updated);
        // At zero the footer updates instead of counting, so updated and loaded both reach 2.
        seconds(1);
        assertEquals(2, footer.updated);
        assertEquals(2, footer.loaded);
        assertEquals("正在更新中...", footer.valueTextView.getText().toString());
        // Five more seconds add no counting calls once the update has started.
        seconds(5);
        assertEquals(left, footer.counted);
    }

    @Test
    public void footerShowsMinutesAndTimesOutOnlyAfterStop() {
        JieUIActivity screen = home();
        // 125 s shows as 2分 and some seconds; one second in, that seconds digit (4 or 5) is
        // captured.
        Footer minutes = new Footer(screen, 125, 600);
        minutes.updateLastUpdateTime();
        minutes.startTimer(response);
        seconds(1);
        int second = shown(minutes, "2分(\\d)秒後自動更新 ↑ ");
        // Waiting that many seconds leaves exactly 120 s, shown as whole minutes only.
        seconds(second);
        assertEquals("2分後自動更新 ↑ ", minutes.valueTextView.getText().toString());
        // At exactly 60 s left the text switches to seconds rather than showing 1分.
        seconds(60);
        assertEquals("60秒後自動更新 ↑ ", minutes.valueTextView.getText().toString());
        minutes.stop();

        // An update due past the time-out: a first start updates, a start after stop() fails.
        String idle = JieDateTools.getStringFromDate(new Date(System.currentTimeMillis() - 700_000));
        Footer footer = new Footer(screen, 60, 600);
        footer.updateLastUpdateTime(idle);
        // A first start updates even though the last update time is overdue.
        footer.startTimer(response);
        assertEquals(1, footer.updated);
        footer.updateLastUpdateTime(idle);
        // After stop(), a start with an overdue time reports the idle reason through onFailure and
        // turns the footer into a reconnect prompt instead of updating.
        footer.stop();
        failures.clear();
        footer.startTimer(response);
        assertEquals(List.of("畫面閒置連線逾時，請重新連線。"), failures);
        assertEquals("畫面閒置連線逾時，請重新連線 → ", footer.descTextView.getText().toString());
        assertEquals("     按此重新連線     ", footer.valueTextView.getText().toString());
        assertEquals(1, footer.updated);
        // Starting again while timed out leaves the prompt in place.
        footer.startTimer(response);
        assertEquals("     按此重新連線     ", footer.valueTextView.getText().toString());

        // Tapping the prompt updates directly: updated goes to 2 while loaded stays at 1, and the
        // description is cleared.
        footer.valueTextView.performClick();
        assertEquals(2, footer.updated);
        assertEquals(1, footer.loaded);
        assertEquals("", footer.descTextView.getText().toString());
    }
}
