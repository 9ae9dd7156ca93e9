// Stand-in for the MOML runtime (the host engine of this app, not to be had here): a hook the app
// attaches to a markup object, called when the object is created and shown.
package org.fenmevex.moml.component;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class DefaultUIObjectHandler {
    public boolean onCreate(MOMLUIObject uiObject) {
        return false;
    }

    public boolean onShow(MOMLUIObject uiObject) {
        return false;
    }
}
