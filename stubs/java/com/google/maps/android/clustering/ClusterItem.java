// Stand-in for android-maps-utils (a library for Google Play services maps, a renderer whose real
// packages need Google Play services, absent here): a thing the cluster manager places on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
