/*
 * Turns parse tree nodes into markdown entity objects, choosing the entity by the node's numeric
 * id. Container nodes (bold, italic, underlined and the markup root) get an entity built from the
 * caller's tag. Leaf nodes (variable and plain text) take their string value from the node. Every
 * variable entity receives the single VariableParser given at construction.
 */
package ru.pelraro.logic.markdown;

import ru.pelraro.logic.markdown.entity.BoldEntity;
import ru.pelraro.logic.markdown.entity.ItalicEntity;
import ru.pelraro.logic.markdown.entity.MarkdownEntity;
import ru.pelraro.logic.markdown.entity.PlainTextEntity;
import ru.pelraro.logic.markdown.entity.PrepareEntityException;
import ru.pelraro.logic.markdown.entity.UnderlinedEntity;
import ru.pelraro.logic.markdown.entity.VariableEntity;
import ru.pelraro.logic.markdown.parser.VariableParser;

public class MarkdownEntityFactory {

    private final VariableParser variableParser;

    public MarkdownEntityFactory(VariableParser variableParser) {
        this.variableParser = variableParser;
    }

    /**
     * Any Node that is not a SimpleNode yields null, so callers must handle a null result. Ids
     * outside 0 to 5 raise PrepareEntityException. The ids are the ones MarkdownParser assigns,
     * for example 2 for the node opened in parseBold.
     */
    public MarkdownEntity create(Node node, String tag) throws PrepareEntityException {
        if (!(node instanceof SimpleNode)) {
            return null;
        }

        SimpleNode simpleNode = (SimpleNode)node;
        switch (simpleNode.id) {
            case 0: // variable
                return createVariable(simpleNode);
            case 1: // plain text
                return createPlainText(simpleNode);
            case 2: // bold
                return new BoldEntity(tag);
            case 3: // italic
                return new ItalicEntity(tag);
            case 4: // underlined
                return new UnderlinedEntity(tag);
            case 5: // markup root
                // The root becomes a PlainTextEntity built from the tag, not from node text.
                return new PlainTextEntity(tag);
            default:
                throw new PrepareEntityException("Unable to create entity for node with id "+simpleNode.id);
        }
    }

    /**
     * The node value must be a String. For nodes built by MarkdownParser it is the slash-joined
     * path, such as "/a/b". A null value or a value of any other type throws.
     */
    private MarkdownEntity createVariable(SimpleNode node) throws PrepareEntityException {
        Object nodeValue = node.value;
        if (nodeValue instanceof String) {
            return new VariableEntity((String)nodeValue, variableParser);
        }

        throw new PrepareEntityException("Variable node should contain string value");
    }

    /**
     * Same check as createVariable; the parser sets this value to the image of the single text
     * token.
     */
    private MarkdownEntity createPlainText(SimpleNode node) throws PrepareEntityException {
        Object nodeValue = node.value;
        if (nodeValue instanceof String) {
            return new PlainTextEntity((String)nodeValue);
        }

        throw new PrepareEntityException("PlainText node should contain string value");
    }
}
