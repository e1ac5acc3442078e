package ru.pelraro.logic.markdown;

import java.util.ArrayList;
import java.util.List;

/**
 * Node stack for tree building. markerBase is the stack size when the current scope opened;
 * markers holds the enclosing scopes' bases to restore on close.
 */
public class JJTMarkdownParserState {
  private List<Node> nodes;
  private List<Integer> markers;
  private int nodeCount;
  private int markerBase;
  private boolean valid;

  public JJTMarkdownParserState() {
    nodes = new ArrayList<Node>();
    markers = new ArrayList<Integer>();
    nodeCount = 0;
    markerBase = 0;
  }

  /* Call this to reinitialize the node stack.  It is called
     by the parser's reset() method. */
  public void reset() {
    nodes.clear();
    markers.clear();
    nodeCount = 0;
    markerBase = 0;
  }

  /* Returns the root node of the AST.  It only makes sense to call
     this after a successful parse. */
  public Node rootNode() {
    // Throws if the stack is empty, as after reset or a failed parse.
    return nodes.get(0);
  }

  /* Pushes a node on to the stack. */
  public void pushNode(Node n) {
    nodes.add(n);
    ++nodeCount;
  }

  /* Returns the node on the top of the stack, and removes it from the
     stack. */
  public Node popNode() {
    // Popping below the scope's base means the scope is exhausted, so the enclosing base is
    // restored.
    if (--nodeCount < markerBase) {
      markerBase = markers.remove(markers.size()-1).intValue();
    }
    return nodes.remove(nodes.size() - 1);
  }

  /* Returns the number of children on the stack in the current node
     scope. */
  public int arity() {
    return nodeCount - markerBase;
  }

  /* Pops all nodes of the current scope and restores the enclosing scope,
     so the stack is consistent again after an exception. */
  public void popScope(Node n) {
    while(nodeCount > markerBase) {
      popNode();
    }
    // Restores the enclosing base exactly once, matching the push in openScope.
    markerBase = markers.remove(markers.size()-1).intValue();
  }

  /* Starts a new scope for the given node. */
  public void openScope(Node n) {
    // Every openScope must be matched by exactly one closeNode or popScope, or markers drift out
    // of step.
    markers.add(Integer.valueOf(markerBase));
    markerBase = nodeCount;
    n.open();
  }

  /* Ends the node's scope; if condition holds, the scope's nodes become
     its children and the node is pushed. */
  public void closeNode(Node n, boolean condition) {
    if (condition) {
      int childCount = arity();
      // The base is restored before popping children so popNode does not also pop a marker.
      markerBase = (markers.remove(markers.size()-1)).intValue();
      while (childCount-- > 0) {
        Node child = popNode();
        child.setParent(n);
        // Children come off in reverse, so passing the falling count as index puts them back in
        // source order; with three children, indices 2, 1, 0.
        n.addChild(child, childCount);
      }
      n.close();
      pushNode(n);
      valid = true;
    } else {
      markerBase = (markers.remove(markers.size()-1)).intValue();
      valid = false;
    }
  }
}
