// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the frame in which
// the runtime places a markup object, at its markup position scaled to the screen.
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MOMLUIFrameLayout extends FrameLayout {
    /** {x, y, width, height} in screen pixels. */
    public float[] ctrlLayoutValues = new float[4];
    /** The views the runtime placed in this frame. */
    public List<View> childViews = new ArrayList<>();
    private float widthRatio;
    private float heightRatio;

    public MOMLUIFrameLayout(Context context, float widthRatio, float heightRatio) {
        super(context);
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /** The runtime lays the document out again in a new screen size (after a turn). */
    public void setParentRatios(float widthRatio, float heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /** Screen pixels per markup unit, horizontally. */
    public float getParentWidthRatio() {
        return widthRatio;
    }

    /** Screen pixels per markup unit, vertically. */
    public float getParentHeightRatio() {
        return heightRatio;
    }
}
