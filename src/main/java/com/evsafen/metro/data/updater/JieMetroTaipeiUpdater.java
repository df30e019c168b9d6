/*
 * Builds two data sets from the metro web API: station details with coordinates, and routes
 * between station pairs. updateStation posts for the line menu and flattens the reply into a
 * station list. updateStationDetail then posts once per station in index order, replacing each
 * entry with its detailed copy, and prints every station as JSON after the last one. updateRoute
 * walks every ordered station pair through a route DAO in the same way and saves the routes to a
 * local data file. Both flows write the shared static stationList, so they must not run at the
 * same time.
 */
package com.evsafen.metro.data.updater;

import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.data.city.JieMetroTaipeiDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieHttpClientPayload;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 台北捷運擷取座標
 * */
public class JieMetroTaipeiUpdater {
    /**
     * Index of the station whose detail is being fetched; the detail callback writes its result
     * back at this index.
     */
    private static int updateCount;
    private static int updateCountFrom;
    private static int updateCountTo;
    private static ArrayList<JieMetroStation> stationList;
    private static ArrayList<JieMetroRoute> routeList = new ArrayList<>();

    /**
     * Sends fixed headers and a JSON body. On success the parsed list replaces stationList, and
     * the detail chain starts at index 0; an empty parsed list makes that get(0) throw inside the
     * callback. On failure it only logs, so no detail request is made.
     */
    public static void updateStation() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Host", "web.metro.taipei");
        headers.put("Origin", "https://web.metro.taipei");
        headers.put("Referer", "https://web.metro.taipei/pages/tw/ticketroutetimequery");
        headers.put("Sec-Fetch-Mode", "cors");
        headers.put("Sec-Fetch-Site", "same-origin");
        headers.put("Content-Type", "application/json");

        String url = "https://web.metro.taipei/apis/metrostationapi/menuline";

        String postString = "{" +
                "\"LineID\":\"0\"," +
                "\"Lang\":\"tw\"" +
                "}";

        JieHttpClientPayload.post(url, headers, postString, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                stationList = parseStationList(object.toString());
                updateCount = 0;

                updateStationDetail(stationList.get(updateCount));
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                JiePrint.print(errorMessage);
            }
        });
    }

    private static void updateStationDetail(final JieMetroStation station) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Host", "web.metro.taipei");
        headers.put("Origin", "https://web.metro.taipei");
        // Only the Referer and the request body change per station, and both are built from its
        // sid.
        headers.put("Referer", "https://web.metro.taipei/pages/tw/station/" + station.sid);
        headers.put("Sec-Fetch-Mode", "cors");
        headers.put("Sec-Fetch-Site", "same-origin");
        headers.put("Content-Type", "application/json");

        String url = "https://web.metro.taipei/apis/metrostationapi/stationdetail";

        String postString = "{" +
                "\"SID\":\"" + station.sid + "\"," +
                "\"Lang\":\"tw\"" +
                "}";

        JieHttpClientPayload.post(url, headers, postString, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                JieMetroStation detailedStation = parseStationDetail(station, object.toString());
                // The detail is written at updateCount rather than located by sid. The chain must
                // therefore stay strictly sequential, with each next request started only from
                // this callback.
                stationList.set(updateCount, detailedStation);

                // A failed detail request only logs, which stops the chain. Earlier stations keep
                // their details, and nothing is printed.
                if (updateCount < stationList.size() - 1) {
                    updateCount++;
                    updateStationDetail(stationList.get(updateCount));
                } else {
                    // 完成
                    for (JieMetroStation updatedStation : stationList) {
                        // Each station is printed as a JSON object followed by a comma.
                        JiePrint.print(JieObjectTools.objectToJSON(updatedStation) + ",");
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                JiePrint.print(errorMessage);
            }
        });
    }

    /**
     * The reply is a JSON array of lines, each with a name and its stations. Stations are
     * flattened in reply order, so a station served by two lines appears once per line.
     */
    private static ArrayList<JieMetroStation> parseStationList(String responseString) {
        ArrayList<JieMetroStation> stationList = new ArrayList<>();

        try {
            JieJSONObject jsonObject = new JieJSONObject(responseString);
            ArrayList<JieJSONObject> lineList = jsonObject.getJSONArrayList();

            for (JieJSONObject lineObject : lineList) {
                // order counts from 0 within each line and restarts for the next line.
                int count = 0;
                String lineName = lineObject.getString("LineName");
                ArrayList<JieJSONObject> stations = lineObject.getJSONArrayList("LineStations");

                for (JieJSONObject station : stations) {
                    JieMetroStation stationObject = new JieMetroStation();
                    stationObject.sid = station.getString("SID");
                    stationObject.name = station.getString("StationName");
                    stationObject.number = station.getString("StationLabel");
                    stationObject.line = lineName;
                    stationObject.color = getColor(stationObject.line);
                    // The detail, timetable and timetable-PDF addresses are all built from the
                    // sid.
                    stationObject.detailUrl = "https://web.metro.taipei/pages/tw/station/" + stationObject.sid;
                    stationObject.timeTableUrl = "https://web.metro.taipei/pages/tw/timetables/" + stationObject.sid;
                    stationObject.lastTimeTableUrl = "https://web.metro.taipei/img/ALL/TTPDF/" + stationObject.sid + ".pdf";
                    stationObject.order = count;
                    stationList.add(stationObject);

                    count++;
                }
            }
        } catch (Exception e) {
            // On a parse error, the stations read so far are returned, so the list can be partial.
            JiePrint.print(e);
        }

        return stationList;
    }

    private static String getColor(String lineName) {
        // Matches the exact line name, including its letter code, and returns a hex color string.
        // Any other name gives an empty color string.
        String color = "";

        switch (lineName) {
            case "R 淡水信義線":
                color = "#FD5B56";
                break;
            case "G 松山新店線":
                color = "#009900";
                break;
            case "O 中和新蘆線":
                color = "#FF9900";
                break;
            case "BL 板南線":
                color = "#398AFC";
                break;
            case "BR 文湖線":
                color = "#CC9900";
                break;
            case "Y 環狀線":
                color = "#FBC02D";
                break;
        }

        return color;
    }

    private static JieMetroStation parseStationDetail(JieMetroStation station, String responseString) {
        // Mutates the passed station and returns that same object, so the list entry and the
        // detailed station are one instance. The reply must contain stationInfo, with
        // StationCoordinates inside it.
        JieJSONObject jsonObject = new JieJSONObject(responseString);
        JieJSONObject stationDetail = jsonObject.getObject("stationInfo");

        station.address = stationDetail.getString("Address");
        station.lat = stationDetail.getObject("StationCoordinates").getDouble("Latitude");
        station.lng = stationDetail.getObject("StationCoordinates").getDouble("Longitude");

        JiePrint.print(station.name + "," + station.address);

        return station;
    }

    /**
     * Runs the same pair walk as the Taichung updater. Every ordered pair is queried, same-station
     * pairs included. Replies whose data is not the text "null" are kept, a failed pair is retried
     * with no limit, and the result is saved to its own file after the last pair.
     */
    public static void updateRoute() {
        updateCountFrom = 0;
        updateCountTo = 0;
        stationList = JieMetroStationDAO.getStationList();
        routeList = new ArrayList<>();

        getRoute();
    }

    private static void getRoute() {
        final JieMetroStation fromStation = stationList.get(updateCountFrom);
        final JieMetroStation toStation = stationList.get(updateCountTo);

        JiePrint.print(updateCountFrom + "." + fromStation.name + " → " + updateCountTo + "." + toStation.name);

        JieDelayCall.delay(0.0, new JieCallback() {
            public void onComplete(Object result, JiePassObject passObject) {
                JieMetroTaipeiDAO.queryRouteFromServer(stationList.get(updateCountFrom), stationList.get(updateCountTo), new JieResponse() {
                    public void onSuccess(Object object, JiePassObject passObject) {
                        JieMetroRoute route = (JieMetroRoute) object;
                        // Station numbers come from the captured list entries, not from the server
                        // reply.
                        route.fromStationNumber = fromStation.number;
                        route.toStationNumber = toStation.number;

                        // 存在
                        if (!route.data.equals("null")) {
                            // Pairs answered with the text "null" are not stored, but the walk
                            // continues.
                            routeList.add(route);
                        }

                        if (updateCountTo < stationList.size() - 1) {
                            // 找下一站
                            updateCountTo++;
                            getRoute();
                        } else {
                            if (updateCountFrom < stationList.size() - 1) {
                                // 起始站往前進
                                updateCountFrom++;
                                updateCountTo = 0;
                                getRoute();
                            } else {
                                // 跑完了
                                JieLocalData localData = new JieLocalData("MetroRouteTaipei.data");
                                int count = 0;

                                for (JieMetroRoute savedRoute : routeList) {
                                    JiePrint.print("(" + count + "/" + routeList.size() + ")" + savedRoute.fromStationName + " - " + savedRoute.toStationName + " = " + savedRoute.data);
                                    localData.add(savedRoute);
                                    count++;
                                }

                                localData.save();
                                JiePrint.print("finish");
                            }
                        }
                    }

                    public void onFailure(String errorMessage, JiePassObject passObject) {
                        JiePrint.print("++++++++++查詢失敗重試++++++++++" + errorMessage);
                        // The cursors are unchanged on failure, so this re-queries the same pair.
                        getRoute();
                    }
                });
            }
        });

    }
}
