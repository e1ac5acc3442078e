/*
 * Wraps one fixed boolean; accept passes it to the visitor's visitBoolean and returns whatever the
 * visitor produces.
 */
package ru.pelraro.logic.markdown.variable;

public class BooleanVariable extends Variable {
    private final boolean value;

    public BooleanVariable(boolean value) {
        this.value = value;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor) throws VariableFormatException {
        return visitor.visitBoolean(value);
    }
}
