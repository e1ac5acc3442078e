/*
 * A setting field holding a Long that starts at 0L; copies made by copyWithName also start at
 * zero.
 */
package ru.pelraro.flexsettings.field;

public class LongField extends PrimitiveField<Long> {
    public LongField(String name) {
        super(name, 0L);
    }

    @Override
    public Field copyWithName(String name) {
        return new LongField(name);
    }

    @Override
    public String toString() {
        return "(LongField) \"" + getName() + "\" = " + getValue();
    }
}
