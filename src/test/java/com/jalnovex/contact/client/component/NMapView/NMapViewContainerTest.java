/*
 * Robolectric tests of the NMAPVIEW markup window, which wraps a Google Maps MapView. load serves
 * a temporary folder holding an 8x8 PNG through a stub server and starts MainActivity with two map
 * windows. It then waits for the first map's onMapLoad function to add four markers and gets that
 * map's GoogleMap asynchronously. Tests send synthetic touches with touch and compare the script
 * calls MomlTestSupport recorded with points from the map's projection.
 */
package com.jalnovex.contact.client.component.NMapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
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
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NMapViewContainerTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MOMLUIObject root;
    private MapView view;
    private GoogleMap map;

    @Before
    public void load() throws Exception {
        server = MomlTestSupport.serveFixed(data.getRoot());
        // An 8x8 PNG, served at /c.png, becomes marker C's icon.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(data.getRoot(), "c.png"));
        // Markers A, B and C share one point so the placement of duplicates can be checked; D
        // stands apart; only C has an icon URL.
        MainActivity host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml><function name=\"load\">"
                + "nmap.addMarker('37.50', '127.00', 'A', '', '', 'a'); nmap.addMarker('37.50', '127.00', 'B', '', '', 'b');"
                + " nmap.addMarker('37.50', '127.00', 'C', 's', '" + server.url("/c.png") + "', 'c'); nmap.addMarker('37.56', '127.08', 'D', '', '', 'd')</function>"
                + "<window id=\"nmap\" type=\"NMAPVIEW\" x=\"0\" y=\"0\" w=\"720\" h=\"600\" centerLat=\"37.53\" centerLon=\"127.04\" zoomLevel=\"12\""
                + " onMapLoad=\"load\" onClickMarker=\"picked\" onMapClick=\"clicked\" onMapLongClick=\"pressed\" onMapMove=\"moved\"/>"
                + "<window id=\"plain\" type=\"NMAPVIEW\" x=\"0\" y=\"620\" w=\"720\" h=\"500\" myLocationEnabled=\"true\"/></moml>");
        root = host.getMomlView().getRoot();
        // Waits until load has run once so all four markers exist before any test looks at them.
        MomlTestSupport.awaitCalls("load", 1);
        view = (MapView) MOMLHelper.findViewByClass(host.getMomlView().findUIObject("nmap").getFrameLayout(), MapView.class);
        // The GoogleMap arrives in a callback; await blocks until it is assigned.
        view.getMapAsync(m -> map = m);
        MomlTestSupport.await(() -> map != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0; the event is recycled
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static String at(LatLng p) {
        // Formats a point as "(lat, lon)", the form the click callbacks take as arguments.
        return "(" + p.latitude + ", " + p.longitude + ")";
    }

    @Test
    public void mapDrawsMarkersAtOnceAndCallsBackOnClicksAndMoves() {
        assertEquals(new LatLng(37.53, 127.04), map.getCameraPosition().target);
        assertEquals(12, map.getCameraPosition().zoom, 0);
        List<Marker> markers = map.getMarkers();
        assertEquals(4, markers.size());
        // The third marker is C, whose tag is a MarkerItem carrying the data string 'c'.
        assertEquals("c", ((MarkerItem) markers.get(2).getTag()).mData);
        // Duplicates move north: the second by 0.00005, the third past both by 0.00015 in all.
        assertEquals(37.5 + 0.00005f, markers.get(1).getPosition().latitude, 1e-12);
        // 0.00005f is a float widened to double before multiplying, so the expected value carries
        // the float's rounding and fits the 1e-12 tolerance.
        assertEquals(37.5 + 3 * (double) 0.00005f, markers.get(2).getPosition().latitude, 1e-12);
        // C's icon is downloaded from the stub server, so it appears only after a wait.
        MomlTestSupport.await(() -> markers.get(2).getIcon() != null);
        // Setting the first camera position already reports one moved(end).
        assertEquals(List.of("function.moved(end)"), MomlTestSupport.calls("moved"));

        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        touch(view, MotionEvent.ACTION_UP, 20, 20);
        // A quick down and up is a click; the expected coordinates come from projecting the same
        // pixel.
        assertEquals(List.of("function.clicked" + at(map.getProjection().fromScreenLocation(new Point(20, 20)))), MomlTestSupport.calls("clicked"));
        touch(view, MotionEvent.ACTION_DOWN, 20, 60);
        // Holding for one second on the main looper before the up turns the touch into a long
        // press, so clicked keeps its single call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, 20, 60);
        assertEquals(List.of("function.pressed" + at(map.getProjection().fromScreenLocation(new Point(20, 60)))), MomlTestSupport.calls("pressed"));
        assertEquals(1, MomlTestSupport.calls("clicked").size());

        // A drag reports moved(start) then moved(end) after the first moved(end).
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 150);
        touch(view, MotionEvent.ACTION_MOVE, 200, 200);
        touch(view, MotionEvent.ACTION_UP, 200, 200);
        assertEquals(List.of("function.moved(end)", "function.moved(start)", "function.moved(end)"), MomlTestSupport.awaitCalls("moved", 3));
        // Dragging 100 pixels down pulls the camera north of the 37.53 centre.
        assertTrue(map.getCameraPosition().target.latitude > 37.53);

        // No centre circle is needed for a marker click to reach the markup.
        Point d = map.getProjection().toScreenLocation(markers.get(3).getPosition());
        // Touches 5 pixels above the marker's anchor point, on the marker, with no centre circle
        // set.
        touch(view, MotionEvent.ACTION_DOWN, d.x, d.y - 5);
        touch(view, MotionEvent.ACTION_UP, d.x, d.y - 5);
        assertEquals(List.of("function.picked(d)"), MomlTestSupport.awaitCalls("picked", 1));
    }

    @Test
    public void attributeChangeRedrawsAndShowAllMarkersFitsThem() {
        // Changing centerLat redraws the map, so load runs a second time; the circle set before
        // the redraw is gone afterwards.
        root.runScript("nmap.setCenterCircle(200, '#ff0000', '#3300ff00'); nmap.centerLat = '37.60'");
        MomlTestSupport.awaitCalls("load", 2);
        assertEquals(new LatLng(37.60, 127.04), map.getCameraPosition().target);
        // The redraw replaces the markers rather than adding to them: still four.
        assertEquals(4, map.getMarkers().size());
        assertTrue(map.getCircles().isEmpty());

        root.runScript("nmap.showAllMarkers()");
        for (Marker m : map.getMarkers()) {
            Point p = map.getProjection().toScreenLocation(m.getPosition());
            // After showAllMarkers every marker lies at least 9 pixels inside each edge of the
            // view.
            assertTrue(p.toString(), p.x >= 9 && p.x <= view.getWidth() - 9 && p.y >= 9 && p.y <= view.getHeight() - 9);
        }
        // Empty colours still draw a circle.
        root.runScript("nmap.setCenterCircle(1000, '', '')");
        assertEquals(1, map.getCircles().size());

        // The second map has no handlers: clicks and moves on it run no script. It asks for my
        // location, which no granted permission allows here, and is shown all the same.
        View plain = MOMLHelper.findViewByClass(root.getView().findUIObject("plain").getFrameLayout(), MapView.class);
        touch(plain, MotionEvent.ACTION_DOWN, 20, 20);
        touch(plain, MotionEvent.ACTION_MOVE, 120, 120);
        touch(plain, MotionEvent.ACTION_UP, 120, 120);
        touch(plain, MotionEvent.ACTION_DOWN, 20, 20);
        touch(plain, MotionEvent.ACTION_UP, 20, 20);
        // Runs pending main-looper work before scanning the MOML log for text containing "null".
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MOML")) {
            assertFalse(item.msg, item.msg.contains("null"));
        }
    }
}
