/*
 * Tracks the user's position in the static userLocation and formats distances for display.
 * getLocation checks permission, picks the enabled GPS and network providers, and reports the
 * freshest cached fix. It then registers one listener on both providers; updates arrive on the
 * main looper and replace userLocation. The manager and listener are static, so only one update
 * session exists at a time: a new getLocation call first stops the old one, and stopUpdate ends
 * it. The distance helpers read userLocation at call time.
 */
package com.evsafen.ui.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The user's location (through the system's LocationManager) and distances in kilometres.
 */
public class JieLocationTools {
    /**
     * The last known user position; Taipei Main Station until a fix arrives.
     */
    public static JieLocation userLocation = new JieLocation("台北車站", "", 25.046255, 121.517532);

    /**
     * Kept so that stopUpdate can unregister the listener from the last getLocation call. The
     * manager stays set after stopUpdate.
     */
    private static LocationManager locationManager = null;
    private static LocationListener locationListener = null;

    /**
     * Great-circle (haversine) distance in km.
     */
    public static double getDistanceBetween(double lat1, double lng1, double lat2, double lng2) {
        // Uses a mean Earth radius of 6371 km. Two points 0.01° of latitude apart give about 1.11
        // km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // The atan2 form stays accurate when a is close to 1, which happens for nearly antipodal
        // points.
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double getDistanceFromUser(double lat, double lng) {
        return getDistanceBetween(userLocation.lat, userLocation.lng, lat, lng);
    }

    /**
     * "850公尺" under 1 km, "1.2公里" otherwise.
     */
    public static String getDistanceString(double km) {
        // Metres are rounded, so 0.8496 km gives "850公尺". From 1 km up, one decimal is shown in
        // Locale.US so the separator is always ".", and 12.34 gives "12.3公里".
        return km < 1 ? Math.round(km * 1000) + "公尺" : String.format(Locale.US, "%.1f公里", km);
    }

    /**
     * Walking time at 5 km/h, at least one minute: "步行約N分鐘".
     */
    public static String getWalkTimeString(double km) {
        // 5 km/h is 12 minutes per km. 2.3 km gives round(27.6) = 28, and 0.03 km gives
        // round(0.36) = 0, raised to 1.
        return "步行約" + Math.max(1, Math.round(km / 5 * 60)) + "分鐘";
    }

    /**
     * The distance, followed by the walking time when it is at most 10 km.
     */
    public static String getDistanceAndWalkTimeString(double km) {
        // 10 km still shows the walk, 120 minutes, while 10.1 km shows only "10.1公里".
        return km <= 10 ? getDistanceString(km) + "，" + getWalkTimeString(km) : getDistanceString(km);
    }

    /**
     * Answers onSuccess("lastLocation") with the last known position (or, when there is none, the
     * first fix), then onSuccess("changedLocation") on every update until stopUpdate(); both set
     * userLocation.
     * Without a location permission or an enabled provider it answers onFailure with the reason.
     */
    public static void getLocation(JieResponse response) {
        Context context = JieResource.context;
        // Either permission is enough to continue.
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION) && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            response.onFailure("未取得定位權限，請允許本程式使用定位功能");
            return;
        }
        // Ends any earlier session, so its listener stops calling an older response.
        stopUpdate();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ArrayList<String> providers = new ArrayList<>();
        // Providers are tried in this order, but the cached fix with the latest getTime wins
        // whichever provider gave it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            response.onFailure("請開啟定位服務後再試一次");
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            // Without a last known position, the first fix is reported as the "lastLocation".
            final boolean[] reported = {last != null};
            // reported is a one-element array because the lambda cannot assign a captured local.
            // It becomes true after the first callback.
            locationListener = location -> {
                setUserLocation(location);
                response.onSuccess(reported[0] ? "changedLocation" : "lastLocation");
                reported[0] = true;
            };
            for (String provider : providers) {
                // The minimum interval is 1000 ms and the minimum distance 0 m, so fixes are
                // reported even without movement. Both providers may fire, which gives more
                // callbacks.
                locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            }
            // The listener delivers through the main looper. When getLocation itself runs on the
            // main thread, no update can be handled before this cached fix is reported.
            if (last != null) {
                setUserLocation(last);
                response.onSuccess("lastLocation");
            }
        } catch (SecurityException e) {
            // Thrown by the manager when the permission is not held at call time despite the
            // earlier check.
            response.onFailure("未取得定位權限，請允許本程式使用定位功能");
        }
    }

    /**
     * Stops the location updates started by getLocation.
     */
    public static void stopUpdate() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        // Cleared even without a manager, so a repeated stopUpdate does nothing.
        locationListener = null;
    }

    private static boolean granted(Context context, String permission) {
        // Checking with this process's pid and uid gives the app's own runtime grant state.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private static void setUserLocation(Location location) {
        userLocation = new JieLocation("目前位置", "", location.getLatitude(), location.getLongitude());
    }
}
