/*
 * Turns a variable path into a Variable, or returns null when the path is not recognised.
 */
package ru.pelraro.logic.markdown.parser;

import androidx.annotation.Nullable;

import ru.pelraro.logic.markdown.variable.Variable;

public interface VariableParser {

    @Nullable
    Variable parse(String s);

}
