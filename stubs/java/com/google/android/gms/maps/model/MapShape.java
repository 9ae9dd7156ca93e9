// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): what markers, circles and polylines share in the stand-in: the map's list that holds
// them and the view that redraws when they change.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

abstract class MapShape {
    private final List<Object> owner;
    private final View view;

    MapShape(List<Object> owner, View view) {
        this.owner = owner;
        this.view = view;
        owner.add(this);
        changed();
    }

    final void changed() {
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        changed();
    }
}
