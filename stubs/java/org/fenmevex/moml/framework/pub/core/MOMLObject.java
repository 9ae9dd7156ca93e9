// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the plain holder
// of an object of a markup document.
package org.fenmevex.moml.framework.pub.core;

public class MOMLObject {
}
