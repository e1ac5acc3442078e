/*
 * Base for fields that hold child fields, kept in a list sorted by name when the field is built
 * and searched by name.
 */
package ru.pelraro.flexsettings.field;

import java.util.Collections;
import java.util.List;

public abstract class ObjectField extends Field {

    private final List<Field> fields;

    protected ObjectField(String key, List<Field> fields) {
        super(key);
        // Sorts the caller's list in place and keeps that same list.
        Collections.sort(fields);
        this.fields = fields;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Field getField(String name) {
        for (Field field : fields)
            if (field.getName().equals(name)) return field;
        // A missing name throws rather than returning null.
        throw new IllegalStateException("field '" + name + "' absent in field " + getName());
    }

}
