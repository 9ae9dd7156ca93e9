// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): a marker the map keeps in memory and draws; icon null means the default pin.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker extends MapShape {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private Object tag;

    /** Made by the stand-in GoogleMap.addMarker, which passes its marker list and view. */
    public Marker(MarkerOptions o, List<Object> owner, View view) {
        super(owner, view);
        position = o.position;
        title = o.title;
        icon = o.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The stand-in's own read-out: the image set on the marker, null for the default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
