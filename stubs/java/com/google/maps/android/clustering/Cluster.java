// Stand-in for android-maps-utils (a library for Google Play services maps, a renderer whose real
// packages need Google Play services, absent here): items grouped around one position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
