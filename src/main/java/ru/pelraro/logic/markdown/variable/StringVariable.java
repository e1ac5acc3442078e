/*
 * Holds a String and passes it to the visitor's visitString exactly as stored, null included.
 */
package ru.pelraro.logic.markdown.variable;

public class StringVariable extends Variable {
    private final String value;

    public StringVariable(String value) {
        this.value = value;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor) throws VariableFormatException {
        return visitor.visitString(value);
    }
}
