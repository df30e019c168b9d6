/*
 * Builds station data for the selected network: lists sorted by distance from the user, lookups by
 * name, number, sid or line, a default destination, map markers and per-line polylines.
 * getStationList(city) is the base that every other method goes through; it fetches stations from
 * the network DAO and sets each station's distance before ordering. Methods without a city
 * argument use JieMetroCityDAO.currentCity. The map methods append neighbouring networks only when
 * defaultCity matches, except Kaohsiung, which always gets its light rail.
 */
package com.evsafen.metro.data;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.TextView;

import com.evsafen.metro.data.city.JieMetroKaohsiungDAO;
import com.evsafen.metro.data.city.JieMetroLightKaohsiungDAO;
import com.evsafen.metro.data.city.JieMetroNewTaipeiAnkengDAO;
import com.evsafen.metro.data.city.JieMetroNewTaipeiDanhaiDAO;
import com.evsafen.metro.data.city.JieMetroTaichungDAO;
import com.evsafen.metro.data.city.JieMetroTaipeiDAO;
import com.evsafen.metro.data.city.JieMetroTaoyuanDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieMetroStationDAO {
    public static ArrayList<JieMetroStation> getStationList(String city) {
        ArrayList<JieMetroStation> result = new ArrayList<>();

        // An unlisted city leaves the empty list in place, so callers get an empty result rather
        // than null.
        switch (city) {
            case JieMetroCityDAO.TAIPEI:
                result = JieMetroTaipeiDAO.getStationList();
                break;
            case JieMetroCityDAO.NEW_TAIPEI_ANKENG:
                result = JieMetroNewTaipeiAnkengDAO.getStationList();
                break;
            case JieMetroCityDAO.NEW_TAIPEI_DANHAI:
                result = JieMetroNewTaipeiDanhaiDAO.getStationList();
                break;
            case JieMetroCityDAO.TAOYUAN:
                result = JieMetroTaoyuanDAO.getStationList();
                break;
            case JieMetroCityDAO.KAOHSIUNG:
                result = JieMetroKaohsiungDAO.getStationList();
                break;
            case JieMetroCityDAO.LIGHT_KAOHSIUNG:
                result = JieMetroLightKaohsiungDAO.getStationList();
                break;
            case JieMetroCityDAO.TAICHUNG:
                result = JieMetroTaichungDAO.getStationList();
                break;
        }

        // Distance is written onto each station object before the list goes to orderByKeyList on
        // that same "distance" key, so the loop has to run first.
        for (JieMetroStation station : result) {
            station.distance = JieLocationTools.getDistanceFromUser(station.lat, station.lng);
        }
        result = JieArrayListTools.orderByKeyList("distance", result);
        return result;
    }

    public static ArrayList<JieMetroStation> getStationList() {
        return getStationList(JieMetroCityDAO.currentCity);
    }

    /**
     * The base list comes from getStationList() for currentCity, while city picks which other
     * networks are appended. For TAIPEI with defaultCity TAIPEI, the Taoyuan, Danhai and Ankeng
     * stations follow; with any other default, nothing is added. Kaohsiung adds light-rail
     * stations unconditionally, and Taichung and the Kaohsiung light rail add nothing.
     */
    public static ArrayList<JieMetroStation> getMapStationList(String city) {
        ArrayList<JieMetroStation> result = new ArrayList<>(getStationList());
        switch (city) {
            case JieMetroCityDAO.TAIPEI:
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.TAIPEI)) {
                    result.addAll(getStationList(JieMetroCityDAO.TAOYUAN));
                    result.addAll(getStationList(JieMetroCityDAO.NEW_TAIPEI_DANHAI));
                    result.addAll(getStationList(JieMetroCityDAO.NEW_TAIPEI_ANKENG));
                }
                break;
            case JieMetroCityDAO.NEW_TAIPEI_ANKENG:
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.NEW_TAIPEI_ANKENG)) {
                    result.addAll(getStationList(JieMetroCityDAO.TAIPEI));
                }
                break;
            case JieMetroCityDAO.NEW_TAIPEI_DANHAI:
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.NEW_TAIPEI_DANHAI)) {
                    result.addAll(getStationList(JieMetroCityDAO.TAIPEI));
                }
                break;
            case JieMetroCityDAO.TAOYUAN:
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.TAOYUAN)) {
                    result.addAll(getStationList(JieMetroCityDAO.TAIPEI));
                }
                break;
            case JieMetroCityDAO.KAOHSIUNG:
                result.addAll(getStationList(JieMetroCityDAO.LIGHT_KAOHSIUNG));
                break;
        }
        return result;
    }

    /**
     * Picks a destination to preselect: a fixed station per network, or a second fixed one when
     * current already has the first one's sid, so from and to differ. The starting value, the last
     * list element, survives only for an unlisted network; an empty list throws there. Each get(0)
     * throws if the name lookup finds nothing, and current must be non-null on every listed
     * branch.
     */
    public static JieMetroStation getDefaultQueryStation(JieMetroStation current) {
        ArrayList<JieMetroStation> stationList = getStationList();
        JieMetroStation result = stationList.get(stationList.size() - 1);
        switch (JieMetroCityDAO.currentCity) {
            case JieMetroCityDAO.TAIPEI:
                result = getStationListByParams("051", "BL12", "台北車站").get(0);
                if (current.sid.equals(result.sid)) {
                    result = getStationListByParams("086", "BL11", "西門").get(0);
                }
                break;
            case JieMetroCityDAO.NEW_TAIPEI_ANKENG:
                result = getStationListByParams("K09", "K09", "十四張").get(0);
                if (current.sid.equals(result.sid)) {
                    result = getStationListByParams("K01", "K01", "雙城").get(0);
                }
                break;
            case JieMetroCityDAO.NEW_TAIPEI_DANHAI:
                result = getStationListByParams("V05", "V05", "淡金北新站").get(0);
                if (current.sid.equals(result.sid)) {
                    result = getStationListByParams("V01", "V01", "紅樹林站").get(0);
                }
                break;
            case JieMetroCityDAO.TAOYUAN:
                result = getStationListByParams("A13", "A13", "機場第二航廈").get(0);
                if (current.sid.equals(result.sid)) {
                    result = getStationListByParams("A1", "A1", "台北車站").get(0);
                }
                break;
            case JieMetroCityDAO.KAOHSIUNG:
                result = getStationListByParams("R10", "R10", "美麗島").get(0);
                if (current.sid.equals(result.sid)) {
                    result = getStationListByParams("R16", "R16", "左營").get(0);
                }
                break;
            case JieMetroCityDAO.LIGHT_KAOHSIUNG:
                result = getStationListByParams("C5", "C5", "夢時代").get(0);
                if (current.sid.equals(result.sid)) {
                    result = getStationListByParams("C14", "C14", "哈瑪星").get(0);
                }
                break;
            case JieMetroCityDAO.TAICHUNG:
                result = getStationListByParams("82361949-b015-4435-aab6-75166d4b5681", "9", "市政府").get(0);
                if (current.sid.equals(result.sid)) {
                    result = getStationListByParams("0afa3027-e0cd-43a2-902b-c3081efd3b27", "1", "北屯總站").get(0);
                }
                break;
        }
        return result;
    }

    /**
     * Matches case-insensitively on number and name joined, so a station numbered "BL12" matches
     * "bl1"; failing that, it matches when line equals the query exactly. An empty query matches
     * every station, and a null query throws.
     */
    public static ArrayList<JieMetroStation> queryStationList(String queryString) {
        ArrayList<JieMetroStation> stationList = getStationList();
        ArrayList<JieMetroStation> result = new ArrayList<>();

        for (JieMetroStation station : stationList) {
            if ((station.number + station.name).toUpperCase().contains(queryString.toUpperCase())) {
                result.add(station);
            } else if (station.line.equals(queryString)) {
                result.add(station);
            }
        }

        return result;
    }

    /**
     * Collects distinct line values in the order they first appear in the current network's
     * distance-ordered list.
     */
    public static ArrayList<String> getStationLineList() {
        ArrayList<JieMetroStation> stationList = getStationList();
        ArrayList<String> result = new ArrayList<>();
        for (JieMetroStation station : stationList) {
            if (!result.contains(station.line)) {
                result.add(station.line);
            }
        }
        return result;
    }

    public static ArrayList<JieMetroStation> getStationListByParams(String sid, String number, String name) {
        return getStationListByParamsAndCity(sid, number, name, JieMetroCityDAO.currentCity);
    }

    /**
     * Stations match by name with every "車" and "站" removed from both sides, so "台北車站" and "台北"
     * both compare as "台北" and one query can hit several stations. If number is non-empty and the
     * first match has a different number, the list is reversed; sid is checked only when number is
     * empty. With exactly two matches, this puts the other one first, and callers such as
     * getDefaultQueryStation take index 0.
     */
    public static ArrayList<JieMetroStation> getStationListByParamsAndCity(String sid, String number, String name, String city) {
        ArrayList<JieMetroStation> stationList = getStationList(city);
        ArrayList<JieMetroStation> result = new ArrayList<>();
        String[] removeStrings = {"車", "站"};

        for (JieMetroStation station : stationList) {
            if (JieStringTools.removeStrings(name, removeStrings).equals(JieStringTools.removeStrings(station.name, removeStrings))) {
                result.add(station);
            }
        }

        if (result.size() > 0) {
            JieMetroStation station = result.get(0);
            if (!number.equals("")) {
                if (!station.number.equals(number)) {
                    JieArrayListTools.reverse(result);
                }
            } else if (!sid.equals("")) {
                if (!station.sid.equals(sid)) {
                    JieArrayListTools.reverse(result);
                }
            }
        }

        return result;
    }

    public static JieMetroStation getStationBySid(String sid) {
        return getStationBySidAndCity(sid, JieMetroCityDAO.currentCity);
    }

    /**
     * Linear scan that returns the first station with an equal sid, or null when none match. The
     * full list, distances included, is rebuilt on each call.
     */
    public static JieMetroStation getStationBySidAndCity(String sid, String city) {
        ArrayList<JieMetroStation> stationList = getStationList(city);

        for (JieMetroStation station : stationList) {
            if (station.sid.equals(sid)) {
                return station;
            }
        }

        return null;
    }

    /**
     * Strips every "站" and appends one, so both "西門" and "紅樹林站" end in a single "站"; the second
     * constructor argument is an empty string.
     */
    public static JieLocation getStationCityLocation(JieMetroStation station) {
        JieLocation result = new JieLocation(station.name.replace("站", "") + "站", "", station.lat, station.lng);
        result.iconResource = R.drawable.ic_subway;
        return result;
    }

    /**
     * Renders a 40dp circular label for a map marker. The TextView is added to
     * activity.bodyBannerAdLayout while it is drawn into the bitmap and removed afterwards, so the
     * layout ends as it started; the activity must have that layout available.
     */
    public static Bitmap getStationNameCircleTextViewBitmap(JieUIActivity activity, JieMetroStation station) {
        TextView textView = new TextView(activity);
        activity.bodyBannerAdLayout.addView(textView);

        textView.setText(JieStringTools.breakLine(station.name, 2));
        JieTextViewTools.setBold(textView);
        textView.setText(station.name);
        // Font size follows name length: 2 characters use 12, 3 use 8, 4 use 10 split with
        // breakLine(…, 2), 5 use 8 split the same way, and longer names use 6 split with
        // breakLine(…, 3). A one-character or empty name keeps the default size and the unsplit
        // name.
        if (station.name.length() == 2) {
            JieTextViewTools.setSize(textView, 12);
        } else if (station.name.length() == 3) {
            JieTextViewTools.setSize(textView, 8);
        } else if (station.name.length() == 4) {
            JieTextViewTools.setSize(textView, 10);
            textView.setText(JieStringTools.breakLine(station.name, 2));
        } else if (station.name.length() == 5) {
            JieTextViewTools.setSize(textView, 8);
            textView.setText(JieStringTools.breakLine(station.name, 2));
        } else if (station.name.length() > 5) {
            JieTextViewTools.setSize(textView, 6);
            textView.setText(JieStringTools.breakLine(station.name, 3));
        }

        textView.setGravity(Gravity.CENTER);

        textView.setHeight(EvsaFenTools.dpToPx(40));
        textView.setWidth(EvsaFenTools.dpToPx(40));
        textView.setBackgroundColor(JieColor.white);
        // A corner radius of half the 40dp side makes the background a circle, with a 5dp border
        // in the station's own colour.
        textView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(20), JieColor.white, EvsaFenTools.dpToPx(5), JieColor.getColor(station.color)));

        Bitmap bitmap = JieResource.getBitmapFromView(textView);
        activity.bodyBannerAdLayout.removeView(textView);
        return bitmap;
    }

    /**
     * Returns line polylines keyed by string for the current network, merged the same way as
     * getMapStationList. Taipei gains Taoyuan and both light rails, and each New Taipei light rail
     * or Taoyuan gains Taipei, but only when defaultCity equals the current key; Kaohsiung always
     * gains its light rail. putAll overwrites entries with the same key, so the later network wins
     * on a shared key, and an unlisted network returns the empty map.
     */
    public static HashMap<String, ArrayList<JieLocation>> getPolyLineMap() {
        HashMap<String, ArrayList<JieLocation>> result = new HashMap<>();
        switch (JieMetroCityDAO.currentCity) {
            case JieMetroCityDAO.TAIPEI:
                result = JieMetroTaipeiDAO.getPolyLineMap();
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.TAIPEI)) {
                    result.putAll(JieMetroTaoyuanDAO.getPolyLineMap());
                    result.putAll(JieMetroNewTaipeiDanhaiDAO.getPolyLineMap());
                    result.putAll(JieMetroNewTaipeiAnkengDAO.getPolyLineMap());
                }
                break;
            case JieMetroCityDAO.NEW_TAIPEI_ANKENG:
                result = JieMetroNewTaipeiAnkengDAO.getPolyLineMap();
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.NEW_TAIPEI_ANKENG)) {
                    result.putAll(JieMetroTaipeiDAO.getPolyLineMap());
                }
                break;
            case JieMetroCityDAO.NEW_TAIPEI_DANHAI:
                result = JieMetroNewTaipeiDanhaiDAO.getPolyLineMap();
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.NEW_TAIPEI_DANHAI)) {
                    result.putAll(JieMetroTaipeiDAO.getPolyLineMap());
                }
                break;
            case JieMetroCityDAO.TAOYUAN:
                result = JieMetroTaoyuanDAO.getPolyLineMap();
                if (JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.TAOYUAN)) {
                    result.putAll(JieMetroTaipeiDAO.getPolyLineMap());
                }
                break;
            case JieMetroCityDAO.KAOHSIUNG:
                result = JieMetroKaohsiungDAO.getPolyLineMap();
                result.putAll(JieMetroLightKaohsiungDAO.getPolyLineMap());
                break;
            case JieMetroCityDAO.LIGHT_KAOHSIUNG:
                result = JieMetroLightKaohsiungDAO.getPolyLineMap();
                break;
            case JieMetroCityDAO.TAICHUNG:
                result.putAll(JieMetroTaichungDAO.getPolyLineMap());
                break;
        }
        return result;
    }
}
