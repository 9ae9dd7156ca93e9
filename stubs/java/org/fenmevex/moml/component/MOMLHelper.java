// Stand-in for the MOML runtime (the host engine of this app, not to be had here): helpers that
// components use to call markup functions and to find views.
package org.fenmevex.moml.component;

import android.view.View;
import android.view.ViewGroup;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class MOMLHelper {
    /** Runs a markup function ("function.name") with the given arguments; returns its value. */
    public static String runFunction(MOMLUIObject caller, String function, Object... args) {
        return caller.getView().callFunction(caller, function, args);
    }

    /** The first view of the given class in the tree under parent, depth first, or null. */
    public static View findViewByClass(ViewGroup parent, Class<?> viewClass) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (viewClass.isInstance(child)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findViewByClass((ViewGroup) child, viewClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
