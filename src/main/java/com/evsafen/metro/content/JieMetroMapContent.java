/*
 * Shows the current city's stations as circular name markers on a map, centers the camera, and
 * draws one polyline per entry in the station route map. The station list comes from
 * JieMetroCityDAO.currentCity, while the polylines come from JieMetroStationDAO.getPolyLineMap
 * without a city argument. Tapping a marker shows a tip, and confirming the tip runs the same path
 * as tapping the info window, which opens the station detail screen. Callers may set station
 * before initMap runs so the map opens focused on it.
 */
package com.evsafen.metro.content;

import com.google.android.gms.maps.model.Marker;
import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.content.JieUIMapContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 捷運地圖
 */
public class JieMetroMapContent extends JieUIMapContent {

    /**
     * When set before initMap, the camera goes to this station at zoom 16; when null, it goes to
     * the default query station at zoom 14.
     */
    public JieMetroStation station = null;

    @Override
    public void initMap() {

        ArrayList<JieMetroStation> stationList = JieMetroStationDAO.getMapStationList(JieMetroCityDAO.currentCity);

        // 新增車站標記
        addStationMarks(stationList);

        // 移動到指定車站，未指定時移動到預設車站
        if (station != null) {
            JieLocation stationLocation = JieMetroStationDAO.getStationCityLocation(station);
            moveTo(stationLocation, 16, false);
        } else {
            // The list must hold at least one station, because its first entry is what
            // getDefaultQueryStation is given to find the starting point.
            JieLocation defaultLocation = JieMetroStationDAO.getStationCityLocation(JieMetroStationDAO.getDefaultQueryStation(stationList.get(0)));
            moveTo(defaultLocation, 14, false);
        }

        // 繪製車站路線
        HashMap<String, ArrayList<JieLocation>> stationRouteLocationMap = JieMetroStationDAO.getPolyLineMap();
        drawStationPolyLine(stationRouteLocationMap);

    }

    private void addStationMarks(ArrayList<JieMetroStation> stationList) {
        for (JieMetroStation jieMetroStation : stationList) {
            JieLocation stationLocation = JieMetroStationDAO.getStationCityLocation(jieMetroStation);
            // The marker title is "number name", the snippet is the distance and walk time, and
            // the station is passed last so that the click handlers can read it back from
            // marker.getTag().
            addMarker(JieMetroStationDAO.getStationNameCircleTextViewBitmap(activity, jieMetroStation),
                    jieMetroStation.number + " " + stationLocation.name,
                    JieLocationTools.getDistanceAndWalkTimeString(jieMetroStation.distance),
                    stationLocation,
                    jieMetroStation);
            // An anchor of (0.5, 0.5) centers the circle bitmap on the station's coordinate
            // instead of the map's default bottom-center point.
            getMarker(jieMetroStation).setAnchor(0.5f, 0.5f);
        }
    }

    private void drawStationPolyLine(HashMap<String, ArrayList<JieLocation>> stationRouteLocationMap) {
        // Each key doubles as the color key for JieColor.getColor, so a line's color follows from
        // its key, and null lists are skipped.
        for (String key : stationRouteLocationMap.keySet()) {
            ArrayList<JieLocation> locationList = stationRouteLocationMap.get(key);
            if (locationList != null) {
                drawPolyline(locationList, JieColor.getColor(key), EvsaFenTools.dpToPx(5));
            }
        }
    }

    @Override
    public void clickMarker(final Marker marker) {
        // This local station shadows the field; it is the tapped marker's station, not the one
        // used to center the map.
        JieMetroStation station = (JieMetroStation) marker.getTag();
        if (station != null) {
            JieLocation location = JieMetroStationDAO.getStationCityLocation(station);
            // The tip is tinted with the station's line color, and its callback forwards to
            // clickInfoWindow with the same marker.
            JieTips.show(station.number + " " + location.name + "\n(" + station.line + ")", "車站資訊", JieColor.getColor(station.color), new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject extra) {
                    JieMetroMapContent.this.clickInfoWindow(marker);
                }
            });
        }
    }

    @Override
    public void clickInfoWindow(Marker marker) {
        JieMetroStation station = (JieMetroStation) marker.getTag();
        if (station != null) {
            // The detail screen receives every station matching this sid, number, name and city,
            // not just the single tapped object.
            openActivity(JieMetroStationDetailActivity.class, JieMetroStationDAO.getStationListByParamsAndCity(station.sid, station.number, station.name, station.city));
        }
    }

}
