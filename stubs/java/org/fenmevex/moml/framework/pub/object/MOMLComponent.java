// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the runtime's
// record of a registered component, holding the base API that components extend.
package org.fenmevex.moml.framework.pub.object;

import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLComponent {
    private final ObjectApiInfo objectApiInfo;

    public MOMLComponent(String name) {
        objectApiInfo = ObjectApiInfo.createObjectApiInfo(name, "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
    }

    public ObjectApiInfo getObjectApiInfo() {
        return objectApiInfo;
    }
}
