/*
 * Points, colour and width are fixed at construction, unlike the Maps library's Polyline, which
 * has setters for each.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Google Play services Maps, which is not served here: a line through points that
 * MapView keeps and draws in one colour and width.
 */
public class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(List<LatLng> points, int color, float width) {
        this.points = new ArrayList<>(points);
        this.color = color;
        this.width = width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
