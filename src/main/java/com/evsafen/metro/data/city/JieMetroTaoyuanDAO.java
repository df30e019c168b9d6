/*
 * Loads Taoyuan airport-line stations from a bundled JSON asset and looks up timetables and fares
 * by posting a form to the Taoyuan metro site and reading the HTML it returns. getStationList
 * parses the asset once and caches it. Each station's order is derived from its StationID and is
 * later sent as the site's station number. Every station gets the same line and colour, so
 * getPolyLineMap yields a single line.
 */
package com.evsafen.metro.data.city;

import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 取得桃園地鐵List
 */
public class JieMetroTaoyuanDAO {

    /**
     * Filled by the first getStationList call and reused afterwards. If parsing stops on an error,
     * the partial list stays cached.
     */
    private static ArrayList<JieMetroStation> stationList;

    public static ArrayList<JieMetroStation> getStationList() {
        if (null == stationList) {
            String json = JieIOTools.readAssets("MetroStationTaoyuan.json");
            stationList = parseStationList(json);
        }
        return stationList;
    }

    private static ArrayList<JieMetroStation> parseStationList(String json) {
        ArrayList<JieMetroStation> stationList = new ArrayList<>();
        try {
            JieJSONObject jieJSONObject = new JieJSONObject(json);
            for (JieJSONObject temp : jieJSONObject.getJSONArrayList()) {
                JieMetroStation station = new JieMetroStation();
                station.city = "Taoyuan";
                station.sid = temp.getString("StationID");
                // The name comes from the nested StationName object's Zh_tw field. sid and number
                // are both the raw StationID.
                station.name = temp.getObject("StationName").getString("Zh_tw");
                station.number = temp.getString("StationID");
                station.line = "機場捷運線";
                station.color = "#833AA2";
                station.address = temp.getString("StationAddress");
                station.timeTableUrl = "";
                station.lastTimeTableUrl = "https://www.tymetro.com.tw/tymetro-new/tw/_pages/travel-guide/dep-" + station.sid;
                station.detailUrl = "https://www.tymetro.com.tw/tymetro-new/tw/_pages/travel-guide/" + station.sid;
                // Strips "A" and "a" from the ID and parses what is left, so an ID with any other
                // non-digit throws and ends parsing there. The order at 14 and above shifts up by
                // one, for example "A13" gives 13, "A14" gives 15 and "A21" gives 22.
                station.order = Integer.parseInt(station.sid.replace("A", "").replace("a", ""));
                if (station.order >= 14) {
                    station.order += 1;//skip 14
                }
                station.lat = temp.getObject("StationPosition").getDouble("PositionLat");
                station.lng = temp.getObject("StationPosition").getDouble("PositionLon");
                // The distance uses the user location held when the list is first parsed.
                station.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, station.lat, station.lng);
                stationList.add(station);
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return stationList;
    }

    /**
     * Sends the stations' order values as start_station and end_station, so the shifted numbering
     * above must match the site's. The slashes in date become dashes, and time is sent unchanged.
     * A page that cannot be parsed is reported as "Parse route error".
     */
    public static void queryTimeTableRoute(JieMetroStation fromStation, JieMetroStation toStation, String date, String time, JieResponse response) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Origin", "https://www.tymetro.com.tw");
        header.put("Host", "www.tymetro.com.tw");
        header.put("Referer", "https://www.tymetro.com.tw/tymetro-new/tw/_pages/travel-guide/timetable-search.php");

        HashMap<String, String> formData = new HashMap<>();
        formData.put("start_station", fromStation.order + "");
        formData.put("end_station", toStation.order + "");
        formData.put("type", "0");
        formData.put("type2", "0");
        formData.put("car_type", "");
        formData.put("godate", date.replaceAll("/", "-"));
        formData.put("gotime", time);

        JieHttpClient.post("https://www.tymetro.com.tw/tymetro-new/tw/_pages/travel-guide/timetable-search.php", header, formData, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                JieMetroRoute route = parseRoute(fromStation, toStation, date, time, object.toString());
                if (null != route) {
                    response.onSuccess(route);
                } else {
                    response.onFailure("Parse route error");
                }
            }

            @Override
            public void onFailure(String value, JiePassObject passObject) {
                JiePrint.print(value);
                response.onFailure(value);
            }
        });
    }

    /**
     * Returns null when the results heading is missing. Otherwise it returns a route whose fares
     * and time are always filled, with trains added only when the page lacks "查無班次".
     */
    private static JieMetroRoute parseRoute(JieMetroStation fromStation, JieMetroStation toStation, String date, String time, String html) {
        JieMetroRoute route = null;
        try {
            int startIndex = html.indexOf("<h3><i class=\"fa fa-search\" aria-hidden=\"true\"></i>您的查詢結果</h3>");
            if (startIndex != -1) {
                route = new JieMetroRoute();
                route.fromStationSid = fromStation.sid;
                route.toStationSid = toStation.sid;

                route.fromStationNumber = fromStation.number;
                route.toStationNumber = toStation.number;

                route.fromStationName = fromStation.name;
                route.toStationName = toStation.name;

                route.priceALabel = "全票";
                route.priceBLabel = "單程\n優待票";
                route.priceCLabel = "兒童\n單程優待票";

                if (!html.contains("查無班次")) {
                    // Takes the text between the results heading and the first "</table>", skips
                    // to the first counter row, and splits the rest into rows.
                    String tbody = JieStringTools.substringAfterFromTo(html, "<h3><i class=\"fa fa-search\" aria-hidden=\"true\"></i>您的查詢結果</h3>", "</table>");
                    tbody = JieStringTools.substringAfterFrom(tbody, "<tr class=\"counter");
                    for (String tr : tbody.split("<tr class=\"counter")) {
                        // Cells are joined as "cell," and before each later row the last comma is
                        // cut and "#" added. For example, rows (a,b) and (c,d) give "a,b#c,d,",
                        // and the final row keeps its trailing comma.
                        if (!route.data.equals("")) {
                            route.data = route.data.substring(0, route.data.lastIndexOf(","));
                            route.data += "#";
                        }

                        // Drops any text before the first "<td". Each pass then takes the text
                        // from the next ">" up to "</td>", removes its spaces, and moves past that
                        // "</td>".
                        tr = JieStringTools.substringFrom(tr, "<td");
                        while (tr.contains("<td")) {
                            route.data += JieStringTools.substringAfterFromTo(tr, ">", "</td>").replaceAll(" ", "") + ",";
                            tr = JieStringTools.substringAfterFrom(tr, "</td>");
                        }
                    }
                }

                // Fares are the first three "<td>…元</td>" cells after the "回數票" header, in order
                // A, B and C, with the "元" suffix removed.
                String price = JieStringTools.substringAfterFrom(html, "<th scope=\"col\">回數票</th>");
                route.priceA = JieStringTools.substringAfterFromTo(price, "<td>", "元</td>");

                price = JieStringTools.substringAfterFrom(price, "</td>");
                route.priceB = JieStringTools.substringAfterFromTo(price, "<td>", "元</td>");

                price = JieStringTools.substringAfterFrom(price, "</td>");
                route.priceC = JieStringTools.substringAfterFromTo(price, "<td>", "元</td>");

                route.time = "目前搜尋：" + date + " " + time + " 出發";

                JiePrint.print(JieObjectTools.objectToJSON(route));
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return route;
    }

    /**
     * Works like the Taipei version, but all stations share one colour, so the map holds a single
     * key whose list follows orderByKeyList on the order field.
     */
    public static HashMap<String, ArrayList<JieLocation>> getPolyLineMap() {
        HashMap<String, ArrayList<JieLocation>> polyLineMap = new HashMap<>();
        for (JieMetroStation station : JieArrayListTools.orderByKeyList("order", getStationList())) {
            String key = station.color;
            if (polyLineMap.get(key) == null) {
                polyLineMap.put(key, new ArrayList<JieLocation>());
            }
            ArrayList<JieLocation> locations = polyLineMap.get(key);
            if (null != locations) {
                locations.add(JieMetroStationDAO.getStationCityLocation(station));
            }
        }
        return polyLineMap;
    }
}
