/*
 * Holds the tree links for Node: setParent and addChild build the tree, and compilation walks the
 * children by index. open and close do nothing here, and value is a public field for the parser to
 * fill.
 */
package ru.pelraro.logic.markdown;

/**
 * The parser's tree node. id is one of MarkdownParserTreeConstants; value holds what the parser
 * read for the node: the variable's uri for a variable, the token image for a text, and nothing for
 * the others.
 */
public class SimpleNode implements Node {

    protected Node parent;
    protected Node[] children;
    public final int id;
    public Object value;

    public SimpleNode(int id) {
        this.id = id;
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public void setParent(Node n) {
        parent = n;
    }

    @Override
    public Node getParent() {
        return parent;
    }

    @Override
    public void addChild(Node n, int i) {
        // Grows the array to exactly i + 1; slots below i that were never filled stay null.
        if (children == null) {
            children = new Node[i + 1];
        } else if (i >= children.length) {
            Node[] grown = new Node[i + 1];
            System.arraycopy(children, 0, grown, 0, children.length);
            children = grown;
        }
        children[i] = n;
    }

    @Override
    public Node getChild(int i) {
        return children[i];
    }

    @Override
    public int getNumChildren() {
        // Counts array slots, so the result is the highest index added plus one.
        return (children == null) ? 0 : children.length;
    }

    @Override
    public String toString() {
        // Looks the name up by id; an id outside the six in MarkdownParserTreeConstants throws an
        // index error.
        return MarkdownParserTreeConstants.nodeNames[id];
    }
}
