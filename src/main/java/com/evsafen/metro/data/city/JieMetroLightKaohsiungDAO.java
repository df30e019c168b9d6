/*
 * Builds and caches the Kaohsiung light rail station list from a bundled JSON asset. Every station
 * gets one line label and color, an address made from its name, and a sort order taken from the
 * digits of its ID. One named station is added twice, the second time with a fixed order, so
 * sorting by order places it at two positions. getPolyLineMap turns the sorted stations into a
 * single point list. queryRoute finds a stored route by matching text in a cached local data list
 * and reports through a JieResponse.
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

public class JieMetroLightKaohsiungDAO {

    /**
     * Parsed once on first access and never reset, so each station's distance reflects the user
     * location at that first call.
     */
    private static ArrayList<JieMetroStation> stationList;
    private static ArrayList<String> routeJSONDataList;

    public static ArrayList<JieMetroStation> getStationList() {
        if (stationList == null) {
            // Only a null list triggers parsing, so a partial list returned after a caught
            // exception is cached as well.
            stationList = parseStationList(JieIOTools.readAssets("MetroStationLightKaohsiung.json"));
        }
        return stationList;
    }

    private static ArrayList<JieMetroStation> parseStationList(String jsonData) {
        ArrayList<JieMetroStation> stationArrayList = new ArrayList<>();
        try {
            JieJSONObject jsonObject = new JieJSONObject(jsonData);
            for (JieJSONObject object : jsonObject.getJSONArrayList()) {
                JieMetroStation station = new JieMetroStation();
                station.city = "LightKaohsiung";
                station.sid = object.getString("StationID");
                station.name = object.getObject("StationName").getString("Zh_tw");
                station.number = object.getString("StationID");
                station.line = "高雄輕軌";
                station.color = "#8BC34A";
                // The asset's own address field is not read here; the address is always built from
                // the line label and the station name.
                station.address = "高雄輕軌" + station.name + "站";
                station.timeTableUrl = "https://www.krtc.com.tw/KLRT/train_timesLRT?KRTCSLLine=C&n=" + station.number;
                station.lastTimeTableUrl = "https://www.krtc.com.tw/KLRT/first_and_last_train?KRTCStation=" + station.number;
                station.detailUrl = "https://www.krtc.com.tw/KLRT/station_info?n=" + station.number;
                // "C14" becomes 14. An ID that also contains "A" has both letters removed, so an
                // ID such as "C3A" would become 3. Any other non-digit left over makes parseInt
                // throw, which ends the loop through the catch.
                if (station.sid.contains("A")) {
                    station.order = Integer.parseInt(station.sid.replaceAll("C", "").replace("A", ""));
                } else {
                    station.order = Integer.parseInt(station.sid.replaceAll("C", ""));
                }
                station.lat = object.getObject("StationPosition").getDouble("PositionLat");
                station.lng = object.getObject("StationPosition").getDouble("PositionLon");
                // Distance is fixed at parse time from JieLocationTools.userLocation.
                station.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, station.lat, station.lng);
                // The copy is given order 38 and added just before the original, which keeps its
                // ID-derived order. After sorting, this station therefore appears at its own
                // position and again at 38.
                if (station.name.equals("籬仔內")) {
                    JieMetroStation stationCopy = JieObjectTools.copy(station, JieMetroStation.class);
                    stationCopy.order = 38;
                    stationArrayList.add(stationCopy);
                }
                stationArrayList.add(station);
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }

        return stationArrayList;
    }

    /**
     * 取得折線
     */
    public static HashMap<String, ArrayList<JieLocation>> getPolyLineMap() {
        HashMap<String, ArrayList<JieLocation>> polyLineMap = new HashMap<>();
        // All stations share one color, so the map ends up with a single list. That list holds the
        // duplicated station's location twice, once at each of its orders.
        for (JieMetroStation station : JieArrayListTools.orderByKeyList("order", getStationList())) {
            String color = station.color;
            if (polyLineMap.get(color) == null) polyLineMap.put(color, new ArrayList<>());
            ArrayList<JieLocation> tmpPolyLine = polyLineMap.get(color);
            if (tmpPolyLine != null) tmpPolyLine.add(JieMetroStationDAO.getStationCityLocation(station));
        }
        return polyLineMap;
    }

    public static ArrayList<String> getRouteJSONDataList() {
        if (routeJSONDataList == null) {
            // Loaded on first call and kept, so later queries reuse the same list.
            routeJSONDataList = new JieLocalData("MetroRouteLightKaohsiung.data", true).getDataList();
        }
        return routeJSONDataList;
    }

    /**
     * 查路線
     */
    public static void queryRoute(JieMetroStation fromStation, JieMetroStation toStation, JieResponse response) {
        // The loader is not kept, and targetRoute passes the match found in load to complete.
        new JieLoader() {
            private JieMetroRoute targetRoute = null;

            @Override
            public void load() {
                routeJSONDataList = getRouteJSONDataList();
                // The scan stops at the first entry whose text contains both quoted names; later
                // matching entries are never looked at.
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
                    // Numbers are taken from the stations passed in and overwrite any values
                    // parsed from the JSON.
                    targetRoute.fromStationNumber = fromStation.number;
                    targetRoute.toStationNumber = toStation.number;
                    response.onSuccess(targetRoute);
                } else {
                    response.onFailure("目前暫時查無路線");
                }
            }
        };
    }

}
