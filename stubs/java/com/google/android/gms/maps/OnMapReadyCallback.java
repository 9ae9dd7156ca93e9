// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
