// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): the settings a MapView starts with. Lite mode gives a map without gestures.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    boolean compassEnabled = true;
    boolean rotateGestures = true;
    boolean tiltGestures = true;
    boolean zoomControls = true;
    boolean liteMode;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        return this;
    }

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }
}
