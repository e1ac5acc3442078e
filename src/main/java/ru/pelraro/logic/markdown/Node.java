/*
 * Only the structure operations are shared here; a node's kind and value belong to implementations
 * such as SimpleNode. Children are read back by index from 0 to getNumChildren() - 1.
 */
package ru.pelraro.logic.markdown;

/**
 * A node of the tree the parser builds. The node stack opens and closes each node around the
 * productions it stands for and links the children the scope collected to it.
 */
public interface Node {

    /* Called when the node's scope is opened, before any of its children are parsed. */
    void open();

    /* Called once all the node's children have been added. */
    void close();

    void setParent(Node n);

    Node getParent();

    /* Puts the child at index i, growing the children as needed. */
    void addChild(Node n, int i);

    Node getChild(int i);

    int getNumChildren();
}
