/*
 * Shows the route between two stations for a given date and time. initView reads the stations,
 * date and time from slots 0 to 3, defaulting the date to today as yyyy/MM/dd and the time to the
 * current time. It then builds a header route view and one body list chosen by city: a timetable
 * list for Taoyuan, a route list otherwise. Once the body is ready, getRoute fetches the route
 * asynchronously and fills both views, or shows an error with a button that opens the city's route
 * map. A toolbar item at favoriteBtnPosition adds or removes the station pair as a favourite.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroRouteContent;
import com.evsafen.metro.content.JieMetroRouteListContent;
import com.evsafen.metro.content.JieMetroRouteTimeTableListContent;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroFavoriteDAO;
import com.evsafen.metro.data.JieMetroQueryDAO;
import com.evsafen.metro.data.JieMetroRouteDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroFavorite;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

/**
 * 捷運轉乘路線
 */
public class JieMetroRouteActivity extends JieUIActivity {
    private JieMetroStation fromStation = null;
    private JieMetroStation toStation = null;
    private String date = null;
    private String time = null;
    private JieMetroRouteContent routeContent = null;
    private JieMetroRouteListContent routeListContent = null;
    private JieMetroRouteTimeTableListContent routeTimeTableListContent = null;
    /**
     * Index of the favourite toolbar item.
     */
    private final int favoriteBtnPosition;

    /**
     * Index 0 is used both to relabel the favourite item and to recognise clicks on it in
     * clickToolbarMenu.
     */
    public JieMetroRouteActivity(){
        favoriteBtnPosition = 0; //加入最愛路線按鈕位置
    }

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        loadInterstitialAd(); //初始化全螢幕廣告

        fromStation = (JieMetroStation) passObject.getObject(0);
        toStation = (JieMetroStation) passObject.getObject(1);
        // Each slot is checked with getObject before getString, so a missing date or time gets a
        // default instead of staying null.
        if( passObject.getObject(2) != null ){
            date = passObject.getString(2);
        }else {
            date = JieDateTools.getTodayString("yyyy/MM/dd"); //今天
        }
        if( passObject.getObject(3) != null ){
            time = passObject.getString(3);
        }else{
            time = JieMetroQueryDAO.getCurrentTime(); //目前時間
        }

        // Without both stations the screen stays empty and routeContent stays null, which is why
        // onResume checks it.
        if( fromStation == null || toStation == null ){
            return;
        }
        setTitle( fromStation.name + " → "+ toStation.name );

        //標題區高度
        updateHeaderContentHeight( getToolbarHeight() + EvsaFenTools.dpToPx(160) );

        //標題區內容
        addHeaderContent(routeContent = new JieMetroRouteContent());
        // Once the header exists, the favourite item is synced and the header is collapsed;
        // getRoute expands it again when a route arrives.
        addHeaderContentCompleteCallback(new JieCallback() {@Override public void onComplete(Object r, JiePassObject passObject) {
            checkFavorite(); //判斷加入最愛路線按鈕
            appBarLayout.setExpanded(false); //收起標題區
        }});

        //主要內容
        if( JieMetroCityDAO.currentCity.equals("Taoyuan") ){
            addBodyContent(routeTimeTableListContent = new JieMetroRouteTimeTableListContent());
        }else{
            addBodyContent(routeListContent = new JieMetroRouteListContent());
        }
        addBodyContentCompleteCallback(new JieCallback() {@Override public void onComplete(Object r, JiePassObject passObject) {
            // The route query starts only after the body content is complete, and it goes through
            // JieDelayCall.delay with a value of 1 rather than running directly.
            JieDelayCall.delay(1, new JieCallback() {
                @Override public void onComplete(Object rr, JiePassObject passObject) {
                    getRoute();
                }
            });
        }});

    }


    //取得路線
    private void getRoute() {
        JieMetroRouteDAO.queryRoute(fromStation, toStation, date, time, new JieResponse() {
            @Override
            public void onSuccess(Object r, JiePassObject passObject) {
                // The result is cast to JieMetroRoute and shared by the header and whichever list
                // is active.
                JieMetroRoute route = (JieMetroRoute) r;
                routeContent.route = route;
                routeContent.update();
                if (JieMetroCityDAO.currentCity.equals("Taoyuan")) {
                    routeTimeTableListContent.route = route;
                    // The timetable list also receives the query time; the route list does not.
                    routeTimeTableListContent.time = time; //時間
                    routeTimeTableListContent.update();
                } else {
                    routeListContent.route = route;
                    routeListContent.update();
                }
                appBarLayout.setExpanded(true); //打開標題區
            }

            @Override
            public void onFailure(String reason, JiePassObject passObject) {
                // Whichever list was created is the non-null one, so the error is shown in the
                // list that exists.
                JieUIListContent listContent = routeListContent != null ? routeListContent : routeTimeTableListContent;
                listContent.showErrorDefaultLayout(reason, "查詢路網圖");
                listContent.enableDefaultLayoutDescButton(new JieCallback() {
                    @Override public void onComplete(Object r, JiePassObject passObject) {
                        // The button opens the route map URL of the current city.
                        EvsaFenTools.openURL(JieMetroCityDAO.getCityRouteMapWeb(JieMetroCityDAO.currentCity).url); //查詢路網圖
                    }
                });
            }
        });
    }


    public void cancelFavorite(){
        // A new favourite built from the station pair identifies the entry to remove; the toolbar
        // item is then reset to its add state.
        JieMetroFavoriteDAO.remove(new JieMetroFavorite(fromStation, toStation));
        JieTips.show("已取消最愛路線", JieColor.orange);
        updateToolbarMenu(favoriteBtnPosition, "加入最愛路線", R.drawable.ic_favorite_border); //設定
    }


    private void checkFavorite(){
        // The label and icon follow whether the pair is stored; for example, a stored pair shows
        // the filled icon and the cancel label.
        if( JieMetroFavoriteDAO.contains(new JieMetroFavorite(fromStation, toStation)) ){
            updateToolbarMenu(favoriteBtnPosition, "取消最愛路線", R.drawable.ic_favorite); //設定
        }else{
            updateToolbarMenu(favoriteBtnPosition, "加入最愛路線", R.drawable.ic_favorite_border); //設定
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Favourites are re-checked on each resume so the item matches storage; the check is
        // skipped when initView returned early.
        if( routeContent != null ) {
            checkFavorite(); //判斷加入最愛路線按鈕
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("加入最愛路線", R.drawable.ic_favorite_border); //加入最愛
    }

    @Override
    protected void clickToolbarMenu(int index, String label) {
        super.clickToolbarMenu(index, label);
        // Unlike the query screen, clicks here are matched by index, not by label.
        if (index == favoriteBtnPosition) {
            // Removal needs confirmation and runs after any interstitial ad closes, or at once if
            // none is shown; adding happens immediately.
            if (JieMetroFavoriteDAO.contains(new JieMetroFavorite(fromStation, toStation))) {
                JieTips.show("確定要取消最愛路線嗎？", "取消最愛路線", JieColor.red, new JieCallback() {
                    @Override
                    public void onComplete(Object r, JiePassObject passObject) {
                        if (!showInterstitialAd(new JieCallback() {
                            @Override public void onComplete(Object r, JiePassObject passObject) { //關閉
                                cancelFavorite();
                            }
                        })) { //廣告未顯示
                            cancelFavorite();
                        }
                    }
                });
            } else {
                // Adding stores the pair, switches the item to its cancel state and offers a
                // shortcut to the favourites screen, which also shows an ad.
                JieMetroFavoriteDAO.insert(new JieMetroFavorite(fromStation, toStation));
                updateToolbarMenu(favoriteBtnPosition, "取消最愛路線", R.drawable.ic_favorite); //設定
                JieTips.show("已加入最愛路線", "查看最愛路線", JieColor.green, new JieCallback() {
                    @Override
                    public void onComplete(Object r, JiePassObject passObject) {
                        openActivity(JieMetroFavoriteActivity.class);
                        showInterstitialAd(); //顯示廣告
                    }
                });
            }
        }
    }


    //點選旅館/訂房處理
    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // Hotel search uses the city location of the destination station and ignores the passed
        // location.
        super.openHotelSiteActivity(JieMetroStationDAO.getStationCityLocation(toStation));
    }
}
