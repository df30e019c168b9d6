/*
 * Runs the metro updaters, the web search and the IP lookup against local HTTP servers and checks
 * what they print, write or answer. The updaters finish later than their call returns, so each
 * test waits with settleUntil for printed lines or a stored file before asserting. askMissingPair
 * and askPastFailures write the app's files directory with a bundled asset minus some routes. They
 * then make the updater read that file again through newRun and check that exactly one route is
 * appended. JieMetroCityDAO.currentCity and the jie.http.base property are shared static state,
 * set before the updater or request that reads them.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;

import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.updater.JieMetroKaohsiungUpdater;
import com.evsafen.metro.data.updater.JieMetroLightKaohsiungUpdater;
import com.evsafen.metro.data.updater.JieMetroNewTaipeiAnkengUpdater;
import com.evsafen.metro.data.updater.JieMetroNewTaipeiDanhaiUpdater;
import com.evsafen.metro.data.updater.JieMetroTaichungUpdater;
import com.evsafen.metro.data.updater.JieMetroTaipeiUpdater;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieIpTools;
import com.evsafen.ui.util.JieGoogleSearch;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieGoogleArticle;
import com.standin.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The maintainers' updaters, the web search and the IP lookup, answered by the stand-in server.
 */
public class WebServicesTest extends AppTestSupport {
    @Test
    public void taipeiUpdateStationPrintsEveryLineStationWithItsDetail() throws Exception {
        // updateStation's stations can only be seen in what it prints, so System.out is swapped
        // for a UTF-8 buffer; autoflush true makes each println reach out at once.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        List<JSONObject> stations = new ArrayList<>();
        try {
            JieMetroTaipeiUpdater.updateStation();
            // Waits for 11 printed JSON lines; the extra settle lets any further pending output
            // land in out before the stream is restored and read.
            settleUntil(() -> printedStations(out).size() == 11);
            settle();
        } finally {
            // Restored in finally so a failed wait does not leave later tests printing into the
            // buffer.
            System.setOut(console);
        }
        for (String line : printedStations(out)) {
            // Drops the last character of each printed line, the one after the closing brace, so
            // the rest parses as one JSON object.
            stations.add(new JSONObject(line.substring(0, line.length() - 1)));
        }
        // Each line's stations in line order; the 小碧潭 branch joins its line, once per station.
        assertEquals(Arrays.asList("中正紀念堂", "台北車站", "民權西路", "西門", "台北車站", "七張", "中正紀念堂", "西門", "小碧潭",
                "民權西路", "大橋頭"), stations.stream().map(s -> s.optString("name")).collect(Collectors.toList()));
        // Index 8 is 小碧潭 in the list asserted above.
        JSONObject branch = stations.get(8);
        assertEquals("032 G03A G 松山新店線 #009900 3 新北市新店區中央路151號4樓 24.972187,121.530186", branch.optString("sid") + " "
                + branch.optString("number") + " " + branch.optString("line") + " " + branch.optString("color") + " " + branch.optInt("order")
                + " " + branch.optString("address") + " " + branch.optDouble("lat") + "," + branch.optDouble("lng"));
    }

    @Test
    public void taipeiUpdateRouteWritesEveryPairsFaresTimeAndPath() throws Exception {
        JieMetroTaipeiUpdater.updateRoute();
        // The store file does not exist until updateRoute writes it, so the test waits for it
        // before reading.
        settleUntil(() -> file("MetroRouteTaipei.data").exists());
        List<String> routes = store("MetroRouteTaipei.data");
        // 13 entries (four stations on two lines, 七張 and 大橋頭 with their map copies, 小碧潭) make
        // 169 pairs; the 25 between entries of one station answer no path and are left out.
        assertEquals(144, routes.size());
        assertEquals("小碧潭→大橋頭 35/21/14 站間行駛時間：40分鐘 搭乘松山新店線(往七張)=>七張轉乘松山新店線(往松山)=>中正紀念堂轉乘淡水信義線(往淡水)=>民權西路轉乘中和新蘆線(往蘆洲/迴龍)",
                route(routes, "小碧潭", "大橋頭"));
    }

    @Test
    public void taichungUpdateRouteWritesTheFareTimeOfEveryPair() throws Exception {
        // currentCity is static, so it is set before every updater run that depends on the city.
        JieMetroCityDAO.currentCity = "Taichung";
        JieMetroTaichungUpdater.updateRoute();
        settleUntil(() -> file("MetroRouteTaichung.data").exists());
        List<String> routes = store("MetroRouteTaichung.data");
        assertEquals(20, routes.size());
        assertEquals("北屯總站→市政府 32/29/16 站間行駛時間：15分鐘 北屯總站搭乘綠線（往高鐵臺中站）=>市政府", route(routes, "北屯總站", "市政府"));
        assertEquals("高鐵臺中站→文心崇德 42/38/21 站間行駛時間：24分鐘 高鐵臺中站搭乘綠線（往北屯總站）=>文心崇德", route(routes, "高鐵臺中站", "文心崇德"));
    }

    @Test
    public void directionsUpdatersAskOnlyThePairsMissingFromTheirStore() throws Exception {
        // A fresh store is seeded from the bundled one, which holds every pair: nothing is asked.
        JieMetroCityDAO.currentCity = "LightKaohsiung";
        // Resets the in-memory store so the updater reads its file, which has not been written
        // yet, rather than an earlier test's data.
        newRun(JieMetroLightKaohsiungUpdater.class, "MetroRouteLightKaohsiung.data");
        JieMetroLightKaohsiungUpdater.updateRoute();
        // Equality with the asset shows no route was appended.
        assertEquals(asset("MetroRouteLightKaohsiung.data"), store("MetroRouteLightKaohsiung.data"));

        // Fares and time from the ticket asset; the directions' 捷運 and 站 dropped, 高雄車站 restored.
        assertEquals("中央公園→高雄車站 20/17/10 站間行駛時間：4分鐘 中央公園搭乘捷運線(往高雄車站)=>高雄車站",
                askMissingPair("Kaohsiung", "MetroRouteKaohsiung.data", 1, 1, JieMetroKaohsiungUpdater.class));
        // The full fare from the ticket asset, the concession half of it; the time of the ride.
        assertEquals("紅樹林→淡金北新 20/10/50 站間行駛時間：11分鐘 紅樹林站搭乘輕軌線(往淡金北新站)=>淡金北新站",
                askMissingPair("NewTaipeiDanhai", "MetroRouteNewTaipeiDanhai.data", 0, 1, JieMetroNewTaipeiDanhaiUpdater.class));
        assertEquals("雙城→玫瑰中國城 20/10/50 站間行駛時間：11分鐘 雙城站搭乘輕軌線(往玫瑰中國城站)=>玫瑰中國城站",
                askMissingPair("NewTaipeiAnkeng", "MetroRouteNewTaipeiAnkeng.data", 0, 1, JieMetroNewTaipeiAnkengUpdater.class));
    }

    /**
     * Of three missing pairs, the directions service fails the first by name and the second by
     * coordinates, after a by-name answer with no transit step: the walk goes on, and the third
     * pair's route is saved. The failed pairs stay missing, for the next run to ask.
     */
    @Test
    public void directionsUpdatersGoOnPastAFailedPairAndSaveTheRest() throws Exception {
        // The three routes removed start at the given index; the front server refuses rides to
        // failTo and answers rides to walkTo with a walk only, so the appended route can only be
        // the third, e.g. 中央公園→岡山車站.
        assertEquals("中央公園→岡山車站 60/51/30 站間行駛時間：32分鐘 中央公園搭乘捷運線(往岡山車站)=>岡山車站",
                askPastFailures("Kaohsiung", "MetroRouteKaohsiung.data", 1, "高雄車站", "左營", JieMetroKaohsiungUpdater.class));
        assertEquals("夢時代→駁二大義 30/10/0 站間行駛時間：19分鐘 夢時代站搭乘輕軌線(往駁二大義站)=>駁二大義站",
                askPastFailures("LightKaohsiung", "MetroRouteLightKaohsiung.data", 5, "籬仔內", "高雄展覽館", JieMetroLightKaohsiungUpdater.class));
        assertEquals("紅樹林→崁頂 30/15/50 站間行駛時間：19分鐘 紅樹林站搭乘輕軌線(往崁頂站)=>崁頂站",
                askPastFailures("NewTaipeiDanhai", "MetroRouteNewTaipeiDanhai.data", 0, "淡金北新", "濱海沙崙", JieMetroNewTaipeiDanhaiUpdater.class));
        assertEquals("雙城→新和國小 25/12/50 站間行駛時間：18分鐘 雙城站搭乘輕軌線(往新和國小站)=>新和國小站",
                askPastFailures("NewTaipeiAnkeng", "MetroRouteNewTaipeiAnkeng.data", 0, "玫瑰中國城", "耕莘安康院區", JieMetroNewTaipeiAnkengUpdater.class));
    }

    /**
     * askMissingPair for the pairs from pair on, through a directions service in front of the
     * stand-in server that fails the ride to failTo, answers the ride to walkTo with a walk only,
     * and fails every ride by coordinates.
     */
    private static String askPastFailures(String city, String name, int pair, String failTo, String walkTo, Class<?> updater) throws Exception {
        // Port 0 lets the system choose a free loopback port, read back when jie.http.base is set.
        HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front.createContext("/", exchange -> {
            // Decoded so station names and comma-separated coordinates can be matched as plain
            // text.
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            // An origin of two numbers joined by a comma is a ride by coordinates and always
            // fails; a name of failTo followed by 站 and a comma fails too; walkTo gets an OK
            // answer whose only step is WALKING; any other query gives null.
            String answer = query.matches(".*origin=[0-9.]+,[0-9.]+&.*") || query.contains(failTo + "站,") ? "{\"status\":\"NOT_FOUND\"}"
                    : query.contains(walkTo + "站,") ? "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"steps\":[{\"travel_mode\":\"WALKING\"}]}]}]}" : null;
            if (answer == null) {
                // Unmatched queries get a 302 to the same path and query on server, so only the
                // chosen rides are changed.
                exchange.getResponseHeaders().add("Location", server.getBaseUrl() + exchange.getRequestURI());
                // -1 tells HttpServer there is no response body.
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        front.start();
        try {
            // Set before the updater runs, so its requests reach the front server instead of
            // server.
            System.setProperty("jie.http.base", "http://127.0.0.1:" + front.getAddress().getPort());
            // Count 3 removes the failing pair, the walk-only pair and the pair expected to be
            // saved.
            return askMissingPair(city, name, pair, 3, updater);
        } finally {
            // Stops with no delay once the updater is done, whether or not the assertions passed.
            front.stop(0);
        }
    }

    /**
     * Runs an updater on a writable store holding the bundled one without the given routes (count
     * of them from pair on): the run appends one route and returns it summed up.
     */
    private static String askMissingPair(String city, String name, int pair, int count, Class<?> updater) throws Exception {
        List<String> seed = asset(name);
        // Clearing the subList removes count lines from seed itself, starting at index pair; e.g.
        // pair 1, count 1 on lines A, B, C leaves A, C, which is what the file holds and what the
        // result is compared with.
        seed.subList(pair, pair + count).clear();
        // One route per line with a trailing newline, the form lines() reads back.
        Files.write(file(name).toPath(), (String.join("\n", seed) + "\n").getBytes(StandardCharsets.UTF_8));
        JieMetroCityDAO.currentCity = city;
        // Must follow the write so the fresh store reads the trimmed file.
        newRun(updater, name);
        // updateRoute is a static, argument-free method on each updater, hence invoke with null.
        updater.getMethod("updateRoute").invoke(null);
        settleUntil(() -> store(name).size() > seed.size());
        // The extra settle lets a second, unwanted append reach the file before the size is
        // checked.
        settle();
        List<String> routes = store(name);
        // The seeded lines must come back unchanged and in order, followed by exactly one new
        // route.
        assertEquals(seed, routes.subList(0, seed.size()));
        assertEquals(seed.size() + 1, routes.size());
        return summary(new JSONObject(routes.get(seed.size())));
    }

    /** An updater keeps its store in memory once read: it reads the file again, as in a new run of the app. */
    private static void newRun(Class<?> updater, String name) throws Exception {
        // routeData is a static field, so it is set with a null target; a missing field throws and
        // fails the test.
        Field store = updater.getDeclaredField("routeData");
        store.setAccessible(true);
        store.set(null, new JieLocalData(name));
    }

    /** The stored route from → to, summed up. */
    private static String route(List<String> routes, String from, String to) throws Exception {
        // The first matching line wins; null is returned when no route matches, which fails the
        // caller's assertEquals.
        for (String route : routes) {
            JSONObject json = new JSONObject(route);
            if (json.optString("fromStationName").equals(from) && json.optString("toStationName").equals(to)) {
                return summary(json);
            }
        }
        return null;
    }

    /** "from→to fareA/fareB/fareC time data". */
    private static String summary(JSONObject route) {
        // optString gives an empty string for a missing key, so a missing field shows as an empty
        // part of the summary.
        return route.optString("fromStationName") + "→" + route.optString("toStationName") + " " + route.optString("priceA") + "/"
                + route.optString("priceB") + "/" + route.optString("priceC") + " " + route.optString("time") + " " + route.optString("data");
    }

    @Test
    public void searchParsesTheResultsPage() {
        // With 5 passed, the first article is the 6th result (第6筆) and its start is 5.
        Answer answer = ask(response -> JieGoogleSearch.search("台北 捷運", 5, response));
        List<?> articles = (List<?>) answer.value;
        assertEquals(5, articles.size());
        JieGoogleArticle first = (JieGoogleArticle) articles.get(0);
        assertEquals("台北捷運第6筆", first.title);
        assertEquals("關於「台北捷運」的第6筆搜尋結果", first.desc);
        // The query appears percent-encoded as UTF-8, with the space as a plus sign.
        assertEquals("https://www.example.com/6?q=%E5%8F%B0%E5%8C%97+%E6%8D%B7%E9%81%8B", first.url);
        assertEquals(5, first.start);
    }

    @Test
    public void searchFailuresAreExplained() throws Exception {
        assertEquals("查無搜尋結果", ask(response -> JieGoogleSearch.search("noresult", 0, response)).failure);
        assertEquals("查詢太過於頻繁\n(請稍等幾分鐘後再試)", ask(response -> JieGoogleSearch.search("toomany", 0, response)).failure);
        // A base where nothing listens makes the request fail to connect, which must give the
        // third message.
        System.setProperty("jie.http.base", closedPort());
        assertEquals("無法取得搜尋結果", ask(response -> JieGoogleSearch.search("捷運", 0, response)).failure);
    }

    @Test
    public void ipLookupIsAskedOnceThenAnsweredFromItsCache() throws Exception {
        Answer first = ask(JieIpTools::getData);
        // getData fills JieIpTools' static fields as well as answering.
        assertEquals("127.0.0.1 Taiwan TW", JieIpTools.ip + " " + JieIpTools.country + " " + JieIpTools.countryCode);
        // Answered at once, with nothing listening: from the cache.
        System.setProperty("jie.http.base", closedPort());
        // Called without ask's wait: second.value is set only if the answer is given during the
        // call, so matching first.value shows it came from the cache.
        Answer second = new Answer();
        JieIpTools.getData(second);
        assertEquals(first.value, second.value);
    }

    /** Sends a request and settles until it is answered. */
    private static Answer ask(java.util.function.Consumer<JieResponse> request) {
        Answer answer = new Answer();
        request.accept(answer);
        // done is set by both callbacks, so a success or a failure ends the wait.
        settleUntil(() -> answer.done);
        return answer;
    }

    /**
     * Records whichever callback runs; the other field stays null.
     */
    private static class Answer extends JieResponse {
        Object value;
        String failure;
        boolean done;

        @Override
        public void onSuccess(Object value, JiePassObject passObject) {
            this.value = value;
            done = true;
        }

        @Override
        public void onFailure(String failure, JiePassObject passObject) {
            this.failure = failure;
            done = true;
        }
    }

    private static List<String> printedStations(ByteArrayOutputStream out) {
        // Only lines beginning with {" count as stations; any other printed output is ignored.
        return Arrays.stream(out.toString(StandardCharsets.UTF_8).split("\n")).filter(l -> l.startsWith("{\"")).collect(Collectors.toList());
    }

    /** A loopback base where nothing listens any more. */
    private static String closedPort() throws IOException {
        // Starts a server only to learn a free port, then stops it, so connections to the returned
        // base fail.
        StandInServer gone = StandInServer.start();
        gone.stop();
        return gone.getBaseUrl();
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static List<String> store(String name) {
        try {
            // A missing file gives an empty list, so size checks in settleUntil conditions can run
            // before the file exists.
            return file(name).exists() ? lines(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8)) : new ArrayList<>();
        } catch (IOException e) {
            // Read errors become a test failure, since this method declares no checked exception.
            throw new AssertionError(e);
        }
    }

    private static List<String> asset(String name) throws IOException {
        return lines(new String(RuntimeEnvironment.getApplication().getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8));
    }

    private static List<String> lines(String text) {
        // Blank lines are dropped, so a trailing newline adds no empty route; the list is an
        // ArrayList, so subList().clear() works on it.
        return Arrays.stream(text.split("\n")).filter(l -> !l.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
    }
}
