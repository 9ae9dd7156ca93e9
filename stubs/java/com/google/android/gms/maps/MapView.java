// Stand-in for Google Play services maps (a renderer whose real packages need Google Play services,
// absent here): a view that fills the room its parent gives it and owns one stand-in GoogleMap,
// handed to getMapAsync callbacks in a posted main-thread message once the view has been laid out
// (so camera moves that fit bounds know its size). It draws the map's circles, lines and markers on
// a plain background (no tiles) and turns touches into marker/map clicks, map long clicks and pans.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap defaultPin;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this, options);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                map.pan(dx, dy);
                return true;
            }
        });
    }

    /** The stand-in keeps no state across instances, so there is nothing to restore. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** The stand-in has no tiles or location to resume. */
    public void onResume() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final Runnable ready = () -> callback.onMapReady(map);
        if (isLaidOut()) {
            new Handler(Looper.getMainLooper()).post(ready);
            return;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                removeOnLayoutChangeListener(this);
                new Handler(Looper.getMainLooper()).post(ready);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        gestures.onTouchEvent(e);
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            map.gestureEnded();
        }
        return true;
    }

    /** The marker's image, or a red pin when it has none; drawn with its bottom centre on the point. */
    Bitmap iconOf(Marker m) {
        if (m.getIcon() != null) {
            return m.getIcon().getBitmap();
        }
        if (defaultPin == null) {
            float d = getResources().getDisplayMetrics().density;
            defaultPin = Bitmap.createBitmap(Math.round(22 * d), Math.round(36 * d), Bitmap.Config.ARGB_8888);
            Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
            pin.setColor(0xffe53935);
            new Canvas(defaultPin).drawCircle(11 * d, 11 * d, 11 * d, pin);
            new Canvas(defaultPin).drawRect(10 * d, 11 * d, 12 * d, 36 * d, pin);
        }
        return defaultPin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffe8e4d8);
        Projection projection = map.getProjection();
        for (Object shape : map.shapes) {
            if (shape instanceof Circle) {
                Circle c = (Circle) shape;
                Point p = projection.toScreenLocation(c.getCenter());
                float r = (float) (c.getRadius() * projection.pixelsPerMetre(c.getCenter().latitude));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.getFillColor());
                canvas.drawCircle(p.x, p.y, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(c.getStrokeWidth());
                paint.setColor(c.getStrokeColor());
                canvas.drawCircle(p.x, p.y, r, paint);
            } else if (shape instanceof Polyline) {
                Polyline line = (Polyline) shape;
                Path path = new Path();
                boolean first = true;
                for (LatLng point : line.getPoints()) {
                    Point p = projection.toScreenLocation(point);
                    if (first) {
                        first = false;
                        path.moveTo(p.x, p.y);
                    } else {
                        path.lineTo(p.x, p.y);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(10);
                paint.setColor(line.getColor());
                canvas.drawPath(path, paint);
            }
        }
        for (Marker m : map.getMarkers()) {
            Point p = projection.toScreenLocation(m.getPosition());
            Bitmap icon = iconOf(m);
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        }
    }
}
