/*
 * Collects request parameters from an object's @Param fields by reflection. Each static parse
 * method picks the constant for one destination, and the private parse keeps only fields whose
 * annotation names that constant. A value comes from the field itself, or from a getter with no
 * arguments when isRequired is set. Param.Type then turns each non-null value into name-value
 * pairs under the annotation's name.
 */
package ru.pelraro.network;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Where a field annotated with {@link Param} goes in a request: the query (GET), the form body
 * (POST), a header that replaces (HEADER_SET) or adds to (HEADER_ADD) earlier values, or a "{name}"
 * segment of the {@link UrlPath} (URL).
 * <p>
 * The parse methods read the annotated fields of an object, its superclasses' fields first and
 * static fields included. A field with isRequired takes its value from the getter named by alias,
 * or "get" and the capitalised name when there is no alias, so the getter decides what is sent. A
 * null value sends nothing.
 */
@LogConfig(logLevel = Level.D, logTag = "HttpMethod")
public enum HttpMethod {
    GET,
    POST,
    HEADER_SET,
    HEADER_ADD,
    URL;

    private static final Log LOG = Log.getLog(HttpMethod.class);

    public static List<NameValuePair> parseGetParams(Object source) {
        return GET.parse(source);
    }

    public static List<NameValuePair> parsePostParams(Object source) {
        return POST.parse(source);
    }

    public static List<NameValuePair> parseHeadersSet(Object source) {
        return HEADER_SET.parse(source);
    }

    public static List<NameValuePair> parseHeadersAdd(Object source) {
        return HEADER_ADD.parse(source);
    }

    public static List<NameValuePair> parseUrlPathParams(Object source) {
        return URL.parse(source);
    }

    /**
     * The returned list is new on every call, so callers may add to it.
     */
    private List<NameValuePair> parse(Object source) {
        // A null source gives an empty list rather than an exception.
        List<NameValuePair> params = new ArrayList<>();
        if (source == null) {
            return params;
        }
        // Superclasses are walked first, so their parameters come before those of the subclass;
        // within one class the order is that of getDeclaredFields, which the language does not
        // fix.
        for (Class<?> type : getHierarchy(source.getClass())) {
            for (Field field : type.getDeclaredFields()) {
                Param param = field.getAnnotation(Param.class);
                if (param == null || param.method() != this) {
                    continue;
                }
                Object value = param.isRequired() ? readByGetter(source, param) : readField(source, field);
                if (value != null) {
                    // addAll is used because one value may give more than one pair.
                    params.addAll(param.type().parse(param.name(), value));
                }
            }
        }
        return params;
    }

    private static List<Class<?>> getHierarchy(Class<?> type) {
        List<Class<?>> hierarchy = new ArrayList<>();
        // Example: for C extends B extends A the list is built as C, B, A and reversed to A, B, C;
        // Object is left out, so its fields are never scanned.
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            hierarchy.add(current);
        }
        Collections.reverse(hierarchy);
        return hierarchy;
    }

    private static Object readField(Object source, Field field) {
        try {
            // setAccessible lets private fields be read; static fields are read with a null
            // instance, so they need no object.
            field.setAccessible(true);
            return Modifier.isStatic(field.getModifiers()) ? field.get(null) : field.get(source);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't read param field " + field.getName(), e);
        }
    }

    private static Object readByGetter(Object source, Param param) {
        String getterName = param.alias();
        // Without an alias the name is capitalised using the US locale, so name "login" gives
        // "getLogin"; when alias and name are both empty, the empty getter name finds nothing and
        // the lookup below throws.
        if (TextUtils.isEmpty(getterName) && !TextUtils.isEmpty(param.name())) {
            getterName = "get" + param.name().substring(0, 1).toUpperCase(Locale.US) + param.name().substring(1);
        }
        Method getter = findGetter(source.getClass(), getterName);
        if (getter == null) {
            throw new IllegalStateException("No getter " + getterName + " for param " + param.name()
                    + " in " + source.getClass().getName());
        }
        try {
            getter.setAccessible(true);
            return getter.invoke(source);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't call " + getterName, e);
        } catch (InvocationTargetException e) {
            // The getter's own exception is logged and then rethrown as the cause of an
            // IllegalStateException, which ends the whole parse.
            LOG.e("Getter " + getterName + " failed", e.getCause());
            throw new IllegalStateException("Getter " + getterName + " failed", e.getCause());
        }
    }

    private static Method findGetter(Class<?> type, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                // Only a method without parameters, of any visibility, matches; the search walks
                // up the superclasses to Object and includes it.
                return current.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
