/*
 * Holds a name, a size in bytes and optional child nodes to form a directory-size tree; the
 * children array is shallow-copied on construction and again on every getChildren call, so callers
 * can't change a node's child list.
 */
package ru.pelraro.util.analytics.storage;

import java.util.Arrays;

public final class Node {

    private String name;
    private long size;
    private Node[] children;

    public Node(String name, long filesSize) {
        this(name, filesSize, null);
    }

    public Node(String name, long filesSize, Node[] children) {
        this.name = name;
        this.size = filesSize;
        this.children = children != null ? Arrays.copyOf(children, children.length) : null;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    /**
     *
     * @return a copy of the children, or null if there are none
     */
    public Node[] getChildren() {
        return children != null ? Arrays.copyOf(children, children.length) : null;
    }


}
