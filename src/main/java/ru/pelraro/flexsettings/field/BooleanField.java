/*
 * A setting field holding a boolean that starts as false; copyWithName returns a fresh field with
 * that default, not the current value.
 */
package ru.pelraro.flexsettings.field;

public class BooleanField extends PrimitiveField<Boolean> {
    public BooleanField(String name) {
        super(name, false);
    }

    @Override
    public Field copyWithName(String name) {
        return new BooleanField(name);
    }

    @Override
    public String toString() {
        return "(BooleanField) \"" + getName() + "\" = " + getValue();
    }
}
