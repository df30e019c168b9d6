/*
 * Builds and caches the Ankeng light rail station list from a bundled JSON asset. Every station
 * gets one line label and color, a sort order from the digits of its ID, and an address picked by
 * ID with a name-based fallback. Its timetable link uses a node id looked up by order.
 * getPolyLineMap sorts the stations by order into a single point list. queryRoute finds a stored
 * route by matching text in a cached local data list and reports the result through a JieResponse.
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

public class JieMetroNewTaipeiAnkengDAO {

    /**
     * Raw JSON route entries, read once by getRouteJSONDataList and shared by later queries.
     */
    private static ArrayList<String> routeJSONDataList;
    /**
     * Cached after the first parse; it is never reset, so station distances keep the user location
     * from that first call.
     */
    private static ArrayList<JieMetroStation> stationList;

    public static ArrayList<JieMetroStation> getStationList() {
        // Only a null list is reparsed, so a list shortened by a caught exception is still cached.
        if (stationList == null) {
            stationList = parseStationList(JieIOTools.readAssets("MetroStationNewTaipeiAnkeng.json"));
        }
        return stationList;
    }

    private static ArrayList<JieMetroStation> parseStationList(String jsonData) {
        ArrayList<JieMetroStation> stationArrayList = new ArrayList<>();
        try {
            // An exception anywhere in the loop stops parsing, and the stations already added are
            // returned.
            JieJSONObject jsonObject = new JieJSONObject(jsonData);
            for (JieJSONObject object : jsonObject.getJSONArrayList()) {
                JieMetroStation station = new JieMetroStation();
                station.city = "NewTaipeiAnkeng";
                station.sid = object.getString("StationID");
                station.name = object.getObject("StationName").getString("Zh_tw");
                station.number = object.getString("StationID");
                station.line = "安坑輕軌";
                station.color = "#665F42";
                // getAddress switches on sid, so sid must already be set at this point.
                station.address = getAddress(station);
                // "K03" becomes 3. A non-numeric remainder makes parseInt throw and ends the loop.
                // This step must run before the timetable URL is built, because getTimeTableId
                // reads order.
                station.order = Integer.parseInt(station.sid.replace("K", ""));
                station.timeTableUrl = "https://www.ntmetro.com.tw/basic/?mode=detail&node=" + getTimeTableId(station);
                // Both links are left as empty strings for every station on this line.
                station.lastTimeTableUrl = "";
                station.detailUrl = "";
                station.lat = object.getObject("StationPosition").getDouble("PositionLat");
                station.lng = object.getObject("StationPosition").getDouble("PositionLon");
                station.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat, JieLocationTools.userLocation.lng, station.lat, station.lng);

                stationArrayList.add(station);
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }

        return stationArrayList;
    }

    /**
     * The name-based default is kept unless sid exactly equals one of the nine listed IDs. An ID
     * written as "K1" or "k01" therefore keeps the default.
     */
    private static String getAddress(JieMetroStation station) {
        String address = "安坑輕軌" + station.name + "站";
        // Switching on a null sid would throw NullPointerException, which the caller's catch turns
        // into the end of parsing.
        switch (station.sid) {
            case "K01":
                address = "安一路上(鄰近甜蜜蜜社區)";
                break;
            case "K02":
                address = "安一路與玫瑰路路口";
                break;
            case "K03":
                address = "安一路與僑信路路口";
                break;
            case "K04":
                address = "安一路與車子路路口";
                break;
            case "K05":
                address = "安一路與安忠路路口";
                break;
            case "K06":
                address = "安和路一段與安康路一段路口";
                break;
            case "K07":
                address = "安和路二段與安利街路口";
                break;
            case "K08":
                address = "安和路三段與新和街路口";
                break;
            case "K09":
                address = "Y8十四張地區、環狀線Y8站旁可轉乘捷運環狀線Y8站";
                break;
        }
        return address;
    }

    /**
     * Orders 1 and 2 map to consecutive ids, while orders 3 to 9 run downward. For example, order
     * 4 gives "607". Any order outside 1–9 returns "", leaving the timetable link ending right
     * after "node=".
     */
    private static String getTimeTableId(JieMetroStation station) {
        String id = "";
        switch (station.order){
            case 1:
                id = "600";
                break;
            case 2:
                id = "601";
                break;
            case 3:
                id = "608";
                break;
            case 4:
                id = "607";
                break;
            case 5:
                id = "606";
                break;
            case 6:
                id = "605";
                break;
            case 7:
                id = "604";
                break;
            case 8:
                id = "603";
                break;
            case 9:
                id = "602";
                break;
        }
        return id;
    }

    /**
     * 取得折線
     */
    public static HashMap<String, ArrayList<JieLocation>> getPolyLineMap() {
        // Every station has the same color, so the result is one map entry whose list follows the
        // stations in ascending order.
        HashMap<String, ArrayList<JieLocation>> polyLineMap = new HashMap<>();
        for (JieMetroStation station : JieArrayListTools.orderByKeyList("order", getStationList())) {
            String color = station.color;
            if (polyLineMap.get(color) == null) polyLineMap.put(color, new ArrayList<>());
            ArrayList<JieLocation> tmpPolyLine = polyLineMap.get(color);
            if (tmpPolyLine != null) tmpPolyLine.add(JieMetroStationDAO.getStationCityLocation(station));
        }
        return polyLineMap;
    }
    public static ArrayList<String> getRouteJSONDataList() {
        // Loaded on first call and then reused, so changes to the underlying data after that are
        // not seen.
        if (routeJSONDataList == null) {
            routeJSONDataList = new JieLocalData("MetroRouteNewTaipeiAnkeng.data", true).getDataList();
        }
        return routeJSONDataList;
    }

    /**
     * 查路線
     */
    public static void queryRoute(JieMetroStation fromStation, JieMetroStation toStation, JieResponse response) {
        // The loader instance is not kept, and targetRoute hands the match from load to complete.
        new JieLoader() {
            private JieMetroRoute targetRoute = null;

            @Override
            public void load() {
                routeJSONDataList = getRouteJSONDataList();
                // The first entry containing both the quoted from-name and the quoted to-name is
                // parsed and the scan stops. If no entry matches, targetRoute stays null.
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
                    // The numbers come from the stations passed in and replace any values set by
                    // JSON parsing.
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
