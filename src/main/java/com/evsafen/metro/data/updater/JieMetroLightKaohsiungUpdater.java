/*
 * Builds and caches tram route descriptions for every ordered pair of stations and stores them in
 * the Kaohsiung light rail route file. updateRoute loads the station list and the cached routes,
 * and seeds the cache from the bundled copy when it is empty. getRoute and nextQuery then walk the
 * (from, to) index pairs one at a time, and the next query is issued only after the current
 * response arrives. Each query asks the directions service by labelled station name first and
 * falls back to coordinates when no route text comes back; the text is then normalised and
 * filtered before it is collected. After the last pair, the collected routes are appended to the
 * cache file and saved, and all of this state lives in static fields shared by every call.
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

public class JieMetroLightKaohsiungUpdater {

    /**
     * Stations in the order the walk indexes them; both counters index this list, so it must hold
     * at least one station or the first get throws IndexOutOfBoundsException.
     */
    private static ArrayList<JieMetroStation> stationList;//站點
    /**
     * Routes accepted during the current walk; they reach routeData only when nextQuery passes the
     * last pair.
     */
    private static ArrayList<JieMetroRoute> routeList = new ArrayList<JieMetroRoute>();//站點路線
    private static JieLocalData routeData = new JieLocalData("MetroRouteLightKaohsiung.data");

    /**
     * Snapshot of the cached routes taken at the start of the walk; checkExist skips any pair
     * already in it, so only missing pairs reach the directions service, and it is not refreshed
     * as new routes are found.
     */
    private static ArrayList<JieMetroRoute> oldRouteList = null;
    /**
     * Works with updateCountTo like a nested loop: with 3 stations the visits are
     * (0,0),(0,1),(0,2),(1,0) and so on up to (2,2), nine in all, and the three same-station
     * visits are skipped.
     */
    private static int updateCountFrom = 0;
    private static int updateCountTo = 0;

    public static void updateRoute(){
        updateCountFrom = 0;
        updateCountTo = 0;
        stationList = JieMetroStationDAO.getStationList();
        // A fresh list keeps routes that an earlier walk already saved from being added a second
        // time.
        routeList = new ArrayList<JieMetroRoute>();
        oldRouteList = routeData.getDataList(JieMetroRoute.class);
        // Must run before getRoute so that checkExist compares against the seeded cache rather
        // than an empty list.
        initFromAssets();
        getRoute();
    }

    private static void initFromAssets(){
        // Only an empty cache is seeded; a cache holding any entry is used as it is.
        if(oldRouteList.size() == 0){
            JiePrint.print("從Asset讀取");
            // A second JieLocalData on the same file name, opened with the flag set, supplies the
            // bundled entries that are copied into the cache.
            JieLocalData fromLocalData = new JieLocalData("MetroRouteLightKaohsiung.data",true);
            for(String data : fromLocalData.getDataList()){
                routeData.add(data);
            }
            routeData.save();
            // Reloads so that oldRouteList holds the seeded entries as JieMetroRoute objects.
            oldRouteList = routeData.getDataList(JieMetroRoute.class);
        } else {
            JiePrint.print("目前暫存有檔案");
        }
    }



    //取得站點路線
    private static void getRoute(){
        final JieMetroStation fromStation = stationList.get(updateCountFrom);
        final JieMetroStation toStation = stationList.get(updateCountTo);
        // Stations are compared by name, so pairing a station with itself advances without a
        // query.
        if (!fromStation.name.equals(toStation.name)) {
            if(!checkExist(fromStation,toStation,oldRouteList)){
                JiePrint.print(updateCountFrom + "." + fromStation.name + " → " + updateCountTo + "." + toStation.name);
                // The query is deferred with zero delay, and the walk continues only from the
                // response callbacks, so queries run strictly one after another.
                JieDelayCall.delay(0.0, new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject pass) {
                        // The counters move only in nextQuery after this response, so reading them
                        // here gives the same pair as fromStation and toStation.
                        queryRouteFromDirectionsDAO(stationList.get(updateCountFrom), stationList.get(updateCountTo), new JieResponse() {
                            @Override
                            public void onSuccess(Object result, JiePassObject pass) {
                                //成功查找
                                final JieMetroRoute route = (JieMetroRoute)result;
                                // Rewrites names from the service's text into the station-list
                                // forms; the later steps, fixNearStationData and the startsWith
                                // check, match against these rewritten names.
                                route.data = route.data.replace("灣仔內","灣仔內(大順鼎山)");
                                route.data = route.data.replace("凱旋公園","凱旋公園站");
                                route.data = route.data.replace("鼓山區公所","鼓山區公所站");
                                route.data = route.data.replace("凱旋武昌","凱旋武昌站");
                                route.data = route.data.replace("文武聖殿","文武聖殿站");
                                route.data = route.data.replace("壽山公園","壽山公園站");
                                route.data = route.data.replace("衛生局","衛生局站");
                                route.data = route.data.replace("五權國小","五權國小站");
                                route.data = route.data.replace("凱旋二聖","凱旋二聖站");
                                route.data = route.data.replace("台鐵美術館","臺鐵美術館");
                                // The optional prefix and suffix turn every variant into one form,
                                // and the full form matches itself, so running this again changes
                                // nothing.
                                route.data = route.data.replaceAll("(輕軌)?機廠站?","輕軌機廠站");
                                // Only when the trip starts at the station named by the second
                                // argument does the neighbouring name (the third argument) in the
                                // text get replaced by it.
                                route.data = fixNearStationData(fromStation,"衛生局站","凱旋公園站",route.data);
                                route.data = fixNearStationData(fromStation,"輕軌機廠站","籬仔內",route.data);
                                // Kept only if the text has at least one step marker, begins with
                                // the from station's name and mentions no bus; a name that appears
                                // later but not at index 0 is rejected.
                                if(route.data.contains("=>") && route.data.indexOf(fromStation.name) == 0 && !route.data.contains("公車")){
                                    routeList.add(route);
                                }else{
                                    if(!route.data.contains("公車")){
                                        JiePrint.print("錯誤：" + route.data);
                                    }else{
                                        JiePrint.print("公車");
                                    }
                                }
                                // Both success and failure advance the walk, so one failing pair
                                // does not stop it.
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
                // Cached pairs move on directly through nested calls, without a query.
                nextQuery();
            }
        } else {
            nextQuery();
        }
    }

    private static void nextQuery(){
        // The inner index runs to the last station before the outer index moves, and it restarts
        // at 0 for each new from station.
        if(updateCountTo < stationList.size()-1){
            updateCountTo+=1;
            getRoute();
        } else {
            if(updateCountFrom < stationList.size()-1) {
                updateCountFrom+=1;
                updateCountTo = 0;
                getRoute();
            } else {
                // Reached after the pair (last, last) only, so routes are persisted only when the
                // whole walk completes.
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
     * Linear scan that matches both names in the given direction, so a route from B to A does not
     * count as one from A to B.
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
     * Replaces every stationName2 with stationName1 only when the station is named stationName1;
     * otherwise the text is returned unchanged.
     */
    private static String fixNearStationData(JieMetroStation station,String stationName1,String stationName2,String result){
        if(station.name.equals(stationName1)){
            result = result.replace(stationName2,stationName1);
        }
        return result;
    }


    /**
     * Tram-mode query by labelled name; route text that comes back empty triggers the coordinate
     * retry, while a parse or service failure goes to onFailure.
     */
    private static void queryRouteFromDirectionsDAO(final JieMetroStation fromStation,final JieMetroStation toStation,final JieResponse response){
        JieLocation fromLocation = new JieLocation("輕軌" + fromStation.name + "站", "高雄市", fromStation.lat, fromStation.lng);
        JieLocation toLocation = new JieLocation("輕軌" + toStation.name + "站", "高雄市", toStation.lat, toStation.lng);
        JieDirectionsDAO.getRouteListByName(fromLocation, toLocation, "tram", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject pass) {
                final JieMetroRoute route = parseRoute(fromStation,toStation,(ArrayList<JieDirectionsRoute>)result);
                if(route != null){
                    JieMetroRoute priceRoute = parseRouteTimeAndPrice(route);
                    // Empty data means parseRoute found no transit step, so the lookup is retried
                    // by coordinates.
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
     * Same flow, but by coordinates and with plain names; its result is passed on even when empty,
     * and getRoute then rejects it for lacking the step marker.
     */
    private static void queryRouteFromDirectionsDAOByLocation(final JieMetroStation fromStation,final JieMetroStation toStation,final JieResponse response){
        JieLocation fromLocation = new JieLocation(fromStation.name, "高雄市", fromStation.lat, fromStation.lng);
        JieLocation toLocation = new JieLocation(toStation.name, "高雄市", toStation.lat, toStation.lng);
        JieDirectionsDAO.getRouteListByLocation(fromLocation, toLocation, "tram", new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject pass) {
                final JieMetroRoute route = parseRoute(fromStation,toStation,(ArrayList<JieDirectionsRoute>)result);
                if(route != null){
                    JieMetroRoute priceRoute = parseRouteTimeAndPrice(route);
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
     * Turns TRANSIT steps into text: one step gives "A搭乘L(d)=>B", and two steps give
     * "A搭乘L1(d1)=>C轉乘L2(d2)=>B". Any exception while reading the steps makes the result null.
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
                // Only the first returned route is used, and the mode filter drops its non-transit
                // steps.
                ArrayList<JieDirectionsStep> stepList = JieArrayListTools.getObjectArrayListByKey("mode", "TRANSIT", routeList.get(0).stepList);
                for(int i=0;i<stepList.size();i++){
                    JieDirectionsStep step = stepList.get(i);
                    // Overwritten on every step, so the time of the last transit step is the one
                    // kept.
                    route.time = "站間行駛時間：" + step.time.replace("分鐘","") + "分鐘";
                    if(i == 0){
                        // Strips the prefix and the origin's number from the stop name and
                        // normalises a character variant and the depot name so that the text can
                        // match the station list.
                        step.departureStop = step.departureStop.replace("輕軌","").replace(fromStation.number,"").replace("高雄展覧館","高雄展覽館").replace("機廠站","輕軌機廠站");
                        step.desc = step.desc.replace("電車","").replace("輕軌","");
                        route.data += step.departureStop + "搭乘" + step.line + "(" + step.desc + ")=>";
                    } else {
                        step.departureStop = step.departureStop.replace("輕軌","").replace(fromStation.number,"").replace("高雄展覧館","高雄展覽館").replace("機廠站","輕軌機廠站");
                        step.desc = step.desc.replace("電車","").replace("輕軌","");
                        route.data += step.departureStop + "轉乘" + step.line + "(" + step.desc + ")=>";
                    }
                    if(i == stepList.size()-1){
                        // The arrival stop is appended once, after the last step, and has the
                        // destination's number stripped instead.
                        step.arrivalStop = step.arrivalStop.replace("輕軌","").replace(toStation.number,"").replace("高雄展覧館","高雄展覽館").replace("機廠站","輕軌機廠站");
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
     * Sets the same three labels and fixed price strings for every pair, changing and returning
     * the route it was given.
     */
    private static JieMetroRoute parseRouteTimeAndPrice(JieMetroRoute route){
        route.priceALabel = "單程票";
        route.priceBLabel = "電子票證";
        route.priceCLabel = "社福卡";
        route.priceA = "30";
        route.priceB = "10";
        route.priceC = "0";
        return route;
    }


}
