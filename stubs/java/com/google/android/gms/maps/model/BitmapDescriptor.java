// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): a marker image; the stand-in map draws its bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The stand-in's own read-out: the image the marker shows. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
