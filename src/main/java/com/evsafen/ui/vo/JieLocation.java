/*
 * Plain value holder for a place; the coordinates are stored as given with no range check, and
 * iconResource stays 0 unless set afterwards.
 */
package com.evsafen.ui.vo;

/**
 * A named place with coordinates and an optional icon (drawable id, 0 for none).
 */
public class JieLocation {
    public String name;
    public String desc;
    public double lat;
    public double lng;
    public int iconResource = 0;

    public JieLocation(String name, String desc, double lat, double lng) {
        this.name = name;
        this.desc = desc;
        this.lat = lat;
        this.lng = lng;
    }
}
