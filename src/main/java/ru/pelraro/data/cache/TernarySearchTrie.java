/*
 * Maps string keys to values in a ternary search trie. Each node holds one character, with low and
 * high children for smaller and larger characters at the same position and an equal child for the
 * next position. put, get and remove share that descent, and a key set and a size counter are kept
 * beside the tree. A key counts as present only when its node holds a non-null value. put reads
 * the key's first character, so keys must be non-empty.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class TernarySearchTrie<V extends Copyable<V>> implements Trie<V> {

    private Node<V> root = null;
    /**
     * Raised by put for new keys and lowered in removeNode only when a stored value is actually
     * cleared.
     */
    private int size;
    private final Set<String> keys = new HashSet<>();

    @Override
    public void put(String key, V value) {
        // Checked first, so replacing a key's value leaves size and keys unchanged.
        if (!containsKey(key)) {
            size++;
            keys.add(key);
        }
        root = putNode(root, key, value, 0);
    }

    @Override
    public V get(String key) {
        Node<V> node = getNode(root, key, 0);
        return node != null ? node.value : null;
    }

    @Override
    public void remove(String key) {
        root = removeNode(root, key, 0);
        keys.remove(key);
    }

    @Override
    public boolean containsKey(String key) {
        return get(key) != null;
    }

    @Override
    public void clear() {
        root = null;
        size = 0;
        keys.clear();
    }

    @Override
    public Set<String> keySet() {
        // Returns the backing set, not a copy, so it tracks later puts and removes.
        return keys;
    }

    @Override
    public Collection<V> getWithPrefix(String prefix) {
        Queue<V> queue = new LinkedList<>();
        Node<V> node = getNode(root, prefix, 0);
        if (node == null) {
            return queue;
        }
        // The node reached by the prefix holds the exact match; collectValues starts below it, at
        // its equal child, since its low and high children do not share the prefix.
        if (node.value != null) {
            queue.offer(node.value);
        }
        collectValues(node.equal, new StringBuilder(prefix), queue);
        return queue;
    }

    /**
     * The in-order walk (low, own value, equal with the symbol appended, then high) yields values
     * in key order; e.g. with "ab", "abc" and "ad" under prefix "a", it returns their values in
     * that order.
     */
    private void collectValues(Node<V> node, StringBuilder prefix, Queue<V> queue) {
        if (node == null){
            return;
        }
        collectValues(node.low, prefix, queue);
        if (node.value != null){
            queue.offer(node.value);
        }
        Node<V> equal = node.equal;
        prefix.append(node.symbol);
        collectValues(equal, prefix, queue);
        prefix.deleteCharAt(prefix.length() - 1);  // delete last character
        collectValues(node.high, prefix, queue);
    }

    /**
     * Low and high moves keep the index because they compare the same character again. Only an
     * equal match advances the index, and a match at the last index returns that node.
     */
    private Node<V> getNode(Node<V> node, String key, int index) {
        if (node == null) {
            return null;
        }

        char c = key.charAt(index);

        if (c < node.symbol) {
            return getNode(node.low, key, index);
        } else if (c > node.symbol) {
            return getNode(node.high, key, index);
        } else {
            if (index < key.length() - 1) {
                return getNode(node.equal, key, index + 1);
            } else {
                return node;
            }
        }
    }

    /**
     * Returns the subtree root, new if it was null, so each parent relinks the child it passed
     * down.
     */
    private Node<V> putNode(Node<V> node, String key, V value, int index) {
        char c = key.charAt(index);

        if (node == null) {
            node = new Node<>();
            node.symbol = c;
        }

        if (c < node.symbol) {
            node.low = putNode(node.low, key, value, index);
        } else if (c > node.symbol) {
            node.high = putNode(node.high, key, value, index);
        } else {
            if (index < key.length() - 1) {
                node.equal = putNode(node.equal, key, value, index + 1);
            } else {
                node.value = value;
            }
        }
        return node;
    }

    /**
     * Returns null for a node left with no value and no children, and the parent's assignment
     * unlinks it, so empty branches are pruned upward.
     */
    private Node<V> removeNode(Node<V> node, String key, int index) {
        if (node == null) {
            return null;
        }

        char c = key.charAt(index);

        if (c < node.symbol) {
            node.low = removeNode(node.low, key, index);
        } else if (c > node.symbol) {
            node.high = removeNode(node.high, key, index);
        } else {
            if (index < key.length() - 1) {
                node.equal = removeNode(node.equal, key, index + 1);
            }
        }
        // Only the exact match loses its value; low or high siblings passed on the way keep theirs.
        if (c == node.symbol && index == key.length() - 1) {
            if (node.value != null) {
                node.value = null;
                size--;
            }
        }

        // Only leaves without a value are pruned, so other keys ending at a leaf stay.
        if (node.value == null && node.low == null && node.high == null && node.equal == null) {
            return null;
        }
        return node;
    }

    private class Node<T extends Copyable<T>> {
        char symbol;
        T value;
        Node<T> low;
        Node<T> equal;
        Node<T> high;

        Node() {
        }
    }
}
