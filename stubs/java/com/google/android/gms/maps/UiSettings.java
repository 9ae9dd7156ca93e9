// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): the map's controls; the stand-in map pans by touch only while gestures are enabled.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compassEnabled;
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean gesturesEnabled;

    UiSettings(GoogleMapOptions options) {
        compassEnabled = options.compassEnabled;
        gesturesEnabled = !options.liteMode;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
