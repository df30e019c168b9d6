/*
 * Records a queried station pair as plain strings and rebuilds station objects only when they are
 * asked for. getFromStation and getToStation both go through findStation. findStation looks the
 * sid up in JieMetroStationDAO within the stored network, and builds a minimal station when the
 * lookup finds none.
 */
package com.evsafen.metro.vo;

import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroStationDAO;

/**
 * A recent route query. It keeps only what names the pair (network, sid, number, name), so the
 * same pair always serialises to the same JSON; the stations are looked up again when needed.
 */
public class JieMetroQuery {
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
    public JieMetroQuery(JieMetroStation from, JieMetroStation to) {
        // currentCity is read once, when the object is built; after that the query keeps its own
        // city.
        city = from.city != null && !from.city.isEmpty() ? from.city : JieMetroCityDAO.currentCity;
        fromStationSid = from.sid;
        fromStationNumber = from.number;
        fromStationName = from.name;
        toStationSid = to.sid;
        toStationNumber = to.number;
        toStationName = to.name;
    }

    public JieMetroStation getFromStation() {
        return findStation(fromStationSid, fromStationNumber, fromStationName);
    }

    public JieMetroStation getToStation() {
        return findStation(toStationSid, toStationNumber, toStationName);
    }

    /**
     * The station of this network with that sid, else one built from the stored fields.
     */
    private JieMetroStation findStation(String sid, String number, String name) {
        // The stored city is used, not the current one, so a query saved under another network
        // still resolves there.
        JieMetroStation station = JieMetroStationDAO.getStationBySidAndCity(sid, city);
        // The fallback station has only city, sid, number and name set. Its lat and lng stay 0 and
        // its other strings keep their "" defaults. Each call builds a new object.
        if (station == null) {
            station = new JieMetroStation();
            station.city = city;
            station.sid = sid;
            station.number = number;
            station.name = name;
        }
        return station;
    }
}
