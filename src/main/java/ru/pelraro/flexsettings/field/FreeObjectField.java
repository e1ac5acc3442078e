/*
 * An object field whose children are not fixed in advance: it starts with an empty list, and
 * addField clones the template under the given name and appends the clone.
 */
package ru.pelraro.flexsettings.field;

import java.util.ArrayList;

public class FreeObjectField extends ObjectField {

    private final Field template;

    public FreeObjectField(String key, Field template) {
        super(key, new ArrayList<Field>());
        this.template = template;
    }

    public Field addField(String name) {
        Field field = template.copyWithName(name);
        // The list is not re-sorted here, so added children stay in insertion order; a duplicate
        // name is accepted, and getField finds the earlier one first.
        getFields().add(field);
        return field;
    }

    @Override
    public Field copyWithName(String name) {
        return null;
    }

    @Override
    public String toString() {
        return "(FreeObjectField) \"" + getName() + "\"";
    }
}
