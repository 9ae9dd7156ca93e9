// Stand-in for android-maps-utils (a library for Google Play services maps, a renderer whose real
// packages need Google Play services, absent here): replaces the manager's markers with one marker
// per cluster that shouldRenderAsCluster accepts (a circle showing the count) and one per item of
// the others, letting the subclass fill each marker's options first (no animation).
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Context context;
    private final GoogleMap map;
    private final MarkerManager.Collection markers;
    private final Map<Marker, T> itemOf = new IdentityHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> manager) {
        this.context = context;
        this.map = map;
        this.markers = manager.getMarkerCollection();
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        float d = context.getResources().getDisplayMetrics().density;
        Bitmap icon = Bitmap.createBitmap(Math.round(40 * d), Math.round(40 * d), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff1e88e5);
        canvas.drawCircle(20 * d, 20 * d, 20 * d, paint);
        paint.setColor(0xffffffff);
        paint.setTextSize(14 * d);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(cluster.getSize()), 20 * d, 25 * d, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    /** Called by the ClusterManager with the clusters at the current zoom. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        markers.clear();
        itemOf.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                markers.add(map.addMarker(options));
                continue;
            }
            for (T item : cluster.getItems()) {
                MarkerOptions options = new MarkerOptions().position(item.getPosition());
                onBeforeClusterItemRendered(item, options);
                Marker marker = map.addMarker(options);
                markers.add(marker);
                itemOf.put(marker, item);
            }
        }
    }

    /** The item a marker stands for, null for a cluster's marker or another marker. */
    public T getClusterItem(Marker marker) {
        return itemOf.get(marker);
    }
}
