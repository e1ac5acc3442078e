/*
 * Builds a directory-size tree of Node objects from the file system and reshapes it for reporting.
 * buildTree scans the main root and each extra root to depth 10. It regroups everything under a
 * synthetic root with data and caches branches, then cuts the result to the requested depth. Sizes
 * are computed bottom-up during the scan, so truncation removes detail but keeps each remaining
 * node's total.
 */
package ru.pelraro.util.analytics.storage;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreeConstructor {

    @VisibleForTesting
    public static Node createTree(File root, int maxDepth) {
        return buildNode(root, 1, maxDepth);
    }

    /**
     * Return a tree for a root node of this directory.
     *
     * @param root
     *         A root directory of a tree under construction.
     * @return
     *         A constructed tree.
     */
    public static Node buildTree(@NonNull File root, File[] additionalRoots, int upperBound) {
        Node mainTree = createTree(root, 10);
        List<Node> children = new ArrayList<>();
        if (additionalRoots != null) {
            for(int i = 0; i < additionalRoots.length; i++) {
                File node = additionalRoots[i];
                if (node != null) {
                    children.add(createTree(node, 10));
                }
            }
        }
        return truncateTree(attachCaches(mainTree, children.toArray(new Node[children.size()])),
                upperBound);
    }

    private static Node buildNode(File root, int currentLevel, int maxDepth) {
        // Depth counts from 1 at the root; a directory at exactly maxDepth becomes a leaf sized by
        // its own length() only, so nothing below it is counted.
        if (root == null || currentLevel > maxDepth) {
            return null;
        }
        if (currentLevel == maxDepth) {
            return new Node(root.getName(), root.length());
        }
        long totalLevel = root.length(); //meta info's size
        List<Node> children = new ArrayList<>();
        // listFiles returns null for a non-directory or on an I/O error; the node then carries
        // just its own length and no children.
        File[] items = root.listFiles();
        if (items != null) {
            long totalInSingle = 0;
            for (File item : items) {
                if (item.isFile()) {
                    totalInSingle += item.length();
                } else {
                    // currentLevel is below maxDepth here, so the call never returns null and
                    // getSize is safe.
                    Node itemNode = buildNode(item, currentLevel + 1, maxDepth);
                    children.add(itemNode);
                    totalLevel += itemNode.getSize();
                }
            }
            if (totalInSingle > 0) {
                // Loose files of this directory are lumped into one files_only child instead of a
                // node per file.
                children.add(new Node("files_only", totalInSingle));
                totalLevel += totalInSingle;
            }
        }
        return new Node(root.getName(), totalLevel, children.isEmpty() ? null : children.toArray(new Node[0]));
    }

    private static Node attachCaches(@NonNull Node mainTree, Node[] cacheTrees) {
        List<Node> directories = new ArrayList<>();
        List<Node> caches = new ArrayList<>();
        if (mainTree.getChildren() != null) {
            for (Node child : mainTree.getChildren()) {
                if (!child.getName().equalsIgnoreCase("cache")) {
                    directories.add(child);
                } else {
                    // A direct child named cache, in any letter case, is renamed internal_cache
                    // and moved to the caches branch with its subtree.
                    caches.add(new Node("internal_cache", child.getSize(), child.getChildren()));
                }
            }
        }
        if (cacheTrees != null) {
            for (Node cacheTree : cacheTrees) {
                if (cacheTree.getChildren() != null) {
                    // Only the children of each extra root are taken, so the extra root's own name
                    // and length are dropped.
                    caches.addAll(Arrays.asList(cacheTree.getChildren()));
                }
            }
        }
        long directoriesSize = 0;
        long cacheSize = 0;
        for (Node dirNode : directories) {
            directoriesSize += dirNode.getSize();
        }
        for (Node dirNode : caches) {
            cacheSize += dirNode.getSize();
        }

        Node[] mainTreeChildren =
                new Node[]{
                        new Node("data", directoriesSize, directories.toArray(new Node[]{})),
                        new Node("caches", cacheSize, caches.toArray(new Node[]{}))
                };
        // Sizes are re-summed from the regrouped children, leaving out the main root's own length.
        // Example: children files 300, cache 50 and files_only 10, plus an extra root holding x
        // 20, give data 310, caches 70 and root 380.
        return new Node("root", directoriesSize + cacheSize, mainTreeChildren);
    }

    private static Node truncateTree(@NonNull Node mainTree, int cutLevel) {
        if (cutLevel < 1) {
            return null;
        }
        if (cutLevel == 1) {
            // A depth of 1 keeps only the root's name and total size.
            return new Node(mainTree.getName(), mainTree.getSize());
        }
        return truncateNode(mainTree, 1, cutLevel);
    }

    private static Node truncateNode(Node root, int currentLevel, int maxLevel) {
        if (root == null || currentLevel > maxLevel) {
            return null;
        }
        if (currentLevel == maxLevel) {
            return new Node(root.getName(), root.getSize());
        }
        int length = 0;
        Node[] children = root.getChildren();
        if (children != null && children.length > 0) {
            length = children.length;
        }
        Node[] truncatedChildren = null;
        if (length > 0) {
            truncatedChildren = new Node[length];
            for (int i = 0; i < length; i++) {
                truncatedChildren[i] = truncateNode(children[i], currentLevel + 1, maxLevel);
            }
        }
        return new Node(root.getName(), root.getSize(), truncatedChildren);
    }
}
