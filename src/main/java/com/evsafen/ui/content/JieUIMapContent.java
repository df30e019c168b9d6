/*
 * Wraps the map view of its layout. initView routes marker and info-window taps to the abstract
 * hooks and asks for the map; once the map is ready, initMap is called. There subclasses add
 * markers and lines through the helpers here, each of which converts JieLocation to LatLng. Every
 * marker keeps a caller's tag, so a tap handler can read its data back and getMarker can find the
 * marker again.
 */
package com.evsafen.ui.content;

import android.graphics.Bitmap;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.vo.JieLocation;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * A content holding a map (the MapView stand-in): subclasses add markers and lines in initMap and
 * answer taps on markers and their info windows.
 */
public abstract class JieUIMapContent extends JieUIContent {
    public MapView mapView;

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_map_content;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mapView = view.findViewById(R.id.mapView);
        // Method references send the map's tap events straight to the hooks, so a subclass only
        // implements them.
        mapView.setOnMarkerClickListener(this::clickMarker);
        mapView.setOnInfoWindowClickListener(this::clickInfoWindow);
        mapView.getMapAsync(this::initMap);
    }

    /**
     * Called once the map is ready (attached to the window).
     */
    public abstract void initMap();

    /**
     * A marker was tapped (its info window is already open).
     */
    public abstract void clickMarker(Marker marker);

    /**
     * A marker's info window was tapped.
     */
    public abstract void clickInfoWindow(Marker marker);

    private static LatLng toLatLng(JieLocation location) {
        return new LatLng(location.lat, location.lng);
    }

    /**
     * Adds a marker with an icon, title and snippet at position, keeping tag as its tag.
     */
    public Marker addMarker(Bitmap icon, String title, String snippet, JieLocation position, Object tag) {
        Marker marker = mapView.addMarker(toLatLng(position), title, snippet, icon);
        // The tag is set on the returned marker, which is what getMarker matches against later.
        marker.setTag(tag);
        return marker;
    }

    /**
     * The first marker added with tag, or null.
     */
    public Marker getMarker(Object tag) {
        for (Marker marker : mapView.getMarkers()) {
            // Matches by identity or by equals, so a null tag finds the first marker without a
            // tag, and equal but distinct tag objects still match.
            if (marker.getTag() == tag || (tag != null && tag.equals(marker.getTag()))) return marker;
        }
        return null;
    }

    /**
     * Centres the map on location at zoom, sliding there when animate.
     */
    public void moveTo(JieLocation location, int zoom, boolean animate) {
        mapView.moveCamera(toLatLng(location), zoom, animate);
    }

    /**
     * Draws a line through points in color, widthPx pixels wide.
     */
    public void drawPolyline(ArrayList<JieLocation> points, int color, int widthPx) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        // Points keep their list order, so the line joins them in that order.
        for (JieLocation point : points) latLngs.add(toLatLng(point));
        mapView.addPolyline(latLngs, color, widthPx);
    }
}
