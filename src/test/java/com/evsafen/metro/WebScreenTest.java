/*
 * Exercises JieMetroWebActivity through Robolectric's shadow WebView. The tests read the last
 * loaded URL and the last evaluated script, and they play progress, script results, link clicks
 * and load errors through the clients that the screen installed. Order matters: complete must come
 * before answer, because answer replies to the script that the finished page caused the screen to
 * evaluate. open reuses one home screen per test and opens each web screen from it with
 * openActivity. lastTrains builds the JieWeb those screens receive. cover returns null whenever
 * the page is uncovered.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.metro.activity.JieMetroWebActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.ui.vo.JieWeb;
import com.pelnerix.taipeimetro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

/**
 * The in-app web screen: titles, loading, the placeholder kept over the page until its trimming
 * scripts have run, links and errors. The WebView is Robolectric's shadow: the test plays the
 * page's events through the clients the screen set on it.
 */
public class WebScreenTest extends AppTestSupport {
    /**
     * PDF is the page that lastTrains usually loads and that a failed load with no URL retries.
     * ROADMAP is the route-map page that gets the extra footer button.
     */
    private static final String PDF = "https://web.metro.taipei/img/ALL/TTPDF/086.pdf";
    private static final String ROADMAP = "https://web.metro.taipei/pages/tw/roadmap/station";

    private static WebView webView(JieActivity a) {
        return find(a.getWindow().getDecorView(), WebView.class);
    }

    private static ShadowWebView shadow(JieActivity a) {
        return shadowOf(webView(a));
    }

    /** The page reports 100 %. */
    private static void complete(JieActivity a) {
        // Sends progress 100 through the installed chrome client; after that, the screen runs its
        // script for known pages.
        shadow(a).getWebChromeClient().onProgressChanged(webView(a), 100);
    }

    /** The last script evaluated answers value. */
    private static void answer(JieActivity a, String value) {
        // The value is a JavaScript result string, so "null" is the literal reply and HTML arrives
        // quoted. Idling afterwards lets the screen react before the test reads.
        shadow(a).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        ShadowLooper.idleMainLooper();
    }

    /** The placeholder's title while it covers the page, else null. */
    private static String cover(JieActivity a) {
        // Visibility is checked on the whole defaultLayout rather than on the title.
        View layout = a.findViewById(R.id.defaultLayout);
        return layout.getVisibility() != View.VISIBLE ? null
                : ((TextView) a.findViewById(R.id.defaultTitleTextView)).getText().toString();
    }

    private static String footerValue(JieActivity a) {
        // The footer button's label is read from its valueTextView, which needs footerLayout from
        // JieMetroWebActivity.
        return ((TextView) ((JieMetroWebActivity) a).footerLayout.findViewById(R.id.valueTextView)).getText().toString();
    }

    /**
     * JUnit creates a fresh instance for each test, so this starts null each time and is then
     * shared by the open calls within one test.
     */
    private MainActivity home;

    /** Opens a web screen on web from the home screen, as the app's own screens do. */
    private JieMetroWebActivity open(JieWeb web) {
        if (home == null) {
            home = home();
        }
        home.openActivity(JieMetroWebActivity.class, web);
        return follow(home);
    }

    private static JieWeb lastTrains(String url) {
        // Every screen built this way has the 首末班車 title, the 西門站 subtitle and the station's
        // location. The link tests rely on that subtitle being carried over.
        return new JieWeb("首末班車", "西門站", url, new JieLocation("西門站", "", 25.042085, 121.508229));
    }

    @Test
    public void lastTrainRowOpensTheWebScreenAndItsRouteMapLinkTrimsThePage() {
        MainActivity home = home();
        clickRow(home, "捷運車站查詢");
        JieActivity search = follow(home);
        clickRow(search, "BL11 西門");
        JieActivity detail = follow(search);
        clickRow(detail, "首末班車");
        JieMetroWebActivity web = follow(detail);
        // The screen loads the station's PDF and keeps the placeholder over it until the page is
        // ready.
        assertEquals("首末班車", web.toolbar.getTitle().toString());
        assertEquals("西門站", web.toolbar.getSubtitle().toString());
        assertEquals(PDF, shadow(web).getLastLoadedUrl());
        assertEquals("正在載入中", cover(web));

        // A link to the route-map page of the same site opens it in a new web screen.
        assertTrue(shadow(web).getWebViewClient().shouldOverrideUrlLoading(webView(web), ROADMAP));
        // shouldOverrideUrlLoading returned true, so the screen handled the link itself by opening
        // a second web screen that keeps the title.
        JieMetroWebActivity map = follow(web);
        assertEquals("首末班車", map.toolbar.getTitle().toString());
        assertEquals(ROADMAP, shadow(map).getLastLoadedUrl());
        // After the page completes, the cover stays until the trimming script's answer comes back.
        complete(map);
        assertEquals("正在載入中", cover(map));
        assertTrue(shadow(map).getLastEvaluatedJavascript().contains("menuline__wrap"));
        answer(map, "null");
        assertEquals(null, cover(map));
        // Once the script has answered, the footer offers the high-resolution map, padded with
        // three spaces on each side.
        assertEquals("   高畫質版路網圖   ", footerValue(map));

        // The footer button opens the map image in a further screen with its own title and
        // subtitle.
        map.footerLayout.findViewById(R.id.valueTextView).performClick();
        JieMetroWebActivity hd = follow(map);
        assertEquals("捷運路網圖", hd.toolbar.getTitle().toString());
        assertEquals("台北捷運", hd.toolbar.getSubtitle().toString());
        assertEquals("https://web.metro.taipei/img/all/metrotaipeimap.jpg", shadow(hd).getLastLoadedUrl());
    }

    @Test
    public void knownPagesStayCoveredUntilTheirScriptsHaveRun() {
        // Each pair is a URL and a fragment of the script expected for it. null means no script
        // runs and the page is uncovered as soon as it completes.
        String[][] pages = {
                {"https://www.tymetro.com.tw/tymetro-new/tw/_pages/travel-guide/index.html", "page-wrapper"},
                {"https://web.metro.taipei/pages/tw/station/051", "('p')[3]"},
                {"https://web.metro.taipei/pages/", "menuline__wrap"},
                {"https://www.krtc.com.tw/Guide/first_and_last_train?id=R10", "stationEvent ste2 clearfix"},
                {"https://www.krtc.com.tw/Guide/station/R10", "articleBox"},
                {"https://www.krtc.com.tw/KLRT/first_and_last_train", "pageCenter clearfix"},
                {"https://www.krtc.com.tw/KLRT/first_and_last_train?id=C1", "stationEvent ste2 clearfix"},
                {"https://www.krtc.com.tw/KLRT/station/C1", "articleBox"},
                {"https://web.metro.taipei/pages/tw/lostandfound", null}};
        // Each page gets its own screen, opened from the same home screen.
        for (String[] page : pages) {
            JieMetroWebActivity web = open(lastTrains(page[0]));
            complete(web);
            if (page[1] == null) {
                assertEquals(page[0], null, cover(web));
                continue;
            }
            // The cover stays after completion until the script expected for this URL has
            // answered.
            assertEquals(page[0], "正在載入中", cover(web));
            assertTrue(page[0], shadow(web).getLastEvaluatedJavascript().contains(page[1]));
            answer(web, "null");
            assertEquals(page[0], null, cover(web));
            // Only the route-map page gets the high-resolution map button.
            assertEquals("預訂飯店住宿", footerValue(web));
        }
    }

    @Test
    public void linksGoToTheStationTheSiteOrTheBrowser() {
        // A link outside the known sites goes to the browser.
        JieMetroWebActivity web = open(lastTrains(PDF));
        assertTrue(shadow(web).getWebViewClient().shouldOverrideUrlLoading(webView(web), "https://www.google.com/maps"));
        assertEquals("https://www.google.com/maps", openedUrl(web));

        // A station-page link whose number is known opens that station's detail.
        shadow(web).getWebViewClient().shouldOverrideUrlLoading(webView(web), "https://web.metro.taipei/pages/tw/station/051");
        JieActivity station = follow(web);
        assertTrue(station instanceof JieMetroStationDetailActivity);
        assertTrue(rows(station).contains("首末班車"));

        // An unknown number opens another web screen on that URL, carrying over the subtitle of
        // the screen it came from.
        shadow(web).getWebViewClient().shouldOverrideUrlLoading(webView(web), "https://web.metro.taipei/pages/tw/station/999");
        JieMetroWebActivity unknown = follow(web);
        assertEquals("https://web.metro.taipei/pages/tw/station/999", shadow(unknown).getLastLoadedUrl());
        assertEquals("西門站", unknown.toolbar.getSubtitle().toString());
    }

    @Test
    public void errorsAreIgnoredRetriedOrShownAndABlankPageGoesToTheBrowser() {
        JieMetroWebActivity web = open(lastTrains(PDF));
        // Errors for these four URLs are ignored, and the cover keeps its loading text instead of
        // showing the error.
        for (String url : new String[]{"https://web.metro.taipei/img/a.JPG", "https://web.metro.taipei/b.pdf",
                "https://web.metro.taipei/c/googlemap.asp?sid=051", "https://web.metro.taipei/720/051"}) {
            shadow(web).getWebViewClient().onReceivedError(webView(web), -2, "net::ERR_FAILED", url);
            assertEquals(url, "正在載入中", cover(web));
        }

        // A failed PDF load (no failing URL) loads the PDF again, the loading shown shortly after.
        webView(web).loadUrl("about:blank");
        shadow(web).getWebViewClient().onReceivedError(webView(web), -2, "net::ERR_FAILED", "");
        assertEquals(PDF, shadow(web).getLastLoadedUrl());
        // Right after the reload the overlay is still GONE; it becomes VISIBLE within 100 ms of
        // looper time.
        View loading = web.findViewById(R.id.loadingLayout);
        assertEquals(View.GONE, loading.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Any other failing URL puts the error description in the cover title.
        shadow(web).getWebViewClient().onReceivedError(webView(web), -2, "net::ERR_NAME_NOT_RESOLVED", "https://web.metro.taipei/pages/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", cover(web));
        TextView retry = web.findViewById(R.id.defaultDescTextView);
        assertEquals("返回重試", retry.getText().toString());
        assertFalse(web.isFinishing());
        // The 返回重試 button finishes the screen.
        retry.performClick();
        assertTrue(web.isFinishing());

        // The page's HTML reaches the blank-page check once a page without trimming completes.
        String page = "https://web.metro.taipei/pages/tw/lostandfound";
        JieMetroWebActivity blank = open(lastTrains(page));
        complete(blank);
        // A page with content keeps the screen open.
        answer(blank, "\"<head><title>失物招領</title></head><body>...</body>\"");
        assertFalse(blank.isFinishing());
        // A head and body with nothing inside sends the URL to the browser and finishes the
        // screen.
        answer(blank, "\"<head><head></head><body></body></head>\"");
        assertEquals(page, openedUrl(blank));
        assertTrue(blank.isFinishing());
    }
}
