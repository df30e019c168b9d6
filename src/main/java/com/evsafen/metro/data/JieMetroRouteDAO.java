/*
 * Routes a station-to-station query to the per-network DAO chosen by JieMetroCityDAO.currentCity,
 * passing the same from, to and response through. Only the Taoyuan branch uses now and tomorrow,
 * calling a timetable-based query; every other branch drops them. A key that matches no case does
 * nothing, so the response is never handed to any handler.
 */
package com.evsafen.metro.data;

import com.evsafen.metro.data.city.JieMetroKaohsiungDAO;
import com.evsafen.metro.data.city.JieMetroLightKaohsiungDAO;
import com.evsafen.metro.data.city.JieMetroNewTaipeiAnkengDAO;
import com.evsafen.metro.data.city.JieMetroNewTaipeiDanhaiDAO;
import com.evsafen.metro.data.city.JieMetroTaichungDAO;
import com.evsafen.metro.data.city.JieMetroTaipeiDAO;
import com.evsafen.metro.data.city.JieMetroTaoyuanDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.handler.JieResponse;

public class JieMetroRouteDAO {
    public static void queryRoute(JieMetroStation from, JieMetroStation to, String now, String tomorrow, JieResponse response) {
        // The network comes from the global selection, not from the two stations passed in.
        switch (JieMetroCityDAO.currentCity) {
            case JieMetroCityDAO.TAIPEI:
                JieMetroTaipeiDAO.queryRoute(from, to, response);
                break;
            case JieMetroCityDAO.NEW_TAIPEI_ANKENG:
                JieMetroNewTaipeiAnkengDAO.queryRoute(from, to, response);
                break;
            case JieMetroCityDAO.NEW_TAIPEI_DANHAI:
                JieMetroNewTaipeiDanhaiDAO.queryRoute(from, to, response);
                break;
            case JieMetroCityDAO.TAOYUAN:
                JieMetroTaoyuanDAO.queryTimeTableRoute(from, to, now, tomorrow, response);
                break;
            case JieMetroCityDAO.KAOHSIUNG:
                JieMetroKaohsiungDAO.queryRoute(from, to, response);
                break;
            case JieMetroCityDAO.LIGHT_KAOHSIUNG:
                JieMetroLightKaohsiungDAO.queryRoute(from, to, response);
                break;
            case JieMetroCityDAO.TAICHUNG:
                JieMetroTaichungDAO.queryRoute(from, to, response);
                break;
        }
    }
}
