/*
 * Builds and caches the Taichung metro station list from a bundled JSON asset, taking coordinates
 * from two fixed arrays indexed by each station's sequence number, and groups stations by color
 * into ordered coordinate lists for drawing. Routes come two ways: queryRoute scans cached local
 * route JSON strings by station ids, while queryRouteFromServer requests fare and travel time over
 * HTTP and builds the route text itself. Both report the result through the caller's JieResponse.
 */
package com.evsafen.metro.data.city;

import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieMetroTaichungDAO {

    /**
     * Latitudes for sequence numbers 1 to 18, paired by index with lngArray; a station reads index
     * SequenceNo minus 1.
     */
    private static final double[] latArray = {
        24.1885164,
        24.1825081,
        24.1812248,
        24.1710429,
        24.1721154,
        24.173486,
        24.1717669,
        24.1673439,
        24.1619424,
        24.1537682,
        24.1450168,
        24.1402089,
        24.1324923,
        24.1202492,
        24.1156121,
        24.1114732,
        24.1088963,
        24.1086549};

    private static final double[] lngArray = {
        120.7064763,
        120.7053448,
        120.6997443,
        120.6910906,
        120.6828677,
        120.6690186,
        120.6585043,
        120.6508251,
        120.6468428,
        120.6442167,
        120.6444351,
        120.6450289,
        120.6445097,
        120.647275,
        120.639697,
        120.6325249,
        120.6230529,
        120.6124535};

    /**
     * Null until the first getStationList call; shared by all later calls, with distances fixed at
     * the user location of that first parse.
     */
    private static ArrayList<JieMetroStation> stationList = null;

    public static ArrayList<JieMetroStation> getStationList(){
        if(stationList == null){
            stationList = parseStationList(JieIOTools.readAssets("MetroStationTaichung.json"));//返回String
        }
        return stationList;
    }

    /**
     * Any exception, including a sequence number outside 1 to 18, ends the loop and returns the
     * stations added so far.
     */
    private static ArrayList<JieMetroStation> parseStationList(String result) {
        ArrayList<JieMetroStation> list = new ArrayList<>();
        try {
            JieJSONObject js = new JieJSONObject(result);
            ArrayList<JieJSONObject> jsonArrayList = js.getJSONArrayList();
            for(JieJSONObject jo : jsonArrayList){
                JieMetroStation vo = new JieMetroStation();
                vo.city = "Taichung";
                vo.sid = jo.getString("ID");
                // Spaces are removed from names and addresses.
                vo.name = jo.getString("SiteName").replace(" ","");
                // number and order both come from SequenceNo, number as text.
                vo.number = jo.getInt("SequenceNo")+"";
                vo.line = "綠線";
                vo.color = "#4CAF50";
                vo.address = jo.getString("Address").replace(" ","");
                vo.order = jo.getInt("SequenceNo");
                vo.timeTableUrl = "";
                vo.lastTimeTableUrl = "https://www.tmrt.com.tw/metro-life/station-information?id="+vo.sid;
                vo.detailUrl = "https://www.tmrt.com.tw/metro-life/station-information?id="+vo.sid;
                // SequenceNo 1 reads index 0; a value of 19 or more throws
                // ArrayIndexOutOfBoundsException, which the catch below handles.
                vo.lat = latArray[vo.order-1];
                vo.lng = lngArray[vo.order-1];
                vo.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat,JieLocationTools.userLocation.lng,vo.lat,vo.lng);
                list.add(vo);
            }
        }catch (Exception e){
            JiePrint.print(e);
        }
        return list;
    }

    private static ArrayList<String> routeJSONDataList = null;
    public static ArrayList<String> getRouteJSONDataList(){
        if(routeJSONDataList == null){
            routeJSONDataList = new JieLocalData("MetroRouteTaichung.data",true).getDataList();
        }
        return routeJSONDataList;
    }

    /**
     * Matches records on station ids rather than names; complete reports the first match, or a
     * failure message if load found none.
     */
    public static void queryRoute(final JieMetroStation fromStation, final JieMetroStation toStation, final JieResponse response){
        new JieLoader(){
            JieMetroRoute targetRoute = null;
            @Override
            public void load() {
                routeJSONDataList = getRouteJSONDataList();
                for(String data : routeJSONDataList){
                    // The closing quote in each pattern keeps a shorter id from matching a longer
                    // id that starts with it.
                    if(data.contains("\"fromStationSid\":\""+fromStation.sid+"\"") && data.contains("\"toStationSid\":\""+toStation.sid+"\"")){
                        targetRoute = JieObjectTools.JSONToObject(data, JieMetroRoute.class);//輔助類 返回一個物件
                        break;
                    }
                }
            }

            @Override
            public void complete() {
                if(targetRoute!= null){
                    response.onSuccess(targetRoute);
                }else{
                    response.onFailure("目前暫時查無路線");
                }
            }
        };
    }

    /**
     * All Taichung stations share one color, so the map holds a single list of locations in route
     * order.
     */
    public static HashMap<String, ArrayList<JieLocation>> getPolyLineMap(){
        HashMap<String, ArrayList<JieLocation>> map = new HashMap<>();
        //依order排序
        ArrayList<JieMetroStation> orderedStationList = JieArrayListTools.orderByKeyList("order",getStationList());//返回物件集合
        for(JieMetroStation vo : orderedStationList){
            String key = vo.color;
            if(map.get(key) == null){
                map.put(key,new ArrayList<JieLocation>());
            }
            ArrayList<JieLocation> list = map.get(key);
            if(list != null){
                list.add(JieMetroStationDAO.getStationCityLocation(vo));//返回位置
            }
        }
        return map;
    }

    /**
     * The request is built from both station ids; the same-station check happens only after the
     * response arrives.
     */
    public static void queryRouteFromServer(final JieMetroStation fromStation, final JieMetroStation toStation, final JieResponse response){//返回路線
        JieHttpClient.get(
            "https://www.tmrt.com.tw/api/public/FareTime/"+fromStation.sid+"?stop="+toStation.sid,//從一個站點查詢到另外一個站點
            new JieResponse() {
                @Override
                public void onSuccess(Object result, JiePassObject passObject) {
                    // Same origin and destination returns a route whose data is the text "null"
                    // instead of reading fares.
                    if(fromStation.sid.equals(toStation.sid)){
                        //起訖站相同時回傳空路線
                        JieMetroRoute route = new JieMetroRoute();
                        route.data = "null";
                        response.onSuccess(route);
                    }else{
                        JieJSONObject js = new JieJSONObject(result.toString());
                        JieMetroRoute route = new JieMetroRoute();
                        try {
                            route.fromStationSid = fromStation.sid;
                            route.toStationSid = toStation.sid;
                            route.fromStationNumber = fromStation.number;
                            route.toStationNumber = toStation.number;
                            route.fromStationName = fromStation.name;
                            route.toStationName = toStation.name;
                            route.priceALabel = "單程票";
                            route.priceBLabel = "電子票證";
                            route.priceCLabel = "敬老/愛心卡";
                            route.priceA = js.getString("GeneralFare");
                            route.priceB = js.getString("ElectronicFare");
                            route.priceC = js.getString("RespectFare");
                            route.time = "站間行駛時間："+js.getString("SpendTime")+"分鐘";
                            String terminal = "";
                            // Moving to a lower order means travelling toward 北屯總站, e.g. from
                            // order 5 to order 2; otherwise the direction is toward 高鐵臺中站.
                            if(fromStation.order > toStation.order){
                                terminal = "北屯總站";
                            }else {
                                terminal = "高鐵臺中站";
                            }
                            route.data = fromStation.name+"搭乘綠線（往"+terminal+"）=>"+toStation.name;
                            JiePrint.print("route.data = "+route.data);
                            response.onSuccess(route);
                        }catch (Exception e){
                            JiePrint.print(e.getLocalizedMessage());
                            response.onFailure(e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onFailure(String failure, JiePassObject passObject) {
                    JiePrint.print(failure);
                    response.onFailure(failure);
                }
            }
        );
    }

}
