/*
 * Runs crop.open from a script on its own HandlerThread, answers the cropper that the host started
 * for a result, and checks the path or "fail" that the script call returns. cropAnswering posts
 * the call as a FutureTask and waits until the request is recorded and the script thread is
 * blocked. On success it writes the photo into the requested output file, then delivers the result
 * and collects the call's return value.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * crop.open waits until the system cropper answers. The markup here runs on a script thread with a
 * looper, so the wait is ModalLooper's thread wait (a nested main loop cannot run under Robolectric).
 */
public class CropImageTest extends ComponentTestBase {
    /**
     * Started in start() and quit in stop(), so each test has a fresh script thread with its own
     * looper.
     */
    private HandlerThread script;
    private File photo;

    @Before
    public void start() throws Exception {
        host = load("");
        script = new HandlerThread("script");
        script.start();
        // A 40 x 30 grey picture under pics/, written in PNG format despite its .jpg name.
        photo = png(data.getRoot(), "pics/photo.jpg", 40, 30, (x, y) -> 0xFF808080);
    }

    @After
    public void stop() {
        script.quit();
    }

    /** Runs the markup on the script thread; the cropper answers resultCode once it was started. */
    private String cropAnswering(String markup, int resultCode, Intent[] request) throws Exception {
        FutureTask<String> call = new FutureTask<>(() -> run(markup));
        new Handler(script.getLooper()).post(call);
        // Both conditions are required: the request must be recorded, and the script thread must
        // be in WAITING so that crop.open is blocked when the result arrives.
        MomlTestSupport.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null
                && script.getState() == Thread.State.WAITING);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        request[0] = started.intent;
        // The cropper writes to EXTRA_OUTPUT. On RESULT_OK the test puts the photo there; on a
        // cancel nothing is written.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (resultCode == Activity.RESULT_OK) {
            Files.copy(photo.toPath(), new File(output.getPath()).toPath());
        }
        shadowOf(host).receiveResult(started.intent, resultCode, new Intent());
        // The 5-second timeout makes a wait that never ends fail the test instead of hanging it.
        return call.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void markupGetsThePathOfTheCroppedPicture() throws Exception {
        Intent[] request = new Intent[1];

        String path = cropAnswering("crop.open('storage:" + photo.getPath() + "')", Activity.RESULT_OK, request);

        assertEquals("com.android.camera.action.CROP", request[0].getAction());
        assertEquals("file://" + photo.getPath(), request[0].getDataString());
        assertEquals("image/*", request[0].getType());
        Uri output = request[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(output.getPath(), path);
        // The returned path is the requested output: a file in the crop folder of the external
        // cache, named eight digits, underscore, six digits, .jpg.
        assertTrue(path, path.matches(host.getExternalCacheDir().getPath() + "/crop/\\d{8}_\\d{6}\\.jpg"));
        // An equal length shows the returned path is the file the test wrote.
        assertEquals(photo.length(), new File(path).length());
    }

    @Test
    public void sizeAndSquareGoToTheCropperAndACancelGivesFail() throws Exception {
        Intent[] request = new Intent[1];

        // Width 300 and height 200 become outputX and outputY, and 'square' becomes aspect 1:1. A
        // cancel returns "fail".
        assertEquals("fail", cropAnswering("crop.open('storage:" + photo.getPath() + "', 300, 200, 'square')",
                Activity.RESULT_CANCELED, request));

        assertEquals("300,200,1,1", request[0].getIntExtra("outputX", 0) + "," + request[0].getIntExtra("outputY", 0)
                + "," + request[0].getIntExtra("aspectX", 0) + "," + request[0].getIntExtra("aspectY", 0));
    }
}
