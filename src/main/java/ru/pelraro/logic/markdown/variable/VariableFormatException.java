/*
 * Checked and message-only; BooleanVariable.accept declares it because a visitor may throw it.
 */
package ru.pelraro.logic.markdown.variable;

/**
 * Thrown when a variable's value or a condition on it cannot be read in the form asked for.
 */
public class VariableFormatException extends Exception {

    public VariableFormatException(String message) {
        super(message);
    }
}
