// Stand-in for android-maps-utils (a library for Google Play services maps, a renderer whose real
// packages need Google Play services, absent here): groups items that lie within MAX_DISTANCE_DP of
// each other on screen at a zoom. Items are taken in the order they were added; each one not yet in
// a cluster starts a cluster at its own position and takes every item within a square of that size
// around it that is not already nearer to another cluster's centre.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {
    /** The largest on-screen distance, in dp, between a cluster's centre and its items. */
    public static final int MAX_DISTANCE_DP = 100;

    private final Set<T> items = new LinkedHashSet<>();

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // Positions on a unit square (Web Mercator); the world is 256 dp wide at zoom 0.
        double half = MAX_DISTANCE_DP / Math.pow(2, (int) zoom) / 256 / 2;
        List<T> list = new ArrayList<>(items);
        Map<T, StaticCluster<T>> clusterOf = new IdentityHashMap<>();
        Map<T, Double> distanceOf = new IdentityHashMap<>();
        Set<StaticCluster<T>> clusters = new LinkedHashSet<>();
        for (T candidate : list) {
            if (clusterOf.containsKey(candidate)) {
                continue;
            }
            StaticCluster<T> cluster = new StaticCluster<>(candidate.getPosition());
            clusters.add(cluster);
            double[] c = point(candidate.getPosition());
            for (T item : list) {
                double[] p = point(item.getPosition());
                if (Math.abs(p[0] - c[0]) > half || Math.abs(p[1] - c[1]) > half) {
                    continue;
                }
                double d = (p[0] - c[0]) * (p[0] - c[0]) + (p[1] - c[1]) * (p[1] - c[1]);
                Double old = distanceOf.get(item);
                if (old != null) {
                    if (old <= d) {
                        continue;
                    }
                    clusterOf.get(item).items.remove(item);
                }
                distanceOf.put(item, d);
                clusterOf.put(item, cluster);
                cluster.items.add(item);
            }
        }
        return clusters;
    }

    private static double[] point(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[] {p.longitude / 360 + 0.5, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        final List<T> items = new ArrayList<>();

        StaticCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
