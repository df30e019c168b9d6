/*
 * Unlike the Maps library's Marker, which has no public constructor and is made only by
 * GoogleMap.addMarker, this one is built directly around a View, and setAnchor redraws that View.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.view.View;

/*
 * Stand-in for Google Play services Maps, which is not served here: a marker that MapView keeps
 * and draws (position, title, snippet, icon, tag and anchor).
 */
public class Marker {
    private final View map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Bitmap icon;
    private Object tag;
    // The icon point placed on the position, as fractions of its size: bottom centre by default.
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    /**
     * A marker drawn by map; a null icon is drawn as a plain dot.
     */
    public Marker(View map, LatLng position, String title, String snippet, Bitmap icon) {
        this.map = map;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Sets which point of the icon (fractions of its width and height) sits on the position.
     */
    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        map.invalidate();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
