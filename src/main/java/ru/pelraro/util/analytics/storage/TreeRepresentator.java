package ru.pelraro.util.analytics.storage;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.LogEvaluator;

public class TreeRepresentator {

    /**
     * transform a tree into a map
     * @param root tree's root
     * @param logEvaluator a strategy of bucket's determination
     * @return a set of bucket names and appropriate values
     */
    public static Map<String, String> represent(Node root, @NonNull LogEvaluator<Long> logEvaluator) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        // The root has no prefix, so keys look like "root", "root>data", "root>data>files_only".
        appendNode(result, "", logEvaluator, root);
        return result;
    }

    private static void appendNode(@NonNull Map<String, String> map, @NonNull String prefix,
            @NonNull LogEvaluator<Long> logEvaluator, Node node) {

        if (node == null) return;

        String traceNode;
        if (prefix.isEmpty()) {
            traceNode = node.getName();
        } else {
            traceNode = prefix + ">" + node.getName();
        }
        // Duplicate paths, such as two caches with the same name, overwrite each other, and the
        // later one wins.
        map.put(traceNode, logEvaluator.format(node.getSize()));

        if (node.getChildren() != null) {
            // Depth-first pre-order; with the LinkedHashMap, every parent key comes before its
            // children.
            for (Node child : node.getChildren()) {
                appendNode(map, traceNode, logEvaluator, child);
            }
        }
    }

}
