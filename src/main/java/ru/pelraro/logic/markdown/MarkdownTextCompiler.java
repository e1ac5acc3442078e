/*
 * compile parses the text once and hands the tree root to compileNode, which recurses through
 * getChild and getNumChildren. The entity factory, built from the VariableParser given to the
 * constructor, is the only place where a node becomes HTML.
 */
package ru.pelraro.logic.markdown;

import ru.pelraro.logic.markdown.entity.MarkdownEntity;
import ru.pelraro.logic.markdown.entity.PrepareEntityException;
import ru.pelraro.logic.markdown.parser.VariableParser;

/**
 * Compiles a plate text written in the markdown dialect ("*bold*", "~italic~", "_underlined_",
 * "${/path/to/variable}") to HTML. Each node of the parsed tree becomes an entity that renders the
 * compiled content of its children; variables are resolved at compile time through the parser.
 * One parser instance is reused, so compiling is synchronized.
 */
public class MarkdownTextCompiler {

    private final MarkdownParser parser = new MarkdownParser();
    private final MarkdownEntityFactory entityFactory;

    public MarkdownTextCompiler(VariableParser variableParser) {
        entityFactory = new MarkdownEntityFactory(variableParser);
    }

    public synchronized String compile(String text) throws ParseException, PrepareEntityException {
        return compileNode(parser.parse(text));
    }

    /**
     * Works post-order: every child is compiled first and the results are concatenated, then the
     * node's entity wraps that string. When the factory returns null, the children's output passes
     * through unchanged, so such a node adds no markup of its own. A PrepareEntityException from
     * any depth aborts the whole compile.
     */
    private String compileNode(Node node) throws PrepareEntityException {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < node.getNumChildren(); i++) {
            content.append(compileNode(node.getChild(i)));
        }
        MarkdownEntity entity = entityFactory.create(node, content.toString());
        return entity != null ? entity.render() : content.toString();
    }
}
