// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the plain script
// subset that markup and the app use. Statements are split by `;` or a top-level `,`; an expression
// is a string or number literal, true/false/null, a dotted name (userVariable.*, saveVariable.*,
// caller.*, argN, <object id or object component name>.<property>), a call of such a name, `{...}`,
// `( ... )`, and `+` (adds numbers, else joins text). `name = value` assigns. Built-ins:
// res.str('k'), string.encode(x, 'urlQuery'), function.[root.]name(args).
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MOMLScript {
    private static final String SAVE_PREFERENCES = "moml_saveVariable";

    private final MOMLView view;
    private final MOMLUIObject caller;
    private final Map<String, Object> locals;
    private List<String> tokens;
    private int pos;

    MOMLScript(MOMLView view, MOMLUIObject caller, Map<String, Object> locals) {
        this.view = view;
        this.caller = caller != null ? caller : view.getRoot();
        this.locals = locals != null ? locals : new HashMap<String, Object>();
    }

    /** Runs a script; returns the value of its last statement. */
    Object run(String script) {
        if (script == null || script.trim().isEmpty()) {
            return null;
        }
        tokens = tokenize(script);
        pos = 0;
        Object value = statements();
        if (pos < tokens.size()) {
            throw new IllegalArgumentException("unexpected '" + tokens.get(pos) + "' in script: " + script);
        }
        return value;
    }

    private Object statements() {
        Object value = null;
        while (pos < tokens.size() && !peek("}")) {
            if (peek(";") || peek(",")) {
                pos++;
                continue;
            }
            value = statement();
        }
        return value;
    }

    private Object statement() {
        if (pos + 1 < tokens.size() && isName(tokens.get(pos)) && tokens.get(pos + 1).equals("=")) {
            String name = tokens.get(pos);
            pos += 2;
            Object value = expression();
            assign(name, value);
            return value;
        }
        return expression();
    }

    private Object expression() {
        Object value = primary();
        while (peek("+")) {
            pos++;
            Object right = primary();
            Double a = asNumber(value);
            Double b = asNumber(right);
            if (a != null && b != null) {
                value = a + b;
            } else {
                value = toText(value) + toText(right);
            }
        }
        return value;
    }

    private Object primary() {
        String token = tokens.get(pos++);
        if (token.equals("(")) {
            Object value = expression();
            expect(")");
            return value;
        }
        if (token.equals("{")) {
            Object value = statements();
            expect("}");
            return value;
        }
        char first = token.charAt(0);
        if (first == '\'' || first == '"') {
            return token.substring(1);
        }
        if (Character.isDigit(first) || first == '.') {
            return Double.parseDouble(token);
        }
        if (!isName(token)) {
            throw new IllegalArgumentException("unexpected '" + token + "'");
        }
        if (peek("(")) {
            pos++;
            List<Object> args = new ArrayList<>();
            while (!peek(")")) {
                args.add(expression());
                if (peek(",")) {
                    pos++;
                }
            }
            expect(")");
            return call(token, args.toArray());
        }
        return get(token);
    }

    private Object get(String name) {
        switch (name) {
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            case "null": return null;
        }
        if (locals.containsKey(name)) {
            return locals.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String head = name.substring(0, dot);
        String rest = name.substring(dot + 1);
        switch (head) {
            case "userVariable":
                return view.userVariables.get(rest);
            case "saveVariable":
                return saved().getString(rest, null);
            case "caller":
                return caller.getScriptProperty(rest);
            case "function":
                return callFunction(name, new Object[0]);
        }
        MOMLUIObject object = view.objects.get(head);
        if (object != null) {
            return object.getScriptProperty(rest);
        }
        DefaultObjectComponent component = view.objectComponents.get(head);
        if (component != null) {
            return getComponentProperty(component, rest);
        }
        Log.w(MOMLView.TAG, "unknown name " + name);
        return null;
    }

    private void assign(String name, Object value) {
        int dot = name.indexOf('.');
        String head = dot < 0 ? name : name.substring(0, dot);
        String rest = dot < 0 ? "" : name.substring(dot + 1);
        switch (head) {
            case "userVariable":
                view.userVariables.put(rest, value);
                return;
            case "saveVariable":
                saved().edit().putString(rest, toText(value)).apply();
                return;
            case "caller":
                caller.setScriptProperty(rest, value);
                return;
        }
        if (dot < 0) {
            locals.put(name, value);
            return;
        }
        MOMLUIObject object = view.objects.get(head);
        if (object != null) {
            object.setScriptProperty(rest, value);
            return;
        }
        DefaultObjectComponent component = view.objectComponents.get(head);
        if (component != null) {
            setComponentProperty(component, rest, value);
            return;
        }
        Log.w(MOMLView.TAG, "cannot assign to " + name);
    }

    private Object call(String name, Object[] args) {
        if (name.startsWith("function.")) {
            return callFunction(name, args);
        }
        switch (name) {
            case "res.str":
                String key = toText(args[0]);
                return view.strings.containsKey(key) ? view.strings.get(key) : key;
            case "string.encode":
                try {
                    return URLEncoder.encode(toText(args[0]), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
        }
        int dot = name.lastIndexOf('.');
        String head = dot < 0 ? name : name.substring(0, dot);
        String method = name.substring(dot + 1);
        DefaultObjectComponent component = null;
        MOMLUIObject object = view.objects.get(head);
        if (object != null) {
            component = object.component;
        } else if (head.equals("caller")) {
            component = caller.component;
        } else {
            component = view.objectComponents.get(head);
        }
        if (component == null) {
            Log.w(MOMLView.TAG, "unknown call " + name);
            return null;
        }
        return invoke(component, method, args);
    }

    /** Runs a document function by reference; logs every call, defined or not. */
    Object callFunction(String reference, Object[] args) {
        String name = reference == null ? "null" : reference;
        if (name.startsWith("function.root.")) {
            name = name.substring("function.root.".length());
        } else if (name.startsWith("function.")) {
            name = name.substring("function.".length());
        }
        StringBuilder line = new StringBuilder("function.").append(name).append('(');
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(toText(args[i]));
            arguments.put("arg" + i, args[i]);
        }
        Log.i(MOMLView.TAG, line.append(')').toString());
        String body = view.functions.get(name);
        return body == null ? null : new MOMLScript(view, caller, arguments).run(body);
    }

    static Object invoke(DefaultObjectComponent component, String scriptName, Object[] args) {
        ObjectApiInfo info = component.getObjectApiInfo();
        String javaName = info.findMethod(scriptName, args.length);
        if (javaName == null) {
            throw new IllegalArgumentException(info.name + " has no method " + scriptName + " with " + args.length + " arguments");
        }
        for (Method method : component.getClass().getMethods()) {
            if (method.getName().equals(javaName) && method.getParameterTypes().length == args.length) {
                return call(component, method, args);
            }
        }
        throw new IllegalStateException(info.name + "." + scriptName + " is registered but " + component.getClass().getName()
                + " has no public method " + javaName + " with " + args.length + " parameters");
    }

    static Object getComponentProperty(DefaultObjectComponent component, String scriptName) {
        String javaName = capitalize(component.getObjectApiInfo().findProperty(scriptName));
        for (Method method : component.getClass().getMethods()) {
            if ((method.getName().equals("get" + javaName) || method.getName().equals("is" + javaName))
                    && method.getParameterTypes().length == 0) {
                return call(component, method, new Object[0]);
            }
        }
        throw new IllegalStateException(scriptName + " has no getter get" + javaName);
    }

    static void setComponentProperty(DefaultObjectComponent component, String scriptName, Object value) {
        String javaName = capitalize(component.getObjectApiInfo().findProperty(scriptName));
        for (Method method : component.getClass().getMethods()) {
            if (method.getName().equals("set" + javaName) && method.getParameterTypes().length == 1) {
                call(component, method, new Object[]{value});
                return;
            }
        }
        throw new IllegalStateException(scriptName + " has no setter set" + javaName);
    }

    private static Object call(Object target, Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] converted = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            converted[i] = convert(args[i], types[i]);
        }
        try {
            return method.invoke(target, converted);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value == null ? null : toText(value);
        }
        Double number = asNumber(value);
        if (type == int.class || type == Integer.class) {
            return number == null ? 0 : number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number == null ? 0L : number.longValue();
        }
        if (type == float.class || type == Float.class) {
            return number == null ? 0f : number.floatValue();
        }
        if (type == double.class || type == Double.class) {
            return number == null ? 0d : number;
        }
        if (type == boolean.class || type == Boolean.class) {
            String text = toText(value);
            return text.equalsIgnoreCase("true") || (number != null && number != 0);
        }
        return value;
    }

    private static String capitalize(String name) {
        return name == null ? "" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static Double asNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** A value as script text: "" for none, whole numbers without a fraction. */
    static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && !Double.isInfinite(number)) {
                return String.valueOf((long) number);
            }
        }
        return String.valueOf(value);
    }

    private SharedPreferences saved() {
        return view.getContext().getSharedPreferences(SAVE_PREFERENCES, Context.MODE_PRIVATE);
    }

    private boolean peek(String token) {
        return pos < tokens.size() && tokens.get(pos).equals(token);
    }

    private void expect(String token) {
        if (!peek(token)) {
            throw new IllegalArgumentException("expected '" + token + "'");
        }
        pos++;
    }

    private static boolean isName(String token) {
        char first = token.charAt(0);
        return Character.isLetter(first) || first == '_' || first == '$';
    }

    /** Splits script into tokens; a string token keeps its opening quote, without the closing one. */
    private static List<String> tokenize(String script) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < script.length()) {
            char c = script.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || c == '"') {
                StringBuilder text = new StringBuilder().append(c);
                i++;
                while (i < script.length() && script.charAt(i) != c) {
                    if (script.charAt(i) == '\\' && i + 1 < script.length()) {
                        i++;
                    }
                    text.append(script.charAt(i++));
                }
                i++;
                tokens.add(text.toString());
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
                int start = i;
                while (i < script.length() && (Character.isLetterOrDigit(script.charAt(i))
                        || "_$.".indexOf(script.charAt(i)) >= 0)) {
                    i++;
                }
                tokens.add(script.substring(start, i));
            } else {
                tokens.add(String.valueOf(c));
                i++;
            }
        }
        return tokens;
    }
}
