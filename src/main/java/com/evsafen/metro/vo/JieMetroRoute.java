/*
 * Plain holder for one route result between two stations. Only data starts as ""; every other
 * field is null until something sets it.
 */
package com.evsafen.metro.vo;

/**
 * A route between two stations: fares with their labels, travel time text and the route text
 * (steps joined by "=>", or Taoyuan timetable rows "type,dep,arr,dur#...").
 */
public class JieMetroRoute {
    public String fromStationSid;
    public String toStationSid;
    public String fromStationNumber;
    public String toStationNumber;
    public String fromStationName;
    public String toStationName;
    public String priceALabel;
    public String priceBLabel;
    public String priceCLabel;
    public String priceA;
    public String priceB;
    public String priceC;
    public String time;
    public String data = "";
}
