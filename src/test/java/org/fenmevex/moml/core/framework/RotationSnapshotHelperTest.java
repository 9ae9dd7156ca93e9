/*
 * Tests RotationSnapshotHelper against a TransitionHost wrapping a 200 x 300 FrameLayout. turn
 * builds a fresh container and host at the old orientation and takes one transition step to the
 * new one. The tests then read the helper's rotation, snapshot view, backdrop and screenshot
 * holder, along with the host's active and finishing flags. They cover the turn angle, the swapped
 * size on quarter turns, what a repeated step does for each flag state, and the timed end.
 */
package org.fenmevex.moml.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RotationSnapshotHelperTest {
    private FrameLayout container;
    private TransitionHost host;

    /** A 200 x 300 container turned from one orientation to another. */
    private RotationSnapshotHelper turn(int from, int to) {
        container = new FrameLayout(RuntimeEnvironment.getApplication());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Laying out by hand gives the container a 200 x 300 size without attaching it to a
        // window, so the capture has real dimensions.
        container.layout(0, 0, 200, 300);
        host = new TransitionHost(container, from);
        RotationSnapshotHelper helper = new RotationSnapshotHelper(host, (byte) 0);
        // A single step from the old to the new orientation is what takes the snapshot and sets
        // the rotation.
        helper.onTransitionStep(to);
        return helper;
    }

    private static Bitmap snapshot(RotationSnapshotHelper helper) {
        return ((BitmapDrawable) helper.snapshotView.getDrawable()).getBitmap();
    }

    @Test
    public void theSnapshotTurnsByTheChangeFromTheOldToTheNewOrientation() {
        // Each row is {from, to, degrees}. The angle is (to - from) mod 4 quarter turns: 3 to 0 is
        // one quarter (90), 1 to 0 is three (270). An old orientation of -1 gives 0, not the 180
        // that formula would give.
        int[][] turns = {{0, 1, 90}, {3, 0, 90}, {1, 0, 270}, {0, 3, 270}, {0, 2, 180}, {3, 1, 180}, {1, 1, 0}, {-1, 1, 0}};
        for (int[] t : turns) {
            assertEquals(t[0] + "->" + t[1], String.valueOf(t[2]), turn(t[0], t[1]).rotation);
        }
    }

    @Test
    public void quarterTurnsSwapTheOpaqueSnapshotsWidthAndHeight() {
        RotationSnapshotHelper quarter = turn(0, 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) quarter.snapshotView.getLayoutParams();
        assertEquals(300, params.width);
        // On a quarter turn the layout is 300 wide and 200 high, pinned to the bottom-right
        // corner.
        assertEquals(200, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        Bitmap turned = snapshot(quarter);
        assertEquals(300, turned.getWidth());
        assertEquals(200, turned.getHeight());

        RotationSnapshotHelper half = turn(0, 2);
        params = (FrameLayout.LayoutParams) half.snapshotView.getLayoutParams();
        // A half turn keeps the container's own 200 x 300 shape.
        assertEquals(200, params.width);
        assertEquals(300, params.height);
        assertEquals(200, snapshot(half).getWidth());

        // The window's background is under the capture (looked at unturned: the test graphics keep
        // pixels through a plain copy only).
        assertEquals(0xFF, Color.alpha(snapshot(turn(1, 1)).getPixel(0, 0)));
    }

    @Test
    public void anIdleStepCoversActiveOrFinishingAloneCleansUpBothSetDoNothing() {
        RotationSnapshotHelper helper = turn(0, 1);
        assertTrue(host.active);
        assertEquals(View.VISIBLE, helper.backdrop.getVisibility());
        // After the first step the host is active and the backdrop is the topmost child.
        assertEquals(helper.backdrop, container.getChildAt(container.getChildCount() - 1));

        host.finishing = true;
        // With both active and finishing set, a step changes nothing.
        helper.onTransitionStep(1);
        assertTrue(host.active && host.finishing);
        assertEquals(View.VISIBLE, helper.backdrop.getVisibility());

        host.finishing = false;
        // With only active set, the step cleans up: the host goes inactive, the backdrop is hidden
        // and the screenshot holder is removed.
        helper.onTransitionStep(1);
        assertFalse(host.active || host.finishing);
        assertEquals(View.INVISIBLE, helper.backdrop.getVisibility());
        assertEquals(-1, container.indexOfChild(helper.screenshotHolder));

        container.addView(new View(container.getContext()));
        // With neither flag set, the step covers the view again, so the backdrop moves back above
        // the newly added view.
        helper.onTransitionStep(1);
        assertTrue(host.active);
        assertEquals(View.VISIBLE, helper.backdrop.getVisibility());
        assertEquals(helper.backdrop, container.getChildAt(container.getChildCount() - 1));

        host.active = false;
        host.finishing = true;
        // With only finishing set, the step also cleans up and clears the flag.
        helper.onTransitionStep(1);
        assertFalse(host.active || host.finishing);
        assertEquals(View.INVISIBLE, helper.backdrop.getVisibility());
    }

    @Test
    public void theEndHidesTheSnapshotAfterTheDelayThenFinishes() {
        RotationSnapshotHelper helper = turn(0, 1);
        host.finishing = true;

        // The end clears active at once, but finishing stays set until the delayed steps have run.
        helper.onTransitionEnd();
        assertFalse(host.active);
        assertTrue(host.finishing);

        // After 100 ms the backdrop is hidden, but the holder is still attached and finishing is
        // still set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.INVISIBLE, helper.backdrop.getVisibility());
        assertTrue(host.finishing);
        assertTrue(container.indexOfChild(helper.screenshotHolder) >= 0);

        // After another 200 ms (300 in total), finishing is cleared and the holder is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(host.finishing);
        assertEquals(-1, container.indexOfChild(helper.screenshotHolder));
    }
}
