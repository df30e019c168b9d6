/*
 * Fetches routes for every ordered pair of stations from a city route server, one pair at a time,
 * and saves them all to a local data file at the end. updateRoute resets the static cursors and
 * route list, and getRoute then queries the current pair inside a zero-delay callback. From each
 * answer, getRoute advances the destination index, or advances the origin index and resets the
 * destination to 0, and calls itself again. Same-station pairs are queried too, and routes already
 * stored are not consulted.
 */
package com.evsafen.metro.data.updater;

import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.data.city.JieMetroTaichungDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;

public class JieMetroTaichungUpdater {
    /**
     * Read fresh on each updateRoute call. It must be non-empty, because getRoute reads index 0
     * first.
     */
    private static ArrayList<JieMetroStation> stationList;
    private static int updateCountFrom;
    private static int updateCountTo;
    private static ArrayList<JieMetroRoute> routeList = new ArrayList<>();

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
                JieMetroTaichungDAO.queryRouteFromServer(stationList.get(updateCountFrom), stationList.get(updateCountTo), new JieResponse() {
                    public void onSuccess(Object object, JiePassObject passObject) {
                        JieMetroRoute route = (JieMetroRoute) object;
                        // Station numbers come from the captured list entries, not from the server
                        // reply.
                        route.fromStationNumber = fromStation.number;
                        route.toStationNumber = toStation.number;

                        // 存在
                        if (!route.data.equals("null")) {
                            // A reply whose data is the text "null" marks a pair with no route. It
                            // is not stored, but the walk still advances.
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
                                JieLocalData localData = new JieLocalData("MetroRouteTaichung.data");
                                // Each route is printed with a running index and the total, then
                                // added, and everything is saved in one pass. With three stations,
                                // nine pairs are queried before this point.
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
                        // A failure re-queries the same pair, since the cursors are unchanged.
                        // There is no retry limit, so a pair that keeps failing is queried again
                        // and again.
                        getRoute();
                    }
                });
            }
        });
    }
}
