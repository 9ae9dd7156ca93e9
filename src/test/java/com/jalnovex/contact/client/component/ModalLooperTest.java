package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModalLooperTest {
    /**
     * On the main thread the wait is a nested Looper.loop(): quit ends it with a posted
     * ModalLooperEndException (caught by loopWait) and leaves the main looper running. The nested
     * loop itself cannot run here: Robolectric treats any exception out of the main loop as a crash.
     */
    @Test
    public void quitOnTheMainThreadEndsTheNestedLoopNotTheMainLooper() {
        new ModalLooper().quit();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("the nested loop was not ended");
        } catch (ModalLooper.ModalLooperEndException expected) {
        }
        final boolean[] ran = {false};
        new Handler(Looper.getMainLooper()).post(() -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
