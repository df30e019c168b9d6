/*
 * Robolectric tests that drive the favourite-route feature through the UI, from the home menu to
 * the route and favourites screens and back. Each test taps toolbar items and rows, then checks
 * both the screen and the file that JieMetroFavoriteDAO writes. tapMenu and tapRow turn the tip
 * they raise into a "message|action" string. clickTipAction then confirms that tip, so a removal
 * happens only after this second step. store() seeds the DAO before a screen opens. stored() reads
 * the file back on its own, so order and content checks also cover what was saved.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.metro.activity.JieMetroCityActivity;
import com.evsafen.metro.activity.JieMetroFavoriteActivity;
import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroRouteActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroFavoriteDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroFavorite;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;
import com.google.gson.Gson;
import com.pelnerix.taipeimetro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Favourites: the route screen's toggle and the favourites screen (list, tap, drag, delete mode,
 * placeholder), reached from the home menu.
 */
public class FavoriteRouteTest extends AppTestSupport {

    /**
     * Adding needs no confirmation: the tip already reports success and the store holds the pair
     * before any action is clicked. Removing is the other way round: the tip asks first, and the
     * store keeps its one entry until clickTipAction runs.
     */
    @Test
    public void toggleAddsAtOnceAndAsksBeforeRemoving() throws IOException {
        JieMetroRouteActivity route = routeFromHome("捷運路線查詢");
        assertEquals("已加入最愛路線|查看最愛路線", tapMenu(route, "加入最愛路線"));
        assertEquals(Arrays.asList("R10 台北車站 → BL11 西門"), stored());
        assertEquals("取消最愛路線", item0(route));
        // The tip's action here is "查看最愛路線", which starts the favourites screen followed on the
        // next line.
        clickTipAction();
        JieMetroFavoriteActivity favorites = follow(route);
        assertEquals(Arrays.asList("R10 台北車站 → BL11 西門"), items(favorites));

        // back() resumes the route screen; the toggle still offers removal because the pair is
        // still stored.
        back(route);
        assertEquals("確定要取消最愛路線嗎？|取消最愛路線", tapMenu(route, "取消最愛路線"));
        // Showing the question alone changes nothing in the file.
        assertEquals(1, stored().size());
        clickTipAction();
        assertEquals(0, stored().size());
        // The first toolbar item flips back to adding once the file is empty, so item0 tracks the
        // store.
        assertEquals("加入最愛路線", item0(route));
    }

    /** The resume check runs for Taoyuan's timetable screen as for the route list. */
    @Test
    public void toggleFollowsTheStoreOnResumeForEveryNetwork() throws Exception {
        // The second row reaches the Taoyuan timetable route screen, so the resume check is proven
        // on both route screens.
        for (String row : new String[]{"捷運路線查詢", "機場捷運查詢"}) {
            JieMetroRouteActivity route = routeFromHome(row);
            tapMenu(route, "加入最愛路線");
            // The pair is taken out of the store and later put back behind the screen's back,
            // without touching the UI. Each back() resumes the screen, and its toggle must then
            // follow the store rather than the last tap.
            JieMetroFavorite pair = JieMetroFavoriteDAO.getFavoriteList().get(0);
            JieMetroFavoriteDAO.remove(pair);
            back(route);
            // The home row is the assertion message, so a failure names the network that broke.
            assertEquals(row, "加入最愛路線", item0(route));
            JieMetroFavoriteDAO.insert(pair);
            back(route);
            assertEquals(row, "取消最愛路線", item0(route));
        }
    }

    @Test
    public void listShowsEachRouteInItsNetworkAndDragReorders() throws IOException {
        // Inserted in this order, the rows show in reverse: the R10 → G12 pair, inserted last, is
        // listed first.
        store(fav("Taipei", "BL12", "BL11"), fav("NewTaipeiDanhai", "V01", "V05"), fav("Taipei", "R10", "G12"));
        JieMetroFavoriteActivity favorites = favoritesFromHome();
        List<String> order = Arrays.asList("R10 台北車站 → G12 西門", "V01 紅樹林 → V05 淡金北新", "BL12 台北車站 → BL11 西門");
        assertEquals(order, items(favorites));
        // Each row is labelled by its own network, not the current one. The Danhai row shows
        // "淡海輕軌" and an icon tinted pink with SRC_ATOP, while the Taipei row shows "台北捷運".
        View danhai = row(favorites, order.get(1));
        assertEquals("淡海輕軌", text(danhai, R.id.descTextView));
        assertEquals("路線查詢", text(danhai, R.id.valueTextView));
        assertEquals(tint(JieColor.pink, PorterDuff.Mode.SRC_ATOP), ((ImageView) danhai.findViewById(R.id.iconImageView)).getColorFilter());
        assertEquals("台北捷運", text(row(favorites, order.get(0)), R.id.descTextView));

        // The sort tip carries no action, hence nothing after "|".
        assertEquals("排序最愛路線\n(長按上下拖拉即可排序路線)|", tapMenu(favorites, "排序最愛路線"));
        // Dragging row 0 down one row swaps the first two. The file must show the swap too, so a
        // reorder is saved as soon as the drag ends.
        dragDownOneRow(list(favorites), 0);
        List<String> swapped = Arrays.asList(order.get(1), order.get(0), order.get(2));
        assertEquals(swapped, items(favorites));
        assertEquals(swapped, stored());

        // Tapping a row switches JieMetroCityDAO.currentCity to that row's network before the
        // route opens. The route title shows the names without station numbers.
        clickRow(favorites, order.get(1));
        JieMetroRouteActivity route = follow(favorites);
        assertEquals("NewTaipeiDanhai", JieMetroCityDAO.currentCity);
        assertEquals("紅樹林 → 淡金北新", route.toolbar.getTitle().toString());
    }

    @Test
    public void deleteModeAsksThenRemovesAndIsLeftAgain() throws IOException {
        // Delete mode: the menu item hides the footer, tints its own icon primaryDark with SRC_IN
        // and turns every row's value into "取消路線". A row tap in this mode only asks;
        // clickTipAction does the removal.
        store(fav("Taipei", "BL12", "BL11"), fav("Taipei", "R10", "G12"));
        JieMetroFavoriteActivity favorites = favoritesFromHome();
        assertEquals("請選擇您要取消的最愛路線|", tapMenu(favorites, "取消最愛路線"));
        assertEquals(View.GONE, favorites.footerLayout.getVisibility());
        assertEquals(tint(JieColor.primaryDark, PorterDuff.Mode.SRC_IN), menuItem(favorites, "取消最愛路線").getIcon().getColorFilter());
        assertEquals(Arrays.asList("取消路線", "取消路線"), values(favorites));

        // The question quotes the route by station names only.
        assertEquals("『台北車站 → 西門』\n確定要取消最愛路線嗎?|取消最愛路線", tapRow(favorites, "R10 台北車站 → G12 西門"));
        assertEquals(2, stored().size());
        clickTipAction();
        // Only the tapped pair goes, and the rows on screen are reloaded to match the file.
        assertEquals(Arrays.asList("BL12 台北車站 → BL11 西門"), stored());
        assertEquals(stored(), items(favorites));

        // Tapping the item again leaves delete mode: the footer shows, the icon turns white, and
        // the values read "路線查詢" again.
        tapMenu(favorites, "取消最愛路線");
        assertEquals(View.VISIBLE, favorites.footerLayout.getVisibility());
        assertEquals(tint(JieColor.white, PorterDuff.Mode.SRC_IN), menuItem(favorites, "取消最愛路線").getIcon().getColorFilter());
        assertEquals(Arrays.asList("路線查詢"), values(favorites));
    }

    /** Removing the last one shows the placeholder; an empty list only tips, no delete mode. */
    @Test
    public void emptyingTheListShowsThePlaceholder() {
        // Removing the only favourite in delete mode shows the placeholder and ends the mode, so
        // the icon is white again. A later tap on an empty list only tips, with no action, and the
        // icon stays white.
        store(fav("Taipei", "BL12", "BL11"));
        JieMetroFavoriteActivity favorites = favoritesFromHome();
        tapMenu(favorites, "取消最愛路線");
        tapRow(favorites, "BL12 台北車站 → BL11 西門");
        clickTipAction();
        assertTrue(favorites.findViewById(R.id.defaultLayout).isShown());
        assertEquals(tint(JieColor.white, PorterDuff.Mode.SRC_IN), menuItem(favorites, "取消最愛路線").getIcon().getColorFilter());
        assertEquals("目前沒有最愛路線|", tapMenu(favorites, "取消最愛路線"));
        assertEquals(tint(JieColor.white, PorterDuff.Mode.SRC_IN), menuItem(favorites, "取消最愛路線").getIcon().getColorFilter());
    }

    @Test
    public void placeholderOpensTheQueryAndCloses() {
        // defaultCity is set before home() builds the menu, so each pass runs as that edition. The
        // placeholder's "按此查詢" finishes the favourites screen and opens the city chooser in the
        // Taiwan edition, or the route query otherwise.
        for (String edition : new String[]{"Taipei", "Taiwan"}) {
            JieMetroCityDAO.defaultCity = edition;
            JieMetroFavoriteActivity favorites = favoritesFromHome();
            assertEquals("目前沒有最愛路線", text(favorites.getWindow().getDecorView(), R.id.defaultTitleTextView));
            TextView button = favorites.findViewById(R.id.defaultDescTextView);
            assertEquals("按此查詢", button.getText().toString());
            button.performClick();
            JieActivity opened = follow(favorites);
            assertTrue(favorites.isFinishing());
            assertEquals(edition.equals("Taiwan") ? JieMetroCityActivity.class : JieMetroQueryRouteActivity.class, opened.getClass());
        }
    }

    @Test
    public void changesMadeElsewhereShowOnReturn() {
        // The pair is removed on the route screen opened from the list. When back() resumes the
        // favourites screen, it must reload from the store, so it shows the placeholder and no
        // rows.
        store(fav("Taipei", "BL12", "BL11"));
        JieMetroFavoriteActivity favorites = favoritesFromHome();
        clickRow(favorites, "BL12 台北車站 → BL11 西門");
        JieMetroRouteActivity route = follow(favorites);
        tapMenu(route, "取消最愛路線");
        clickTipAction();
        back(favorites);
        assertTrue(favorites.findViewById(R.id.defaultLayout).isShown());
        assertEquals(0, items(favorites).size());
    }

    // ---- helpers ----

    private static JieMetroRouteActivity routeFromHome(String row) {
        // Home row → query screen → floating button, which queries the query screen's default pair
        // (R10 台北車站 → BL11 西門 in these tests). settle() lets the route screen finish loading
        // before it is followed.
        MainActivity home = home();
        clickRow(home, row);
        JieMetroQueryRouteActivity query = follow(home);
        query.findViewById(R.id.floatingActionButton).performClick();
        settle();
        return follow(query);
    }

    /**
     * The favourites screen is always opened anew through its home row, so it reads the store when
     * it is created.
     */
    private static JieMetroFavoriteActivity favoritesFromHome() {
        MainActivity home = home();
        clickRow(home, "最愛路線");
        return follow(home);
    }

    /** Taps a toolbar item and returns the tip it shows as "message|action". */
    private static String tapMenu(JieUIActivity activity, String title) {
        // performIdentifierAction runs the item's handler by id, as a tap would; menuItem finds
        // that item by its title.
        activity.toolbar.getMenu().performIdentifierAction(menuItem(activity, title).getItemId(), 0);
        return shownTip();
    }

    private static String tapRow(JieUIActivity activity, String title) {
        row(activity, title).performClick();
        return shownTip();
    }

    private static String shownTip() {
        // Idling one second lets the snackbar lay out before its action view is looked up in
        // whichever activity is current.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView action = JieActivity.currentActivity.findViewById(android.support.design.R.id.snackbar_action);
        // With no snackbar the result is null. A hidden action leaves the text after "|" empty, as
        // in "目前沒有最愛路線|".
        return action == null ? null : tip() + "|" + (action.isShown() ? action.getText() : "");
    }

    private static String item0(JieUIActivity activity) {
        // On the route screen the first toolbar item is the favourite toggle.
        return activity.toolbar.getMenu().getItem(0).getTitle().toString();
    }

    private static JieMetroFavorite fav(String city, String from, String to) {
        return new JieMetroFavorite(station(city, from), station(city, to));
    }

    /**
     * Looks the station up by number in the named city's bundled list.
     */
    private static JieMetroStation station(String city, String number) {
        for (JieMetroStation station : JieMetroStationDAO.getStationList(city)) {
            if (station.number.equals(number)) {
                return station;
            }
        }
        // An unknown number fails here with the number as the message, rather than building a
        // favourite from null.
        throw new AssertionError(number);
    }

    /** Stores the favourites as if added one after another (the last one ends up first). */
    private static void store(JieMetroFavorite... favorites) {
        // Each insert lands ahead of the earlier ones, so store(a, b, c) lists c, b, a.
        for (JieMetroFavorite favorite : favorites) {
            JieMetroFavoriteDAO.insert(favorite);
        }
    }

    /** The routes in the store's file, in stored order. */
    private static List<String> stored() throws IOException {
        List<String> result = new ArrayList<>();
        // The file holds one JSON favourite per line. Blank lines are skipped and a missing file
        // counts as empty.
        File file = new File(JieResource.context.getFilesDir(), "favorite.data");
        for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>()) {
            if (!line.isEmpty()) {
                JieMetroFavorite f = new Gson().fromJson(line, JieMetroFavorite.class);
                // Same "number name → number name" shape as the list rows, so stored() and items()
                // compare directly.
                result.add(f.fromStationNumber + " " + f.fromStationName + " → " + f.toStationNumber + " " + f.toStationName);
            }
        }
        return result;
    }

    /** The titles of the route rows (ad rows left out). */
    private static List<String> items(JieUIActivity activity) {
        return texts(activity, R.id.titleTextView);
    }

    private static List<String> values(JieUIActivity activity) {
        return texts(activity, R.id.valueTextView);
    }

    private static List<String> texts(JieUIActivity activity, int id) {
        RecyclerView list = list(activity);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only JieUIListItemViewHolder rows count, and only attached children are visited, so
            // rows scrolled out of view are not read.
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof com.evsafen.ui.view.JieUIListItemViewHolder) {
                result.add(text(list.getChildAt(i), id));
            }
        }
        return result;
    }

    private static PorterDuffColorFilter tint(int color, PorterDuff.Mode mode) {
        // PorterDuffColorFilter equality compares color and mode, which is what lets the tests
        // assert on the icon's filter.
        return new PorterDuffColorFilter(color, mode);
    }

    /** A long press on row index, then a drag down by one and a half rows, then release. */
    private static void dragDownOneRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getWidth() / 2f;
        // The touch starts at the row's centre, so it lands inside the row even after the list
        // lays it out.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A full second after ACTION_DOWN lets the long press fire and start the drag before any
        // move arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 1; i <= 10; i++) {
            // Ten steps of 0.15 row height move 1.5 rows in all; that passes the next row's
            // midpoint, so exactly one swap happens.
            y += row.getHeight() * 0.15f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            // 50 ms between moves lets the drag helper react to each step.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // settle() after ACTION_UP lets the drop finish and the new order be saved before the
        // tests read it.
        settle();
    }
}
