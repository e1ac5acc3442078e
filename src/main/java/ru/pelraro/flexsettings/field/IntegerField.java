/*
 * A setting field holding an Integer that starts at 0; copyWithName returns a fresh field with
 * that default, not the current value.
 */
package ru.pelraro.flexsettings.field;

public class IntegerField extends PrimitiveField<Integer> {
    public IntegerField(String name) {
        super(name, 0);
    }

    @Override
    public Field copyWithName(String name) {
        return new IntegerField(name);
    }

    @Override
    public String toString() {
        return "(IntegerField) \"" + getName() + "\" = " + getValue();
    }
}
