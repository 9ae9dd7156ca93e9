// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): a circle of a radius in metres that the map keeps in memory and draws.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Circle extends MapShape {
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private int strokeColor;
    private final int fillColor;

    /** Made by the stand-in GoogleMap.addCircle, which passes its circle list and view. */
    public Circle(CircleOptions o, List<Object> owner, View view) {
        super(owner, view);
        center = o.center;
        radius = o.radius;
        strokeWidth = o.strokeWidth;
        strokeColor = o.strokeColor;
        fillColor = o.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        changed();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        changed();
    }

    public int getFillColor() {
        return fillColor;
    }
}
