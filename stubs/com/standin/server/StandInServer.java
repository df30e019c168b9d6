/*
 * Every answer comes from the fixed tables and the few parameters each handler reads. Keys,
 * headers and any other query or form fields are ignored, so a request the real services would
 * refuse can still succeed here.
 */
package com.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the web services the app calls, which can't be reached here: the metro operators'
 * services (web.metro.taipei's menuline, stationdetail, ticketinfo and routetimepathinfo APIs,
 * www.tmrt.com.tw's FareTime API, www.tymetro.com.tw's timetable search form), the directions
 * service (maps.googleapis.com/maps/api/directions/json), the web search page (www.bing.com/search)
 * and the IP lookup (surfshark.com/api/v1/server/user). It listens on a free loopback port; set
 * System.setProperty("jie.http.base", server.getBaseUrl()) and JieHttpClient sends every request
 * here, keeping the URL's path and query. Each answer is computed from the request and the small
 * station tables below, never a fixed reply.
 */
public class StandInServer {

    /** Taipei stations: SID, name, lat, lng, address. */
    static final String[][] TAIPEI = {
            {"051", "台北車站", "25.046255", "121.517532", "臺北市中正區忠孝西路1段49號"},
            {"086", "西門", "25.042085", "121.508229", "臺北市萬華區寶慶路32之1號"},
            {"042", "中正紀念堂", "25.032729", "121.518203", "臺北市中正區羅斯福路1段8之1號"},
            {"055", "民權西路", "25.062905", "121.519319", "臺北市大同區民權西路72號"},
            {"128", "大橋頭", "25.063293", "121.512833", "臺北市大同區民權西路223號"},
            {"035", "七張", "24.975162", "121.543144", "新北市新店區北新路2段150號"},
            {"032", "小碧潭", "24.972187", "121.530186", "新北市新店區中央路151號4樓"}};

    /**
     * Taipei lines: LineName, name in route texts, terminal toward the low numbers, terminal toward
     * the high numbers, stations as label:SID. The 小碧潭 branch is a line of its own.
     */
    static final String[][] TAIPEI_LINES = {
            {"R 淡水信義線", "淡水信義線", "象山", "淡水", "R08:042 R10:051 R13:055"},
            {"BL 板南線", "板南線", "頂埔", "南港展覽館", "BL11:086 BL12:051"},
            {"G 松山新店線", "松山新店線", "新店", "松山", "G03:035 G10:042 G12:086"},
            {"G 松山新店線", "松山新店線", "七張", "小碧潭", "G03:035 G03A:032"},
            {"O 中和新蘆線", "中和新蘆線", "南勢角", "蘆洲/迴龍", "O11:055 O12:128"}};

    /** Taichung green line stations: ID, SequenceNo, name. */
    static final String[][] TAICHUNG = {
            {"0afa3027-e0cd-43a2-902b-c3081efd3b27", "1", "北屯總站"},
            {"e8afa394-3192-5a47-afb7-9a704e0368b9", "5", "文心崇德"},
            {"82361949-b015-4435-aab6-75166d4b5681", "9", "市政府"},
            {"e93089be-9b7c-5787-8e4e-ecd64acbb540", "11", "文心森林公園"},
            {"6e90ec9a-748b-5ef9-9ca5-0c7a6caa5b7e", "18", "高鐵臺中站"}};

    /** Taoyuan: the form's station values (StationID numbers, one more from A14a on) run 1 to 22. */
    static final int TAOYUAN_STATIONS = 22;

    /** Results the search page holds for any query (five a page). */
    static final int SEARCH_RESULTS = 20;

    private static final String COORDINATES = "-?[0-9.]+,-?[0-9.]+";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public static StandInServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        return new StandInServer(server);
    }

    /**
     * "http://127.0.0.1:PORT", the value for the jie.http.base property.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange);
        } catch (Exception e) {
            reply = text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Reply answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("/apis/metrostationapi/")) {
            JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            return taipei(path.substring("/apis/metrostationapi/".length()), request);
        } else if (path.startsWith("/api/public/FareTime/")) {
            return taichung(path.substring("/api/public/FareTime/".length()), query.getOrDefault("stop", ""));
        } else if (path.endsWith("/travel-guide/timetable-search.php") && exchange.getRequestMethod().equals("POST")) {
            return taoyuan(decode(body));
        } else if (path.equals("/maps/api/directions/json")) {
            return directions(query);
        } else if (path.equals("/search")) {
            return search(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("start", "0")));
        } else if (path.equals("/api/v1/server/user")) {
            InetAddress address = exchange.getRemoteAddress().getAddress();
            boolean local = address.isLoopbackAddress() || address.isSiteLocalAddress();
            // A loopback or site-local caller always gets Taiwan and any other caller gets Unknown
            // with code ZZ, whereas the real lookup locates the caller's public address.
            return json(200, obj("ip", address.getHostAddress(), "country", local ? "Taiwan" : "Unknown", "countryCode", local ? "TW" : "ZZ"));
        }
        return text(404, "no stand-in for " + path);
    }

    // ---------------------------------------------------------------- Taipei

    private static Reply taipei(String api, JsonObject request) {
        if (api.equals("menuline")) {
            // LineID "0" asks for every line, else the line of that code (e.g. "BL"). Lines sharing a
            // LineName (a branch) come out as one line.
            String lineId = field(request, "LineID");
            Map<String, JsonArray> lines = new LinkedHashMap<>();
            for (String[] line : TAIPEI_LINES) {
                if (!lineId.equals("0") && !line[0].startsWith(lineId + " ")) {
                    continue;
                }
                JsonArray stations = lines.computeIfAbsent(line[0], name -> new JsonArray());
                for (String stop : line[4].split(" ")) {
                    String[] station = taipeiStation(stop.split(":")[1]);
                    JsonObject item = obj("SID", station[0], "StationName", station[1], "StationLabel", stop.split(":")[0]);
                    if (!stations.contains(item)) {
                        stations.add(item);
                    }
                }
            }
            JsonArray result = new JsonArray();
            lines.forEach((name, stations) -> result.add(obj("LineName", name, "LineStations", stations)));
            return json(200, result);
        }
        String[] from = taipeiStation(field(request, api.equals("stationdetail") ? "SID" : "StartSID"));
        String[] to = taipeiStation(field(request, "EndSID"));
        if (from == null || (to == null && !api.equals("stationdetail"))) {
            return json(400, obj("Message", "查無車站"));
        }
        switch (api) {
            case "stationdetail":
                return json(200, obj("stationInfo", obj("StationName", from[1], "Address", from[4],
                        "StationCoordinates", obj("Latitude", Double.parseDouble(from[2]), "Longitude", Double.parseDouble(from[3])))));
            case "ticketinfo":
                // Fare by track length, taken as 1.25 times the straight line: 20 up to 5 km, 5 more each 3 km, at most 65.
                double km = 1.25 * distanceKm(from[2], from[3], to[2], to[3]);
                int fare = Math.min(65, 20 + 5 * (int) Math.ceil(Math.max(0, km - 5) / 3));
                return json(200, obj("DeductedFare", fare, "Discount60", Math.round(fare * 0.6), "Discount40", Math.round(fare * 0.4)));
            case "routetimepathinfo":
                Object[] route = from[0].equals(to[0]) ? new Object[] {0, null} : taipeiRoute(from[0], to[0]);
                return route == null ? json(400, obj("Message", "查無路線")) : json(200, obj("TravelTime", route[0], "Path", route[1]));
            default:
                return text(404, "unknown api " + api);
        }
    }

    private static String field(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsString() : "";
    }

    private static String[] taipeiStation(String sid) {
        for (String[] station : TAIPEI) {
            if (station[0].equals(sid)) {
                return station;
            }
        }
        return null;
    }

    /**
     * {minutes, path} of the quickest route, 2 minutes a stop and 4 a change of line; path is the
     * route text between the two names, e.g. "搭乘淡水信義線(往象山)=>中正紀念堂轉乘松山新店線(往新店)".
     */
    private static Object[] taipeiRoute(String fromSid, String toSid) {
        // Best {minutes, path, SID, line ridden to it} per "SID/line", relaxed until nothing improves.
        Map<String, Object[]> best = new HashMap<>();
        best.put(fromSid + "/-1", new Object[] {0, "", fromSid, -1});
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Object[] at : new ArrayList<>(best.values())) {
                int arrivedBy = (int) at[3];
                for (int l = 0; l < TAIPEI_LINES.length; l++) {
                    String label = stationLabel(TAIPEI_LINES[l], (String) at[2]);
                    for (String stop : label == null || l == arrivedBy ? new String[0] : TAIPEI_LINES[l][4].split(" ")) {
                        String[] next = stop.split(":");
                        int minutes = (int) at[0] + 2 * Math.abs(stopNumber(next[0]) - stopNumber(label)) + (arrivedBy < 0 ? 0 : 4);
                        String path = at[1] + (arrivedBy < 0 ? "搭乘" : "=>" + taipeiStation((String) at[2])[1] + "轉乘") + TAIPEI_LINES[l][1]
                                + "(往" + TAIPEI_LINES[l][stopNumber(next[0]) > stopNumber(label) ? 3 : 2] + ")";
                        Object[] old = best.get(next[1] + "/" + l);
                        if (!next[1].equals(at[2]) && (old == null || (int) old[0] > minutes)) {
                            best.put(next[1] + "/" + l, new Object[] {minutes, path, next[1], l});
                            changed = true;
                        }
                    }
                }
            }
        }
        Object[] route = null;
        for (Object[] at : best.values()) {
            if (at[2].equals(toSid) && (route == null || (int) route[0] > (int) at[0])) {
                route = at;
            }
        }
        return route;
    }

    private static String stationLabel(String[] line, String sid) {
        for (String stop : line[4].split(" ")) {
            if (stop.endsWith(":" + sid)) {
                return stop.split(":")[0];
            }
        }
        return null;
    }

    /**
     * The number in a label; a letter after it (G03A) marks the next stop on a branch.
     */
    private static int stopNumber(String label) {
        return Integer.parseInt(label.replaceAll("[^0-9]", "")) + (Character.isLetter(label.charAt(label.length() - 1)) ? 1 : 0);
    }

    private static double distanceKm(String latA, String lngA, String latB, String lngB) {
        double lat1 = Math.toRadians(Double.parseDouble(latA));
        double lat2 = Math.toRadians(Double.parseDouble(latB));
        double dLng = Math.toRadians(Double.parseDouble(lngB) - Double.parseDouble(lngA));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- Taichung

    /**
     * Fares by the stops between the two stations: 16 plus 2 a stop, from 20 to 50; e-ticket 90%,
     * senior card half. 1.85 minutes a stop.
     */
    private static Reply taichung(String fromId, String toId) {
        int from = taichungSequence(fromId);
        int to = taichungSequence(toId);
        if (from < 0 || to < 0) {
            return json(404, obj("message", "Station not found"));
        }
        int stops = Math.abs(from - to);
        int fare = Math.max(20, Math.min(50, 16 + 2 * stops));
        return json(200, obj("GeneralFare", fare, "ElectronicFare", Math.round(fare * 0.9), "RespectFare", fare / 2,
                "SpendTime", Math.round(stops * 1.85)));
    }

    private static int taichungSequence(String id) {
        for (String[] station : TAICHUNG) {
            if (station[0].equals(id)) {
                return Integer.parseInt(station[1]);
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- Taoyuan

    /**
     * The timetable page: trains from 06:00 to 23:30 every 15 minutes (20 at weekends), express and
     * commuter in turn, taking 2 or 3 minutes a station; the next eight from gotime. Fares by the
     * stations between: 20 plus 12.5 a station in steps of 5, at most 160; concession half, child 40%.
     */
    private static Reply taoyuan(Map<String, String> form) {
        int from = Integer.parseInt(form.getOrDefault("start_station", "0"));
        int to = Integer.parseInt(form.getOrDefault("end_station", "0"));
        String[] time = form.getOrDefault("gotime", "").split(":");
        if (from < 1 || from > TAOYUAN_STATIONS || to < 1 || to > TAOYUAN_STATIONS || time.length != 2) {
            return text(400, "bad form");
        }
        DayOfWeek day = LocalDate.parse(form.getOrDefault("godate", "")).getDayOfWeek();
        int headway = day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? 20 : 15;
        int first = 6 * 60;
        int wanted = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        int stations = Math.abs(from - to);
        StringBuilder rows = new StringBuilder();
        int slot = Math.max(0, (wanted - first + headway - 1) / headway);
        for (int n = 0; stations > 0 && n < 8 && first + slot * headway <= 23 * 60 + 30; n++, slot++) {
            int departure = first + slot * headway;
            int minutes = stations * (slot % 2 == 0 ? 2 : 3);
            rows.append("<tr class=\"counter\"><td>").append(slot % 2 == 0 ? "直達車" : "普通車").append("</td><td>").append(clock(departure))
                    .append("</td><td>").append(clock(departure + minutes)).append("</td><td>").append(clock(minutes)).append("</td></tr>\n");
        }
        int fare = Math.min(160, 20 + 5 * (stations * 5 / 2));
        String html = "<html><head><meta charset=\"utf-8\"></head><body>\n"
                + "<h3><i class=\"fa fa-search\" aria-hidden=\"true\"></i>您的查詢結果</h3>\n"
                + (rows.length() == 0 ? "<p>查無班次</p>\n" : "<table><tr><th>車種</th><th>出發時間</th><th>抵達時間</th><th>行車時間</th></tr>\n" + rows + "</table>\n")
                + "<table><tr><th scope=\"col\">全票</th><th scope=\"col\">單程優待票</th><th scope=\"col\">兒童單程優待票</th><th scope=\"col\">回數票</th></tr>\n"
                + "<tr><td>" + fare + "元</td><td>" + fare / 2 + "元</td><td>" + Math.round(fare * 0.4) + "元</td></tr></table>\n</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    // ---------------------------------------------------------------- Directions

    /**
     * One route: walk to the origin stop, ride from it to the destination stop on a line named after
     * transit_mode (headed for the destination stop), walk on. Names lose their region context (after
     * ","); "lat,lng" places keep the coordinates as the stop name and ride 2 minutes a km plus 2,
     * named places 3 to 22 minutes, by their names.
     */
    private static Reply directions(Map<String, String> query) {
        // The key parameter is never read, whereas the Directions API answers REQUEST_DENIED
        // without a valid key. Each route holds one leg of steps only, with none of the distance,
        // addresses or polyline that real routes and legs carry.
        String origin = query.getOrDefault("origin", "");
        String destination = query.getOrDefault("destination", "");
        if (origin.isEmpty() || destination.isEmpty()) {
            return json(200, obj("status", "INVALID_REQUEST", "routes", new JsonArray()));
        }
        String from = stopName(origin);
        String to = stopName(destination);
        if (from.equals(to)) {
            return json(200, obj("status", "ZERO_RESULTS", "routes", new JsonArray()));
        }
        int minutes;
        if (origin.matches(COORDINATES) && destination.matches(COORDINATES)) {
            String[] a = origin.split(",");
            String[] b = destination.split(",");
            minutes = 2 + (int) Math.round(2 * distanceKm(a[0], a[1], b[0], b[1]));
        } else {
            // Named places are never geocoded, so the time comes from the name hashes, not
            // geography. The same pair of names always gives the same 3 to 22 minutes, and so does
            // the swapped pair, because XOR is symmetric.
            minutes = 3 + Math.floorMod(from.hashCode() ^ to.hashCode(), 20);
        }
        String mode = query.getOrDefault("transit_mode", "");
        String line = Map.of("subway", "捷運", "tram", "輕軌", "rail", "鐵路", "train", "火車", "bus", "公車").getOrDefault(mode, "大眾運輸") + "線";
        JsonArray steps = new JsonArray();
        // The walks last 1 to 5 minutes, taken from each name's hash rather than from any
        // distance.
        steps.add(step("WALKING", 1 + Math.floorMod(from.hashCode(), 5), "步行到<b>" + from + "</b>", null));
        steps.add(step("TRANSIT", minutes, line + " 往" + to, obj("departure_stop", obj("name", from), "arrival_stop", obj("name", to),
                "line", obj("name", line, "short_name", line), "headsign", to.replaceFirst("^(捷運|輕軌)", ""))));
        steps.add(step("WALKING", 1 + Math.floorMod(to.hashCode(), 5), "步行到<b>" + to + "</b>", null));
        return json(200, obj("status", "OK", "routes", array(obj("legs", array(obj("steps", steps))))));
    }

    private static String stopName(String place) {
        return place.matches(COORDINATES) || !place.contains(",") ? place : place.substring(0, place.indexOf(','));
    }

    private static JsonObject step(String mode, int minutes, String instructions, JsonObject transit) {
        JsonObject step = obj("travel_mode", mode, "duration", obj("text", minutes + "分鐘", "value", minutes * 60), "html_instructions", instructions);
        if (transit != null) {
            step.add("transit_details", transit);
        }
        return step;
    }

    // ---------------------------------------------------------------- Web search, served in Big5

    /**
     * Five results a page from start, out of SEARCH_RESULTS; a q containing "noresult" has none, one
     * containing "toomany" is refused with HTTP 429.
     */
    private static Reply search(String q, int start) {
        if (q.contains("toomany")) {
            return text(429, "Too Many Requests");
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"big5\"><title>" + q + " - 搜尋</title></head><body><ol id=\"b_results\">\n");
        for (int i = start + 1; !q.contains("noresult") && i <= Math.min(start + 5, SEARCH_RESULTS); i++) {
            String url = "https://www.example.com/" + i + "?q=" + URLEncoder.encode(q, StandardCharsets.UTF_8);
            html.append("<li class=\"b_algo\"><h2><a href=\"").append(url).append("\">").append(q).append(" 第").append(i).append("筆")
                    .append("</a></h2><div class=\"tpic\"><p>關於「").append(q).append("」的第").append(i).append("筆搜尋結果</p></div></li>\n");
        }
        html.append("</ol></body></html>");
        // The page is encoded as Big5, whereas the Bing search page is served as UTF-8, so a
        // client parsing this page must honour the declared charset.
        return new Reply(200, "text/html; charset=big5", html.toString().getBytes(Charset.forName("Big5")));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return object;
    }

    private static JsonArray array(JsonObject element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes "a=1&b=2" (a query or a form body) as UTF-8.
     */
    private static Map<String, String> decode(String encoded) {
        Map<String, String> map = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            map.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
