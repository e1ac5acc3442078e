/*
 * A directed graph whose edges carry labels, with nodes created when an edge names them. findPath
 * enumerates every path from the start breadth-first, one edge per round, and keeps copies of the
 * paths that end at the target. It then returns the labels of the shortest kept path. It throws
 * CycleFoundException if any path it follows revisits a node, throws PathNotFoundException if no
 * path exists, and returns an empty list when the start and target are the same.
 */
package ru.pelraro.data.migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DirectedAcyclicGraph<N, E> {

    /**
     * Hashtable rejects null keys and values, so a null node value throws NullPointerException.
     */
    private final Map<N, Node> nodes = new Hashtable<>();

    /**
     * findPath also goes through this method, so asking for a path with an unknown value adds an
     * isolated node to the graph.
     */
    private Node getOrCreateNode(N value) {
        Node node = nodes.get(value);
        if (node == null) {
            node = new Node(value);
            nodes.put(value, node);
        }
        return node;
    }

    public void addEdge(N fromValue, N toValue, E label) {
        Node from = getOrCreateNode(fromValue);
        Node to = getOrCreateNode(toValue);
        Edge edge = new Edge(label, to);
        // Duplicate edges are not merged; adding the same edge twice produces two paths of equal
        // length.
        from.edges.add(edge);
    }

    public List<E> findPath(N fromValue, N toValue) {
        Node from = getOrCreateNode(fromValue);
        Node to = getOrCreateNode(toValue);

        List<Path> paths = Arrays.asList(new Path(from));
        List<Path> validPaths = new ArrayList<>();

        // Each round extends every path by one edge, and paths at nodes with no outgoing edges
        // drop out. Paths that reach the target are extended further as well, so the loop ends
        // only when every path is a dead end. Any cycle reachable from the start, even past the
        // target, therefore throws.
        while (!paths.isEmpty()) {
            paths = extendPaths(paths);
            // Copies are needed because expand reuses and mutates the same Path objects in the
            // next round.
            validPaths.addAll(filterPathsEndingAt(to, paths));
        }
        return resolvePath(from, to, validPaths);
    }

    private List<E> resolvePath(final Node from, final Node to, List<Path> validPaths) {
        if (from != to) {
            checkPathExists(from, to, validPaths);
            // Paths are found in order of length, and Collections.sort is stable, so ties go to
            // the path found first, which follows edge insertion order. With edges 1→2 "a", 2→3
            // "b" and 1→3 "c", the kept paths are [c] and then [a, b], and the result is [c].
            Collections.sort(validPaths);
            return validPaths.get(0).getLabels();
        } else {
            return Collections.emptyList();
        }
    }

    private void checkPathExists(final Node from, final Node to, final List<Path> validPaths) {
        if (validPaths.isEmpty()) {
            throw new PathNotFoundException(String.format("Cannot find path between %s and %s. Nodes are probably disconnected or connected in reverse order.", from, to));
        }
    }

    private List<Path> extendPaths(List<Path> paths) {
        List<Path> extendedPaths = new ArrayList<>();
        for (Path path : paths) {
            extendedPaths.addAll(path.expand());
        }
        return extendedPaths;
    }

    private List<Path> filterPathsEndingAt(final Node node, final List<Path> paths) {
        List<Path> filteredPaths = new LinkedList<>();
        for (Path path : paths) {
            if (path.endsAt(node)) {
                filteredPaths.add(new Path(path));
            }
        }
        return filteredPaths;
    }

    private class Node {
        private final N value;
        private final List<Edge> edges = new ArrayList<>();

        private Node(N value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }
    private class Edge {
        private final E label;
        private final Node target;

        private Edge(E label, Node target) {
            this.label = label;
            this.target = target;
        }

        @Override
        public String toString() {
            return label + " to " + target;
        }
    }

    private class Path implements Comparable {
        private final LinkedHashSet<Node> visitedNodes;
        private final LinkedList<E> labels;

        private Node currentNode;

        @Override
        public int compareTo(@NotNull Object o) {
            return compareLength((Path) o);
        }

        public Path(Node node) {
            this.labels = new LinkedList<>();
            this.visitedNodes = new LinkedHashSet<>(Arrays.asList(node));
            this.currentNode = node;
        }

        public Path(Path other) {
            this.labels = new LinkedList<>(other.labels);
            this.visitedNodes = new LinkedHashSet<>(other.visitedNodes);
            this.currentNode = other.currentNode;
        }

        public int compareLength(@NotNull Path o) {
            return labels.size() - o.labels.size();
        }

        /**
         * The current path is reused for the first edge and copied for each of the others before
         * any edge is appended, so every copy starts from the unextended state. The iterator pairs
         * the i-th path with the i-th edge. A node with no edges returns an empty list, which ends
         * that path.
         */
        public List<Path> expand() {
            if (currentNode.edges.isEmpty()) {
                return Collections.emptyList();
            }
            List<Path> newPaths = new ArrayList<>(currentNode.edges.size());
            newPaths.add(this);
            for (int i = 1; i < currentNode.edges.size(); ++i) {
                newPaths.add(new Path(this));
            }
            Iterator<Path> newPathIt = newPaths.iterator();
            for (Edge edge : currentNode.edges) {
                newPathIt.next().appendEdge(edge);
            }
            return newPaths;
        }

        private void appendEdge(Edge edge) {
            // The cycle check runs before any state changes, so a throw leaves this path
            // unmodified.
            checkCycle(edge.target);
            labels.add(edge.label);
            visitedNodes.add(edge.target);
            currentNode = edge.target;
        }

        private void checkCycle(final Node newNode) {
            if (visitedNodes.contains(newNode)) {
                ArrayList<Node> nodeList = new ArrayList<>(visitedNodes);
                // For visited nodes [1, 2, 3] and a new edge to 2, the reported cycle is [2, 3].
                List<Node> cycle = nodeList.subList(nodeList.indexOf(newNode), nodeList.size());
                throw new CycleFoundException("There is a cycle between nodes " + cycle);
            }
        }

        public List<E> getLabels() {
            // Returns a read-only view of the list, not a copy; kept paths are copies that are
            // never extended again, so the view does not change afterwards.
            return Collections.unmodifiableList(labels);
        }

        public boolean endsAt(Node node) {
            return this.currentNode == node;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Path other = (Path) o;

            // Equality and hashing depend only on the label sequence, not on the nodes visited.
            return labels != null ? labels.equals(other.labels) : other.labels == null;

        }

        @Override
        public int hashCode() {
            return labels != null ? labels.hashCode() : 0;
        }
    }

    public static class CycleFoundException extends RuntimeException {
        public CycleFoundException(String message) {
            super(message);
        }
    }

    public static class PathNotFoundException extends RuntimeException {
        public PathNotFoundException(String message) {
            super(message);
        }
    }
}
