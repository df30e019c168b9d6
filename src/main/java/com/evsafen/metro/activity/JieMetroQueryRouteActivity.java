/*
 * Lets the user choose a departure station, an arrival station and an optional date and time in
 * the header content, then opens the route screen for that pair. The header fields start from a
 * station passed in or the first listed station. returnView later overwrites them, using a mode
 * code and a value sent back from a selector screen. The floating button runs doQuery, which
 * records the query and refreshes the body list before it opens the route screen. Toolbar items
 * either clear all stored queries or, after a location fix, offer the nearest station as the
 * departure.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroQueryRouteContent;
import com.evsafen.metro.content.JieMetroQueryRouteListContent;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroQueryDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieMetroQueryRouteActivity extends JieUIActivity {
    private ArrayList<JieMetroStation> stationList = null;
    /**
     * Shared header state: doQuery reads it, and returnView and the nearest-station callback write
     * it.
     */
    public JieMetroQueryRouteContent queryRouteContent = null;
    private JieMetroQueryRouteListContent queryRouteListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        loadInterstitialAd(); //初始化全螢幕廣告

        //標題
        if( JieMetroCityDAO.currentCity.equals("Taoyuan") ){
            setTitle("時刻表查詢");
        }else{
            setTitle("路線查詢");
        }
        // The city label is shown as a subtitle only when the current city differs from the
        // default city.
        if( !JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.currentCity) ){
            setSubtitle( JieMetroCityDAO.getCityLabel(JieMetroCityDAO.currentCity) );
        }
        // This list is used here only to pick the fallback departure station.
        stationList = JieMetroStationDAO.getStationList();

        updateHeaderContentHeight( getToolbarHeight() + EvsaFenTools.dpToPx(250) ); //標題區高度

        //標題區內容
        queryRouteContent = new JieMetroQueryRouteContent();
        // Slot 0 may carry a preset departure station; without it the first listed station is
        // used, so an empty list would make get(0) throw.
        if( passObject.getObject(0) != null ){
            queryRouteContent.fromStation = (JieMetroStation) passObject.getObject(0);
            JieTips.show("已設定"+ queryRouteContent.fromStation.name +"為出發站", JieColor.green);
        }else {
            queryRouteContent.fromStation = stationList.get(0);
        }
        // The default arrival station is derived from the departure station, so this must run
        // after fromStation is set.
        queryRouteContent.toStation = JieMetroStationDAO.getDefaultQueryStation( queryRouteContent.fromStation );
        addHeaderContent(queryRouteContent);
        addHeaderContentCompleteCallback(new JieCallback() {@Override public void onComplete(Object r, JiePassObject passObject) {}});

        //主要內容
        queryRouteListContent = new JieMetroQueryRouteListContent();
        addBodyContent(queryRouteListContent);
        addBodyContentCompleteCallback(new JieCallback() {@Override public void onComplete(Object r, JiePassObject passObject) {}});

        //啟動浮動按鈕
        enableFloatingActionButton(false, new JieCallback() {
            @Override
            public void onComplete(Object r, JiePassObject passObject) {
                doQuery();
            }
        });

        enableBodyBannerAd(); //主要內容條廣告
    }


    //查詢
    public void doQuery(){
        // Stations are compared by name, so two objects with the same name count as one station,
        // and then nothing is recorded or opened.
        if( !queryRouteContent.fromStation.name.equals(queryRouteContent.toStation.name) ){
            // The query is stored before the list update so the refreshed list already includes
            // it; the four arguments fill slots 0 to 3 of JieMetroRouteActivity, which replaces a
            // null date or time with today and the current time.
            JieMetroQueryDAO.insertQuery(queryRouteContent.fromStation, queryRouteContent.toStation); //紀錄查詢
            queryRouteListContent.update();
            openActivity(JieMetroRouteActivity.class, queryRouteContent.fromStation, queryRouteContent.toStation, queryRouteContent.date, queryRouteContent.time);
        }else{
            JieTips.show("出發與到達站不能相同喔！", JieColor.red);
        }
    }


    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);
        // Both slots must be set or nothing changes. Slot 0 holds the mode code the selector
        // screens use: 0 departure, 1 arrival, 2 date, 3 time. For example, (1, station X)
        // replaces toStation with X. An unknown code changes no field but still triggers update.
        if( passObject.getObject(0) != null && passObject.getObject(1) != null ){
            switch (passObject.getInt(0)){
                case 0: queryRouteContent.fromStation = (JieMetroStation)passObject.getObject(1); break; //設定出發站
                case 1: queryRouteContent.toStation = (JieMetroStation)passObject.getObject(1); break; //設定目的站
                case 2: queryRouteContent.date = passObject.getString(1); break; //設定日期
                case 3: queryRouteContent.time = passObject.getString(1); break; //設定時間
            }
            queryRouteContent.update();
        }
    }


    //設定選單
    @Override
    protected void addToolbarMenu() {
        // clickToolbarMenu matches these labels by their text, so a renamed label must be changed
        // in both places.
        addToolbarMenu("清除查詢記錄", R.drawable.ic_delete);
        addToolbarMenu("最近車站", R.drawable.ic_my_location); //最近車站
        super.addToolbarMenu();
    }


    //點選選單
    @Override
    protected void clickToolbarMenu(int index, String label) {
        super.clickToolbarMenu(index, label);

        if (label.equals("最近車站")) {

            // Loading is closed only on a lastLocation result or on failure; a changedLocation
            // result just stops location updates.
            showLoading(); //顯示 loading

            JieTips.show("正在定位中...");
            JieLocationTools.getLocation(new JieResponse() {
                @Override
                public void onSuccess(Object r, JiePassObject passObject) {
                    if (r.equals("lastLocation")) {
                        closeLoading(); //關閉 loading
                        // The first entry of a freshly fetched station list is treated as the
                        // nearest station; it is final so the confirm callback can capture it.
                        final JieMetroStation nearestStation = JieMetroStationDAO.getStationList().get(0);
                        if( queryRouteContent.fromStation.name.equals(nearestStation.name) ){ //目前出發車站就是最近車站
                            JieTips.show("目前出發車站『"+queryRouteContent.fromStation.name+"』已經是目前最近的車站", JieColor.lightGreen );
                        }else {
                            // The departure station is replaced only if the user taps the action,
                            // and the arrival station is not recomputed; doQuery still rejects
                            // equal names.
                            JieTips.show("最近車站："+nearestStation.name+"\n是否要設定為出發車站？", "設定為出發車站", JieColor.primary, new JieCallback() {
                                @Override
                                public void onComplete(Object r, JiePassObject passObject) {
                                    queryRouteContent.fromStation = nearestStation; //設定最近車站為出發站
                                    JieTips.show("已設定 『"+ queryRouteContent.fromStation.name +"』為出發車站", JieColor.green);
                                    queryRouteContent.update();
                                }
                            });
                        }
                    } else if (r.equals("changedLocation")) {
                        JieLocationTools.stopUpdate();
                    }
                }

                @Override
                public void onFailure(String reason, JiePassObject passObject) {
                    closeLoading(); //關閉 loading
                    JieTips.show(reason, JieColor.red);
                }

            });

        }else if( label.equals("清除查詢記錄") ){
            JieTips.show("要清除所有查詢記錄嗎？", "清除查詢記錄", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object r, JiePassObject passObject) {
                    // showInterstitialAd returns false when no ad is shown. In that case the clear
                    // runs at once; otherwise it runs only after the ad closes. Either way it runs
                    // exactly once.
                    if (!showInterstitialAd(new JieCallback() {
                        @Override public void onComplete(Object r, JiePassObject passObject) { //關閉
                            doClearQuery();
                        }
                    })) { //廣告未顯示
                        doClearQuery();
                    }
                }
            });
        }

    }


    //清除查詢紀錄
    private void doClearQuery(){
        // Stored queries are cleared first, then the list is refreshed so it shows the empty
        // history.
        JieMetroQueryDAO.clear();
        JieTips.show("已清除所有查詢記錄", JieColor.orange);
        queryRouteListContent.update(); //更新查詢記錄
    }


    //點選旅館/訂房處理
    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The passed location is ignored and the current city's location is used instead.
        super.openHotelSiteActivity(  JieMetroCityDAO.getCurrentCityLocation()  );
    }
}
