/*
 * Renders a variable reference by looking up the stored uri through a VariableParser at render
 * time and turning the resulting Variable into a string with a StringVariableVisitor. A failed
 * lookup and a failed conversion both surface as PrepareEntityException, so callers handle a
 * single failure type.
 */
package ru.pelraro.logic.markdown.entity;

import ru.pelraro.logic.markdown.parser.VariableParser;
import ru.pelraro.logic.markdown.variable.StringVariableVisitor;
import ru.pelraro.logic.markdown.variable.Variable;
import ru.pelraro.logic.markdown.variable.VariableFormatException;

public class VariableEntity implements MarkdownEntity {

    private final String uri;
    private final VariableParser variableParser;

    public VariableEntity(String uri, VariableParser variableParser) {
        this.uri = uri;
        this.variableParser = variableParser;
    }

    @Override
    public String render() throws PrepareEntityException {
        // The uri is parsed on every render call, so repeated renders can give different text as
        // the underlying state changes.
        Variable variable = variableParser.parse(uri);
        // A null result means no parser recognised the uri, or the one that did had no value to
        // give.
        if (variable == null) {
            throw new PrepareEntityException("Variable with uri " + uri + " cannot be parsed");
        }

        try {
            return variable.accept(new StringVariableVisitor());
        } catch (VariableFormatException e) {
            throw new PrepareEntityException("Variable with uri " + uri + " cannot be converted to string");
        }
    }
}
