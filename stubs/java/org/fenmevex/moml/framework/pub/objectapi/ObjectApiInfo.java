// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the table of
// methods and properties a component offers to script. The runtime calls a component only through
// what it registered here.
package org.fenmevex.moml.framework.pub.objectapi;

import java.util.HashMap;
import java.util.Map;

public class ObjectApiInfo {
    public final String name;
    private final ObjectApiInfo parent;
    /** "scriptName/argCount" -> Java method name. */
    private final Map<String, String> methods = new HashMap<>();
    /** script property name -> Java property name (for getX/setX). */
    private final Map<String, String> properties = new HashMap<>();

    private ObjectApiInfo(String name, ObjectApiInfo parent) {
        this.name = name;
        this.parent = parent;
    }

    public static ObjectApiInfo createObjectApiInfo(String name, String version, String minVersion, String desc, ObjectApiInfo parent) {
        return new ObjectApiInfo(name, parent);
    }

    /** The form some components use, passing the base component itself as the parent. */
    public static ObjectApiInfo createObjectApiInfo(String name, String version, String minVersion, String desc,
            org.fenmevex.moml.framework.pub.object.MOMLComponent parent) {
        return new ObjectApiInfo(name, parent == null ? null : parent.getObjectApiInfo());
    }

    public void registerMethod(String scriptName, String javaName, int argCount, String version, String minVersion, String desc) {
        methods.put(scriptName + "/" + argCount, javaName != null ? javaName : scriptName);
    }

    public void registerProperty(String scriptName, String javaName, String version, String minVersion, String desc) {
        properties.put(scriptName, javaName != null ? javaName : scriptName);
    }

    /** The Java method name registered for a script name and argument count, or null. */
    public String findMethod(String scriptName, int argCount) {
        String javaName = methods.get(scriptName + "/" + argCount);
        return javaName != null || parent == null ? javaName : parent.findMethod(scriptName, argCount);
    }

    /** The Java property name registered for a script property, or null. */
    public String findProperty(String scriptName) {
        String javaName = properties.get(scriptName);
        return javaName != null || parent == null ? javaName : parent.findProperty(scriptName);
    }
}
