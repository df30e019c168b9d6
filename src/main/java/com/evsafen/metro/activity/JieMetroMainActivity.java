/*
 * Metro main menu built on the weather main activity. Before any view is created, intent extras
 * "0" to "4" are read as from station, to station, city, date and time; when both stations are
 * found the route screen opens directly and this activity finishes. Otherwise the normal view is
 * built with the main list and a floating button leading to city choice or route query. The city
 * lives in the static JieMetroCityDAO.currentCity, which the query may change and onResume resets
 * to the default city.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroMainListContent;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.weather.activity.JieWeatherMainActivity;

import java.util.ArrayList;

/**
 * 捷運主功能選單 Activity
 */
public class JieMetroMainActivity extends JieWeatherMainActivity {
    /**
     * 捷運主選單列表 Content
     */
    private JieMetroMainListContent mainListContent = null;

    @Override
    protected void createView(JiePassObject params) {
        // The parent's createView is skipped whenever checkDefaultQuery returns true, meaning the
        // route screen was opened or the lookup threw.
        if (checkDefaultQuery() == false) {
            super.createView(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, undoing any city set by the intent query or elsewhere while this
        // menu is shown.
        JieMetroCityDAO.currentCity = JieMetroCityDAO.defaultCity;
    }

    @Override
    protected void initView(JiePassObject params) {
        super.initView(params);

        // 捷運主選單列表 Content
        mainListContent = new JieMetroMainListContent();
        addBodyContent(mainListContent);

        enableFloatingActionButton(enableHeaderOrBodyBannerAd(), new JieCallback() {
            @Override
            public void onComplete(Object obj, JiePassObject params) {
                // For a "Taiwan" default the city list opens in mode 0 with seven systems; any
                // other default goes straight to the route query.
                if (JieMetroCityDAO.defaultCity.equals("Taiwan")) {
                    openActivity(JieMetroCityActivity.class, 0, new String[]{
                        "Taipei", "Taoyuan", "Taichung", "Kaohsiung",
                        "LightKaohsiung", "NewTaipeiDanhai", "NewTaipeiAnkeng"
                    });
                }
                else {
                    openActivity(JieMetroQueryRouteActivity.class);
                }
            }
        });
    }

    /**
     * 解析 Intent 中 Extra 的第 0 ~ 4 個參數
     * @return true - 已開啟路線查詢 (或查詢時發生錯誤), false - 未開啟
     */
    private boolean checkDefaultQuery() {
        // Both extras "0" and "1" are needed; if either is missing, or reading them throws, the
        // normal view is built.
        try {
            if (getIntent().getStringExtra("0") == null) {
                return false;
            }
            if (getIntent().getStringExtra("1") == null) {
                return false;
            }
        }
        catch (final Exception e) {
            JiePrint.print(e);

            return false;
        }

        try {
            final String fromStationName = getIntent().getStringExtra("0");
            final String toStationName = getIntent().getStringExtra("1");

            // The city is set before the station lookups, so the search uses it; without extra "2"
            // it falls back to "Taipei".
            if (getIntent().getStringExtra("2") != null) {
                JieMetroCityDAO.currentCity = getIntent().getStringExtra("2");
            }
            else {
                JieMetroCityDAO.currentCity = "Taipei";
            }

            // Missing extras use today as yyyy/MM/dd and "05:00"; with only "0" and "1" given, the
            // query runs for Taipei, today, 05:00.
            String date = JieDateTools.getTodayString("yyyy/MM/dd");

            if (getIntent().getStringExtra("3") != null) {
                date = getIntent().getStringExtra("3");
            }

            String time = "05:00";

            if (getIntent().getStringExtra("4") != null) {
                time = getIntent().getStringExtra("4");
            }

            JiePrint.print("fromStationName = " + fromStationName
                    + ", toStationName = " + toStationName
                    + ", city = " + JieMetroCityDAO.currentCity);

            // The names are searched with both other parameters empty, and only the first match of
            // each list is used.
            final ArrayList<JieMetroStation> fromStationList = JieMetroStationDAO.getStationListByParams("", "", fromStationName);
            final ArrayList<JieMetroStation> toStationList = JieMetroStationDAO.getStationListByParams("", "", toStationName);

            // If either station has no match, control reaches the final return false and the
            // normal view is built, yet currentCity keeps the value set above.
            if (fromStationList.size() > 0 && toStationList.size() > 0) {
                openActivity(JieMetroRouteActivity.class,
                        fromStationList.get(0),
                        toStationList.get(0),
                        date,
                        time);
                finish();

                return true;
            }
        }
        catch (final Exception e) {
            // Unlike the first block, a failure here returns true, so the parent's createView is
            // skipped for this activity.
            JiePrint.print(e);

            return true;
        }

        return false;
    }
}
