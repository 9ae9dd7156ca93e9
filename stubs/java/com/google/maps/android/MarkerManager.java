// Stand-in for android-maps-utils (a library for Google Play services maps, a renderer whose real
// packages need Google Play services, absent here): the markers one owner (the cluster renderer)
// has put on the map.
package com.google.maps.android;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {
    private MarkerManager() {
    }

    public static class Collection {
        private final List<Marker> markers = new ArrayList<>();

        public void add(Marker m) {
            markers.add(m);
        }

        /** Takes every marker of this collection off the map. */
        public void clear() {
            for (Marker m : markers) {
                m.remove();
            }
            markers.clear();
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(markers);
        }
    }
}
