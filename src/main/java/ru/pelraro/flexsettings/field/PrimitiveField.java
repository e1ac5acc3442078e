/*
 * A field holding one mutable value of type T; the subclass constructor seeds the default, and
 * setValue replaces it.
 */
package ru.pelraro.flexsettings.field;

public abstract class PrimitiveField<T> extends Field {
    private T value;

    public PrimitiveField(String name, T value) {
        super(name);
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
