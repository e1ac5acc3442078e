/*
 * Field annotation, read at runtime, that describes how a field becomes request parameters: its
 * name, alias, HTTP method, whether it is required, and a Type that turns the value into
 * name-value pairs. Each Type constant implements parse. It gives one pair for a plain value, one
 * pair per element for arrays and collections, or one pair per entry for maps and factory-supplied
 * params. It can also give a single JSON-encoded pair. PARENT_OBJECT reuses COMPLEX_OBJECT and
 * then packs that result into one JSON object.
 */
package ru.pelraro.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@Target(ElementType.FIELD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {

    String name() default "";

    String alias() default "";

    Type type() default Type.STRING;

    HttpMethod method() default HttpMethod.GET;

    boolean isRequired() default false;

    enum Type {
        STRING {
            @Override
            public List<NameValuePair> parse(String name, Object value) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new ParamNameValuePair(name, String.valueOf(value)));
                return params;
            }
        },
        COLLECTION {
            @Override
            public List<NameValuePair> parse(String name, Object value) {
                // The value must be non-null and either an array or a Collection; anything else
                // fails the cast with ClassCastException.
                if (value.getClass().isArray()) {
                    return parseArray(name, value);
                } else {
                    //noinspection unchecked
                    return parseCollection(name, (Collection) value);
                }
            }

            // Array.get also works for primitive arrays by boxing each element. For example,
            // int[]{5, 7} named ids gives pairs ids="5" with index 0 and ids="7" with index 1.
            private List<NameValuePair> parseArray(String name, Object value) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                int len = Array.getLength(value);
                for (int i = 0; i < len; i++) {
                    Object arrItem = Array.get(value, i);
                    params.add(new ParamNameValuePair(name, String.valueOf(arrItem), i));
                }
                return params;
            }

            private List<NameValuePair> parseCollection(String name, Collection<?> value) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                Iterator<?> it = value.iterator();
                // The index follows iteration order, so for an unordered collection the
                // index-to-element match is whatever the iterator yields.
                int i = 0;
                while (it.hasNext()) {
                    Object arrItem = it.next();
                    params.add(new ParamNameValuePair(name, String.valueOf(arrItem), i));
                    i++;
                }
                return params;
            }
        },
        COMPLEX_OBJECT {

            @Override
            List<NameValuePair> parse(String name, Object value) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                if (value instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) value;
                    Set<? extends Map.Entry<?, ?>> entries = map.entrySet();
                    for (Map.Entry<?, ?> entry : entries) {
                        params.add(new ParamNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
                    }
                } else if (value instanceof ServerParamsFactory) {
                    params.addAll(((ServerParamsFactory)value).createParams());
                }
                return params;
            }
        },
        PARENT_OBJECT {

            @Override
            List<NameValuePair> parse(String name, Object value) {
                final List<NameValuePair> params = new ArrayList<>();
                final JSONObject jsonObject = new JSONObject();
                try {
                    // Each pair becomes a JSON member, and a repeated name keeps only the last
                    // value; for map {a=1} and name p the result is the single pair p={"a":"1"}.
                    final List<NameValuePair> nameValuePairs = COMPLEX_OBJECT.parse(name, value);
                    for (NameValuePair nameValuePair : nameValuePairs) {
                        jsonObject.put(nameValuePair.getName(), nameValuePair.getValue());
                    }
                } catch (JSONException ignored) {
                    return params;
                }
                params.add(new ParamNameValuePair(name, jsonObject.toString()));
                return params;
            }
        };
        abstract List<NameValuePair> parse(String name, Object value);
    }
}
