/*
 * Plain value object for one parsed step. Each field starts as "", and the parser only stores
 * optString or text results, so a parsed step holds no null fields.
 */
package com.evsafen.directions.vo;

/**
 * One step of a route. mode is "TRANSIT" or "WALKING"; the stops and line are set for transit
 * steps only (else ""). desc is "往" + headsign for transit, the instruction text otherwise, and
 * time the duration text (e.g. "12分鐘").
 */
public class JieDirectionsStep {
    public String mode = "";
    public String departureStop = "";
    public String arrivalStop = "";
    public String line = "";
    public String desc = "";
    public String time = "";
}
