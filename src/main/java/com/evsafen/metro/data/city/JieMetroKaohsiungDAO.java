/*
 * Builds and caches the Kaohsiung metro station list from a bundled JSON asset. Each station gets
 * a line label and color chosen from letters in its ID, a numeric sort order, and its distance
 * from the user's location at parse time. getPolyLineMap sorts those stations by order and groups
 * them by color into one point list per line. queryRoute looks for a stored route between two
 * stations by matching text in a cached local data list and reports the result through a
 * JieResponse.
 */
package com.evsafen.metro.data.city;

import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieMetroKaohsiungDAO {

    /**
     * Raw JSON text of each stored route, loaded once by getRouteJSONDataList and reused by every
     * later query.
     */
    private static ArrayList<String> routeJSONDataList;
    /**
     * Parsed on the first getStationList call and never reset, so every caller shares the same
     * station objects.
     */
    private static ArrayList<JieMetroStation> stationList;

    public static ArrayList<JieMetroStation> getStationList() {
        // Only a null list triggers parsing, so a list cut short by a parse failure is still
        // cached and returned on later calls.
        if (stationList == null) {
            stationList = parseStationList(JieIOTools.readAssets("MetroStationKaohsiung.json"));
        }
        return stationList;
    }

    private static ArrayList<JieMetroStation> parseStationList(String jsonData) {
        ArrayList<JieMetroStation> stationArrayList = new ArrayList<>();
        // Any exception inside the loop ends parsing, and the stations added before it stay in the
        // returned list.
        try {
            JieJSONObject jsonObject = new JieJSONObject(jsonData);
            for (JieJSONObject object : jsonObject.getJSONArrayList()) {
                JieMetroStation station = new JieMetroStation();
                station.city = "Kaohsiung";
                station.sid = object.getString("StationID");
                station.name = object.getObject("StationName").getString("Zh_tw");
                station.number = object.getString("StationID");
                // "R" is tested before "O", so an ID containing both letters gets the first line's
                // label and color. An ID with neither letter leaves line and color unassigned
                // here, and getPolyLineMap then groups it under whatever value color holds.
                if (station.sid.contains("R")) {
                    station.line = "紅線";
                    station.color = "#FD5B56";
                } else if (station.sid.contains("O")) {
                    station.line = "橘線";
                    station.color = "#FF9900";
                }
                station.address = object.getString("StationAddress");
                station.timeTableUrl = "https://www.krtc.com.tw/Guide/train_times?n=" + station.number;
                station.lastTimeTableUrl = "https://www.krtc.com.tw/Guide/first_and_last_train?KRTCStation=" + station.number;
                station.detailUrl = "https://www.krtc.com.tw/Guide/station_info?n=" + station.number;
                // Removes the letters R, O, A, T and K so that only digits should remain: "R11"
                // gives 11 and "O5" gives 5. Any other leftover character makes parseInt throw,
                // which ends parsing through the catch.
                station.order = Integer.parseInt(station.sid.replaceAll("R", "").replaceAll("O", "").replaceAll("A", "").replaceAll("T", "").replaceAll("K", ""));
                // These two names replace the ID-derived order with fixed positions, which decides
                // where they fall when getPolyLineMap sorts stations by order.
                if (station.name.equals("大寮")) {
                    station.order = 15;
                }
                if (station.name.equals("岡山車站")) {
                    station.order = 25;
                }
                station.lat = object.getObject("StationPosition").getDouble("PositionLat");
                station.lng = object.getObject("StationPosition").getDouble("PositionLon");
                // Uses JieLocationTools.userLocation as it stands at parse time. Because the list
                // is cached, the distance is not recomputed when the user moves.
                station.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, station.lat, station.lng);

                stationArrayList.add(station);
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }

        return stationArrayList;
    }


    public static ArrayList<String> getRouteJSONDataList() {
        if (routeJSONDataList == null) {
            routeJSONDataList = new JieLocalData("MetroRouteKaohsiung.data", true).getDataList();
        }
        return routeJSONDataList;
    }

    /**
     * 查路線
     */
    public static void queryRoute(JieMetroStation fromStation, JieMetroStation toStation, JieResponse response) {
        // The loader is not kept, and targetRoute carries any match found in load over to
        // complete.
        new JieLoader() {
            private JieMetroRoute targetRoute = null;

            @Override
            public void load() {
                routeJSONDataList = getRouteJSONDataList();
                // Entries are scanned in list order and the scan stops at the first one whose text
                // holds both quoted names, so an earlier matching entry wins over later ones.
                for (String body : routeJSONDataList) {
                    //如果body有fromStationName且有toStationName的pattern 就是要找的
                    if (body.contains("\"fromStationName\":\"" + fromStation.name + "\"") &&
                            body.contains("\"toStationName\":\"" + toStation.name + "\"")) {
                        targetRoute = JieObjectTools.JSONToObject(body, JieMetroRoute.class);
                        break;
                    }
                }
            }

            @Override
            public void complete() {
                if (targetRoute != null) {
                    // The station numbers come from the stations passed in and overwrite whatever
                    // the parsed JSON set for these fields.
                    targetRoute.fromStationNumber = fromStation.number;
                    targetRoute.toStationNumber = toStation.number;
                    response.onSuccess(targetRoute);
                } else {
                    response.onFailure("目前暫時查無路線");
                }
            }
        };
    }

    /**
     * 取得折線
     */
    public static HashMap<String, ArrayList<JieLocation>> getPolyLineMap() {
        HashMap<String, ArrayList<JieLocation>> polyLineMap = new HashMap<>();
        // Sorting by order before grouping makes each color's list run along its line in station
        // sequence. For example, a station with order 15 is placed between orders 14 and 16 of the
        // same color.
        for (JieMetroStation station : JieArrayListTools.orderByKeyList("order", getStationList())) {
            String color = station.color;
            if (polyLineMap.get(color) == null) polyLineMap.put(color, new ArrayList<>());
            ArrayList<JieLocation> tmpPolyLine = polyLineMap.get(color);
            if (tmpPolyLine != null) tmpPolyLine.add(JieMetroStationDAO.getStationCityLocation(station));
        }
        return polyLineMap;
    }

}
