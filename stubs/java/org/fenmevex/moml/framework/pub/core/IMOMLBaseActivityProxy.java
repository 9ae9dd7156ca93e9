// Stand-in for the MOML runtime (the host engine of this app, not to be had here): what an activity
// that hosts a MOMLView offers to components.
package org.fenmevex.moml.framework.pub.core;

public interface IMOMLBaseActivityProxy {
    MOMLView getMomlView();
}
