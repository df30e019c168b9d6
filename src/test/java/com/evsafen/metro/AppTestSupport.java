/*
 * Base for the app's Robolectric tests: shared setup plus helpers that open screens, wait for
 * background answers and find views by what is shown. Before each test it reuses one local server
 * for the whole JVM, points jie.http.base at it, resets the app's static context, city and user
 * location, and empties the favourites store. Screens are built with setup() and then settled;
 * follow builds whatever screen another one started last. The row, toolbar and tip helpers fail
 * the test with a message when the item they look for is missing.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroFavoriteDAO;
import com.evsafen.metro.vo.JieMetroFavorite;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.vo.JieLocation;
import com.pelnerix.taipeimetro.activity.MainActivity;
import com.standin.server.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a person would: starts MainActivity, follows the screens it opens, reads and
 * taps rows, toolbar items and tips. A tall screen lets every list row lay out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public abstract class AppTestSupport {
    /** Every request of the app goes to this stand-in server on the loopback (jie.http.base). */
    protected static StandInServer server;

    @Before
    public void resetEdition() throws IOException {
        // server is static, so only the first test starts it and later tests reuse it.
        if (server == null) {
            server = StandInServer.start();
        }
        // Set before every test, because the property is shared by the whole process.
        System.setProperty("jie.http.base", server.getBaseUrl());
        JieResource.context = RuntimeEnvironment.getApplication();
        JieMetroCityDAO.defaultCity = "Taipei";
        JieMetroCityDAO.currentCity = "Taipei";
        // Every test sees the user at the same fixed coordinates.
        JieLocationTools.userLocation = new JieLocation("台北車站", "", 25.046255, 121.517532);
        // The favourites store stays in memory across tests once read: each test starts empty.
        for (JieMetroFavorite favorite : JieMetroFavoriteDAO.getFavoriteList()) {
            JieMetroFavoriteDAO.remove(favorite);
        }
    }

    protected static MainActivity home() {
        return home(new Intent());
    }

    protected static MainActivity home(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; settle then lets the
        // screen's first requests answer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Builds the screen that from started last, with the Intent it was started with. */
    @SuppressWarnings("unchecked")
    protected static <T extends JieActivity> T follow(Activity from) {
        // Consumes the recorded Intent, so each started screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        try {
            // Unchecked cast: a T that does not match the started class shows up only as a
            // ClassCastException at the call site.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The URL that from handed to the browser last. */
    protected static String openedUrl(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        // The URI as a string, or null when the Intent carries none.
        return intent.getDataString();
    }

    /** Runs the main looper, with time passing, until background work has answered. */
    protected static void settle() {
        // About 4 s of simulated time in 200 ms steps; the short real sleeps give server threads
        // time to post back.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set instead of losing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until done holds (answers from the stand-in server's thread), within a bound. */
    protected static void settleUntil(java.util.function.BooleanSupplier done) {
        // Up to 20 000 rounds of 100 ms, stopping as soon as done holds; the check after the loop
        // makes a condition that never holds fail the test rather than let it pass.
        for (int i = 0; i < 20000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!done.getAsBoolean()) {
            fail("no answer in time");
        }
    }

    protected static RecyclerView list(Activity activity) {
        // The first shown RecyclerView found by a depth-first walk of the window.
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        assertNotNull("no list on screen", list);
        return list;
    }

    /** The titles of the rows on screen, in order. */
    protected static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a shown titleTextView are skipped, so an index in this list can
            // differ from the child's position in the RecyclerView.
            TextView title = list.getChildAt(i).findViewById(R.id.titleTextView);
            if (title != null && title.isShown()) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    protected static View row(Activity activity, String title) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.titleTextView);
            // Matches the exact text whether the row is shown or not; the first match wins.
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so this return only satisfies the compiler.
        fail("no row " + title + " in " + rows(activity));
        return null;
    }

    protected static void clickRow(Activity activity, String title) {
        row(activity, title).performClick();
        settle();
    }

    protected static MenuItem menuItem(JieUIActivity activity, String title) {
        for (int i = 0; i < activity.toolbar.getMenu().size(); i++) {
            MenuItem item = activity.toolbar.getMenu().getItem(i);
            // contentEquals compares with any CharSequence title, including a styled one.
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
        }
        fail("no toolbar item " + title);
        return null;
    }

    protected static void clickMenu(JieUIActivity activity, String title) {
        // Runs the item's action as a tap would, then settles.
        activity.toolbar.getMenu().performIdentifierAction(menuItem(activity, title).getItemId(), 0);
        settle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Comes back to activity, as after the screen it opened is closed. */
    protected static void back(Activity activity) {
        // Pausing and then resuming replays the callbacks a screen gets when it comes back to the
        // front, so its resume logic runs.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    /** The text of the tip (Snackbar) on the screen in front, or null. */
    protected static String tip() {
        // snackbar_text is the support design library's id for the Snackbar message.
        View view = JieActivity.currentActivity.getWindow().getDecorView()
                .findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected static void clickTipAction() {
        // Throws NullPointerException when no Snackbar action is on screen.
        JieActivity.currentActivity.getWindow().getDecorView()
                .findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
    }

    protected static <T extends View> T find(View view, Class<T> cls) {
        // Only shown views match, so hidden views of the requested type are passed over.
        if (cls.isInstance(view) && view.isShown()) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
