/*
 * Turns two locations into a directions request, either as place names or as coordinates, and
 * sends it through JieHttpClient. The JSON reply is flattened into routes that each hold one
 * ordered step list. Control runs from getRouteListByName or getRouteListByLocation to
 * getRouteList, then into the HTTP callback, and from there to parseRouteList, parseStep and text.
 * The methods are static and keep no state between calls.
 */
package com.evsafen.directions.data;

import com.evsafen.directions.vo.JieDirectionsRoute;
import com.evsafen.directions.vo.JieDirectionsStep;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Transit directions from a directions service that answers in the shape of the Google Directions
 * API (routes[].legs[].steps[]). onSuccess gets an ArrayList of JieDirectionsRoute, first route
 * first; a status other than OK, or no route, gives onFailure with the status.
 */
public class JieDirectionsDAO {

    /**
     * Asks by place names, with each location's desc (e.g. "高雄市") added as region context.
     */
    public static void getRouteListByName(JieLocation from, JieLocation to, String transitMode, JieResponse response) {
        getRouteList(placeName(from), placeName(to), transitMode, response);
    }

    /**
     * Asks by coordinates ("lat,lng").
     */
    public static void getRouteListByLocation(JieLocation from, JieLocation to, String transitMode, JieResponse response) {
        // Coordinates are plain double concatenation, so lat 22.6 and lng 120.3 give "22.6,120.3";
        // encode later turns the comma into %2C.
        getRouteList(from.lat + "," + from.lng, to.lat + "," + to.lng, transitMode, response);
    }

    private static String placeName(JieLocation location) {
        // Example: name "Central" with desc "高雄市" gives "Central,高雄市"; a null or empty desc gives
        // the name alone.
        return location.desc == null || location.desc.isEmpty() ? location.name : location.name + "," + location.desc;
    }

    private static void getRouteList(String origin, String destination, String transitMode, JieResponse response) {
        // The mode is fixed to transit and transitMode only narrows it. Every value is
        // URL-encoded, so commas and spaces inside names cannot split the query string.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + encode(origin)
                + "&destination=" + encode(destination) + "&mode=transit&transit_mode=" + encode(transitMode) + "&language=zh-TW";
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {
                try {
                    // A body that is not valid JSON throws here and is reported through onFailure
                    // with the exception text.
                    JSONObject json = new JSONObject(result.toString());
                    ArrayList<JieDirectionsRoute> routeList = parseRouteList(json.optJSONArray("routes"));
                    // Both checks are needed: an OK status with no routes still fails, and the
                    // message is then "OK". A missing routes array parses to an empty list, so
                    // that case fails too.
                    if (json.optString("status").equals("OK") && !routeList.isEmpty()) {
                        response.onSuccess(routeList);
                    } else {
                        // optString yields "" when the status key is absent, so the failure
                        // message can be empty.
                        response.onFailure(json.optString("status"));
                    }
                } catch (Exception e) {
                    // The caller's onSuccess runs inside this try, so an exception it throws also
                    // ends up here as an onFailure call.
                    response.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                // A transport failure is passed on with its message unchanged; the pass object is
                // dropped.
                response.onFailure(message);
            }
        });
    }

    /**
     * Every leg's steps are appended to one list per route, keeping their order; a null routes
     * array gives an empty list.
     */
    private static ArrayList<JieDirectionsRoute> parseRouteList(JSONArray routes) {
        ArrayList<JieDirectionsRoute> routeList = new ArrayList<>();
        for (int r = 0; routes != null && r < routes.length(); r++) {
            JieDirectionsRoute route = new JieDirectionsRoute();
            JSONArray legs = routes.optJSONObject(r).optJSONArray("legs");
            for (int l = 0; legs != null && l < legs.length(); l++) {
                JSONArray steps = legs.optJSONObject(l).optJSONArray("steps");
                for (int s = 0; steps != null && s < steps.length(); s++) {
                    // Example: a route whose two legs have 3 and 2 steps yields one route with 5
                    // steps.
                    route.stepList.add(parseStep(steps.optJSONObject(s)));
                }
            }
            routeList.add(route);
        }
        return routeList;
    }

    private static JieDirectionsStep parseStep(JSONObject json) {
        JieDirectionsStep step = new JieDirectionsStep();
        step.mode = json.optString("travel_mode");
        // text returns "" for any missing object on the path, so a walking step without
        // transit_details ends up with empty stops and line.
        step.time = text(json, "duration", "text");
        step.departureStop = text(json, "transit_details", "departure_stop", "name");
        step.arrivalStop = text(json, "transit_details", "arrival_stop", "name");
        step.line = text(json, "transit_details", "line", "name");
        // When the line has no name, its short_name is used instead.
        if (step.line.isEmpty()) {
            step.line = text(json, "transit_details", "line", "short_name");
        }
        String headsign = text(json, "transit_details", "headsign");
        // The regex strips tags but leaves entities: "Walk to <b>X</b>" becomes "Walk to X", and
        // "&amp;" stays as written.
        step.desc = headsign.isEmpty() ? json.optString("html_instructions").replaceAll("<[^>]*>", "") : "往" + headsign;
        return step;
    }

    /**
     * The text at the end of a path of keys, or "" when a part is missing.
     */
    private static String text(JSONObject json, String... path) {
        // All keys except the last are walked as nested objects. For
        // ("transit_details","line","name") it enters transit_details, then line, and then reads
        // name. A missing object makes json null and ends the walk; a one-key path skips the loop.
        for (int i = 0; json != null && i < path.length - 1; i++) {
            json = json.optJSONObject(path[i]);
        }
        return json == null ? "" : json.optString(path[path.length - 1]);
    }

    private static String encode(String text) {
        // Form encoding with UTF-8: a space becomes "+" and non-ASCII characters become %XX byte
        // escapes.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
