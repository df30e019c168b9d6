/*
 * Builds and caches the Danhai light-rail station list from a bundled JSON asset, adds three
 * hand-written Blue Coast line stations plus a second Blue Coast entry for 濱海沙崙, and groups
 * stations by color into ordered coordinate lists for drawing lines. getStationList parses once
 * and keeps the result in a static field that getPolyLineMap reuses. parseStationList relies on
 * getAddress and getTimeTableId for the text of each station. queryRoute scans a cached list of
 * route JSON strings from local data and reports the first match by station names through a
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

public class JieMetroNewTaipeiDanhaiDAO {

    /**
     * Null until the first getStationList call; after that every caller shares the same list, so
     * station distances reflect the user location at the time of that first parse.
     */
    private static ArrayList<JieMetroStation> stationList = null;

    /**
     * Parses the asset on the first call only; if parsing fails, the partly built list is still
     * cached, so later calls do not retry.
     */
    public static ArrayList<JieMetroStation> getStationList(){
        if(stationList == null){
            stationList = parseStationList(JieIOTools.readAssets("MetroStationNewTaipeiDanhai.json"));//返回String
        }
        return stationList;
    }

    /**
     * Turns the JSON array into stations; any exception stops parsing and returns the stations
     * added so far, so an error inside the loop also skips the manually added stations after it.
     */
    private static ArrayList<JieMetroStation> parseStationList(String result) {
        ArrayList<JieMetroStation> list = new ArrayList<>();
        try {
            JieJSONObject js = new JieJSONObject(result);
            ArrayList<JieJSONObject> jsonArrayList = js.getJSONArrayList();
            for(JieJSONObject jo : jsonArrayList){
                JieMetroStation vo = new JieMetroStation();
                vo.city = "NewTaipeiDanhai";
                vo.sid = jo.getString("StationID");
                vo.name = jo.getObject("StationName").getString("Zh_tw");
                vo.number = jo.getString("StationID");
                vo.line = "綠山線";
                vo.color = "#E91E63";
                // getAddress reads sid and name, so both must be set before this call.
                vo.address = getAddress(vo);
                // Strips the "V" prefix, e.g. "V07" becomes 7; an id that is still not numeric
                // throws and ends parsing through the catch below.
                vo.order = Integer.parseInt(vo.sid.replace("V",""));
                // Must follow the order assignment because getTimeTableId switches on order; an
                // order without a case yields an empty node value.
                vo.timeTableUrl = "https://www.ntmetro.com.tw/basic/?mode=detail&node="+getTimeTableId(vo);
                vo.lastTimeTableUrl = "";
                vo.detailUrl = "";
                vo.lat = jo.getObject("StationPosition").getDouble("PositionLat");
                vo.lng = jo.getObject("StationPosition").getDouble("PositionLon");
                // Distance from the user's location as held by JieLocationTools at parse time.
                vo.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat,JieLocationTools.userLocation.lng,vo.lat,vo.lng);
                list.add(vo);

                //濱海沙崙站同時加入藍海線
                if ( vo.name.equals("濱海沙崙")) {
                    JieMetroStation vo1 = new JieMetroStation();
                    vo1.city = vo.city;
                    vo1.sid = vo.sid;
                    vo1.name = vo.name;
                    vo1.number = vo.number;
                    vo1.line = "藍海線";
                    vo1.color = "#E91E62";
                    vo1.address = vo.address;
                    // Order 29 sorts the copy after V26 to V28, so the blue polyline runs V26,
                    // V27, V28 and ends at this station.
                    vo1.order = 29;
                    vo1.timeTableUrl = vo.timeTableUrl;
                    vo1.lastTimeTableUrl = vo.lastTimeTableUrl;
                    vo1.detailUrl = vo.detailUrl;
                    vo1.lat = vo.lat;
                    vo1.lng = vo.lng;
                    vo1.distance = vo.distance;
                    list.add(vo1);
                }
            }
            //以下是手動加入的站 V26
            JieMetroStation vo = new JieMetroStation();
            vo.city = "NewTaipeiDanhai";
            vo.sid = "V26";
            vo.name = "淡水漁人碼頭";
            vo.number = "V26";
            vo.line = "藍海線";
            vo.color = "#E91E62";
            vo.address = "中正路二段51巷";
            vo.order = Integer.parseInt(vo.sid.replace("V",""));
            vo.timeTableUrl = "https://www.ntmetro.com.tw/basic/?mode=detail&node="+getTimeTableId(vo);
            vo.lastTimeTableUrl = "";
            vo.detailUrl = "";
            vo.lat = 25.1817348;
            vo.lng = 121.4174420;
            vo.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat,JieLocationTools.userLocation.lng,vo.lat,vo.lng);
            list.add(vo);

            //以下是手動加入的站 V27
            JieMetroStation vo2 = new JieMetroStation();
            vo2.city = "NewTaipeiDanhai";
            vo2.sid = "V27";
            vo2.name = "沙崙";
            vo2.number = "V27";
            vo2.line = "藍海線";
            vo2.color = "#E91E62";
            vo2.address = "淡海路上於觀海路交叉路口東側";
            vo2.order = Integer.parseInt(vo2.sid.replace("V",""));
            vo2.timeTableUrl = "https://www.ntmetro.com.tw/basic/?mode=detail&node="+getTimeTableId(vo2);
            vo2.lastTimeTableUrl = "";
            vo2.detailUrl = "";
            vo2.lat = 25.1911178;
            vo2.lng = 121.4228625;
            vo2.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat,JieLocationTools.userLocation.lng,vo2.lat,vo2.lng);
            list.add(vo2);

            //以下是手動加入的站 V28
            JieMetroStation vo3 = new JieMetroStation();
            vo3.city = "NewTaipeiDanhai";
            vo3.sid = "V28";
            vo3.name = "台北海洋大學";
            vo3.number = "V28";
            vo3.line = "藍海線";
            vo3.color = "#E91E62";
            vo3.address = "濱海路三段與新民街一段交叉路口東側";
            vo3.order = Integer.parseInt(vo3.sid.replace("V",""));
            vo3.timeTableUrl = "https://www.ntmetro.com.tw/basic/?mode=detail&node="+getTimeTableId(vo3);
            vo3.lastTimeTableUrl = "";
            vo3.detailUrl = "";
            vo3.lat = 25.1916215;
            vo3.lng = 121.4262388;
            vo3.distance = JieLocationTools.getDistanceBetween(JieLocationTools.userLocation.lat,JieLocationTools.userLocation.lng,vo3.lat,vo3.lng);
            list.add(vo3);

        }catch (Exception e){
            JiePrint.print(e);
        }
        return list;
    }

    /**
     * Starts from a label built from the name, so a sid without a case, e.g. one named 濱海沙崙, gives
     * 淡海輕軌濱海沙崙站; V01 to V11 get a fixed street description instead.
     */
    private static String getAddress(JieMetroStation vo){
        String address = "淡海輕軌"+vo.name+"站";
        switch (vo.sid){
            case "V01":
                address = "中正東路二段紅樹林站旁";
                break;
            case "V02":
                address = "淡金路上與淡金路77巷交叉路口北側";
                break;
            case "V03":
                address = "淡金路上鄰近國泰橋";
                break;
            case "V04":
                address = "淡金路上與水源街二段交叉路口北側";
                break;
            case "V05":
                address = "淡金路上與北新路交叉路口北側";
                break;
            case "V06":
                address = "淡金路上與新市一路三段交叉路口北側";
                break;
            case "V07":
                address = "濱海路一段上與中山北路二段交叉路口東側";
                break;
            case "V08":
                address = "濱海路二段上與義山路交叉路口西側";
                break;
            case "V09":
                address = "濱海路二段上與沙崙路交叉路口東側";
                break;
            case "V10":
                address = "沙崙路上與新市三路二段交叉路口南側";
                break;
            case "V11":
                address = "沙崙路上與新市六路交叉路口南側";
                break;
        }
        return address;
    }

    /**
     * Maps a station order to the node value appended to the timetable link; any order without a
     * case returns an empty string, leaving the link without a node.
     */
    private static String getTimeTableId(JieMetroStation vo){
        String id = "";
        switch (vo.order){
            case 1:
                id = "460";
                break;
            case 2:
                id = "459";
                break;
            case 3:
                id = "458";
                break;
            case 4:
                id = "457";
                break;
            case 5:
                id = "456";
                break;
            case 6:
                id = "455";
                break;
            case 7:
                id = "454";
                break;
            case 8:
                id = "453";
                break;
            case 9:
                id = "452";
                break;
            case 10:
                id = "451";
                break;
            case 11:
                id = "450";
                break;
            case 26:
                id = "447";
                break;
            case 27:
                id = "448";
                break;
            case 28:
                id = "449";
                break;
        }
        return id;
    }

    /**
     * Sorts all stations by order, then groups their locations into one list per color, so each
     * list draws one line in station order; asset stations use one color and the Blue Coast
     * entries another, giving a list for each.
     */
    public static HashMap<String, ArrayList<JieLocation>> getPolyLineMap(){
        HashMap<String, ArrayList<JieLocation>> map = new HashMap<>();
        //排序 因為有手動加入的站
        ArrayList<JieMetroStation> orderedStationList = JieArrayListTools.orderByKeyList("order",getStationList());
        for(JieMetroStation vo : orderedStationList){
            String key = vo.color;
            if(map.get(key) == null){
                map.put(key,new ArrayList<JieLocation>());
            }
            ArrayList<JieLocation> list = map.get(key);
            if(list != null){
                list.add(JieMetroStationDAO.getStationCityLocation(vo));
            }
        }
        return map;
    }

    /**
     * Cached route records, one JSON string per entry, loaded from local data on first use.
     */
    private static ArrayList<String> routeJSONDataList = null;
    public static ArrayList<String> getRouteJSONDataList(){
        if(routeJSONDataList == null){
            routeJSONDataList = new JieLocalData("MetroRouteNewTaipeiDanhai.data",true).getDataList();
        }
        return routeJSONDataList;
    }

    /**
     * Runs the lookup through JieLoader; complete reads the targetRoute that load left, so it
     * reports failure unless load found a match.
     */
    public static void queryRoute(final JieMetroStation fromStation, final JieMetroStation toStation, final JieResponse response){
        new JieLoader(){
            JieMetroRoute targetRoute = null;
            @Override
            public void load() {
                routeJSONDataList = getRouteJSONDataList();
                for(String data : routeJSONDataList){
                    // Matches on the quoted key and value, so 沙崙 does not match a record for 濱海沙崙
                    // because the opening quote must sit right before the name; the first record
                    // containing both names wins.
                    if(data.contains("\"fromStationName\":\""+fromStation.name+"\"") && data.contains("\"toStationName\":\""+toStation.name+"\"")){
                        targetRoute = JieObjectTools.JSONToObject(data, JieMetroRoute.class);//輔助類 返回一個物件
                        break;
                    }
                }
            }

            @Override
            public void complete() {
                if(targetRoute!= null){
                    // Station numbers are taken from the chosen stations rather than from the
                    // stored record.
                    targetRoute.fromStationNumber = fromStation.number;
                    targetRoute.toStationNumber = toStation.number;
                    response.onSuccess(targetRoute);
                }else{
                    response.onFailure("目前暫時查無路線");
                }
            }
        };
    }
}
