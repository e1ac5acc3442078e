/*
 * Turns any variable into text. Each visit method forwards to a public format method that a
 * subclass can override for that one type. Ints and booleans use their standard toString forms, so
 * 42 becomes "42" and true becomes "true", and strings pass through unchanged.
 */
package ru.pelraro.logic.markdown.variable;

public class StringVariableVisitor implements Variable.VariableVisitor<String> {
    @Override
    public String visitInt(int value) throws VariableFormatException {
        return formatInt(value);
    }

    @Override
    public String visitString(String value) throws VariableFormatException {
        return formatString(value);
    }

    @Override
    public String visitBoolean(boolean value) throws VariableFormatException {
        return formatBoolean(value);
    }

    public String formatInt(int value) {
        return Integer.toString(value);
    }

    public String formatBoolean(boolean value) throws VariableFormatException {
        return Boolean.toString(value);
    }

    public String formatString(String value) {
        return value;
    }
}
