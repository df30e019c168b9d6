/*
 * Builds and caches tram route descriptions for every ordered pair of stations and stores them in
 * the New Taipei Ankeng route file. updateRoute loads the stations and the cached routes, and
 * seeds the cache from the bundled copy if it is empty. getRoute and nextQuery then step through
 * the (from, to) index pairs, sending one directions query at a time and moving on only from its
 * callback. A lookup by labelled name falls back to coordinates when it yields no route text;
 * parseRoute builds the text and parseRoutePrice adds fare fields derived from the station sids.
 * The accepted routes are appended to the cache file and saved only after the final pair.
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
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieMetroNewTaipeiAnkengUpdater {

    /**
     * Indexed by both counters, so it must hold at least one station or the first get throws
     * IndexOutOfBoundsException.
     */
    private static ArrayList<JieMetroStation> stationList;//站點
    /**
     * Routes accepted in this walk, written to routeData only when the walk finishes.
     */
    private static ArrayList<JieMetroRoute> routeList = new ArrayList<JieMetroRoute>();//站點路線
    private static JieLocalData routeData = new JieLocalData("MetroRouteNewTaipeiAnkeng.data");

    /**
     * Cache snapshot taken at the start; pairs found in it skip the query, and it is not updated
     * during the walk.
     */
    private static ArrayList<JieMetroRoute> oldRouteList = null;
    /**
     * Nested-loop indices: with 4 stations there are 16 visits, of which 4 pair a station with
     * itself, which leaves 12 candidate pairs.
     */
    private static int updateCountFrom = 0;
    private static int updateCountTo = 0;

    public static void updateRoute(){
        updateCountFrom = 0;
        updateCountTo = 0;
        stationList = JieMetroStationDAO.getStationList();
        // A fresh list keeps routes from an earlier walk, already saved, from being added again.
        routeList = new ArrayList<JieMetroRoute>();
        oldRouteList = routeData.getDataList(JieMetroRoute.class);
        // Seeding has to finish before getRoute so that checkExist sees the bundled routes.
        initFromAssets();
        getRoute();
    }

    private static void initFromAssets(){
        // Seeds only a cache with no entries.
        if(oldRouteList.size() == 0){
            JiePrint.print("從Asset讀取");
            JieLocalData fromLocalData = new JieLocalData("MetroRouteNewTaipeiAnkeng.data",true);
            for(String data : fromLocalData.getDataList()){
                routeData.add(data);
            }
            routeData.save();
            // Reloads so the seeded entries are visible as JieMetroRoute objects.
            oldRouteList = routeData.getDataList(JieMetroRoute.class);
        } else {
            JiePrint.print("目前暫存有檔案");
        }
    }

    //取得站點路線
    private static void getRoute(){
        final JieMetroStation fromStation = stationList.get(updateCountFrom);
        final JieMetroStation toStation = stationList.get(updateCountTo);
        // Stations are compared by name, so a self pair advances without a query.
        if (!fromStation.name.equals(toStation.name)) {
            if(!checkExist(fromStation,toStation,oldRouteList)){
                JiePrint.print(updateCountFrom + "." + fromStation.name + " → " + updateCountTo + "." + toStation.name);
                // Zero-delay deferral; because the walk resumes only inside the callbacks, the
                // queries run one at a time.
                JieDelayCall.delay(0.0, new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject pass) {
                        // The counters move only in nextQuery after this response, so reading them
                        // here gives the same pair as fromStation and toStation.
                        queryRouteFromDirectionsDAO(stationList.get(updateCountFrom),stationList.get(updateCountTo),new JieResponse(){
                            @Override
                            public void onSuccess(Object result, JiePassObject pass) {
                                //成功查找
                                JieMetroRoute route = (JieMetroRoute)result;
                                // The text is used as returned: it must contain a step marker,
                                // begin with the origin's name and mention no bus, and every
                                // rejection, bus routes included, is logged as an error.
                                if(route.data.contains("=>") && route.data.indexOf(fromStation.name) == 0 && !route.data.contains("公車")){
                                    routeList.add(route);
                                }else{
                                    JiePrint.print("錯誤：" + route.data);
                                }
                                // Success and failure both advance, so a bad pair is skipped
                                // rather than ending the walk.
                                nextQuery();
                            }
                            @Override
                            public void onFailure(String msg, JiePassObject pass) {
                                JiePrint.print(msg);
                                nextQuery();
                            }
                        });
                    }
                });
            } else {
                // A cached pair advances through nested calls, with no query.
                nextQuery();
            }
        } else {
            nextQuery();
        }
    }

    private static void nextQuery(){
        // The destination index is exhausted before the origin index moves, and it resets to 0 for
        // each new origin.
        if(updateCountTo < stationList.size()-1){
            updateCountTo+=1;
            getRoute();
        } else {
            if(updateCountFrom < stationList.size()-1) {
                updateCountFrom+=1;
                updateCountTo = 0;
                getRoute();
            } else {
                // Only after (last, last) are collected routes saved, so an unfinished walk saves
                // nothing.
                JiePrint.print("finish");
                for(JieMetroRoute route : routeList){
                    JiePrint.print("新增 " + route.fromStationName + " " + route.toStationName + " " + route.data);
                    routeData.add(route);
                }
                routeData.save();
            }
        }
    }

    /**
     * Direction-sensitive name match over the whole list.
     */
    private static boolean checkExist(JieMetroStation fromStation,JieMetroStation toStation,ArrayList<JieMetroRoute> routeList){
        boolean isExist = false;
        for(JieMetroRoute route : routeList){
            if(route.fromStationName.equals(fromStation.name) && route.toStationName.equals(toStation.name)){
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Name-based tram query; route text that comes back empty retries by coordinates, and a null
     * parse or a service error is reported through onFailure.
     */
    public static void queryRouteFromDirectionsDAO(final JieMetroStation fromStation,final JieMetroStation toStation,final JieResponse response){
        JieLocation fromLocation = new JieLocation("輕軌" + fromStation.name + "站", "新北市", fromStation.lat, fromStation.lng);
        JieLocation toLocation = new JieLocation("輕軌" + toStation.name + "站", "新北市", toStation.lat, toStation.lng);
        JieDirectionsDAO.getRouteListByName(fromLocation, toLocation, "tram", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject pass) {
                final JieMetroRoute route = parseRoute(fromStation, toStation, (ArrayList<JieDirectionsRoute>) result);
                if(route != null){
                    final JieMetroRoute priceRoute = parseRoutePrice(route);
                    // Empty text means no transit step was found.
                    if(!priceRoute.data.equals("")){
                        response.onSuccess(priceRoute);
                    } else {
                        queryRouteFromDirectionsDAOByLocation(fromStation, toStation, response);
                    }
                }else{
                    response.onFailure("發生錯誤");
                }
            }
            @Override
            public void onFailure(String msg, JiePassObject pass) {
                JiePrint.print(msg);
                response.onFailure(msg);
            }
        });
    }

    /**
     * Coordinate query with plain names; its result is returned even when empty, and getRoute then
     * rejects it because it has no step marker.
     */
    public static void queryRouteFromDirectionsDAOByLocation(final JieMetroStation fromStation,final JieMetroStation toStation,final JieResponse response){
        JieLocation fromLocation = new JieLocation(fromStation.name, "新北市", fromStation.lat, fromStation.lng);
        JieLocation toLocation = new JieLocation(toStation.name, "新北市", toStation.lat, toStation.lng);
        JieDirectionsDAO.getRouteListByLocation(fromLocation, toLocation, "tram", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject pass) {
                final JieMetroRoute route = parseRoute(fromStation, toStation, (ArrayList<JieDirectionsRoute>) result);
                if(route != null){
                    final JieMetroRoute priceRoute = parseRoutePrice(route);
                    response.onSuccess(priceRoute);
                }else{
                    response.onFailure("發生錯誤");
                }
            }
            @Override
            public void onFailure(String msg, JiePassObject pass) {
                JiePrint.print(msg);
                response.onFailure(msg);
            }
        });
    }

    /**
     * Builds "A搭乘L(d)=>B" from one transit step, and adds "C轉乘L2(d2)=>" segments for each later
     * step; an exception yields null.
     */
    private static JieMetroRoute parseRoute(JieMetroStation fromStation,JieMetroStation toStation,ArrayList<JieDirectionsRoute> routeList){
        JieMetroRoute route = null;
        try{
            route = new JieMetroRoute();
            route.fromStationSid        = fromStation.sid;
            route.toStationSid          = toStation.sid;
            route.fromStationName       = fromStation.name;
            route.toStationName         = toStation.name;
            if(routeList.size() > 0){
                // Only the first route's TRANSIT steps are read.
                ArrayList<JieDirectionsStep> stepList = JieArrayListTools.getObjectArrayListByKey("mode", "TRANSIT", routeList.get(0).stepList);
                for(int i=0;i<stepList.size();i++){
                    JieDirectionsStep step = stepList.get(i);
                    // Reassigned on each step, so the last transit step's time is what remains.
                    route.time = "站間行駛時間：" + step.time.replace("分鐘","") + "分鐘";
                    if(i == 0){
                        // Only the prefix is removed; stop names are otherwise kept as the service
                        // returns them.
                        step.departureStop = step.departureStop.replace("輕軌","");
                        step.desc = step.desc.replace("電車","").replace("輕軌","");
                        route.data += step.departureStop + "搭乘" + step.line + "(" + step.desc + ")=>";
                    } else {
                        step.departureStop = step.departureStop.replace("輕軌","");
                        step.desc = step.desc.replace("電車","").replace("輕軌","");
                        route.data += step.departureStop + "轉乘" + step.line + "(" + step.desc + ")=>";
                    }
                    // The arrival stop is appended once, after the final step.
                    if(i == stepList.size()-1){
                        step.arrivalStop = step.arrivalStop.replace("輕軌","");
                        route.data += step.arrivalStop;
                    }
                }
            }
        } catch(Exception e){
            JiePrint.print(e);
            route = null;
        }
        return route;
    }

    /**
     * The labels are fixed; priceA starts at 20 and rises to 25 for certain sid pairs.
     */
    private static JieMetroRoute parseRoutePrice(JieMetroRoute route) {
        route.priceALabel = "單程票";
        route.priceBLabel = "優待單程票";
        route.priceCLabel = "自行車\n單程票";
        route.priceA = "20";
        // Concatenating both sids lets each test match the pair in either direction: K09 to K02
        // gives "K09K02", which contains both K02 and K09, so priceA becomes 25.
        String checkStation = route.fromStationSid + route.toStationSid;
        if (checkStation.contains("K01") && checkStation.contains("K08")) {
            route.priceA = "25";
        } else if (checkStation.contains("K01") && checkStation.contains("K09")) {
            route.priceA = "25";
        } else if (checkStation.contains("K02") && checkStation.contains("K08")) {
            route.priceA = "25";
        } else if (checkStation.contains("K02") && checkStation.contains("K09")) {
            route.priceA = "25";
        } else if (checkStation.contains("K03") && checkStation.contains("K09")) {
            route.priceA = "25";
        } else if (checkStation.contains("K04") && checkStation.contains("K09")) {
            route.priceA = "25";
        }
        // Half of priceA rounded down, so 25 gives 12 and 20 gives 10; priceA must stay a numeric
        // string for parseDouble.
        route.priceB = "" + ((int)Math.floor(Double.parseDouble(route.priceA)/2));
        // Fixed for every pair.
        route.priceC = "50";
        return route;
    }
}
