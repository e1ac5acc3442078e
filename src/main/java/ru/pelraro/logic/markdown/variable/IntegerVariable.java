/*
 * Holds an int and passes it to the visitor's visitInt, so a caller formats it without checking
 * its type.
 */
package ru.pelraro.logic.markdown.variable;

public class IntegerVariable extends Variable {
    private final int value;

    public IntegerVariable(int value) {
        this.value = value;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor) throws VariableFormatException {
        return visitor.visitInt(value);
    }
}
