/*
 * Keeps degrees unclamped and unwrapped, unlike Play services.
 */
package com.google.android.gms.maps.model;

/*
 * Stand-in for Google Play services Maps, which is not served here: a geographic position in
 * degrees, as MapView, Marker and Polyline keep it.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + "," + longitude + ")";
    }
}
