/*
 * Builds saved metro route descriptions for every ordered pair of stations in the station list by
 * querying a directions service one pair at a time. updateRoute resets the static counters, loads
 * the saved routes (seeding them from a bundled copy when empty), then getRoute and nextQuery form
 * a callback chain that walks each pair. Pairs with the same name, or already saved, are skipped.
 * Each reply is parsed into a step string, given time and fares from a bundled ticket JSON,
 * rewritten by name replacements, and kept only if it passes getRoute's checks. After the last
 * pair the kept routes are appended and saved once; all state is static and shared by the
 * callbacks, so a second updateRoute during a run resets the counters the pending run uses.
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

public class JieMetroKaohsiungUpdater{

    /**
     * Index of the current origin in stationList; nextQuery advances it only after updateCountTo
     * has reached the end.
     */
    private static int updateCountFrom = 0;
    /**
     * Index of the current destination; it runs from 0 to the last index for each origin.
     */
    private static int updateCountTo = 0;
    private static ArrayList<JieMetroStation> stationList;
    /**
     * Routes accepted during this run; they reach routeData only when nextQuery finishes the last
     * pair.
     */
    private static ArrayList<JieMetroRoute> routeList = new ArrayList<>();
    private static JieLocalData routeData = new JieLocalData("MetroRouteKaohsiung.data");
    /**
     * Snapshot of routes saved before this run, read by checkExist to skip pairs already stored.
     */
    private static ArrayList<JieMetroRoute> oldRouteList = null;
    /**
     * Parsed ticket entries, loaded on first use and kept across runs.
     */
    private static ArrayList<JieJSONObject> ticketObjectList = null;

    /**
     * Order matters: stationList must be loaded before getRoute indexes it, and initFromAssets
     * must run first so checkExist sees the seeded routes; an empty station list makes
     * stationList.get(0) throw.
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
        // Only an empty store is seeded: each raw record from the store opened with the true flag
        // is copied in and saved.
        if(oldRouteList.isEmpty()){
            JiePrint.print("從Asset讀取");
            JieLocalData assetsData = new JieLocalData("MetroRouteKaohsiung.data",true);
            for(String data : assetsData.getDataList()){
                routeData.add(data);
            }
            routeData.save();

            // Reload so oldRouteList holds parsed routes rather than staying empty.
            oldRouteList = routeData.getDataList(JieMetroRoute.class);
        }else{
            JiePrint.print("目前暫存有檔案");
        }
    }

    //Switch Line
    private static String changeLine(JieMetroStation station, String fromStationName, String toStationName, String lineName, String data){
        String newData = data.replace("站","");
        if(station.name.equals(fromStationName)){
            if(newData.contains(lineName) && newData.contains(toStationName)){
                String toStation = lineName + toStationName.replace("站","") + "站";
                newData = newData.replace(toStationName + "搭乘", fromStationName + "換乘" + lineName + "(前往" + toStation + ")=>" + toStationName + "搭乘");
            }
        }

        return newData;
    }

    private static void getRoute(){
        final JieMetroStation fromStation = stationList.get(updateCountFrom);
        final JieMetroStation toStation = stationList.get(updateCountTo);
        if(!fromStation.name.equals(toStation.name)){
            if(!checkExist(fromStation,toStation,oldRouteList)){
                JiePrint.print(updateCountFrom + "." + fromStation.name + " → " + updateCountTo + "." + toStation.name);

                // The query runs inside a zero-delay callback, while skipped pairs call nextQuery
                // directly and recurse without any deferral.
                JieDelayCall.delay(0, new JieCallback() {
                    @Override
                    public void onComplete(Object obj, JiePassObject passObject) {
                        queryRouteFromDirectionsDAO(stationList.get(updateCountFrom),stationList.get(updateCountTo), new JieResponse() {
                            @Override
                            public void onSuccess(Object obj, JiePassObject resultPassObject) {
                                JieMetroRoute route = (JieMetroRoute)obj;

                                //取代
                                route.data = route.data.replace("電車","");
                                route.data = route.data.replace("南岡山","岡山高醫");
                                route.data = route.data.replace("楠梓加工區","楠梓科技園區");
                                route.data = route.data.replace("西子灣","哈瑪星");
                                route.data = route.data.replace("市議會","前金");
                                route.data = route.data.replace("技擊館","苓雅運動園區");

                                //換乘
                                route.data = changeLine(fromStation,"中央公園","美麗島","橘線",route.data);

                                //全名
                                route.data = route.data.replace("鳳山西","鳳山西站");
                                route.data = route.data.replace("橋頭火車","橋頭火車站");
                                route.data = route.data.replace("高雄車","高雄車站");
                                route.data = route.data.replace("岡山車","岡山車站");

                                // A route is kept only if it has at least one step separator,
                                // starts exactly with the origin name and mentions no bus;
                                // otherwise it is just printed.
                                if(route.data.contains("=>") && route.data.indexOf(fromStation.name)==0 && !route.data.contains("公車")){
                                    routeList.add(route);
                                }else if(!route.data.contains("公車")){
                                    JiePrint.print("錯誤：" + route.data);
                                }else{
                                    JiePrint.print("公車");
                                }
                                // Every outcome, success or failure, advances to the next pair so
                                // the chain never stalls.
                                nextQuery();
                            }
                            @Override
                            public void onFailure(String errorMessage, JiePassObject resultPassObject) {
                                JiePrint.print(errorMessage);
                                nextQuery();
                            }
                        });
                    }
                });
            }else{
                nextQuery();
            }
        }else{
            nextQuery();
        }
    }

    private static void nextQuery(){
        // Destinations advance first; with three stations the order is
        // (0,0),(0,1),(0,2),(1,0),(1,1),(1,2),(2,0),(2,1),(2,2), and the equal-name pairs are
        // skipped by getRoute.
        if(updateCountTo < stationList.size() - 1){
            updateCountTo += 1;
            getRoute();
        }else if(updateCountFrom < stationList.size() - 1){
            updateCountFrom += 1;
            updateCountTo = 0;
            getRoute();
        }else{
            JiePrint.print("finish");
            // New routes are only appended; nothing is written if the chain stops before the last
            // pair.
            for(JieMetroRoute route:routeList){
                JiePrint.print("新增 " + route.fromStationName + " " + route.toStationName + " " + route.data);
                routeData.add(route);
            }
            routeData.save();
        }
    }

    /**
     * Linear scan matching by station name, so each pair costs one pass over the saved list.
     */
    private static boolean checkExist(JieMetroStation fromStation, JieMetroStation toStation, ArrayList<JieMetroRoute> list){
        boolean exist = false;
        for(JieMetroRoute route:list){
            if(route.fromStationName.equals(fromStation.name) && route.toStationName.equals(toStation.name)){
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * First attempt queries by station labels; if parsing yields empty text (no transit step
     * found) the pair is retried by coordinates.
     */
    private static void queryRouteFromDirectionsDAO(final JieMetroStation fromStation, final JieMetroStation toStation, final JieResponse response){
        JieDirectionsDAO.getRouteListByName(new JieLocation("捷運" + fromStation.name + "站","高雄市",fromStation.lat,fromStation.lng), new JieLocation("捷運" + toStation.name + "站","高雄市",toStation.lat,toStation.lng), "subway", new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject passObject) {
                JieMetroRoute route = parseRoute(fromStation,toStation,(ArrayList<JieDirectionsRoute>)obj);
                // parseRoute gives null when a step throws, so no half-built route is passed on.
                if(route!=null) {
                    route = parseRouteTimeAndPrice(route);
                    if(!route.data.equals("")){
                        response.onSuccess(route);
                    }else{
                        queryRouteFromDirectionsDAOByLocation(fromStation, toStation, response);
                    }
                }else{
                    response.onFailure("發生錯誤");
                }
            }
            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                JiePrint.print(errorMessage);
                response.onFailure(errorMessage);
            }
        });
    }

    /**
     * Fallback query; its result is passed on even with empty text, and getRoute then rejects it
     * because it has no step separator.
     */
    private static void queryRouteFromDirectionsDAOByLocation(final JieMetroStation fromStation, JieMetroStation toStation, final JieResponse response){
        JieDirectionsDAO.getRouteListByLocation(new JieLocation(fromStation.name,"高雄市",fromStation.lat,fromStation.lng), new JieLocation(toStation.name,"高雄市",toStation.lat,toStation.lng), "subway", new JieResponse() {
            @Override
            public void onSuccess(Object obj, JiePassObject passObject) {
                JieMetroRoute route = parseRoute(fromStation,toStation,(ArrayList<JieDirectionsRoute>)obj);
                if(route!=null) {
                    route = parseRouteTimeAndPrice(route);
                    response.onSuccess(route);
                }else{
                    response.onFailure("發生錯誤");
                }
            }
            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                JiePrint.print(errorMessage);
                response.onFailure(errorMessage);
            }
        });
    }

    //Parse Data
    private static JieMetroRoute parseRoute(JieMetroStation fromStation, JieMetroStation toStation, ArrayList<JieDirectionsRoute> routeList){
        JieMetroRoute route = null;

        try {
            route = new JieMetroRoute();
            route.fromStationSid = fromStation.sid;
            route.toStationSid = toStation.sid;
            route.fromStationName = fromStation.name;
            route.toStationName = toStation.name;
            if(routeList.size()>0) {
                //取得捷運的步驟
                ArrayList<JieDirectionsStep> stepObjectList = JieArrayListTools.getObjectArrayListByKey("mode", "TRANSIT", routeList.get(0).stepList);

                for (int i = 0; i < stepObjectList.size(); i++) {
                    JieDirectionsStep step = stepObjectList.get(i);
                    if (i == 0) {
                        // The origin stop loses the 捷運 prefix and the origin's own number, and
                        // 高鐵左營站 is shortened to 左營站.
                        step.departureStop = step.departureStop.replace("捷運", "").replace(fromStation.number, "").replace("高鐵左營站","左營站");
                        route.data += step.departureStop + "搭乘" + step.line + "(" + step.desc + ")=>";
                    } else {
                        // A transfer stop strips the number of the station it names.
                        step.departureStop = step.departureStop.replace("捷運", "").replace("高鐵左營站","左營站");
                        // Each station whose name appears in the stop text has its number removed.
                        for (JieMetroStation station : stationList) {
                            if (step.departureStop.contains(station.name)) {
                                step.departureStop = step.departureStop.replace(station.number, "");
                            }
                        }
                        route.data += step.departureStop + "轉乘" + step.line + "(" + step.desc + ")=>";
                    }
                    if (i == stepObjectList.size() - 1) {
                        step.arrivalStop = step.arrivalStop.replace("捷運", "").replace(toStation.number, "").replace("高鐵左營站","左營站");
                        route.data += step.arrivalStop;
                    }
                }
            }
        }catch (Exception e){
            JiePrint.print(e);
            route = null;
        }

        return route;
    }

    private static JieMetroRoute parseRouteTimeAndPrice(JieMetroRoute route){
        // The ticket file is parsed once, on the first call.
        if(ticketObjectList == null){
            ticketObjectList = new JieJSONObject(JieIOTools.readAssets("MetroTicketKaohsiung.json")).getJSONArrayList();
        }
        for(JieJSONObject ticketObject : ticketObjectList){
            // Matches on station sids; with no matching entry, time and prices stay unchanged.
            if(ticketObject.getString("OriginStationID").equals(route.fromStationSid) && ticketObject.getString("DestinationStationID").equals(route.toStationSid)){
                route.time = "站間行駛時間：" + ticketObject.getInt("TravelTime") + "分鐘";
                route.priceALabel = "單程票";
                route.priceBLabel = "電子票證";
                route.priceCLabel = "社福卡";
                ArrayList<JieJSONObject> fareList = ticketObject.getJSONArrayList("Fares");
                // The first three Fares entries are read in order into prices A, B and C.
                route.priceA = fareList.get(0).getString("Price");
                route.priceB = fareList.get(1).getString("Price");
                route.priceC = fareList.get(2).getString("Price");
                break;
            }
        }

        return route;
    }
}
