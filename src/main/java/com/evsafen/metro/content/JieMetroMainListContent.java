/*
 * Builds the home screen menu from JieMetroCityDAO.defaultCity and routes each tap by the row's
 * title. initView picks the first row's title, description and target from the default city, then
 * adds city-specific rows around a fixed set of shared rows. openMenu switches on the same title
 * strings, so a row's title in initView and its case label here must match exactly, or the tap
 * falls through to the base class. Before opening JieMetroQueryRouteActivity, openMenu writes
 * JieMetroCityDAO.currentCity, which is the city the route form reads when it builds its view.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.metro.activity.JieMetroCityActivity;
import com.evsafen.metro.activity.JieMetroFavoriteActivity;
import com.evsafen.metro.activity.JieMetroMapActivity;
import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroSearchStationActivity;
import com.evsafen.metro.activity.JieMetroWebActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.vo.JieMenu;

/**
 * 首頁內容
 */
public class JieMetroMainListContent extends JieUIMainListContent {

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 初始化選單

        Class activityClass = JieMetroQueryRouteActivity.class;
        // These defaults apply to every default city not matched below, such as Taipei, Taichung
        // and Kaohsiung, and they open the route query for that city.
        String menuTitle = "捷運路線查詢";
        String menuDesc = "捷運轉乘路線/票價與行駛時間查詢";
        // In "Taiwan" mode the first row opens the city picker instead, and openMenu catches its
        // title "搭乘查詢".
        if (JieMetroCityDAO.defaultCity.equals("Taiwan")) {
            menuTitle = "搭乘查詢";
            menuDesc = "轉乘路線/時刻表/票價與行駛時間查詢";
            activityClass = JieMetroCityActivity.class;
        } else if (JieMetroCityDAO.defaultCity.equals("Taoyuan")) {
            menuTitle = "機場捷運查詢";
            menuDesc = "機場捷運時刻表/票價與行駛時間查詢";
        } else if (JieMetroCityDAO.defaultCity.equals("NewTaipeiDanhai")) {
            menuTitle = "淡海輕軌查詢";
            menuDesc = "輕軌轉乘路線/票價與行駛時間查詢";
        } else if (JieMetroCityDAO.defaultCity.equals("NewTaipeiAnkeng")) {
            menuTitle = "安坑輕軌查詢";
            menuDesc = "輕軌轉乘路線/票價與行駛時間查詢";
        }
        // The row's color comes from the default city, so it matches that city's line color.
        addMenu("activity", menuTitle, menuDesc, activityClass, "", R.drawable.ic_subway, JieMetroCityDAO.getCityColor(JieMetroCityDAO.defaultCity));

        // 台北市
        if (JieMetroCityDAO.defaultCity.equals("Taoyuan")
                || JieMetroCityDAO.defaultCity.equals("NewTaipeiDanhai")
                || JieMetroCityDAO.defaultCity.equals("NewTaipeiAnkeng")) {
            // Here activityClass is still JieMetroQueryRouteActivity, since "Taiwan" never reaches
            // this branch. openMenu sets currentCity to "Taipei" for this title before opening it.
            addMenu("activity", "台北捷運查詢", "捷運轉乘路線/票價與行駛時間查詢", activityClass, "", R.drawable.ic_subway, JieMetroCityDAO.getCityColor("Taipei"));
        }

        // 高雄市
        if (JieMetroCityDAO.defaultCity.equals("Kaohsiung")) {
            // defaultCity is "Kaohsiung" here, so activityClass is still the route query, and
            // openMenu switches currentCity to "LightKaohsiung" for this title.
            addMenu("activity", "輕軌路線查詢", "輕軌轉乘路線/票價與行駛時間查詢", activityClass, "", R.drawable.ic_subway, JieMetroCityDAO.getCityColor("LightKaohsiung"));
        }

        // 公用
        addMenu("activity", "最愛路線", "常搭路線加入最愛，再次查詢省時快速", JieMetroFavoriteActivity.class, "", R.drawable.ic_favorite, JieColor.red);
        // In "Taiwan" mode openMenu intercepts this title and the next two and opens
        // JieMetroCityActivity instead of the class given here.
        addMenu("activity", "捷運車站查詢", "時刻表/首末班車/車站服務設施等資訊", JieMetroSearchStationActivity.class, "", R.drawable.ic_place, JieColor.yellowDark);
        addMenu("activity", "捷運地圖查詢", "地圖定位搜尋最近捷運站點與導航服務", JieMetroMapActivity.class, "", R.drawable.ic_map, JieColor.green);
        addMenu("activity", "捷運路網圖", "捷運營運系統車站網路路線圖", JieMetroWebActivity.class, "", R.drawable.ic_route, JieColor.orange);

        // 台北
        if (JieMetroCityDAO.defaultCity.equals("Taipei")) {
            // All three Taipei extras share the route query activity, and openMenu tells them
            // apart by title and sets currentCity to "Taoyuan", "NewTaipeiDanhai" or
            // "NewTaipeiAnkeng" before opening it.
            addMenu("activity", "機場捷運查詢", "機場捷運時刻表/票價與行駛時間查詢", activityClass, "", R.drawable.ic_flight, JieColor.purpleDark);
            addMenu("activity", "淡海輕軌查詢", "輕軌轉乘路線/票價與行駛時間查詢", activityClass, "", R.drawable.ic_subway, JieColor.pink);
            addMenu("activity", "安坑輕軌查詢", "輕軌轉乘路線/票價與行駛時間查詢", activityClass, "", R.drawable.ic_subway, JieColor.brown);
        }

        // This row and the next have no case in openMenu, so their taps always go to the base
        // handling.
        addMenu("activity", "路線規劃", "大眾運輸工具搭乘建議路徑與規劃系統", JieUINearbyActivity.class, "", R.drawable.ic_directions, JieColor.purple);
        addMenu("activity", "預訂飯店住宿", "全球飯店搜尋引擎讓您輕鬆訂房比價", JieUIHotelSiteActivity.class, "", R.drawable.ic_hotel, JieColor.blue);

        // Called after every other row has been added.
        addMoreMenu();

    }

    @Override
    public void openMenu(JieMenu menu) {
        // In "Taiwan" mode each case opens JieMetroCityActivity with a mode number (0 route, 1
        // network map, 2 map, 3 station) and the cities to choose from. For example, the network
        // map row passes mode 1 and a list without "LightKaohsiung".
        if (JieMetroCityDAO.defaultCity.equals("Taiwan")) {
            String[] cityCodes = {"Taipei", "Taoyuan", "Taichung", "Kaohsiung", "LightKaohsiung", "NewTaipeiDanhai", "NewTaipeiAnkeng"};
            switch (menu.title) {
                case "搭乘查詢":
                    openActivity(JieMetroCityActivity.class, 0, cityCodes);
                    break;
                case "路線查詢":
                    openActivity(JieMetroCityActivity.class, 0, cityCodes);
                    break;
                case "捷運路網圖":
                    openActivity(JieMetroCityActivity.class, 1, new String[]{"Taipei", "Taoyuan", "Taichung", "Kaohsiung", "NewTaipeiDanhai", "NewTaipeiAnkeng"});
                    break;
                case "捷運車站查詢":
                    openActivity(JieMetroCityActivity.class, 3, cityCodes);
                    break;
                case "捷運地圖查詢":
                    openActivity(JieMetroCityActivity.class, 2, cityCodes);
                    break;
                default:
                    super.openMenu(menu);
                    break;
            }
        } else {
            // For a single default city, rows either set currentCity and open the route query, or
            // open the picker limited to the default city plus a partner city.
            switch (menu.title) {
                case "台北捷運查詢":
                    // currentCity must be written before openActivity, because
                    // JieMetroQueryRouteContent.initView reads it to decide which date and time
                    // controls to show.
                    JieMetroCityDAO.currentCity = "Taipei";
                    openActivity(JieMetroQueryRouteActivity.class);
                    break;
                case "捷運路網圖":
                    // Each single-line city gets a two-entry picker with its own map first and
                    // Taipei second. For example, a "Taoyuan" default shows {"Taoyuan", "Taipei"}.
                    if (JieMetroCityDAO.defaultCity.equals("Taoyuan")) {
                        openActivity(JieMetroCityActivity.class, 1, new String[]{"Taoyuan", "Taipei"});
                    } else if (JieMetroCityDAO.defaultCity.equals("NewTaipeiDanhai")) {
                        openActivity(JieMetroCityActivity.class, 1, new String[]{"NewTaipeiDanhai", "Taipei"});
                    } else if (JieMetroCityDAO.defaultCity.equals("NewTaipeiAnkeng")) {
                        openActivity(JieMetroCityActivity.class, 1, new String[]{"NewTaipeiAnkeng", "Taipei"});
                    } else {
                        // currentCity is the default city here: the home screen resets it on every
                        // resume, after a light rail or airport row has changed it.
                        EvsaFenTools.openURL(JieMetroCityDAO.getCityRouteMapWeb(JieMetroCityDAO.currentCity).url);
                    }
                    break;
                case "輕軌路線查詢":
                    JieMetroCityDAO.currentCity = "LightKaohsiung";
                    openActivity(JieMetroQueryRouteActivity.class);
                    break;
                case "機場捷運查詢":
                    JieMetroCityDAO.currentCity = "Taoyuan";
                    openActivity(JieMetroQueryRouteActivity.class);
                    break;
                case "淡海輕軌查詢":
                    JieMetroCityDAO.currentCity = "NewTaipeiDanhai";
                    openActivity(JieMetroQueryRouteActivity.class);
                    break;
                case "安坑輕軌查詢":
                    JieMetroCityDAO.currentCity = "NewTaipeiAnkeng";
                    openActivity(JieMetroQueryRouteActivity.class);
                    break;
                case "捷運車站查詢":
                    if (JieMetroCityDAO.defaultCity.equals("Taoyuan")) {
                        openActivity(JieMetroCityActivity.class, 3, new String[]{"Taoyuan", "Taipei"});
                    } else if (JieMetroCityDAO.defaultCity.equals("Kaohsiung")) {
                        // Kaohsiung pairs its metro with its light rail rather than with Taipei.
                        openActivity(JieMetroCityActivity.class, 3, new String[]{"Kaohsiung", "LightKaohsiung"});
                    } else if (JieMetroCityDAO.defaultCity.equals("NewTaipeiDanhai")) {
                        openActivity(JieMetroCityActivity.class, 3, new String[]{"NewTaipeiDanhai", "Taipei"});
                    } else if (JieMetroCityDAO.defaultCity.equals("NewTaipeiAnkeng")) {
                        openActivity(JieMetroCityActivity.class, 3, new String[]{"NewTaipeiAnkeng", "Taipei"});
                    } else {
                        // Taipei, Taichung and other defaults use the base handling for station
                        // search.
                        super.openMenu(menu);
                    }
                    break;
                default:
                    super.openMenu(menu);
                    break;
            }
        }
    }
}
