/*
 * Plain record of one station's identity, place and links. city, sid, name and number start null,
 * the strings from line down start as "", and order, lat, lng and distance start at 0.
 */
package com.evsafen.metro.vo;

/**
 * A station of a network (city key). Its fields are also read by name (sorting, JSON). An empty
 * URL means the station has no such page.
 */
public class JieMetroStation {
    public String city;
    public String sid;
    public String name;
    public String number;
    public String line = "";
    public String color = "";
    public String address = "";
    public String timeTableUrl = "";
    public String lastTimeTableUrl = "";
    public String detailUrl = "";
    public int order;
    public double lat;
    public double lng;
    /**
     * Kilometres from the user.
     */
    public double distance;
}
