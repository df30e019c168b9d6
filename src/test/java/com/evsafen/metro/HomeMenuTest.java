/*
 * Robolectric tests of the home menu in every edition, chosen through JieMetroCityDAO.defaultCity
 * before home() builds the menu. Each check taps a row, follows the activity it started and
 * reduces it with describe(), then returns with back(). Rows that open a web page are checked by
 * the URL openedUrl reports. The hotel tests tap the footer's hotel button on screens reached
 * along the way, through hotelFrom, and read where the search was centred from its subtitle.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.metro.activity.JieMetroCityActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;
import com.pelnerix.taipeimetro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home menu's rows in every edition, the city chooser and the hotel search.
 */
public class HomeMenuTest extends AppTestSupport {
    /**
     * These are the rows every edition shows after its own leading rows. The leading space lets
     * them be appended straight after those rows.
     */
    private static final String SHARED_ROWS = " 最愛路線 捷運車站查詢 捷運地圖查詢 捷運路網圖 路線規劃 預訂飯店住宿 問題回報 資料來源";
    /**
     * The networks the Taiwan chooser lists for most modes; the route map mode lists fewer, as the
     * editions table shows.
     */
    private static final String ALL_CITIES = "台北捷運 桃園機場捷運 台中捷運 高雄捷運 高雄輕軌 淡海輕軌 安坑輕軌";

    /** Every Taipei row opens its screen; the current network returns to Taipei on every return. */
    @Test
    public void everyHomeRowOpensItsScreen() {
        MainActivity home = home();
        // Expected values are "title subtitle"; "null" marks a screen with no subtitle.
        String[][] rows = {{"捷運路線查詢", "路線查詢 null"}, {"最愛路線", "最愛路線 null"},
                {"捷運車站查詢", "捷運車站查詢 null"}, {"捷運地圖查詢", "捷運地圖 null"}, {"路線規劃", "台北車站 null"},
                {"預訂飯店住宿", "預訂飯店住宿 台北車站"}, {"機場捷運查詢", "時刻表查詢 桃園機場捷運"},
                {"淡海輕軌查詢", "路線查詢 淡海輕軌"}, {"安坑輕軌查詢", "路線查詢 安坑輕軌"}};
        for (String[] row : rows) {
            clickRow(home, row[0]);
            assertEquals(row[0], row[1], describe(follow(home)));
            back(home);
            // Even rows that switch to Taoyuan, Danhai or Ankeng must leave currentCity back at
            // Taipei once the screen is left.
            assertEquals(row[0], "Taipei", JieMetroCityDAO.currentCity);
        }
        // The route map and report rows open a web address, not a screen. The data source row
        // shows an AlertDialog holding the reference string.
        clickRow(home, "捷運路網圖");
        assertEquals("https://web.metro.taipei/img/all/metrotaipeimap.jpg", openedUrl(home));
        clickRow(home, "問題回報");
        assertEquals(home.getString(R.string.reportURL), openedUrl(home));
        clickRow(home, "資料來源");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.reference), shadowOf(dialog).getMessage().toString());
    }

    /** The rows each edition builds, and where its own rows lead (city lists, networks). */
    @Test
    public void otherEditionsBuildTheirRowsAndCityLists() {
        // Each entry holds the edition, its rows joined with spaces, then "row=description" pairs
        // checked in turn. In the Taiwan edition its own rows lead to the chooser, so they list
        // networks. In the others the edition's own first row opens with no subtitle, while the
        // Taipei row names its network.
        String[][] editions = {
                {"Taiwan", "搭乘查詢" + SHARED_ROWS, "搭乘查詢=搭乘查詢 " + ALL_CITIES,
                        "捷運路網圖=捷運路網圖 台北捷運 桃園機場捷運 台中捷運 高雄捷運 淡海輕軌 安坑輕軌",
                        "捷運車站查詢=捷運車站查詢 " + ALL_CITIES, "捷運地圖查詢=捷運地圖 " + ALL_CITIES},
                {"Taoyuan", "機場捷運查詢 台北捷運查詢" + SHARED_ROWS, "機場捷運查詢=時刻表查詢 null",
                        "台北捷運查詢=路線查詢 台北捷運", "捷運路網圖=捷運路網圖 桃園機場捷運 台北捷運",
                        "捷運車站查詢=捷運車站查詢 桃園機場捷運 台北捷運"},
                {"NewTaipeiDanhai", "淡海輕軌查詢 台北捷運查詢" + SHARED_ROWS, "淡海輕軌查詢=路線查詢 null",
                        "台北捷運查詢=路線查詢 台北捷運", "捷運路網圖=捷運路網圖 淡海輕軌 台北捷運",
                        "捷運車站查詢=捷運車站查詢 淡海輕軌 台北捷運"},
                {"NewTaipeiAnkeng", "安坑輕軌查詢 台北捷運查詢" + SHARED_ROWS, "安坑輕軌查詢=路線查詢 null",
                        "台北捷運查詢=路線查詢 台北捷運", "捷運路網圖=捷運路網圖 安坑輕軌 台北捷運",
                        "捷運車站查詢=捷運車站查詢 安坑輕軌 台北捷運"},
                {"Kaohsiung", "捷運路線查詢 輕軌路線查詢" + SHARED_ROWS, "捷運路線查詢=路線查詢 null",
                        "輕軌路線查詢=路線查詢 高雄輕軌", "捷運車站查詢=捷運車站查詢 高雄捷運 高雄輕軌"}};
        for (String[] edition : editions) {
            JieMetroCityDAO.defaultCity = edition[0];
            MainActivity home = home();
            assertEquals(edition[0], edition[1], String.join(" ", rows(home)));
            for (int i = 2; i < edition.length; i++) {
                // split("=") works because no title or description here contains '='.
                String[] expected = edition[i].split("=");
                clickRow(home, expected[0]);
                assertEquals(edition[0] + " " + expected[0], expected[1], describe(follow(home)));
                back(home);
            }
            // Kaohsiung's route map row opens a web page rather than a chooser, so it is checked
            // apart from the pairs.
            if (edition[0].equals("Kaohsiung")) {
                clickRow(home, "捷運路網圖");
                assertEquals("https://www.krtc.com.tw/Content/userfiles/images/guide-map.jpg", openedUrl(home));
            }
        }
    }

    /** Modes 0-3 of the chooser: titles, one row per network, and what a tap opens. */
    @Test
    public void cityChooserSetsTheNetworkAndOpensItsScreen() {
        JieMetroCityDAO.defaultCity = "Taiwan";
        MainActivity home = home();
        // Each mode lists the home row, the chooser title, the network row to tap, the city it
        // must set, that row's value and what the tap opens.
        String[][] modes = {{"搭乘查詢", "搭乘查詢", "桃園機場捷運", "Taoyuan", "時刻查詢", "時刻表查詢 桃園機場捷運"},
                {"捷運路網圖", "捷運路網圖", "高雄捷運", "Kaohsiung", "路網圖",
                        "https://www.krtc.com.tw/Content/userfiles/images/guide-map.jpg"},
                {"捷運地圖查詢", "捷運地圖", "淡海輕軌", "NewTaipeiDanhai", "捷運地圖", "捷運地圖 淡海輕軌"},
                {"捷運車站查詢", "捷運車站查詢", "台中捷運", "Taichung", "車站查詢", "捷運車站查詢 台中捷運"}};
        for (String[] mode : modes) {
            clickRow(home, mode[0]);
            JieUIActivity chooser = follow(home);
            assertEquals(mode[1] + " 請選擇城市捷運系統", chooser.toolbar.getTitle() + " " + chooser.toolbar.getSubtitle());
            View row = row(chooser, mode[2]);
            assertEquals(new PorterDuffColorFilter(JieMetroCityDAO.getCityColor(mode[3]), PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) row.findViewById(R.id.iconImageView)).getColorFilter());
            TextView desc = row.findViewById(R.id.descTextView);
            // Only the 搭乘查詢 mode shows a description under each network; elsewhere it is hidden
            // and read as null.
            assertEquals(mode[4] + (mode[0].equals("搭乘查詢") ? " 時刻表/票價與行駛時間查詢" : " null"),
                    ((TextView) row.findViewById(R.id.valueTextView)).getText() + " " + (desc.isShown() ? desc.getText() : null));
            clickRow(chooser, mode[2]);
            assertEquals(mode[3], JieMetroCityDAO.currentCity);
            // The route map mode opens a web page from the chooser; the other modes open a screen
            // described like the home rows.
            assertEquals(mode[5], mode[5].startsWith("http") ? openedUrl(chooser) : describe(follow(chooser)));
            back(home);
        }
    }

    /** The hotel search opens around the home's user, the city, the destination, the station, the page's data. */
    @Test
    public void hotelSearchOpensAroundEachScreensPlace() {
        // The user location is set before home() builds, so the home's hotel search centres on it.
        // The map URL carries the coordinates at zoom 15, and the longitude prints as 121.517
        // because the double drops its trailing zero.
        JieLocationTools.userLocation = new JieLocation("我的位置", "", 25.0478, 121.5170);
        MainActivity home = home();
        clickRow(home, "預訂飯店住宿");
        JieUIActivity hotel = follow(home);
        assertEquals("預訂飯店住宿 我的位置", describe(hotel));
        assertEquals("https://www.google.com/maps/search/hotels/@25.0478,121.517,15z",
                shadowOf(find(hotel.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // From the query screen the search centres on the city. From the route result (default
        // pair 台北車站 → 西門) it centres on the destination station. From the station detail and its
        // first and last train page, it centres on that station.
        clickRow(home, "捷運路線查詢");
        JieUIActivity query = follow(home);
        assertEquals("臺北", hotelFrom(query));
        query.findViewById(R.id.floatingActionButton).performClick();
        settle();
        assertEquals("西門站", hotelFrom(follow(query)));

        clickRow(home, "捷運車站查詢");
        JieUIActivity search = follow(home);
        clickRow(search, "G03A 小碧潭");
        JieUIActivity detail = follow(search);
        assertEquals("小碧潭站", hotelFrom(detail));
        clickRow(detail, "首末班車");
        assertEquals("小碧潭站", hotelFrom(follow(detail)));
    }

    /** A network without a city location (the light rails) leaves the search around the user. */
    @Test
    public void hotelSearchFallsBackToTheUserWhereTheNetworkHasNoCity() {
        JieLocationTools.userLocation = new JieLocation("我的位置", "", 25.0478, 121.5170);
        MainActivity home = home();
        // The Danhai query screen has no city location, so the subtitle falls back to the user's
        // name.
        clickRow(home, "淡海輕軌查詢");
        assertEquals("我的位置", hotelFrom(follow(home)));
    }

    // ---- helpers ----

    /** Taps the footer's 預訂飯店住宿 button and returns the place the hotel search opened around. */
    private static String hotelFrom(JieUIActivity activity) {
        TextView button = activity.footerLayout.findViewById(R.id.valueTextView);
        // Checking the label first makes a wrong footer fail here rather than open some other
        // screen.
        assertEquals("預訂飯店住宿", button.getText().toString());
        button.performClick();
        settle();
        JieUIActivity hotel = follow(activity);
        assertEquals("預訂飯店住宿", hotel.toolbar.getTitle().toString());
        // String.valueOf turns a missing subtitle into "null", the same way describe() shows one.
        return String.valueOf(hotel.toolbar.getSubtitle());
    }

    /** "title subtitle", or for the city chooser "title" and the networks listed. */
    private static String describe(JieUIActivity screen) {
        if (!(screen instanceof JieMetroCityActivity)) {
            // String concatenation turns a missing subtitle into "null", which the expected
            // strings rely on.
            return screen.toolbar.getTitle() + " " + screen.toolbar.getSubtitle();
        }
        StringBuilder text = new StringBuilder(screen.toolbar.getTitle());
        RecyclerView list = list(screen);
        // Only attached list-item rows are appended, so the listed networks are those on screen,
        // space separated after the title.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof JieUIListItemViewHolder) {
                text.append(' ').append(((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText());
            }
        }
        return text.toString();
    }
}
