/*
 * Base of the variable types. Each shown subclass calls the one visitor method that matches its
 * value type, and any visitor may fail with VariableFormatException.
 */
package ru.pelraro.logic.markdown.variable;

public abstract class Variable {

    public interface VariableVisitor<T> {
        T visitInt(int value) throws VariableFormatException;
        T visitString(String value) throws VariableFormatException;
        T visitBoolean(boolean value) throws VariableFormatException;
    }

    public abstract <T> T accept(VariableVisitor<T> visitor) throws VariableFormatException;
}
