/*
 * Runs a real orientation change on the client app's MainActivity. It serves a one-text document
 * on the fixed ports, waits until the markup's title reads Notes, then switches the qualifiers to
 * landscape and delivers the configuration change. It then checks that the activity instance
 * survives, that the view gains a turned snapshot cover and an AnimationSet, and that one second
 * later the animation is gone and the cover is hidden.
 */
package org.fenmevex.moml.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.jalnovex.contact.client.MainActivity;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RotationTransitionTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aTurnCoversTheViewWithItsTurnedSnapshotUntilTheDelaysPass() throws Exception {
        // The client app fetches its own document from fixed host names, which reach the stub
        // server only on ports 80 and 443.
        server = MomlTestSupport.serveFixed(data.getRoot());
        MomlTestSupport.write(data.getRoot(), "appClient/applicationInfo_A_120.xml",
                "<moml><text id=\"title\" x=\"0\" y=\"0\" w=\"720\" h=\"100\" text=\"Notes\"/></moml>");
        // The client app, which the manifest declares to handle orientation|screenSize itself, builds its document.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = controller.get();
        // The title text only reads Notes once the served document has been built into the view.
        MomlTestSupport.await(() -> "Notes".equals(host.getMomlView().getRoot().runScript("title.text")));
        MOMLView view = host.getMomlView();
        int width = view.getWidth();
        int height = view.getHeight();
        // Size and child count are taken before the turn, so the changes it makes can be measured.
        int children = view.getChildCount();

        // "+land" adds landscape to the current qualifiers, leaving the rest of the configuration
        // unchanged.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));

        // The same instance shows the activity handled the change itself rather than being
        // recreated.
        assertSame(host, controller.get());
        ViewGroup cover = (ViewGroup) view.getChildAt(view.getChildCount() - 1);
        assertEquals(children + 2, view.getChildCount());
        assertEquals(View.VISIBLE, cover.getVisibility());
        Bitmap snapshot = ((BitmapDrawable) ((ImageView) cover.getChildAt(0)).getDrawable()).getBitmap();
        // A quarter turn swaps the snapshot's sides: its width is the view's old height.
        assertEquals(height, snapshot.getWidth());
        assertEquals(width, snapshot.getHeight());
        assertTrue(view.getAnimation() instanceof AnimationSet);

        // One second on the main looper runs the animation and every delayed cleanup step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(view.getAnimation());
        assertEquals(View.INVISIBLE, cover.getVisibility());
        // One of the two views the turn added stays behind, hidden.
        assertEquals(children + 1, view.getChildCount());
    }
}
