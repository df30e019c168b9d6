/*
 * Drives the station screens from the home screen through the helpers of AppTestSupport and checks
 * what the user would see: list rows, headers, dialogs, map markers, snackbar tips and the URLs
 * the screens open. The private helpers find views by their layout ids rather than by position,
 * except where a test checks child order on purpose. Location comes from two sources. Some tests
 * overwrite JieLocationTools.userLocation before opening home; the nearest-station tests feed
 * fixes through fix and the shadow of device. Tip checks use briefly rather than settle, so the
 * looper runs for only a bounded stretch before the tip is read.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsafen.metro.activity.JieMetroMapActivity;
import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroSearchStationActivity;
import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.metro.activity.JieMetroWebActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.pelnerix.taipeimetro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The station screens as the app joins them: search (and picker), detail, map, nearest station
 * and the nearby screen. The user stands at Taipei Main Station unless a test moves them.
 */
public class StationsTest extends AppTestSupport {

    /**
     * Every search test starts from home and taps the home row with this title, so each one opens
     * the screen the same way a user does.
     */
    private static JieMetroSearchStationActivity search() {
        MainActivity home = home();
        clickRow(home, "捷運車站查詢");
        return follow(home);
    }

    /**
     * The route query screen opens from the home screen's floating button, not from a row, and the
     * picker tests start here.
     */
    private static JieMetroQueryRouteActivity routeQuery() {
        MainActivity home = home();
        home.findViewById(R.id.floatingActionButton).performClick();
        return follow(home);
    }

    /**
     * Searches the whole window, from the decor view down, because the map sits inside the
     * screen's layout with no field that exposes it.
     */
    private static MapView map(Activity a) {
        return find(a.getWindow().getDecorView(), MapView.class);
    }

    /** The titles of the station rows (ad rows left out). */
    private static List<String> items(Activity a) {
        // Only children attached to the RecyclerView are read, so a row outside the laid-out range
        // would be missed.
        RecyclerView list = list(a);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows whose id is not itemLayout are skipped, so ad rows never reach the title list.
            if (list.getChildAt(i).getId() == R.id.itemLayout) {
                titles.add(text(list.getChildAt(i), R.id.titleTextView));
            }
        }
        return titles;
    }

    /** Drops the polyline copies of 七張 and 大橋頭 that the Taipei data lists twice. */
    private static List<String> distinct(List<String> titles) {
        // Stream.distinct keeps each first occurrence in place, so the nearest-first order
        // survives. A station on two lines, such as R10 and BL12 台北車站, has two different titles
        // and stays twice.
        return titles.stream().distinct().toList();
    }

    private static void type(JieMetroSearchStationActivity search, String query) {
        // Passing false only changes the text without submitting, and settle then lets the filter
        // run and the list redraw before anything is read.
        search.searchView.setQuery(query, false);
        settle();
    }

    /** Taps a toolbar item and runs the looper only briefly, so that the tip it shows is still up. */
    private static void menu(JieUIActivity a, String title) {
        // Looks the item up by its title and fires it by id through the menu, the same path a tap
        // takes.
        a.toolbar.getMenu().performIdentifierAction(menuItem(a, title).getItemId(), 0);
        briefly();
    }

    private static void confirmTip() {
        // The tip belongs to whichever screen is in front, so the action button is found through
        // JieActivity.currentActivity by the design library's own snackbar id.
        JieActivity.currentActivity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        briefly();
    }

    private static void briefly() {
        // Idles only 500 ms of looper time, enough for posted work to run without draining
        // everything that is queued.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static int tipColor() {
        // The colour sits on the bar two levels above the snackbar text, hence the parent of the
        // parent. The cast assumes that the bar's background is a plain ColorDrawable.
        View bar = (View) JieActivity.currentActivity.findViewById(android.support.design.R.id.snackbar_text).getParent().getParent();
        return ((ColorDrawable) bar.getBackground()).getColor();
    }

    private static boolean loading(Activity a) {
        // Only VISIBLE counts as loading; INVISIBLE and GONE both read as not loading.
        return a.findViewById(R.id.loadingLayout).getVisibility() == View.VISIBLE;
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamps both the wall-clock time and the elapsed-realtime time, so the fix reads as
        // current rather than carrying zero timestamps.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static LocationManager device() {
        // The application's LocationManager; its Robolectric shadow grants, disables or simulates
        // location for the tests.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Marker marker(MapView map, String title) {
        // Returns the first marker whose title matches exactly. If none matches, the
        // AssertionError names the title, so a renamed station fails here rather than with a null
        // later on.
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void stationSearchListsTheNetworkNearestFirstAndOpensTheDetail() {
        JieMetroSearchStationActivity search = search();
        assertEquals("捷運車站查詢", search.toolbar.getTitle().toString());
        // The rows are ordered by distance from Taipei Main Station, and stations with two lines
        // appear once per line.
        assertEquals(Arrays.asList("R10 台北車站", "BL12 台北車站", "BL11 西門", "G12 西門", "R08 中正紀念堂",
                "G10 中正紀念堂", "R13 民權西路", "O11 民權西路", "O12 大橋頭", "G03 七張", "G03A 小碧潭"), distinct(items(search)));
        View first = row(search, "R10 台北車站");
        // The user stands on R10 itself, so the distance is 0 metres and the walk still shows one
        // minute.
        assertEquals("0公尺，步行約1分鐘", text(first, R.id.descTextView));
        // The tag shows the line code and name, and the line's colour is read from the default of
        // the rounded background's colour state list.
        assertEquals("R 淡水信義線", text(first, R.id.valueTextView));
        assertEquals(JieColor.getColor("#FD5B56"),
                ((GradientDrawable) first.findViewById(R.id.valueTextView).getBackground()).getColor().getDefaultColor());

        // The detail header repeats the row title with 站 appended.
        clickRow(search, "BL11 西門");
        JieMetroStationDetailActivity detail = follow(search);
        assertEquals("BL11 西門站", text(detail.appBarLayout, R.id.headerTitleTextView));
    }

    @Test
    public void typingFiltersOnNumberNameOrTheExactLine() {
        JieMetroSearchStationActivity search = search();
        // bl1 matches BL11 and BL12 regardless of case, and the two keep their distance order.
        type(search, "bl1");
        assertEquals(Arrays.asList("BL12 台北車站", "BL11 西門"), items(search));
        // The full line label, code and name, matches every station on that line.
        type(search, "G 松山新店線");
        assertEquals(Arrays.asList("G12 西門", "G10 中正紀念堂", "G03 七張", "G03A 小碧潭"), distinct(items(search)));
        // The line name without its code matches nothing, so line filtering needs the exact label.
        type(search, "松山新店線");
        assertEquals(Arrays.asList(), items(search));

        // The line menu lists the lines as they first appear, nearest first, and searches the one picked.
        clickMenu(search, "捷運路線");
        // The dialog's items come in first-appearance order from the distance-sorted list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("R 淡水信義線", "BL 板南線", "G 松山新店線", "O 中和新蘆線"),
                Arrays.asList(shadowOf(dialog).getItems()).stream().map(CharSequence::toString).toList());
        // Item 3 is the fourth label, O 中和新蘆線. Picking it writes the label into the search view,
        // which then filters exactly as typing would.
        shadowOf(dialog).clickOnItem(3);
        settle();
        assertEquals("O 中和新蘆線", search.searchView.getQuery().toString());
        assertEquals(Arrays.asList("O11 民權西路", "O12 大橋頭"), distinct(items(search)));
    }

    @Test
    public void noResultShowsThePlaceholderAndBannerAndOneResultGetsAnAdRow() {
        JieMetroSearchStationActivity search = search();
        // While there are results, the banner stays hidden.
        assertEquals(View.GONE, search.bodyBannerAdLayout.getVisibility());
        // No station matches xyz, so the placeholder appears and the banner holds a single child
        // with a visible media view.
        type(search, "xyz");
        assertEquals(View.VISIBLE, search.findViewById(R.id.defaultLayout).getVisibility());
        assertEquals("查無此車站", text(search.getWindow().getDecorView(), R.id.defaultTitleTextView));
        assertEquals(1, search.bodyBannerAdLayout.getChildCount());
        assertEquals(View.VISIBLE, search.bodyBannerAdLayout.findViewById(R.id.bottomMediaView).getVisibility());

        // A single match gives an adapter with two items, the station row followed by one ad row,
        // and the banner hides again.
        type(search, "小碧潭");
        assertEquals(View.GONE, search.findViewById(R.id.defaultLayout).getVisibility());
        assertEquals(View.GONE, search.bodyBannerAdLayout.getVisibility());
        RecyclerView list = list(search);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.id.itemLayout, list.getChildAt(0).getId());
        assertEquals(R.id.adLayout, list.getChildAt(1).getId());
    }

    @Test
    public void searchAsAPickerHandsTheStationBackToTheRouteQuery() {
        JieMetroQueryRouteActivity query = routeQuery();
        // The from circle opens search as a picker with its own title. Picking a row finishes the
        // picker and writes only the station name, without its number, into the query header.
        query.findViewById(R.id.fromCircleLayout).performClick();
        JieMetroSearchStationActivity picker = follow(query);
        assertEquals("請選擇出發車站", picker.toolbar.getTitle().toString());
        clickRow(picker, "BL11 西門");
        assertTrue(picker.isFinishing());
        assertEquals("西門", text(query.appBarLayout, R.id.fromTextView));

        // The to circle works the same way with a different title and also stores the station
        // object, whose number is checked.
        query.findViewById(R.id.toCircleLayout).performClick();
        picker = follow(query);
        assertEquals("請選擇到達車站", picker.toolbar.getTitle().toString());
        clickRow(picker, "O12 大橋頭");
        assertEquals("大橋頭", text(query.appBarLayout, R.id.toTextView));
        assertEquals("O12", query.queryRouteContent.toStation.number);
    }

    @Test
    public void stationDetailShowsTheStationAndOpensItsServices() {
        JieMetroSearchStationActivity search = search();
        clickRow(search, "BL11 西門");
        JieMetroStationDetailActivity detail = follow(search);
        View header = detail.findViewById(R.id.headerLayout);
        // The header is coloured like BL, the station's first listed line; the same value appears
        // among the map's polyline colours.
        assertEquals(JieColor.getColor("#398AFC"), ((ColorDrawable) header.getBackground()).getColor());
        // The station's lines are joined by " | " and followed by two line breaks.
        assertEquals("BL 板南線 | G 松山新店線\n\n", text(header, R.id.headerDescTextView));
        // The distance row's title carries the distance from Taipei Main Station, 1.0 km here, and
        // its description gives the walk as about 13 minutes.
        assertEquals(Arrays.asList("搭乘查詢", "車站地址", "距離您1.0公里", "導航/街景與周邊服務", "時刻表", "首末班車", "車站資訊"),
                items(detail));
        assertEquals("步行約13分鐘", text(row(detail, "距離您1.0公里"), R.id.descTextView));

        // The timetable and station-info rows open external pages that share the station's page
        // number in their paths.
        clickRow(detail, "時刻表");
        assertEquals("https://web.metro.taipei/pages/tw/timetables/086", openedUrl(detail));
        clickRow(detail, "車站資訊");
        assertEquals("https://web.metro.taipei/pages/tw/station/086", openedUrl(detail));
        // The last-trains row opens the in-app web screen instead, titled with the row title.
        clickRow(detail, "首末班車");
        assertEquals("首末班車", ((JieMetroWebActivity) follow(detail)).toolbar.getTitle().toString());

        // The ride-query row and the floating button both open the route query with this station
        // as departure. The button is tinted with the header's line colour.
        clickRow(detail, "搭乘查詢");
        assertEquals("BL11", ((JieMetroQueryRouteActivity) follow(detail)).queryRouteContent.fromStation.number);
        detail.findViewById(R.id.floatingActionButton).performClick();
        assertEquals("BL11", ((JieMetroQueryRouteActivity) follow(detail)).queryRouteContent.fromStation.number);
        assertEquals(JieColor.getColor("#398AFC"),
                detail.findViewById(R.id.floatingActionButton).getBackgroundTintList().getDefaultColor());

        // The address row opens a map centred on the station's latitude at zoom 16.
        clickRow(detail, "車站地址");
        MapView map = map(follow(detail));
        assertEquals(25.042085, map.getCameraTarget().latitude, 1e-9);
        assertEquals(16, map.getCameraZoom(), 0);
        clickMenu(detail, "車站地圖");
        assertTrue(follow(detail) instanceof JieMetroMapActivity);

        // The distance row and the navigation row both open a screen titled with the station name.
        for (String open : new String[]{"距離您1.0公里", "導航/街景與周邊服務"}) {
            clickRow(detail, open);
            assertEquals("西門站", ((JieUIActivity) follow(detail)).toolbar.getTitle().toString());
        }
        // The nearby screen opened from the toolbar builds its street-view URL from the station's
        // coordinates.
        clickMenu(detail, "導航/街景與周邊服務");
        JieUINearbyActivity nearby = follow(detail);
        clickRow(nearby, "街景");
        assertEquals("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=25.042085,121.508229",
                openedUrl(nearby));
    }

    @Test
    public void mapMarksTheTaipeiAreaNetworksAndATappedStationOpensItsDetail() {
        MainActivity home = home();
        clickRow(home, "捷運地圖查詢");
        JieMetroMapActivity mapScreen = follow(home);
        MapView map = map(mapScreen);
        // Taipei 13 (with the copies of 七張 and 大橋頭), Taoyuan 8, Danhai 8, Ankeng 5.
        assertEquals(34, map.getMarkers().size());
        // Every marker needs an icon, a vertical anchor at its centre and a tag, the tag
        // presumably being what a tap resolves to a station.
        for (Marker m : map.getMarkers()) {
            assertTrue(m.getIcon() != null && m.getAnchorV() == 0.5f && m.getTag() != null);
        }
        // Collecting into sets ignores how many polylines share a colour and the order they were
        // drawn in, so only the palette is compared. Near-equal values such as FF9900 and FF9901
        // are distinct integers, and both must be present.
        HashSet<Integer> colors = new HashSet<>();
        for (Polyline line : map.getPolylines()) {
            colors.add(line.getColor());
        }
        HashSet<Integer> expected = new HashSet<>();
        for (String c : new String[]{"#FD5B56", "#398AFC", "#009900", "#FF9900", "#FF9901", "#8BC34A", "#833AA2",
                "#E91E63", "#E91E62", "#665F42"}) {
            expected.add(JieColor.getColor(c));
        }
        assertEquals(expected, colors);
        // The nearest station is 台北車站, the default of the query, so the camera rests on 西門.
        assertEquals(121.508229, map.getCameraTarget().longitude, 1e-9);
        // The zoom here is 14, wider than the 16 used by the station-address map.
        assertEquals(14, map.getCameraZoom(), 0);

        // A marker tap shows a tip made of the title plus the line in brackets. Its action opens
        // the detail, where BL, the tapped marker's line, is listed before R.
        map.performMarkerClick(marker(map, "BL12 台北車站"));
        briefly();
        assertEquals("BL12 台北車站\n(BL 板南線)", tip());
        clickTipAction();
        JieMetroStationDetailActivity detail = follow(mapScreen);
        assertEquals("BL12 台北車站", text(detail.appBarLayout, R.id.headerTitleTextView));
        assertEquals("BL 板南線 | R 淡水信義線\n\n", text(detail.appBarLayout, R.id.headerDescTextView));
    }

    @Test
    public void detailRowsFollowTheStationsPagesCityAndDistance() {
        // The location is set before home opens, so every screen after that measures distances
        // from this southern point.
        JieLocationTools.userLocation = new JieLocation("高雄", "", 22.6317, 120.3014);
        MainActivity home = home();
        clickRow(home, "捷運地圖查詢");
        JieMetroMapActivity mapScreen = follow(home);
        MapView map = map(mapScreen);
        // An info-window click opens the detail directly, with no tip in between.
        map.performInfoWindowClick(marker(map, "A1 台北車站"));
        JieMetroStationDetailActivity detail = follow(mapScreen);
        // Taoyuan has no timetable page; its last-train page opens in the browser; no walk beyond 10 km.
        assertEquals(Arrays.asList("搭乘查詢", "車站地址", "距離您295.8公里", "導航/街景與周邊服務", "首末班車", "車站資訊"),
                items(detail));
        // At 295.8 km the walk description is hidden rather than left empty.
        assertEquals(View.GONE, row(detail, "距離您295.8公里").findViewById(R.id.descTextView).getVisibility());
        clickRow(detail, "首末班車");
        assertEquals("https://www.tymetro.com.tw/tymetro-new/tw/_pages/travel-guide/dep-A1", openedUrl(detail));
    }

    @Test
    public void nearestStationIsOfferedAsDepartureAndSetOnConfirmation() {
        // Permission is granted and a fix a few metres from 西門 is placed before the screen opens,
        // so the menu finds a position at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(device()).simulateLocation(fix(25.0421, 121.5083));
        JieMetroQueryRouteActivity query = routeQuery();
        // The tip asks for confirmation, and by then the loading overlay is already gone.
        menu(query, "最近車站");
        assertEquals("最近車站：西門\n是否要設定為出發車站？", tip());
        assertTrue(!loading(query));
        // Confirming sets 西門 as departure and replaces the tip with a confirmation message.
        confirmTip();
        assertEquals("已設定 『西門』為出發車站", tip());
        assertEquals("西門", text(query.appBarLayout, R.id.fromTextView));

        // Asking again when the departure is already the nearest station only says so and changes
        // nothing.
        menu(query, "最近車站");
        assertEquals("目前出發車站『西門』已經是目前最近的車站", tip());
    }

    @Test
    public void nearestStationWaitsForAFixAndTellsWhyItCannotLocate() {
        JieMetroQueryRouteActivity query = routeQuery();
        // With no permission granted yet, the tip is red and no loading overlay appears.
        menu(query, "最近車站");
        assertEquals("未取得定位權限，請允許本程式使用定位功能", tip());
        assertEquals(JieColor.red, tipColor());
        assertTrue(!loading(query));

        // With permission granted but location services off, the tip is again red, with a
        // different message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(device()).setLocationEnabled(false);
        menu(query, "最近車站");
        assertEquals("請開啟定位服務後再試一次", tip());
        assertEquals(JieColor.red, tipColor());
        assertTrue(!loading(query));

        // No last known position: the screen waits for the first fix.
        shadowOf(device()).setLocationEnabled(true);
        // With services on and no last known position, the overlay shows and a waiting tip is up.
        menu(query, "最近車站");
        assertEquals("正在定位中...", tip());
        assertTrue(loading(query));
        // The fix near 民權西路 arrives, and briefly lets the listener deliver it before the tip is
        // read.
        shadowOf(device()).simulateLocation(fix(25.0629, 121.5193));
        briefly();
        assertEquals("最近車站：民權西路\n是否要設定為出發車站？", tip());
        assertTrue(!loading(query));
        // A later fix only stops the updates.
        settle();
        shadowOf(device()).simulateLocation(fix(25.0421, 121.5083));
        briefly();
        // The later fix brings no new tip, and no listener is left registered.
        assertNull(tip());
        assertTrue(shadowOf(device()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void nearbyScreenOpensTheMapsUrlsForTheUsersPlace() {
        // The place name feeds only the search URL, percent-encoded as UTF-8. The coordinates go
        // into the directions and street-view URLs.
        JieLocationTools.userLocation = new JieLocation("目前位置", "", 25.033, 121.5654);
        MainActivity home = home();
        clickRow(home, "路線規劃");
        JieUINearbyActivity nearby = follow(home);
        assertEquals("目前位置", nearby.toolbar.getTitle().toString());
        assertEquals(Arrays.asList("路線規劃", "導航", "街景", "周邊服務"), items(nearby));
        // Each pair is a row title and the URL it must open. The two directions URLs differ only
        // in travel mode: transit for route planning, driving for navigation.
        String[][] urls = {
                {"路線規劃", "https://www.google.com/maps/dir/?api=1&destination=25.033,121.5654&travelmode=transit"},
                {"導航", "https://www.google.com/maps/dir/?api=1&destination=25.033,121.5654&travelmode=driving"},
                {"街景", "https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=25.033,121.5654"},
                {"周邊服務", "https://www.google.com/maps/search/?api=1&query=%E7%9B%AE%E5%89%8D%E4%BD%8D%E7%BD%AE"}};
        for (String[] u : urls) {
            clickRow(nearby, u[0]);
            assertEquals(u[1], openedUrl(nearby));
        }
    }
}
