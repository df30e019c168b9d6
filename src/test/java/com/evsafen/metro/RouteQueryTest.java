/*
 * Robolectric tests of the route query screen, its station picker, its history, the Taoyuan date
 * and time selector, and route results. Also covers the query link MainActivity handles from
 * intent extras "0", "1" and so on. Taps mostly go through tap(), which idles only briefly so a
 * tip is still shown when tip() reads it. steps() reduces a route result to "title|desc|tag|lines"
 * rows. History is kept per network under JieMetroCityDAO.currentCity, which is why clearHistory
 * clears each network the tests write to.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroRouteActivity;
import com.evsafen.metro.activity.JieMetroSearchStationActivity;
import com.evsafen.metro.activity.JieMetroSelectorAcitvity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroQueryDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;
import com.pelnerix.taipeimetro.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The route query screen, its history, the date and time selector, the route result of
 * the six networks with bundled routes, and the query link into MainActivity.
 */
public class RouteQueryTest extends AppTestSupport {
    @Before
    public void clearHistory() {
        // JieMetroQueryDAO.clear works on the current network, so the city is set before each
        // clear. The loop ends on Taipei, so every test starts with Taipei current.
        for (String city : new String[]{"Taoyuan", "NewTaipeiDanhai", "Taipei"}) {
            JieMetroCityDAO.currentCity = city;
            JieMetroQueryDAO.clear();
        }
    }

    private static String title(JieUIActivity activity) {
        return activity.toolbar.getTitle().toString();
    }

    /** Taps view and lets a moment pass: settle() would outlast a tip (2.75 s). */
    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void fab(Activity activity) {
        // The floating button runs the query on a query screen, or hands the station on from a
        // detail screen.
        tap(activity.findViewById(R.id.floatingActionButton));
    }

    /** Opens the picker from a circle of the query header and picks the row. */
    private static void pick(JieMetroQueryRouteActivity query, int circle, String row) {
        // The picker row click chooses the station, and back(query) resumes the query screen,
        // which then shows it.
        query.findViewById(circle).performClick();
        clickRow(follow(query), row);
        back(query);
    }

    /** The placeholder over the list on screen. */
    private static View placeholder(Activity activity) {
        // Searching under the list's parent finds the placeholder over this list, not another
        // defaultLayout elsewhere in the window.
        return ((View) list(activity).getParent()).findViewById(R.id.defaultLayout);
    }

    /** The step rows: title|desc|tag|top line, bottom line (1 shown, 0 not). */
    private static List<String> steps(JieMetroRouteActivity route) {
        RecyclerView list = list(route);
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof JieUIListItemViewHolder) {
                JieUIListItemViewHolder h = (JieUIListItemViewHolder) holder;
                // For example, "R10 台北車站|搭乘板南線(往頂埔)|車站資訊|01": the first step has only a bottom
                // line, the last "10", and a transfer "11". Hidden texts read as empty.
                steps.add(h.titleTextView.getText() + "|" + (h.descTextView.isShown() ? h.descTextView.getText() : "")
                        + "|" + (h.valueTextView.isShown() ? h.valueTextView.getText() : "") + "|"
                        + (h.itemView.findViewById(R.id.topLineLayout).isShown() ? 1 : 0)
                        + (h.itemView.findViewById(R.id.bottomLineLayout).isShown() ? 1 : 0));
            }
        }
        return steps;
    }

    /** The route screen that MainActivity opens for the query link. */
    private static JieMetroRouteActivity link(String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i++) {
            // Extras are keyed by position: from, to, then optionally the network, date and time.
            // link("台北", "西門") gives no network and still reaches Taipei.
            intent.putExtra(String.valueOf(i), extras[i]);
        }
        // As on a device, a screen that finishes in onCreate is neither started nor resumed.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        // For a link that matches, MainActivity finishes during onCreate after starting the route
        // screen. That screen is followed and settled before it is returned.
        assertTrue(home.isFinishing());
        JieMetroRouteActivity route = follow(home);
        settle();
        return route;
    }

    @Test
    public void queryScreenPicksSwapsAndOpensTheRoute() {
        // A user near 大橋頭 makes that the default departure; the destination defaults to 台北車站.
        JieLocationTools.userLocation = new JieLocation("大橋頭", "", 25.0633, 121.5128);
        MainActivity home = home();
        home.findViewById(R.id.floatingActionButton).performClick();
        JieMetroQueryRouteActivity query = follow(home);
        assertEquals("路線查詢", title(query));
        assertNull(query.toolbar.getSubtitle());
        assertEquals("大橋頭", text(query, R.id.fromTextView)); // the nearest station
        assertEquals("台北車站", text(query, R.id.toTextView));

        query.findViewById(R.id.fromCircleLayout).performClick();
        JieMetroSearchStationActivity picker = follow(query);
        assertEquals("請選擇出發車站", title(picker));
        clickRow(picker, "G03A 小碧潭");
        back(query);
        pick(query, R.id.toCircleLayout, "R13 民權西路");
        assertEquals("小碧潭", text(query, R.id.fromTextView));
        assertEquals("民權西路", text(query, R.id.toTextView));

        // The arrow swaps both stations and confirms with a tip.
        tap(query.findViewById(R.id.arrowImageView));
        assertEquals("出發車站與到達車站已互換", tip());
        assertEquals("民權西路", text(query, R.id.fromTextView));
        assertEquals("小碧潭", text(query, R.id.toTextView));

        // O11 and R13 differ in number but share a name. The query refuses the pair: no activity
        // starts and no history is written.
        pick(query, R.id.toCircleLayout, "O11 民權西路"); // the same station on another line
        fab(query);
        assertEquals("出發與到達站不能相同喔！", tip());
        assertNull(shadowOf(query).getNextStartedActivity());
        assertTrue(JieMetroQueryDAO.getQueryList().isEmpty());

        pick(query, R.id.toCircleLayout, "O12 大橋頭");
        fab(query);
        // The accepted query writes one history row with numbers and opens a route titled by names
        // only.
        assertEquals(Arrays.asList("R13 民權西路 → O12 大橋頭"), rows(query));
        assertEquals("民權西路 → 大橋頭", title(follow(query)));
    }

    @Test
    public void routeResultShowsTimeFaresAndSteps() {
        MainActivity home = home();
        home.findViewById(R.id.floatingActionButton).performClick();
        JieMetroQueryRouteActivity query = follow(home);
        // Without picks, the query runs its default pair, 台北車站 → 西門.
        fab(query);
        JieMetroRouteActivity route = follow(query);
        settle();
        assertEquals("台北車站 → 西門", title(route));
        assertEquals("站間行駛時間：2分鐘", text(route, R.id.timeTextView));
        // Three fare labels and their prices, read in label then price order.
        assertEquals(Arrays.asList("全票", "臺北市兒童", "敬老愛心\n新北市兒童", "20元", "12元", "8元"), Arrays.asList(
                text(route, R.id.priceALabelTextView), text(route, R.id.priceBLabelTextView),
                text(route, R.id.priceCLabelTextView), text(route, R.id.priceATextView),
                text(route, R.id.priceBTextView), text(route, R.id.priceCTextView)));
        // Two steps: the board row with its line and direction, then the arrival row.
        assertEquals(Arrays.asList("R10 台北車站|搭乘板南線(往頂埔)|車站資訊|01", "BL11 西門||車站資訊|10"), steps(route));

        clickRow(route, "BL11 西門");
        JieUIActivity detail = follow(route);
        assertEquals("車站資訊", title(detail));
        assertEquals("BL11 西門站", text(detail, R.id.headerTitleTextView));
        fab(detail); // the detail screen hands its station to the query as the departure
        // The query screen is built from the intent the detail screen started. It shows a tip
        // naming the new departure and keeps the default destination.
        query = Robolectric.buildActivity(JieMetroQueryRouteActivity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("已設定西門為出發站", tip());
        assertEquals("西門", text(query, R.id.fromTextView));
        assertEquals("台北車站", text(query, R.id.toTextView));
    }

    @Test
    public void everyBundledNetworkAnswersItsRoute() {
        // Each case lists the network, from, to, time text, full fare, then the expected steps.
        // Transfers read 轉乘 and show both lines ("11"); only the first step reads 搭乘.
        String[][] cases = {
            {"Taipei", "大橋頭", "西門", "站間行駛時間：18分鐘", "25元",
                "O12 大橋頭|搭乘中和新蘆線(往南勢角)|車站資訊|01", "R13 民權西路|轉乘淡水信義線(往象山)|車站資訊|11",
                "R10 台北車站|轉乘板南線(往頂埔)|車站資訊|11", "BL11 西門||車站資訊|10"},
            {"Taichung", "北屯總站", "市政府", "站間行駛時間：15分鐘", "32元",
                "1 北屯總站|搭乘綠線（往高鐵臺中站）|車站資訊|01", "9 市政府||車站資訊|10"},
            {"Kaohsiung", "中央公園", "哈瑪星", "站間行駛時間：15分鐘", "25元",
                "R9 中央公園|搭乘紅線(往岡山車站)|車站資訊|01", "R10 美麗島|轉乘橘線(往哈瑪星)|車站資訊|11", "O1 哈瑪星||車站資訊|10"},
            {"LightKaohsiung", "夢時代", "哈瑪星", "站間行駛時間：19分鐘", "30元",
                "C5 夢時代|搭乘環狀輕軌(順行)|車站資訊|01", "C14 哈瑪星||車站資訊|10"},
            {"NewTaipeiDanhai", "紅樹林", "台北海洋大學", "站間行駛時間：23分鐘", "30元",
                "V01 紅樹林|搭乘綠山線(往崁頂)|車站資訊|01", "V09 濱海沙崙|轉乘藍海線(往淡水漁人碼頭)|車站資訊|11",
                "V28 台北海洋大學||車站資訊|10"},
            {"NewTaipeiAnkeng", "雙城", "十四張", "站間行駛時間：21分鐘", "25元",
                "K01 雙城|搭乘安坑輕軌(往十四張)|車站資訊|01", "K09 十四張||車站資訊|10"},
        };
        for (String[] c : cases) {
            // The network is passed as the third extra, so each route comes from that network's
            // bundled data.
            JieMetroRouteActivity route = link(c[1], c[2], c[0]);
            assertEquals(c[1] + " → " + c[2], title(route));
            assertEquals(c[0], c[3], text(route, R.id.timeTextView));
            assertEquals(c[0], c[4], text(route, R.id.priceATextView));
            assertEquals(c[0], Arrays.asList(c).subList(5, c.length), steps(route));
        }
    }

    @Test
    public void pairWithoutRouteOffersTheNetworksRouteMap() {
        // With the same station at both ends no route exists. The placeholder offers the network's
        // route map, and tapping it opens that map's URL.
        JieMetroRouteActivity route = link("濱海沙崙", "濱海沙崙", "NewTaipeiDanhai");
        View placeholder = placeholder(route);
        assertTrue(placeholder.isShown());
        assertEquals("目前暫時查無路線", text(placeholder, R.id.defaultTitleTextView));
        assertEquals("查詢路網圖", text(placeholder, R.id.defaultDescTextView));
        placeholder.findViewById(R.id.defaultDescTextView).performClick();
        assertEquals(JieMetroCityDAO.getCityRouteMapWeb("NewTaipeiDanhai").url, openedUrl(route));
    }

    @Test
    public void historyKeepsTenPairsPerNetworkNewestFirstAndClears() {
        // One Danhai entry is written first, to show later that Taipei's history and its clearing
        // leave it alone.
        JieMetroCityDAO.currentCity = "NewTaipeiDanhai";
        List<JieMetroStation> danhai = JieMetroStationDAO.getStationList();
        JieMetroQueryDAO.insertQuery(danhai.get(0), danhai.get(1));
        JieMetroCityDAO.currentCity = "Taipei";
        List<JieMetroStation> s = JieMetroStationDAO.getStationList(); // from 台北車站 R10 outwards
        // s holds 11 stations here, so this writes the 9 pairs from s.get(0) to s.get(2) through
        // s.get(10), the newest last.
        for (JieMetroStation to : s.subList(2, s.size())) {
            JieMetroQueryDAO.insertQuery(s.get(0), to);
        }
        // Re-inserting an existing pair only moves it to the top, so the count stays 9. The next
        // pair makes 10.
        JieMetroQueryDAO.insertQuery(s.get(0), s.get(2)); // again: moves up, no second entry
        JieMetroQueryDAO.insertQuery(s.get(2), s.get(0));
        // The eleventh distinct pair pushes out the oldest, R10 to s.get(3). That is why the
        // expected list ends at R10 → R08 and holds ten rows.
        JieMetroQueryDAO.insertQuery(s.get(2), s.get(4)); // the 11th pair: the oldest goes
        List<String> expected = Arrays.asList("BL11 西門 → R08 中正紀念堂", "BL11 西門 → R10 台北車站",
                "R10 台北車站 → BL11 西門", "R10 台北車站 → G03A 小碧潭", "R10 台北車站 → G03 七張",
                "R10 台北車站 → O12 大橋頭", "R10 台北車站 → O11 民權西路", "R10 台北車站 → R13 民權西路",
                "R10 台北車站 → G10 中正紀念堂", "R10 台北車站 → R08 中正紀念堂");

        MainActivity home = home();
        home.findViewById(R.id.floatingActionButton).performClick();
        JieMetroQueryRouteActivity query = follow(home);
        assertEquals(expected, rows(query));
        // History rows are labelled "最近查詢記錄" in their description.
        assertEquals("最近查詢記錄", text(row(query, expected.get(0)), R.id.descTextView));

        // A history tap refills both stations and opens the route at once. Back on the query
        // screen, that pair has moved to the top.
        clickRow(query, expected.get(3)); // refills both stations and runs the query at once
        assertEquals("台北車站", text(query, R.id.fromTextView));
        assertEquals("小碧潭", text(query, R.id.toTextView));
        assertEquals("台北車站 → 小碧潭", title(follow(query)));
        back(query);
        assertEquals(expected.get(3), rows(query).get(0));

        // Clearing asks first. The placeholder stays hidden until the tip's action is clicked, and
        // then it shows "目前沒有查詢記錄".
        query.toolbar.getMenu().performIdentifierAction(menuItem(query, "清除查詢記錄").getItemId(), 0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("要清除所有查詢記錄嗎？", tip());
        assertFalse(placeholder(query).isShown());
        clickTipAction();
        assertTrue(placeholder(query).isShown());
        assertEquals("目前沒有查詢記錄", text(placeholder(query), R.id.defaultDescTextView));
        JieMetroCityDAO.currentCity = "NewTaipeiDanhai";
        // The Danhai entry survives, so clearing only touches the current network.
        assertEquals(1, JieMetroQueryDAO.getQueryList().size());
    }

    @Test
    public void taoyuanQueryTakesADateAndATimeFromTheSelector() throws Exception {
        MainActivity home = home();
        clickRow(home, "機場捷運查詢");
        JieMetroQueryRouteActivity query = follow(home);
        assertEquals("時刻表查詢", title(query));
        assertEquals("桃園機場捷運", query.toolbar.getSubtitle().toString());
        String today = JieDateTools.getTodayString("yyyy/MM/dd");
        // The date defaults to today, formatted yyyy/MM/dd.
        assertEquals(today, text(query, R.id.dateTextView));

        query.findViewById(R.id.dateTextView).performClick();
        JieMetroSelectorAcitvity dates = follow(query);
        assertEquals("請選擇出發日期", title(dates));
        // The date selector offers 60 days, starting with today, which is marked "目前日期"; any other
        // day reads "選擇日期".
        assertEquals(60, list(dates).getAdapter().getItemCount());
        assertEquals(today, rows(dates).get(0));
        assertEquals("目前日期", text(row(dates, today), R.id.valueTextView));
        String later = JieDateTools.getDateFromToday(20, "yyyy/MM/dd");
        assertEquals("選擇日期", text(row(dates, later), R.id.valueTextView));
        clickRow(dates, later);
        back(query);
        assertEquals(later, text(query, R.id.dateTextView));

        query.findViewById(R.id.dateTextView).performClick();
        dates = follow(query);
        View current = row(dates, later);
        assertEquals("目前日期", text(current, R.id.valueTextView));
        RecyclerView list = list(dates);
        // Reopened, the selector scrolls to the chosen date and no longer shows today at the top.
        assertFalse(rows(dates).contains(today)); // scrolled down from the top
        // The chosen row's centre, (top + bottom) / 2, must lie within one row height of the
        // list's centre, height / 2.
        assertTrue(Math.abs(current.getTop() + current.getBottom() - list.getHeight()) / 2 < current.getHeight());
        dates.finish();

        query.findViewById(R.id.timeTextView).performClick();
        JieMetroSelectorAcitvity times = follow(query);
        assertEquals("請選擇出發時間", title(times));
        // 40 half-hour slots run from 05:00 to 24:30, 39 steps of 30 minutes. The row matching the
        // query's current time, without " 出發", is marked "目前時間".
        assertEquals(40, list(times).getAdapter().getItemCount());
        assertEquals("目前時間", text(row(times, text(query, R.id.timeTextView).replace(" 出發", "")), R.id.valueTextView));
        // Only attached rows are read, so the list is scrolled to each end before checking the
        // first and last slot.
        list(times).scrollToPosition(39);
        settle();
        assertEquals("24:30", rows(times).get(rows(times).size() - 1));
        list(times).scrollToPosition(0);
        settle();
        assertEquals("05:00", rows(times).get(0));
        clickRow(times, "08:00");
        back(query);
        assertEquals("08:00 出發", text(query, R.id.timeTextView));

        fab(query);
        JieMetroRouteActivity route = follow(query);
        // The route's time text starts empty and is waited for before the result is checked.
        settleUntil(() -> !text(route, R.id.timeTextView).isEmpty());
        assertEquals("台北車站 → 機場第二航廈", title(route));
        // The result echoes the chosen date and time as the current search.
        assertEquals("目前搜尋：" + later + " 08:00 出發", text(route, R.id.timeTextView));
    }

    @Test
    public void queryLinkOpensTheRouteOfTheFirstMatchingStations() throws Exception {
        // A Taoyuan link also carries a date and time, which the route result echoes. "機場第一航廈站"
        // still matches, and the title shows "機場第一航廈".
        JieMetroRouteActivity taoyuan = link("台北車站", "機場第一航廈站", "Taoyuan", "2031/01/02", "09:30");
        settleUntil(() -> !text(taoyuan, R.id.timeTextView).isEmpty());
        assertEquals("台北車站 → 機場第一航廈", title(taoyuan));
        assertEquals("目前搜尋：2031/01/02 09:30 出發", text(taoyuan, R.id.timeTextView));

        // "台北" matches 台北車站, the first matching station, and the route runs as for the default
        // pair.
        JieMetroRouteActivity route = link("台北", "西門");
        assertEquals("台北車站 → 西門", title(route));
        assertEquals("R10 台北車站|搭乘板南線(往頂埔)|車站資訊|01", steps(route).get(0));

        // Neither "板橋" nor "西門" opens a route here. MainActivity stays open on its usual home menu
        // instead of finishing.
        Intent intent = new Intent().putExtra("0", "板橋").putExtra("1", "西門");
        MainActivity home = home(intent);
        assertFalse(home.isFinishing());
        assertEquals("捷運路線查詢", rows(home).get(0));
    }
}
