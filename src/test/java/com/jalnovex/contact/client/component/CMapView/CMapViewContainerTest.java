/*
 * Exercises the CMAPVIEW window inside MainActivity with the Google Maps library under
 * Robolectric. Markers, clustering, a centre circle, a path and marker taps are all driven from
 * markup scripts and read back from the GoogleMap. load() builds the document, waits until the
 * markup's load function has set userVariable.loaded, then finds the MapView and waits for its
 * GoogleMap, so every test calls load before using root or map. Later scripts run on root change
 * the same map. The assertions read its markers, circles, polylines and camera directly.
 */
package com.jalnovex.contact.client.component.CMapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.jalnovex.contact.client.MainActivity;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CMapViewContainerTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MainActivity host;
    /**
     * Set by load(); scripts run on it after loading change the same map.
     */
    private MOMLUIObject root;
    private MapView mapView;
    private GoogleMap map;

    @Before
    public void start() throws Exception {
        server = MomlTestSupport.serveFixed(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The client app builds a document with a CMAPVIEW window "map" and the given load function; waits for the map.
     * The map asks for my location, which no granted permission allows here.
     */
    private void load(String onLoad) throws Exception {
        // "; userVariable.loaded = 1" follows the given statements, so the flag is set only once
        // they have run.
        host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml><function name=\"load\">" + onLoad
                + "; userVariable.loaded = 1</function><window id=\"map\" type=\"CMAPVIEW\" x=\"0\" y=\"0\" w=\"720\" h=\"1130\""
                + " centerLat=\"37.52\" centerLon=\"127.05\" myLocationEnabled=\"true\" onMapLoad=\"load\" onClickMarker=\"function.picked\"/></moml>");
        root = host.getMomlView().getRoot();
        MomlTestSupport.await(() -> "1".equals(root.runScript("userVariable.loaded")));
        mapView = (MapView) MOMLHelper.findViewByClass(host.getMomlView(), MapView.class);
        // The callback fills map asynchronously, and the await polls until it has arrived.
        mapView.getMapAsync(m -> map = m);
        MomlTestSupport.await(() -> map != null);
    }

    /**
     * Builds a single event at p with down time and event time both now, and recycles it after
     * dispatch.
     */
    static void touch(View view, int action, Point p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Untitled markers, such as the one that stands for a cluster, are skipped, so only the
     * markers added as items are counted.
     */
    private List<LatLng> itemPositions() {
        List<LatLng> positions = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.getTitle() != null) {
                positions.add(m.getPosition());
            }
        }
        return positions;
    }

    @Test
    public void mapShowsMarkersCirclePathAndCallsBackOnMarkerClick() throws Exception {
        // An 8 x 8 PNG in the served folder becomes marker A's icon through server.url("/a.png").
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(data.getRoot(), "a.png"));
        load("map.addMarker('37.50', '127.00', 'A', 'sa', '" + server.url("/a.png") + "', 'a');"
                + " map.addMarker('37.52', '127.05', 'B', 'sb', '', 'b'); map.addMarker('37.55', '127.10', 'C', 'sc', '', 'c');"
                + " map.cluster(20); map.setCenterCircle(500, '#ff0000', '#3300ff00'); map.showPath()");

        // Three item markers plus one untitled marker.
        assertEquals(4, map.getMarkers().size());
        Circle circle = map.getCircles().get(0);
        assertEquals(500, circle.getRadius(), 0);
        // '#ff0000' becomes opaque 0xffff0000, while '#3300ff00' keeps its own alpha.
        assertEquals(0xffff0000, circle.getStrokeColor());
        assertEquals(0x3300ff00, circle.getFillColor());
        assertEquals(map.getCameraPosition().target, circle.getCenter());
        List<LatLng> path = map.getPolylines().get(0).getPoints();
        // The path joins the markers in the order they were added.
        assertEquals(List.of(new LatLng(37.50, 127.00), new LatLng(37.52, 127.05), new LatLng(37.55, 127.10)), path);
        Marker a = map.getMarkers().get(0);
        // A's icon is fetched from the server, so the check waits for it before reading the
        // marker.
        MomlTestSupport.await(() -> a.getIcon() != null);
        assertEquals("A", a.getTitle());
        assertEquals(List.of(new LatLng(37.50, 127.00), new LatLng(37.52, 127.05), new LatLng(37.55, 127.10)), itemPositions());

        Point p = map.getProjection().toScreenLocation(map.getMarkers().get(1).getPosition());
        // A marker's icon sits above its position, so the tap lands 5 pixels higher, inside marker
        // B's icon.
        p.y -= 5;
        touch(mapView, MotionEvent.ACTION_DOWN, p);
        touch(mapView, MotionEvent.ACTION_UP, p);
        // The tap calls onClickMarker with B's last addMarker argument, 'b'.
        assertEquals(List.of("function.picked(b)"), MomlTestSupport.awaitCalls("picked", 1));
    }

    @Test
    public void itemsClusterOnlyAboveFourAndDuplicatesAreNudgedNorth() throws Exception {
        String near = "";
        // With i running 0 to 4, the latitudes are 37.510 through 37.514: five items close
        // together.
        for (int i = 0; i < 5; i++) {
            near += "map.addMarker('37.51" + i + "', '127.04', 'N" + i + "', '', '', 'n');";
        }
        // Five items fold into a single untitled marker at the first item's position.
        load(near + " map.clusterNoMove()");
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(37.510, 127.04), map.getMarkers().get(0).getPosition());
        assertEquals(null, map.getMarkers().get(0).getTitle());

        // Cutting up to the first ';' drops the first addMarker and leaves four items, which stay
        // unclustered as four titled markers.
        root.runScript("map.removeAll(); " + near.substring(near.indexOf(';') + 1) + " map.clusterNoMove()");
        assertEquals(4, itemPositions().size());

        // Three items share one point. After cluster(10), A stays at 37.5, B moves north by
        // 0.00005f and C by twice that, with the longitude unchanged.
        root.runScript("map.removeAll(); map.addMarker('37.5', '127.0', 'A', '', '', 'a'); map.addMarker('37.5', '127.0', 'B', '', '', 'b');"
                + " map.addMarker('37.5', '127.0', 'C', '', '', 'c'); map.cluster(10)");
        List<LatLng> nudged = itemPositions();
        assertEquals(37.5, nudged.get(0).latitude, 0);
        // The step is a float, so the expected value adds 0.00005f widened to double rather than
        // the decimal 0.00005. The 1e-12 tolerance relies on that.
        assertEquals(37.5 + 0.00005f, nudged.get(1).latitude, 1e-12);
        assertEquals(37.5 + 2 * (double) 0.00005f, nudged.get(2).latitude, 1e-12);
        assertEquals(127.0, nudged.get(2).longitude, 0);
    }

    @Test
    public void clusterNoMoveKeepsTheCameraButCentresOnASingleItem() throws Exception {
        // cluster(30) moves the camera to the items; its target is kept to compare after
        // clusterNoMove.
        load("map.addMarker('37.40', '126.90', 'A', '', '', 'a'); map.addMarker('37.60', '127.20', 'B', '', '', 'b'); map.cluster(30)");
        LatLng target = map.getCameraPosition().target;
        // Two items under clusterNoMove leave the camera where cluster(30) put it.
        root.runScript("map.removeAll(); map.addMarker('36.0', '128.0', 'C', '', '', 'c'); map.addMarker('36.1', '128.1', 'D', '', '', 'd'); map.clusterNoMove()");
        assertEquals(target, map.getCameraPosition().target);
        // A single item moves the camera onto it even under clusterNoMove.
        root.runScript("map.removeAll(); map.addMarker('36.0', '128.0', 'C', '', '', 'c'); map.clusterNoMove()");
        assertEquals(new LatLng(36.0, 128.0), map.getCameraPosition().target);
    }

    @Test
    public void autoRadiusIsAQuarterOfTheViewDiagonalAndFollowsTheCamera() throws Exception {
        load("map.setCenterZoom('37.5', '127.0', 10); map.setCenterCircle(300, '', '')");
        Circle circle = map.getCircles().get(0);
        // A non-zero radius is kept exactly as given.
        assertEquals(300, circle.getRadius(), 0);

        // A radius of 0 makes the radius automatic: a quarter of the visible region's
        // corner-to-corner distance in metres.
        root.runScript("map.setCenterCircle(0, '', '')");
        double diagonal = SphericalUtil.computeDistanceBetween(map.getProjection().getVisibleRegion().latLngBounds.northeast,
                map.getProjection().getVisibleRegion().latLngBounds.southwest);
        double radius = circle.getRadius();
        assertEquals(diagonal / 4, radius, 1);
        // getRadius gives the radius truncated to an int, as text.
        assertEquals(String.valueOf((int) radius), root.runScript("map.getRadius()"));

        // Zoom 12 shows each side at a quarter of zoom 10, so the automatic radius falls to about
        // radius / 4, within 1%. The circle's centre follows the camera to longitude 127.2.
        root.runScript("map.setCenterZoom('37.5', '127.2', 12)");
        MomlTestSupport.await(() -> circle.getCenter().longitude == 127.2);
        assertEquals(radius / 4, circle.getRadius(), radius / 100);
        assertNotNull(map.getMarkers().get(0).getIcon());
    }
}
