// Stand-in for the MOML runtime (the host engine of this app, not to be had here): an object of a
// markup document (a window or a built-in element), with its attributes, its frame and, for a
// window, the component that the window created.
package org.fenmevex.moml.framework.pub.core;

import android.view.View;
import android.widget.TextView;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class MOMLUIObject extends MOMLObject {
    final MOMLView view;
    final String id;
    final Map<String, String> attributes = new LinkedHashMap<>();
    MOMLUIFrameLayout frame;
    View content;
    DefaultObjectComponent component;

    MOMLUIObject(MOMLView view, String id) {
        this.view = view;
        this.id = id;
    }

    /** The attribute's current value, or null when the markup gave none. */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public Object getProperty(String name) {
        return attributes.get(name);
    }

    /** Runs script with this object as `caller`; returns its value as a String, "" when none. */
    public String runScript(String script) {
        return MOMLScript.toText(new MOMLScript(view, this, null).run(script));
    }

    public Object runCommand(String script, Object unused) {
        return runScript(script);
    }

    public MOMLUIFrameLayout getFrameLayout() {
        return frame;
    }

    public String getIdName() {
        return id;
    }

    /** The view whose document holds this object. */
    public MOMLView getView() {
        return view;
    }

    Object getScriptProperty(String name) {
        if (name.equals("fullPathId") || name.equals("id")) {
            return id;
        }
        if (name.equals("text") && content instanceof TextView) {
            return ((TextView) content).getText().toString();
        }
        if (component != null && component.getObjectApiInfo().findProperty(name) != null) {
            return MOMLScript.getComponentProperty(component, name);
        }
        return attributes.get(name);
    }

    void setScriptProperty(String name, Object value) {
        String text = MOMLScript.toText(value);
        if (component != null && component.getObjectApiInfo().findProperty(name) != null) {
            MOMLScript.setComponentProperty(component, name, value);
            return;
        }
        attributes.put(name, text);
        switch (name) {
            case "x": case "y": case "w": case "h": case "width": case "height":
                if (name.length() > 1) {
                    attributes.put(name.substring(0, 1), text);
                }
                view.place(this);
                break;
            case "text":
                if (content instanceof TextView) {
                    ((TextView) content).setText(text);
                }
                break;
            case "visible":
                frame.setVisibility("false".equals(text) || "0".equals(text) ? View.GONE : View.VISIBLE);
                break;
            default:
                if (component instanceof DefaultUIComponent) {
                    ((DefaultUIComponent) component).setMOMLAttribute();
                }
        }
    }
}
