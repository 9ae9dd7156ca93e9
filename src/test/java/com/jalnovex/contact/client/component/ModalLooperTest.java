package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertFalse;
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

    /** Off the main thread a quit that comes before the wait begins still ends the wait. */
    @Test
    public void aQuitBeforeTheWaitOffTheMainThreadEndsTheWait() throws Exception {
        ModalLooper[] looper = new ModalLooper[1];
        Thread maker = new Thread(() -> {
            Looper.prepare();
            looper[0] = new ModalLooper();
        });
        maker.start();
        maker.join();
        looper[0].quit();
        Thread waiter = new Thread(looper[0]::loopWait);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }
}
