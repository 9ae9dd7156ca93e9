// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the base of a UI
// component, created by a markup `window` element of its registered type.
package org.fenmevex.moml.component;

import android.content.Context;
import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;

public class DefaultUIComponent extends DefaultObjectComponent {
    public MOMLUIObject uiObj;

    @Override
    public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
        super.initBase(context, base, userObj, obj);
        this.uiObj = (MOMLUIObject) obj;
    }

    public View createView(Context context) {
        return new View(context);
    }

    /** Called once the view is in place in its frame. */
    public void onInitialUpdate() {
    }

    /** Called after createView and again whenever script changes an attribute of the object. */
    public void setMOMLAttribute() {
    }

    public Context getContext() {
        return context;
    }
}
