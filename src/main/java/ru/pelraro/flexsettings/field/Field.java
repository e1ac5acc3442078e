/*
 * Abstract base of a tree of setting fields: each field has a fixed name and a mutable changed
 * flag. Static factories create each concrete kind, and paired isX and asX methods let callers
 * test the runtime type before the plain cast, which throws ClassCastException on a mismatch.
 * Fields are ordered by name alone, and ObjectField relies on this when it sorts its children.
 * Each subclass supplies copyWithName to build a field of its own kind under another name.
 */
package ru.pelraro.flexsettings.field;

public abstract class Field implements Comparable {

    @Override
    public int compareTo(Object o) {
        return compareByName((Field) o);
    }

    private final String name;
    /**
     * Starts false and changes only through markChanged or setChanged; nothing in this class
     * clears it on its own.
     */
    private boolean changed;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isChanged() {
        return changed;
    }

    public void markChanged() {
        this.changed = true;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public static StringField stringField(String key) {
        return new StringField(key);
    }

    public boolean isString() {
        return this instanceof StringField;
    }

    public StringField asString() {
        return (StringField) this;
    }

    public static BooleanField booleanField(String key) {
        return new BooleanField(key);
    }

    public boolean isBoolean() {
        return this instanceof BooleanField;
    }

    public BooleanField asBoolean() {
        return (BooleanField) this;
    }

    public static IntegerField integerField(String key) {
        return new IntegerField(key);
    }

    public boolean isInteger() {
        return this instanceof IntegerField;
    }

    public IntegerField asInteger() {
        return (IntegerField) this;
    }

    public static LongField longField(String key) {
        return new LongField(key);
    }

    public boolean isLong() {
        return this instanceof LongField;
    }

    public LongField asLong() {
        return (LongField) this;
    }

    public static StrictObjectField strictObjectField(String key, Field... fields) {
        return new StrictObjectField(key, fields);
    }

    public boolean isStrictObject() {
        return this instanceof StrictObjectField;
    }

    public StrictObjectField asStrictObject() {
        return (StrictObjectField) this;
    }

    /**
     * True for both strict and free object fields, since both extend ObjectField.
     */
    public boolean isObject() {
        return this instanceof ObjectField;
    }

    public ObjectField asObject() {
        return (ObjectField) this;
    }

    public static FreeObjectField freeObjectField(String key, Field template) {
        return new FreeObjectField(key, template);
    }

    public boolean isFreeObject() {
        return this instanceof FreeObjectField;
    }

    public FreeObjectField asFreeObject() {
        return (FreeObjectField) this;
    }

    public static EmptyField emptyField(String key) {
        return new EmptyField(key);
    }

    public abstract Field copyWithName(String name);

    public int compareByName(Field field) {
        // String.compareTo is case-sensitive and compares UTF-16 code units, so "B" sorts before
        // "a".
        return getName().compareTo(field.getName());
    }
}
