/*
 * Fills a stored list of light-rail routes between every ordered pair of stations, working through
 * the station indices one pair at a time. updateRoute resets the shared static cursors, loads the
 * station list and the routes already stored, and seeds that store from a bundled asset when it is
 * empty. getRoute and nextQuery then call each other to move through the pairs. Pairs with the
 * same station name, or with a route already stored, are passed over; the others go to the
 * directions service by station name, falling back to coordinates, and each result gets a fare
 * from a bundled ticket table. New routes are held in memory and written to the store only after
 * the last pair.
 */
package com.evsafen.metro.data.updater;

import com.evsafen.directions.data.JieDirectionsDAO;
import com.evsafen.directions.vo.JieDirectionsRoute;
import com.evsafen.directions.vo.JieDirectionsStep;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

/**
 * 新北淡海
 * */
public class JieMetroNewTaipeiDanhaiUpdater {
    /**
     * Row and column cursors over stationList. nextQuery advances updateCountTo first, so for
     * three stations the order is (0,0), (0,1), (0,2), (1,0) and so on up to (2,2).
     */
    private static int updateCountFrom;
    private static int updateCountTo;
    private static ArrayList<JieMetroStation> stationList;
    /**
     * Routes accepted in this run. They are appended to routeData only when the walk finishes, so
     * an interrupted walk saves none of them.
     */
    private static ArrayList<JieMetroRoute> routeList = new ArrayList<>();
    private static JieLocalData routeData = new JieLocalData("MetroRouteNewTaipeiDanhai.data");
    /**
     * Routes already in routeData when the run started. checkExist reads it to skip pairs, and it
     * is not refreshed as new routes are found.
     */
    private static ArrayList<JieMetroRoute> oldRouteList = null;
    /**
     * Fare table, parsed on first use by parseRoutePrice and then kept for the life of the
     * process, across runs.
     */
    private static ArrayList<JieJSONObject> ticketObjectList = null;

    /**
     * Must run before getRoute, because it sets every cursor and list the walk reads. stationList
     * must hold at least one station, or the first get in getRoute throws.
     */
    public static void updateRoute() {
        updateCountFrom = 0;
        updateCountTo = 0;
        stationList = JieMetroStationDAO.getStationList();
        routeList = new ArrayList<>();
        oldRouteList = routeData.getDataList(JieMetroRoute.class);

        initFromAssets();
        getRoute();
    }

    private static void initFromAssets() {
        // Only an empty store is seeded; if any route is stored, the asset is not read at all.
        if (oldRouteList.size() == 0) {
            JiePrint.print("從Asset讀取");
            // The second constructor argument selects the bundled copy of the same file name. Its
            // raw lines are copied into routeData and saved, then read back as route objects so
            // that checkExist sees them.
            ArrayList<String> dataList = new JieLocalData("MetroRouteNewTaipeiDanhai.data", true).getDataList();

            for (String data : dataList) {
                routeData.add(data);
            }

            routeData.save();
            oldRouteList = routeData.getDataList(JieMetroRoute.class);
        } else {
            JiePrint.print("目前暫存有檔案");
        }
    }

    private static void getRoute() {
        JieMetroStation fromStation = stationList.get(updateCountFrom);
        JieMetroStation toStation = stationList.get(updateCountTo);

        // Pairs are compared by name, not by index, so two list entries that share a name are also
        // skipped.
        if (!fromStation.name.equals(toStation.name)) {
            // The check is directional: a stored A-to-B route does not cover B to A.
            if (!checkExist(fromStation, toStation, oldRouteList)) {
                JiePrint.print(updateCountFrom + "." + fromStation.name + " → " + updateCountTo + "." + toStation.name);

                // The query starts from a zero-delay callback. The callback reads the stations
                // again by index, and those still point at the same pair, because the cursors only
                // move in nextQuery.
                JieDelayCall.delay(0.0, new JieCallback() {
                    public void onComplete(Object result, JiePassObject passObject) {
                        queryRouteFromDirectionsDAO(stationList.get(updateCountFrom), stationList.get(updateCountTo), new JieResponse() {
                            @Override
                            public void onSuccess(Object object, JiePassObject passObject) {
                                // A route is kept only if its text holds at least one "=>" step
                                // marker, begins with the origin station name and has no 公車 (bus)
                                // leg. Any other text is logged and dropped, and the walk still
                                // moves on.
                                JieMetroRoute route = (JieMetroRoute) object;

                                // 符合的資料
                                if (route.data.contains("=>") && route.data.indexOf(fromStation.name) == 0 && !route.data.contains("公車")) {
                                    routeList.add(route);
                                } else {
                                    JiePrint.print("錯誤：" + route.data);
                                }

                                // 下一個
                                nextQuery();
                            }

                            @Override
                            public void onFailure(String errorMessage, JiePassObject passObject) {
                                // A failed pair is not stored either, and the walk goes on.
                                JiePrint.print(errorMessage);
                                nextQuery();
                            }
                        });
                    }
                });
            } else {
                // 已經存在，往下一個前進
                nextQuery();
            }
        } else {
            // 同站，往下一個前進
            nextQuery();
        }
    }

    private static void nextQuery() {
        // Advances the destination first. When the destination reaches the last index, the origin
        // moves on and the destination restarts at 0; when both are at the last index, the walk
        // ends. Skipped pairs call back into getRoute directly without a delay, so runs of skipped
        // pairs nest on the call stack.
        if (updateCountTo < stationList.size() - 1) {
            // 找下一站
            updateCountTo++;
            getRoute();
        } else if (updateCountFrom < stationList.size() - 1){
            // 起始站往前進
            updateCountFrom++;
            updateCountTo = 0;
            getRoute();
        } else {
            JiePrint.print("finish");

            // Only routes from this run are added here; routes loaded from the store stay as they
            // were.
            for (JieMetroRoute route : routeList) {
                JiePrint.print("新增 " + route.fromStationName + " " + route.toStationName + " " + route.data);
                routeData.add(route);
            }

            routeData.save();
        }
    }

    /**
     * 檢查存不存在
     * */
    private static boolean checkExist(JieMetroStation fromStation, JieMetroStation toStation, ArrayList<JieMetroRoute> oldRoutes) {
        // Stops at the first stored route whose origin and destination names both match.
        boolean isExist = false;

        for (JieMetroRoute route : oldRoutes) {
            if (route.fromStationName.equals(fromStation.name) && route.toStationName.equals(toStation.name)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /* ================================================================================
     * To DirectionsDAO
     * ================================================================================
     * */
    public static void queryRouteFromDirectionsDAO(final JieMetroStation fromStation, final JieMetroStation toStation, final JieResponse response) {
        // The name query wraps each station name with the 輕軌 prefix and 站 suffix, sets the city to
        // 新北市 and includes the station coordinates.
        JieLocation start = new JieLocation("輕軌" + fromStation.name + "站", "新北市", fromStation.lat, fromStation.lng);
        JieLocation end = new JieLocation("輕軌" + toStation.name + "站", "新北市", toStation.lat, toStation.lng);

        JieDirectionsDAO.getRouteListByName(start, end, "tram", new JieResponse() {
            public void onSuccess(Object object, JiePassObject passObject) {
                ArrayList<JieDirectionsRoute> routeList = (ArrayList<JieDirectionsRoute>) object;
                JieMetroRoute route = parseRoute(fromStation, toStation, routeList);

                // A null route means parseRoute threw. That is reported as a failure, with no
                // fallback.
                if (route != null) {
                    route = parseRoutePrice(route);

                    // Data equal to the empty string means no transit leg was appended. In that
                    // case the same pair is retried once by coordinates through
                    // queryRouteFromDirectionsDAOByLocation, which reports whatever it parses.
                    if (!route.data.equals("")) {
                        response.onSuccess(route);
                    } else {
                        queryRouteFromDirectionsDAOByLocation(fromStation, toStation, response);
                    }
                } else {
                    response.onFailure("發生錯誤");
                }
            }

            public void onFailure(String errorMessage, JiePassObject passObject) {
                JiePrint.print(errorMessage);
                response.onFailure(errorMessage);
            }
        });
    }

    /**
     * Works like the name query but sends the bare station names and uses the location lookup. It
     * has no empty-data check, so an empty route reaches onSuccess, where getRoute's "=>" test
     * drops it.
     */
    public static void queryRouteFromDirectionsDAOByLocation(final JieMetroStation fromStation, final JieMetroStation toStation, final JieResponse response) {
        JieLocation start = new JieLocation(fromStation.name, "新北市", fromStation.lat, fromStation.lng);
        JieLocation end = new JieLocation(toStation.name, "新北市", toStation.lat, toStation.lng);

        JieDirectionsDAO.getRouteListByLocation(start, end, "tram", new JieResponse() {
            public void onSuccess(Object object, JiePassObject passObject) {
                ArrayList<JieDirectionsRoute> routeList = (ArrayList<JieDirectionsRoute>) object;
                JieMetroRoute route = parseRoute(fromStation, toStation, routeList);

                if (route != null) {
                    route = parseRoutePrice(route);

                    response.onSuccess(route);
                } else {
                    response.onFailure("發生錯誤");
                }
            }

            public void onFailure(String errorMessage, JiePassObject passObject) {
                JiePrint.print(errorMessage);
                response.onFailure(errorMessage);
            }
        });
    }

    private static JieMetroRoute parseRoute(JieMetroStation fromStation, JieMetroStation toStation, ArrayList<JieDirectionsRoute> routeList) {
        JieMetroRoute route = null;

        try {
            route = new JieMetroRoute();
            route.fromStationSid = fromStation.sid;
            route.toStationSid = toStation.sid;
            route.fromStationName = fromStation.name;
            route.toStationName = toStation.name;

            // 轉換格式
            if (routeList.size() > 0) {
                // Only the first returned route is used, and only its steps whose mode is TRANSIT,
                // so walking steps never appear in the text.
                ArrayList<JieDirectionsStep> steps = JieArrayListTools.getObjectArrayListByKey("mode", "TRANSIT", routeList.get(0).stepList);

                for (int i = 0; i < steps.size(); i++) {
                    JieDirectionsStep step = steps.get(i);

                    // Set on every step, so the last transit step's time wins. The 分鐘 unit is
                    // stripped and then appended again, so a time of "12分鐘" and a time of "12"
                    // give the same text.
                    route.time = "站間行駛時間：" + step.time.replace("分鐘", "") + "分鐘";

                    // The first leg uses 搭乘 and later legs use 轉乘, each ending in "=>". Two legs
                    // give A搭乘L1(d1)=>B轉乘L2(d2)=>C. 輕軌 and 電車 are removed from stops and
                    // descriptions so that the text can begin with the bare station name that
                    // getRoute checks for.
                    if (i == 0) {
                        step.departureStop = step.departureStop.replace("輕軌", "");
                        step.desc = step.desc.replace("電車", "").replace("輕軌", "");
                        route.data += step.departureStop + "搭乘" + step.line + "(" + step.desc + ")=>";
                    } else {
                        step.departureStop = step.departureStop.replace("輕軌", "");
                        step.desc = step.desc.replace("電車", "").replace("輕軌", "");
                        route.data += step.departureStop + "轉乘" + step.line + "(" + step.desc + ")=>";
                    }

                    if (i == steps.size() - 1) {
                        step.arrivalStop = step.arrivalStop.replace("輕軌", "");
                        route.data += step.arrivalStop;
                    }
                }
            }
        } catch (Exception e) {
            // An exception is logged, and null is returned rather than the partly filled route.
            JiePrint.print(e);
            route = null;
        }

        return route;
    }

    /**
     * 計算票價
     * */
    private static JieMetroRoute parseRoutePrice(JieMetroRoute route) {
        // 讀取票價資料
        if (ticketObjectList == null) {
            // Read once from the bundled asset as a JSON array of ticket entries and cached in
            // ticketObjectList.
            ticketObjectList = new JieJSONObject(JieIOTools.readAssets("MetroTicketNewTaipeiDanhai.json")).getJSONArrayList();
        }

        // 比對票價
        for (JieJSONObject ticketObject : ticketObjectList) {
            // from-to 比對到站號就設定票價
            if (ticketObject.getString("OriginStationID").equals(route.fromStationSid) && ticketObject.getString("DestinationStationID").equals(route.toStationSid)) {
                // Entries are matched on station ids, not names. If no entry matches, the route is
                // returned with its price fields untouched.
                route.priceALabel = "單程票";
                route.priceBLabel = "優待單程票";
                route.priceCLabel = "自行車\n單程票";
                route.priceA = ticketObject.getJSONArrayList("Fares").get(0).getString("Price");
                // The concession fare is half the single fare, rounded down: a Price of "35" gives
                // "17". The first Fares entry must parse as a number for this to work. The bicycle
                // fare is a fixed 50.
                route.priceB = "" + (int) Math.floor(Double.parseDouble(route.priceA) / 2);
                route.priceC = "50";
                break;
            }
        }

        return route;
    }

}
