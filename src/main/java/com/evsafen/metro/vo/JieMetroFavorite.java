/*
 * Saves a favourite route by copying the identifying strings of both stations when the object is
 * built. It keeps no reference to the station objects, so later changes to them do not affect it.
 */
package com.evsafen.metro.vo;

import com.evsafen.metro.data.JieMetroCityDAO;

/**
 * A favourite route: both stations' sid, number and name, and the network key.
 */
public class JieMetroFavorite {
    public String city;
    public String fromStationSid;
    public String fromStationNumber;
    public String fromStationName;
    public String toStationSid;
    public String toStationNumber;
    public String toStationName;

    /**
     * The network is the departure station's city, or currentCity when it has none.
     */
    public JieMetroFavorite(JieMetroStation from, JieMetroStation to) {
        // currentCity is read only here, at construction. Example: a departure station with city
        // "" takes whatever currentCity holds at that moment, and a later change of currentCity
        // does not touch this favourite.
        city = from.city != null && !from.city.isEmpty() ? from.city : JieMetroCityDAO.currentCity;
        fromStationSid = from.sid;
        fromStationNumber = from.number;
        fromStationName = from.name;
        toStationSid = to.sid;
        toStationNumber = to.number;
        toStationName = to.name;
    }
}
