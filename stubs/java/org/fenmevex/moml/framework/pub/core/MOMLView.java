// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the view that
// builds a markup document, holds the registered components, the document's objects, functions and
// strings, and the script variables. The markup format is this stand-in's own plain one:
//   <moml onLoad="script">
//     <string name="k">text</string>                 (res.str('k'))
//     <function name="f">script using arg0, arg1</function>
//     <window id=".." type="REGISTERED_TYPE" x y w h ...attributes/>
//     <text|image|web|list|frame id=".." x y w h text=".." src=".."/>
//   </moml>
// Coordinates are in a 720 x 1230 space scaled to the view, and laid out again when its size changes.
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class MOMLView extends FrameLayout {
    static final String TAG = "MOML";
    static final float WIDTH = 720f;
    static final float HEIGHT = 1230f;

    private static class Registration {
        final String className;
        final Object userObj;

        Registration(String className, Object userObj) {
            this.className = className;
            this.userObj = userObj;
        }
    }

    private final Map<String, Registration> uiComponents = new HashMap<>();
    final Map<String, DefaultObjectComponent> objectComponents = new HashMap<>();
    final Map<String, Object> userVariables = Collections.synchronizedMap(new HashMap<String, Object>());
    final Map<String, String> functions = new HashMap<>();
    final Map<String, String> strings = new HashMap<>();
    final Map<String, MOMLUIObject> objects = new LinkedHashMap<>();
    private final Map<String, List<DefaultUIObjectHandler>> handlers = new HashMap<>();
    private final MOMLUIObject root;

    public MOMLView(Context context) {
        super(context);
        root = new MOMLUIObject(this, "root");
        root.frame = new MOMLUIFrameLayout(context);
        addView(root.frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void registerUIComponent(String className, String tag, String type, Object userObj) {
        uiComponents.put(tag, new Registration(className, userObj));
    }

    /** Creates the object component and builds its API at once: one per view and name. */
    public void registerObjectComponent(String className, String name, String type, Object userObj) {
        try {
            DefaultObjectComponent component = (DefaultObjectComponent) Class.forName(className).newInstance();
            component.initBase(getContext(), new MOMLComponent(name), userObj, new MOMLObject());
            component.getObjectApiInfo();
            objectComponents.put(name, component);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create object component " + name + " (" + className + ")", e);
        }
    }

    public MOMLUIObject getRoot() {
        return root;
    }

    public MOMLUIObject getRootContainer() {
        return root;
    }

    public MOMLUIObject findUIObject(String id) {
        return objects.get(id);
    }

    /** Offers a key to the document's `onKey` function; true when it returns 1 or true. */
    public boolean relayKeyEvent(int keyCode, KeyEvent event) {
        if (!functions.containsKey("onKey")) {
            return false;
        }
        String result = callFunction(root, "function.onKey", keyCode);
        return result.equals("1") || result.equalsIgnoreCase("true");
    }

    /** Calls the handler for the object now if it exists, else when a document creates it. */
    public void addUIObjectHandler(String id, DefaultUIObjectHandler handler) {
        List<DefaultUIObjectHandler> list = handlers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(id, list);
        }
        list.add(handler);
        MOMLUIObject object = objects.get(id);
        if (object != null) {
            handler.onCreate(object);
            handler.onShow(object);
        }
    }

    /** Runs a document function ("function.name" or "function.root.name"); every call is logged. */
    public String callFunction(MOMLUIObject caller, String function, Object... args) {
        return MOMLScript.toText(new MOMLScript(this, caller, null).callFunction(function, args));
    }

    /** When the view's size changes (a turn), the document is laid out again in the new size. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldw > 0 && oldh > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (MOMLUIObject object : objects.values()) {
                        place(object);
                    }
                }
            });
        }
    }

    float widthRatio() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return width / WIDTH;
    }

    float heightRatio() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height = getHeight() > 0 ? getHeight() : metrics.heightPixels;
        return height / HEIGHT;
    }

    /** Builds a markup document in place of the current one. */
    void loadDocument(String markup) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element moml = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(markup.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (MOMLUIObject object : objects.values()) {
            root.frame.removeView(object.frame);
        }
        objects.clear();
        functions.clear();
        strings.clear();
        NodeList nodes = moml.getChildNodes();
        List<MOMLUIObject> created = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            String tag = element.getTagName();
            if (tag.equals("string")) {
                strings.put(element.getAttribute("name"), element.getTextContent());
            } else if (tag.equals("function")) {
                functions.put(element.getAttribute("name"), element.getTextContent());
            } else {
                MOMLUIObject object = new MOMLUIObject(this, element.getAttribute("id"));
                for (int a = 0; a < element.getAttributes().getLength(); a++) {
                    Node attribute = element.getAttributes().item(a);
                    object.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
                }
                objects.put(object.id, object);
                create(object, tag);
                created.add(object);
            }
        }
        for (MOMLUIObject object : created) {
            List<DefaultUIObjectHandler> list = handlers.get(object.id);
            if (list != null) {
                for (DefaultUIObjectHandler handler : new ArrayList<>(list)) {
                    handler.onCreate(object);
                    handler.onShow(object);
                }
            }
        }
        if (moml.hasAttribute("onLoad")) {
            root.runScript(moml.getAttribute("onLoad"));
        }
    }

    private void create(MOMLUIObject object, String tag) {
        Context context = getContext();
        object.frame = new MOMLUIFrameLayout(context);
        View content = null;
        DefaultUIComponent component = null;
        String src = object.getAttribute("src");
        switch (tag) {
            case "window":
                Registration registration = uiComponents.get(object.getAttribute("type"));
                if (registration == null) {
                    Log.e(TAG, "no component registered for window type " + object.getAttribute("type"));
                    break;
                }
                try {
                    component = (DefaultUIComponent) Class.forName(registration.className).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + registration.className, e);
                }
                component.initBase(context, new MOMLComponent(object.getAttribute("type")), registration.userObj, object);
                object.component = component;
                content = component.createView(context);
                break;
            case "text":
                TextView text = new TextView(context);
                text.setText(object.getAttribute("text"));
                content = text;
                break;
            case "image":
                ImageView image = new ImageView(context);
                if (src != null && !src.isEmpty()) {
                    Picasso.with(context).load(src).into(image);
                }
                content = image;
                break;
            case "web":
                WebView web = new WebView(context);
                if (src != null && !src.isEmpty()) {
                    web.loadUrl(src);
                }
                content = web;
                break;
            case "list":
                content = new ListView(context);
                break;
            default:
                break;
        }
        if (content != null) {
            object.content = content;
            object.frame.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.frame.addView(object.frame);
        place(object);
        if (component != null) {
            component.setMOMLAttribute();
            component.onInitialUpdate();
        }
    }

    /** Puts an object's frame at its markup place, scaled to the view. */
    void place(MOMLUIObject object) {
        float[] values = object.frame.ctrlLayoutValues;
        values[0] = number(object.getAttribute("x"), 0) * widthRatio();
        values[1] = number(object.getAttribute("y"), 0) * heightRatio();
        values[2] = number(object.getAttribute("w"), WIDTH) * widthRatio();
        values[3] = number(object.getAttribute("h"), HEIGHT) * heightRatio();
        LayoutParams params = new LayoutParams((int) values[2], (int) values[3]);
        params.leftMargin = (int) values[0];
        params.topMargin = (int) values[1];
        object.frame.setLayoutParams(params);
    }

    private static float number(String value, float fallback) {
        try {
            return value == null ? fallback : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
