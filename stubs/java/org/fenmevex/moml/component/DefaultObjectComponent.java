// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the base of an
// object component, which markup calls by its registered name.
package org.fenmevex.moml.component;

import android.content.Context;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class DefaultObjectComponent {
    public Object userObj;
    public Context context;
    private MOMLComponent base;
    private ObjectApiInfo objectApiInfo;

    public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
        this.context = context;
        this.base = base;
        this.userObj = userObj;
    }

    public MOMLComponent getBase() {
        return base;
    }

    public ObjectApiInfo createObjectApiInfo() {
        return base.getObjectApiInfo();
    }

    public ObjectApiInfo getObjectApiInfo() {
        if (objectApiInfo == null) {
            objectApiInfo = createObjectApiInfo();
        }
        return objectApiInfo;
    }
}
