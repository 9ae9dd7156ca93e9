// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): a map without tiles that keeps its markers, circles, lines, camera and listeners in
// memory. The MapView draws them and turns touches into clicks, long clicks and pans; camera moves
// tell the move-started listener at once and the idle listener in a later main-thread message.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 0;
    static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /** True when the click is consumed; false lets the map centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final MapView view;
    private final UiSettings uiSettings;
    /** Markers, circles and lines in the order they were added (the drawing order). */
    final List<Object> shapes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mapType;
    private boolean myLocationEnabled;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean idlePending;
    private boolean panning;

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;

    GoogleMap(MapView view, GoogleMapOptions options) {
        this.view = view;
        this.uiSettings = new UiSettings(options);
        this.mapType = options.mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener l) {
        mapLongClickListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerClickListener = l;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener l) {
        cameraIdleListener = l;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) {
        cameraMoveStartedListener = l;
    }

    /** Showing the device location needs a location permission granted to the app. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, shapes, view);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, shapes, view);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, shapes, view);
    }

    public void clear() {
        shapes.clear();
        view.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(cameraFor(update), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        cameraIdle();
    }

    /** The stand-in's own read-out: markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return shapesOf(Marker.class);
    }

    /** The stand-in's own read-out: circles on the map. */
    public List<Circle> getCircles() {
        return shapesOf(Circle.class);
    }

    /** The stand-in's own read-out: lines on the map. */
    public List<Polyline> getPolylines() {
        return shapesOf(Polyline.class);
    }

    <T> List<T> shapesOf(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object shape : shapes) {
            if (type.isInstance(shape)) {
                list.add(type.cast(shape));
            }
        }
        return list;
    }

    private CameraPosition cameraFor(CameraUpdate u) {
        if (u.bounds == null) {
            float zoom = Float.isNaN(u.zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, u.zoom));
            return new CameraPosition(u.target, zoom);
        }
        // At zoom 0 the bounds span (dx, dy) pixels; each zoom step doubles that.
        double size = Projection.worldSize(0, density());
        double[] sw = Projection.toWorld(u.bounds.southwest, size);
        double[] ne = Projection.toWorld(u.bounds.northeast, size);
        double dx = Math.abs(ne[0] - sw[0]);
        double dy = Math.abs(sw[1] - ne[1]);
        double fit = Math.min((width() - 2.0 * u.padding) / dx, (height() - 2.0 * u.padding) / dy);
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        LatLng centre = Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, size);
        return new CameraPosition(centre, zoom);
    }

    private void moveTo(CameraPosition position, int reason) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        camera = position;
        view.postInvalidate();
    }

    private void cameraIdle() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(() -> {
            idlePending = false;
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    /** A tap at view pixel (x, y): the topmost marker under it is clicked, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        List<Marker> markers = getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Point p = projection.toScreenLocation(m.getPosition());
            Bitmap icon = view.iconOf(m);
            if (x >= p.x - icon.getWidth() / 2f && x <= p.x + icon.getWidth() / 2f && y >= p.y - icon.getHeight() && y <= p.y) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    moveTo(new CameraPosition(m.getPosition(), camera.zoom), OnCameraMoveStartedListener.REASON_API_ANIMATION);
                    cameraIdle();
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void longPress(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A finger drag of (dx, dy) pixels moves the camera the same way; the first one starts a move. */
    void pan(float dx, float dy) {
        if (!uiSettings.gesturesEnabled) {
            return;
        }
        Point centre = new Point(width() / 2 + Math.round(dx), height() / 2 + Math.round(dy));
        LatLng target = getProjection().fromScreenLocation(centre);
        if (!panning) {
            panning = true;
            moveTo(new CameraPosition(target, camera.zoom), OnCameraMoveStartedListener.REASON_GESTURE);
        } else {
            camera = new CameraPosition(target, camera.zoom);
            view.postInvalidate();
        }
    }

    void gestureEnded() {
        if (panning) {
            panning = false;
            cameraIdle();
        }
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    /** The view's size once laid out, the screen's before. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private float density() {
        return metrics().density;
    }
}
