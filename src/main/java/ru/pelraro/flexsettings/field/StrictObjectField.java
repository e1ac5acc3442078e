/*
 * An object field with a fixed set of children given at construction; Arrays.asList is backed by
 * the varargs array, so add and remove on the list throw UnsupportedOperationException.
 */
package ru.pelraro.flexsettings.field;

import java.util.Arrays;

public class StrictObjectField extends ObjectField {

    public StrictObjectField(String name, Field... fields) {
        super(name, Arrays.asList(fields));
    }

    @Override
    public String toString() {
        return "(StrictObjectField) \"" + getName() + "\"";
    }

    @Override
    public Field copyWithName(String name) {
        return null;
    }
}
