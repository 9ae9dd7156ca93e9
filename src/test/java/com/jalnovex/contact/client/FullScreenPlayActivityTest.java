/*
 * Checks the full-screen playback path. util.fullScreenPlay starts FullScreenPlayActivity with a
 * slide-in animation and hands it the video id. Either util.fullScreenEnd or the back key then
 * finishes the page, the former with a slide-out.
 */
package com.jalnovex.contact.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.jalnovex.contact.client.component.ComponentTestBase;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FullScreenPlayActivityTest extends ComponentTestBase {
    @Test
    public void utilPlaysAPageFullScreenWithTheVideoIdAndBackOrFullScreenEndClosesIt() throws Exception {
        // The played page's onLoad passes userVariable.videoId to function.playing, so the
        // recorded call shows which id the activity set.
        MomlTestSupport.write(data.getRoot(), "play.xml", "<moml onLoad=\"function.playing(userVariable.videoId)\"/>");
        load("");

        run("util.fullScreenPlay('Yab12', '" + server.url("/play.xml") + "')");
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(FullScreenPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(R.anim.anim_slide_in_right, shadowOf(host).getPendingTransitionEnterAnimationResourceId());

        // The activity is built from the very intent the script started, as the system would build
        // it.
        FullScreenPlayActivity page = Robolectric.buildActivity(FullScreenPlayActivity.class, play).setup().get();
        assertEquals("function.playing(Yab12)", MomlTestSupport.awaitCalls("playing", 1).get(0));
        page.getMomlView().getRoot().runScript("util.fullScreenEnd()");
        assertTrue(page.isFinishing());
        assertEquals(R.anim.anim_slide_out_right, shadowOf(page).getPendingTransitionExitAnimationResourceId());

        // A fresh instance is needed for the back key, since the first page is already finishing.
        FullScreenPlayActivity again = Robolectric.buildActivity(FullScreenPlayActivity.class, play).setup().get();
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(again.isFinishing());
    }
}
