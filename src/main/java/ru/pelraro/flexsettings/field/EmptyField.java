/*
 * A field with no value: it always holds null, so copies made by copyWithName carry only the new
 * name.
 */
package ru.pelraro.flexsettings.field;

public class EmptyField extends PrimitiveField<Void> {
    public EmptyField(String name) {
        super(name, null);
    }

    @Override
    public Field copyWithName(String name) {
        return new EmptyField(name);
    }

    @Override
    public String toString() {
        return "(EmptyField) \"" + getName() + "\"";
    }
}
