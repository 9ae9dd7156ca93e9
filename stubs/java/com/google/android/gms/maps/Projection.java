// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): Web Mercator maths between the map's points and the view's pixels for one camera.
// The world is 256 dp wide at zoom 0 and doubles with each zoom step.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double[] centre;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = worldSize(camera.zoom, density);
        this.centre = toWorld(camera.target, worldSize);
        this.width = width;
        this.height = height;
    }

    static double worldSize(double zoom, float density) {
        return 256 * density * Math.pow(2, zoom);
    }

    static double[] toWorld(LatLng p, double size) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        double x = (p.longitude / 360 + 0.5) * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[] {x, y};
    }

    static LatLng fromWorld(double x, double y, double size) {
        double n = Math.PI * (1 - 2 * y / size);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), (x / size - 0.5) * 360);
    }

    public Point toScreenLocation(LatLng p) {
        double[] w = toWorld(p, worldSize);
        return new Point((int) Math.round(w[0] - centre[0] + width / 2.0), (int) Math.round(w[1] - centre[1] + height / 2.0));
    }

    public LatLng fromScreenLocation(Point p) {
        return fromWorld(centre[0] + p.x - width / 2.0, centre[1] + p.y - height / 2.0, worldSize);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, height));
        LatLng northeast = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /** Pixels per metre at a latitude, for drawing circles. */
    double pixelsPerMetre(double latitude) {
        return worldSize / (2 * Math.PI * 6371009 * Math.cos(Math.toRadians(latitude)));
    }
}
