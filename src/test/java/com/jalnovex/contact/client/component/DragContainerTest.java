/*
 * Feeds touch events to the DRAG window's surface and checks that the move and end callbacks get x
 * and y offsets from the press point. It also checks that drag's direction, move and touch fields
 * follow those events.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Test;

import java.util.Arrays;

public class DragContainerTest extends ComponentTestBase {
    private static boolean touch(View view, int action, float x, float y) {
        // Both event times are 0, and the events are not recycled after dispatch.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aDragReportsOffsetsFromThePressPointToMarkup() throws Exception {
        load("<function name=\"moved\">userVariable.dir = drag.directionX + ',' + drag.directionY</function>"
                + "<window id=\"drag\" type=\"DRAG\" x=\"0\" y=\"0\" w=\"720\" h=\"600\" onDragMove=\"function.moved\" onDragEnd=\"ended\"/>");
        View surface = host.getMomlView().findUIObject("drag").getFrameLayout().getChildAt(0);

        touch(surface, MotionEvent.ACTION_DOWN, 100, 200);
        // From the press at (100, 200) to (90, 230), the offset is (-10, 30), which reads as left
        // and down.
        touch(surface, MotionEvent.ACTION_MOVE, 90, 230);
        assertEquals("left,down", run("userVariable.dir"));
        touch(surface, MotionEvent.ACTION_MOVE, 130, 180);
        // The release at (135, 170) adds no move call, and onDragEnd receives the last move's
        // offset (30, -20), not the release point's (35, -30).
        touch(surface, MotionEvent.ACTION_UP, 135, 170);

        assertEquals(Arrays.asList("function.moved(-10, 30)", "function.moved(30, -20)"), MomlTestSupport.calls("moved"));
        assertEquals(Arrays.asList("function.ended(30, -20)"), MomlTestSupport.calls("ended"));
        assertEquals("right,up", run("userVariable.dir"));
        // touchX and touchY keep the press point, while moveX and moveY hold the last offset.
        assertEquals("30,-20,100,200", run("drag.moveX + ',' + drag.moveY + ',' + drag.touchX + ',' + drag.touchY"));

        // a later tap without movement reports no offsets of the drag before it
        touch(surface, MotionEvent.ACTION_DOWN, 50, 60);
        touch(surface, MotionEvent.ACTION_UP, 50, 60);
        assertEquals("function.ended(0, 0)", MomlTestSupport.calls("ended").get(1));
    }
}
