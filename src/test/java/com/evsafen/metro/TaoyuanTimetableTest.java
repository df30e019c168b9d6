/*
 * Drives the airport-line timetable end to end. timetable sets a date and time on the query
 * screen, sends the query with the floating button and waits until the route screen leaves its
 * searching placeholder, after which the tests read fares, train rows and placeholders. The HTTP
 * base that the app queries is switched through the jie.http.base system property, so a test can
 * point it at a closed port or at a local HttpServer that serves its own page. placeholder returns
 * null for a hidden title, so both the wait condition and the assertions can tell hidden from
 * empty.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroRouteActivity;
import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.util.JieColor;
import com.pelnerix.taipeimetro.activity.MainActivity;
import com.standin.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The Taoyuan airport line's timetable (機場捷運查詢), asked from the stand-in server's timetable form.
 */
public class TaoyuanTimetableTest extends AppTestSupport {
    @Test
    public void showsFaresAndTrainsFromTheQueryTimeAndOpensAnEndStation() {
        // 2024/05/04 is a Saturday: the stand-in runs a train every 20 minutes, alternating kinds.
        JieMetroRouteActivity route = timetable("2024/05/04", "08:50");
        // The title joins the two end stations with an arrow, and the time line repeats the
        // query's date and time.
        assertEquals("台北車站 → 機場第二航廈", route.toolbar.getTitle().toString());
        assertEquals("目前搜尋：2024/05/04 08:50 出發", text(route, R.id.timeTextView));
        // A1 to A13 is 12 stations apart: 160 (the cap), half, 40 %.
        assertEquals("全票 160元 單程\n優待票 80元 兒童\n單程優待票 64元", text(route, R.id.priceALabelTextView) + " "
                + text(route, R.id.priceATextView) + " " + text(route, R.id.priceBLabelTextView) + " " + text(route, R.id.priceBTextView)
                + " " + text(route, R.id.priceCLabelTextView) + " " + text(route, R.id.priceCTextView));

        // Only rows containing 發車 are trains. The eight start at 09:00, the first departure after
        // 08:50, and end at 11:20, which is 09:00 plus seven 20-minute steps.
        List<String> trains = rows(route).stream().filter(t -> t.contains("發車")).collect(Collectors.toList());
        assertEquals(8, trains.size());
        assertEquals("09:00發車 → 09:36抵達", trains.get(0));
        assertEquals("11:20發車 → 11:44抵達", trains.get(7));
        // The kinds alternate. 09:00 is the slow train, 36 minutes and tagged blueDark; 09:20 is
        // the express, 24 minutes and tagged purple.
        View slow = row(route, "09:00發車 → 09:36抵達");
        View express = row(route, "09:20發車 → 09:44抵達");
        assertEquals("普通車 行車時間：36分", text(slow, R.id.valueTextView) + " " + text(slow, R.id.descTextView));
        assertEquals("直達車 行車時間：24分", text(express, R.id.valueTextView) + " " + text(express, R.id.descTextView));
        assertEquals(JieColor.blueDark, tagColor(slow));
        assertEquals(JieColor.purple, tagColor(express));

        // Tapping a train offers its two end stations, and item 1, the arrival, opens that
        // station's detail.
        clickRow(route, "09:20發車 → 09:44抵達");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"A1 台北車站", "A13 機場第二航廈"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        JieMetroStationDetailActivity detail = follow(route);
        assertEquals("A13 機場第二航廈站", text(detail, R.id.headerTitleTextView));
    }

    @Test
    public void noTrainsAndFailuresShowTheirPlaceholders() throws Exception {
        // After the last train (23:30) the page says 查無班次.
        JieMetroRouteActivity late = timetable("2024/05/06", "23:45");
        // The placeholder's title and description are joined, and the banner below carries at
        // least one ad view.
        assertEquals("查無班次 請更換查詢時間", placeholder(late) + " " + text(late, R.id.defaultDescTextView));
        assertEquals(View.VISIBLE, late.bodyBannerAdLayout.getVisibility());
        assertTrue(late.bodyBannerAdLayout.getChildCount() > 0);

        // A request that fails: nothing listens on the port any more.
        StandInServer gone = StandInServer.start();
        // The property is set before timetable runs, and the server is stopped straight away, so
        // the query meets a refused connection.
        System.setProperty("jie.http.base", gone.getBaseUrl());
        gone.stop();
        JieMetroRouteActivity failed = timetable("2024/05/06", "08:00");
        // The placeholder shows the exception text, which is also used as the assertion message
        // when it fails.
        assertTrue(placeholder(failed), placeholder(failed).contains("Connection refused"));
        assertEquals("查詢路網圖", text(failed, R.id.defaultDescTextView));
        // In every failure the description links to the route-map image and opens it in the
        // browser.
        failed.findViewById(R.id.defaultDescTextView).performClick();
        assertEquals("https://www.tymetro.com.tw/tymetro-new/tw/_images/travel-guide/road_02-1_big.png", openedUrl(failed));

        // A page without the result heading (the site under maintenance).
        HttpServer maintenance = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers 200 with this page. The header gets the byte length, not the
        // character count, because the text is encoded as UTF-8.
        maintenance.createContext("/", exchange -> {
            byte[] page = "<html><body><h1>系統維護中</h1></body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        maintenance.start();
        // The server stops in finally even when an assertion fails, so its port does not stay
        // bound.
        try {
            System.setProperty("jie.http.base", "http://127.0.0.1:" + maintenance.getAddress().getPort());
            JieMetroRouteActivity unparsable = timetable("2024/05/06", "08:00");
            assertEquals("Parse route error 查詢路網圖", placeholder(unparsable) + " " + text(unparsable, R.id.defaultDescTextView));
        } finally {
            maintenance.stop(0);
        }
    }

    /** Home → 機場捷運查詢 → date and time set on the query screen → floating button → the answered route screen. */
    private static JieMetroRouteActivity timetable(String date, String time) {
        MainActivity home = home();
        clickRow(home, "機場捷運查詢");
        JieMetroQueryRouteActivity query = follow(home);
        assertEquals("時刻表查詢", query.toolbar.getTitle().toString());
        // Date and time are written straight into queryRouteContent, which skips the pickers.
        query.queryRouteContent.date = date;
        query.queryRouteContent.time = time;
        query.findViewById(R.id.floatingActionButton).performClick();
        JieMetroRouteActivity route = follow(query);
        // Waits until the searching text leaves the placeholder, and then settle lets the list and
        // the ads finish.
        settleUntil(() -> !"正在查詢時刻表中".equals(placeholder(route)));
        settle();
        return route;
    }

    /** The placeholder's title, or null when it is hidden. */
    private static String placeholder(Activity activity) {
        // isShown is false when the view or any ancestor is hidden, so a hidden defaultLayout also
        // yields null.
        TextView title = activity.findViewById(R.id.defaultTitleTextView);
        return title.isShown() ? title.getText().toString() : null;
    }

    /**
     * Reads the train tag's colour as the default of the rounded background's colour state list.
     */
    private static int tagColor(View row) {
        return ((GradientDrawable) row.findViewById(R.id.valueTextView).getBackground()).getColor().getDefaultColor();
    }
}
