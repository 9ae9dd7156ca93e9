// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): a line through points that the map keeps in memory and draws.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends MapShape {
    private final List<LatLng> points;
    private final int color;

    /** Made by the stand-in GoogleMap.addPolyline, which passes its line list and view. */
    public Polyline(PolylineOptions o, List<Object> owner, View view) {
        super(owner, view);
        points = new ArrayList<>(o.points);
        color = o.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }
}
