/*
 * Robolectric tests of the multiPhotos markup component, driven through the picker it starts. Each
 * test runs an open or openMaxSize script, catches the activity the host started for a result, and
 * passes the chosen files to that picker through a JVM-wide system property. It then creates the
 * picker so it sets its result, and hands that result back to the host. The markup's onPhotos
 * callback stores its argument in userVariable.result, which the test reads back. Copies are
 * checked after isCompleted turns true, by decoding the file in the host's cache dir that is named
 * like the first pick.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnovex.contact.client.MainActivity;
import com.quarotra.qrcodecomponent.QrCodeReader;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MultiPhotosTest extends ComponentTestBase {
    /**
     * XML prolog that every expected callback result starts with.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    private File a, b;

    @Before
    public void start() throws Exception {
        // onPhotos stores its argument in userVariable.result, which pick reads back after the
        // picker returns.
        host = load("<function name=\"onPhotos\">userVariable.result = arg0</function>");
        // A wide 400x200 picture and a tall 100x300 one, so a square crop or a long-side cap shows
        // in the copy's width and height.
        a = png(data.getRoot(), "pics/a.png", 400, 200, (x, y) -> 0xFFFF0000);
        b = png(data.getRoot(), "pics/b.png", 100, 300, (x, y) -> 0xFF00FF00);
    }

    @After
    public void forgetThePicks() {
        // System properties live for the whole JVM, so the picks are cleared or they would reach
        // the next test's picker.
        System.clearProperty(MultiImageSelectorActivity.PICKS_PROPERTY);
    }

    /** The user picks these in the picker that the call started; its result reaches the host. */
    private String pick(String call, File... picks) {
        run(call);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        StringBuilder paths = new StringBuilder();
        for (File pick : picks) {
            // Joins the paths with the platform path separator and puts none before the first,
            // e.g. "…/a.png:…/b.png" on Unix; with no picks the markup receives "cancel", as the
            // tests show.
            paths.append(paths.length() > 0 ? File.pathSeparator : "").append(pick.getPath());
        }
        System.setProperty(MultiImageSelectorActivity.PICKS_PROPERTY, paths.toString());
        // The picker is built from the intent the host started, reads the property and sets its
        // result during create, so its result code and intent can be read at once.
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).create().get();
        // Delivers the picker's result to the host as the system would, which makes the component
        // build the XML and call the markup function.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return run("userVariable.result");
    }

    private String entry(File pick, String copy) {
        // Expected XML for one pick: the original path in oimage and its copy's path in image,
        // both with the storage: prefix; copy is empty when no copy is made.
        return "<images><oimage>storage:" + pick.getPath() + "</oimage><image>storage:" + copy + "</image></images>";
    }

    private Bitmap awaitCopies(File... picks) {
        // Copies are written in the background, so this polls isCompleted while advancing the
        // clock.
        awaitWithClock(() -> run("multiPhotos.isCompleted()").equals("true"));
        // A copy keeps the picked file's name inside the host's cache dir.
        return BitmapFactory.decodeFile(new File(host.getCacheDir(), picks[0].getName()).getPath());
    }

    @Test
    public void markupGetsThePicksAndTheirSquareCopies() throws Exception {
        String cache = host.getCacheDir().getPath() + "/";

        String result = pick("multiPhotos.open('centercrop', '3', 'function.onPhotos', '80')", a, b);

        // Both picks are listed in pick order, each with a copy named after it in the cache dir.
        assertEquals(XML + "<DATA>" + entry(a, cache + "a.png") + entry(b, cache + "b.png") + "</DATA>", result);
        Bitmap copy = awaitCopies(a);
        // centercrop squares the 400x200 picture on its shorter side, giving 200x200.
        assertEquals(200, copy.getWidth());
        assertEquals(200, copy.getHeight());
        // The tall 100x300 picture's square copy keeps its width of 100.
        assertEquals(100, BitmapFactory.decodeFile(cache + "b.png").getWidth());
    }

    @Test
    public void withoutATypeNoCopyIsMadeAndTheResultIsCompleteAtOnce() {
        // With '1' as the second argument only the first pick, b, reaches the result, and with an
        // empty type its image is empty.
        String result = pick("multiPhotos.open('', '1', 'function.onPhotos', '')", b, a);

        assertEquals(XML + "<DATA>" + entry(b, "") + "</DATA>", result);
        assertEquals("true", run("multiPhotos.isCompleted()"));

        // A picker closed with nothing picked makes the callback receive "cancel".
        assertEquals("cancel", pick("multiPhotos.open('', '1', 'function.onPhotos', '')"));
    }

    @Test
    public void freeformCapsTheLongSideAndTheSelectionIsOfferedAgainUntilCleared() {
        String cache = host.getCacheDir().getPath() + "/";
        // freeform with a maximum of 100 scales the 400x200 picture so its long side is 100:
        // 100x50.
        pick("multiPhotos.openMaxSize('freeform', '5', 'function.onPhotos', '90', '100')", a);
        Bitmap copy = awaitCopies(a);
        assertEquals(100, copy.getWidth());
        assertEquals(50, copy.getHeight());

        String again = pick("multiPhotos.open('freeform', '5', 'function.onPhotos', '90')", b);
        // The earlier pick a is offered again and comes before the new pick b in the result.
        assertEquals(XML + "<DATA>" + entry(a, cache + "a.png") + entry(b, cache + "b.png") + "</DATA>", again);

        run("multiPhotos.clearSelected()");
        // After clearSelected only the new pick remains.
        String cleared = pick("multiPhotos.open('', '5', 'function.onPhotos', '90')", b);
        assertEquals(XML + "<DATA>" + entry(b, "") + "</DATA>", cleared);
    }

    @Test
    public void centercropWithoutASizeKeepsTheWholeSquareAndAFailedResultStillCallsBack() {
        // An empty maximum size with centercrop still squares the picture, to 200x200.
        String result = pick("multiPhotos.openMaxSize('centercrop', '1', 'function.onPhotos', '90', '')", a);
        assertEquals(XML + "<DATA>" + entry(a, host.getCacheDir().getPath() + "/a.png") + "</DATA>", result);
        Bitmap copy = awaitCopies(a);
        assertEquals(200, copy.getWidth());
        assertEquals(200, copy.getHeight());

        // a picker result without its list fails while the XML is built
        run("multiPhotos.open('', '1', 'function.onPhotos', '')");
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The failed result still calls back, with "cancel".
        assertEquals("cancel", run("userVariable.result"));
    }

    @Test
    public void eachFreeformPictureIsCappedOnItsOwnAndACancelForgetsTheMaxSize() {
        // Picks b then a with no maximum size; awaitCopies reads a's copy because a is the first
        // file passed to it.
        pick("multiPhotos.openMaxSize('freeform', '5', 'function.onPhotos', '90', '')", b, a);
        // With no maximum, a keeps its full width of 400.
        assertEquals(400, awaitCopies(a).getWidth());

        run("multiPhotos.clearSelected()");
        // The openMaxSize call with 100 is cancelled, so the later open without a size leaves a at
        // 400 wide.
        assertEquals("cancel", pick("multiPhotos.openMaxSize('freeform', '5', 'function.onPhotos', '90', '100')"));
        pick("multiPhotos.open('freeform', '5', 'function.onPhotos', '90')", a);
        assertEquals(400, awaitCopies(a).getWidth());
    }

    /** The components that keep their instances in static lists let go of a destroyed activity. */
    @Test
    public void destroyingAnActivityReleasesItsComponents() throws Exception {
        // setup runs the activity through create, start and resume before it is destroyed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity gone = controller.get();
        MOMLView view = gone.getMomlView();
        controller.destroy();

        // The push component no longer maps the destroyed activity's MOML view to an object.
        assertNull(PushObjectComponent.getObject(view));
        for (Class<?> type : new Class<?>[] {MultiPhotos.class, CropImage.class, QrCodeReader.class}) {
            // Each listed component class keeps a private static list named instances, read here
            // by reflection.
            Field instances = type.getDeclaredField("instances");
            instances.setAccessible(true);
            for (Object component : (List<?>) instances.get(null)) {
                // No remaining instance may still point at the destroyed activity through userObj.
                assertNotSame(gone, ((DefaultObjectComponent) component).userObj);
            }
        }
    }
}
