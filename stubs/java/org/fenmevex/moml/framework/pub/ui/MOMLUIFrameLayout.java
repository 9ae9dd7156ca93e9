// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the frame in which
// the runtime places a markup object, at its markup position scaled to the screen.
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class MOMLUIFrameLayout extends FrameLayout {
    /** {x, y, width, height} in screen pixels. */
    public float[] ctrlLayoutValues = new float[4];

    public MOMLUIFrameLayout(Context context) {
        super(context);
    }
}
