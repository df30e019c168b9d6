/*
 * Holds one route's steps as a flat list, appended in order by the directions parser.
 */
package com.evsafen.directions.vo;

import java.util.ArrayList;

/**
 * One suggested route: the steps of all its legs, in order.
 */
public class JieDirectionsRoute {
    public ArrayList<JieDirectionsStep> stepList = new ArrayList<>();
}
