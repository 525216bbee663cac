/*
 * Holds one point's lat and lang with two int markers, startPoint and endPoint;
 * TraceDetailResponse carries lists of these points.
 */
package com.elvera.com.orange.model;

import java.io.Serializable;

public class LocationModel implements Serializable {
    public int endPoint;
    public double lang;
    public double lat;
    public int startPoint;

    @Override
    public String toString() {
        // Prints lat first, though lang is declared before it.
        return "LocationModel{" +
                "lat=" + lat +
                ", lang=" + lang +
                ", startPoint=" + startPoint +
                ", endPoint=" + endPoint +
                '}';
    }
}
