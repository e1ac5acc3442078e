/*
 * Serializes a settings field tree to a JSON string. Each object becomes a JSONObject keyed by
 * field name, with nested strict and free objects recursing through the same fill step. A field
 * contributes a value only when it is marked changed.
 */
package ru.pelraro.flexsettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.flexsettings.field.Field;
import ru.pelraro.flexsettings.field.FreeObjectField;
import ru.pelraro.flexsettings.field.StrictObjectField;

public class SettingToJsonMapper {

    public String toJson(StrictObjectField strictObjectField) throws JSONException {
        return buildStrictObject(strictObjectField).toString();
    }

    private Object readValue(Field field) throws JSONException {
        // An unchanged field yields null, and a null value passed to put removes the key, so
        // unchanged fields are left out of the output.
        if (!field.isChanged()) {
            return null;
        }

        if (field.isString()) {
            return field.asString().getValue();
        } else if (field.isBoolean()) {
            return field.asBoolean().getValue();
        } else if (field.isInteger()) {
            return field.asInteger().getValue();
        } else if (field.isLong()) {
            return field.asLong().getValue();
        } else if (field.isStrictObject()) {
            // A nested object is read only when the object itself is marked changed; the change
            // listeners set that mark on the parent when a child is edited.
            return buildStrictObject(field.asStrictObject());
        } else if (field.isFreeObject()) {
            return buildFreeObject(field.asFreeObject());
        }

        // A changed field of any other type also yields null, so it is omitted as well.
        return null;
    }

    private JSONObject fillObject(JSONObject node, List<Field> fields) throws JSONException {
        for (Field field : fields) {
            // Names are keys: if two fields share a name, the later field overwrites the earlier
            // one.
            node.put(field.getName(), readValue(field));
        }
        return node;
    }

    private JSONObject buildStrictObject(StrictObjectField field) throws JSONException {
        JSONObject node = new JSONObject();
        return fillObject(node, field.getFields());
    }

    private JSONObject buildFreeObject(FreeObjectField field) throws JSONException {
        JSONObject node = new JSONObject();
        return fillObject(node, field.getFields());
    }
}
