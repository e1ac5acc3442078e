/*
 * A setting field holding a String that starts empty rather than null; copies made by copyWithName
 * also start empty.
 */
package ru.pelraro.flexsettings.field;

public class StringField extends PrimitiveField<String> {
    public StringField(String name) {
        super(name, "");
    }

    @Override
    public Field copyWithName(String name) {
        return new StringField(name);
    }

    @Override
    public String toString() {
        return "(StringField) \"" + getName() + "\" = \"" + getValue() + "\"";
    }
}
