/*
 * Loads Taipei metro stations from a bundled JSON asset, caches them, and gives callers station
 * lists, route lookups and per-colour polylines. getStationList parses the asset once into the
 * static stationList. It patches a few branch stations so that getPolyLineMap, which groups
 * stations by colour, draws each branch as its own line. Routes come either from the bundled route
 * data, matched by station sid, or from two chained POST calls to the Taipei metro web API. Both
 * query methods report only through the JieResponse they are given.
 */
package com.evsafen.metro.data.city;

import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieHttpClientPayload;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 取得台北地鐵List
 */
public class JieMetroTaipeiDAO {

    /**
     * Raw route records, one JSON string per entry, filled on first use by getRouteJSONDataList
     * and then reused by queryRoute.
     */
    private static ArrayList<String> routeJSONDataList;
    private static ArrayList<JieMetroStation> stationList;

    /**
     * Parses the asset on the first call only. A parse error ends parsing early but the partial
     * list is still cached, so the asset is not read again.
     */
    public static ArrayList<JieMetroStation> getStationList() {
        if (null == stationList) {
            String json = JieIOTools.readAssets("MetroStationTaipei.json");
            stationList = parseStationList(json);
        }
        return stationList;
    }

    /**
     * Stations are added in asset order, but a branch copy is added just before the station it
     * copies. Each distance is measured from JieLocationTools.userLocation at parse time, so
     * cached distances keep the location of the first load.
     */
    private static ArrayList<JieMetroStation> parseStationList(String json) {
        ArrayList<JieMetroStation> stationList = new ArrayList<>();
        try {
            JieJSONObject jieJSONObject = new JieJSONObject(json);
            for (JieJSONObject temp : jieJSONObject.getJSONArrayList()) {
                JieMetroStation station = new JieMetroStation();
                station.city = "Taipei";
                station.sid = temp.getString("sid");
                station.name = temp.getString("name");
                station.number = temp.getString("number");
                station.line = temp.getString("line");
                station.color = temp.getString("color");
                station.address = temp.getString("address");
                // Keeps only the text before the first "<br>", then only the text after the
                // full-width colon.
                if (station.address.contains("<br>")) {
                    station.address = JieStringTools.substringTo(station.address, "<br>");
                }
                if (station.address.contains("：")) {
                    station.address = JieStringTools.substringAfterFrom(station.address, "：");
                }
                station.timeTableUrl = temp.getString("timeTableUrl");
                station.lastTimeTableUrl = temp.getString("lastTimeTableUrl");
                station.detailUrl = temp.getString("detailUrl");
                station.order = temp.getInt("order");
                station.lat = temp.getDouble("lat");
                station.lng = temp.getDouble("lng");
                station.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, station.lat, station.lng);

                // Colour is the polyline key in getPolyLineMap. Giving 小碧潭 order 0, and a copy of
                // 七張 the same colour with order 1, makes those two a separate two-point line,
                // while the original 七張 stays on its own line.
                if (station.name.equals("小碧潭")) {
                    station.color = "#8BC34A";
                    station.order = 0;
                } else if (station.name.equals("七張")) {
                    JieMetroStation stationCopy = JieObjectTools.copy(station, JieMetroStation.class);
                    stationCopy.color = "#8BC34A";
                    stationCopy.order = 1;
                    stationList.add(stationCopy);
                }
                // A copy of 大橋頭 with order 1 starts the "#FF9901" line. Stations recoloured below
                // follow it, so that part of the line is drawn apart from the "#FF9900" stations.
                if (station.name.equals("大橋頭")) {
                    JieMetroStation stationCopy = JieObjectTools.copy(station, JieMetroStation.class);
                    stationCopy.color = "#FF9901";
                    stationCopy.order = 1;
                    stationList.add(stationCopy);
                }
                // This runs after the copies are made, so copies keep their own colour. Example: a
                // "#FF9900" station with order 21 becomes "#FF9901"; one with order 20 stays
                // "#FF9900".
                if (station.color.equals("#FF9900")&&station.order>20) {
                    station.color = "#FF9901";
                }
                stationList.add(station);
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return stationList;
    }

    public static ArrayList<String> getRouteJSONDataList() {
        if (null == routeJSONDataList) {
            routeJSONDataList = new JieLocalData("MetroRouteTaipei.data", true).getDataList();
        }
        return routeJSONDataList;
    }

    /**
     * JieLoader runs load and then complete. load picks the route and complete adds the station
     * data and calls back, with onFailure when no record matched.
     */
    public static void queryRoute(JieMetroStation fromStation, JieMetroStation toStation, JieResponse response) {
        new JieLoader() {
            private JieMetroRoute targetRoute = null;

            @Override
            public void load() {
                routeJSONDataList = getRouteJSONDataList();
                for (String route : routeJSONDataList) {
                    // Matches by raw substring, so a record must hold the sid pair exactly as
                    // "fromStationSid":"<sid>", with no spaces. The first record matching both
                    // sids wins.
                    if (route.contains("\"fromStationSid\":\"" + fromStation.sid + "\"")) {
                        if (route.contains("\"toStationSid\":\"" + toStation.sid + "\"")) {
                            targetRoute = JieObjectTools.JSONToObject(route, JieMetroRoute.class);
                            break;
                        }
                    }
                }
            }

            @Override
            public void complete() {
                if (null != targetRoute) {
                    targetRoute.fromStationNumber = fromStation.number;
                    targetRoute.toStationNumber = toStation.number;

                    // Wraps the stored path in the station names, for example stored data "=>X"
                    // from A to B becomes "A=>X=>B". The replace then turns each "=>站外轉乘" into
                    // "轉乘(站外轉乘)".
                    targetRoute.data = fromStation.name + targetRoute.data + "=>" + toStation.name;
                    targetRoute.data = targetRoute.data.replace("=>站外轉乘", "轉乘(站外轉乘)");
                    response.onSuccess(targetRoute);
                } else {
                    response.onFailure("目前暫時查無路線");
                }
            }
        };
    }

    /**
     * Makes two requests in turn: ticketinfo for fares, then routetimepathinfo for travel time and
     * path. The caller's onSuccess fires only after the second succeeds. A failure at either step
     * is passed on to onFailure.
     */
    public static void queryRouteFromServer(JieMetroStation fromStation, JieMetroStation toStation, JieResponse response) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Host", "web.metro.taipei");
        header.put("Origin", "https://web.metro.taipei");
        header.put("Referer", "https://web.metro.taipei/pages/tw/ticketroutetimequery");
        header.put("Sec-Fetch-Mode", "cors");
        header.put("Sec-Fetch-Site", "same-origin");
        header.put("Content-Type", "application/json");

        JieHttpClientPayload.post("https://web.metro.taipei/apis/metrostationapi/ticketinfo", header, "{\"StartSID\":\"" + fromStation.sid + "\",\"EndSID\":\"" + toStation.sid + "\",\"Lang\":\"tw\"}", new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                JieJSONObject jsonObject = new JieJSONObject(object.toString());
                JieMetroRoute route = new JieMetroRoute();
                try {
                    route.fromStationSid = fromStation.sid;
                    route.toStationSid = toStation.sid;

                    route.fromStationNumber = fromStation.number;
                    route.toStationNumber = toStation.number;

                    route.fromStationName = fromStation.name;
                    route.toStationName = toStation.name;

                    route.priceALabel = "全票";
                    route.priceBLabel = "臺北市兒童";
                    route.priceCLabel = "敬老愛心\n新北市兒童";

                    // DeductedFare, Discount60 and Discount40 fill price slots A, B and C, in the
                    // order of the labels set above.
                    route.priceA = jsonObject.getString("DeductedFare");
                    route.priceB = jsonObject.getString("Discount60");
                    route.priceC = jsonObject.getString("Discount40");

                    HashMap<String, String> header = new HashMap<>();
                    header.put("Host", "web.metro.taipei");
                    header.put("Origin", "https://web.metro.taipei");
                    header.put("Referer", "https://web.metro.taipei/pages/tw/ticketroutetimequery");
                    header.put("Sec-Fetch-Mode", "cors");
                    header.put("Sec-Fetch-Site", "same-origin");
                    header.put("Content-Type", "application/json");

                    // The second request is sent only after the fares are read, and the same route
                    // object is finished in its callback.
                    JieHttpClientPayload.post("https://web.metro.taipei/apis/metrostationapi/routetimepathinfo", header, "{\"StartSID\":\"" + fromStation.sid + "\",\"EndSID\":\"" + toStation.sid + "\",\"Lang\":\"tw\"}", new JieResponse() {
                        @Override
                        public void onSuccess(Object object, JiePassObject passObject) {
                            JieJSONObject jsonObject = new JieJSONObject(object.toString());
                            route.time = "站間行駛時間：" + jsonObject.getString("TravelTime") + "分鐘";
                            // All spaces are removed from the returned path before it is stored as
                            // route data.
                            route.data = jsonObject.getString("Path").replace(" ", "");
                            JiePrint.print("route.data = " + route.data);
                            response.onSuccess(route);
                        }

                        @Override
                        public void onFailure(String value, JiePassObject passObject) {
                            JiePrint.print(value);
                            response.onFailure(value);
                        }
                    });
                } catch (Exception e) {
                    JiePrint.print(e);
                    response.onFailure(e.getLocalizedMessage());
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
     * Builds a new map on each call, keyed by station colour. Each value lists station locations
     * in the order given by orderByKeyList on the order field. The branch copies made during
     * parsing therefore show up as separate lines.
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
