/*
 * Parses a small inline markup language into a tree of SimpleNode objects by recursive descent
 * over tokens from MarkdownParserTokenManager. Each parse method opens a scope on the shared
 * JJTMarkdownParserState, consumes its tokens and closes the scope, so that nodes pushed in the
 * meantime become its children. On failure a method pops its scope instead. Lookahead is one
 * token: peekKind fetches and caches the next kind, and consumeToken advances and clears that
 * cache. A State passed through the styled-span methods forbids a span inside another span of the
 * same kind. Error messages list the tokens expected at each choice point that failed at the
 * current token.
 */
package ru.pelraro.logic.markdown;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class MarkdownParser implements MarkdownParserConstants, MarkdownParserTreeConstants {
	
  /**
   * Node stack shared by all parse methods. reset clears it before each parse, and the finished
   * root is its first element.
   */
  protected JJTMarkdownParserState treeState = new JJTMarkdownParserState();

  /**
   * Token index at which each choice point last fell through to its default branch;
   * used to collect the expected tokens when building a parse error.
   */
  private final int choiceTokenIndexes[] = new int[10];
  public Token lookahead;
  
  /* Bit masks of the token kinds accepted at each choice point. */
  private static int[] expectedTokenMasks;
  /**
   * Scratch list reused across errors; generateParseException clears it on every call.
   */
  private List<int[]> expectedSequences = new ArrayList<int[]>();
  private int[] expectedSequence;
  /**
   * Kind wanted by the last failed consumeToken, or -1 for none. The default branches pass -1 only
   * to trigger error building, so no kind is added for them.
   */
  private int missedKind = -1;
  static {
      initTokenMasks();
  }

  SimpleCharStream charStream;
  public MarkdownParserTokenManager tokenManager;
  /**
   * Last consumed token. Its next chain holds tokens already fetched by peekKind, so those tokens
   * are not read twice from the token manager.
   */
  public Token currentToken;
  
  /**
   * Cached kind of the next token, or -1 when it must be fetched. Every choice reads it as
   * lookaheadKind == -1 ? peekKind() : lookaheadKind.
   */
  private int lookaheadKind;
  /**
   * Number of tokens consumed so far. Comparing it with choiceTokenIndexes shows which choice
   * points failed at the current position.
   */
  private int tokenIndex;
	
  public MarkdownParser(Reader reader) {
    charStream = new SimpleCharStream(reader, 1, 1);
    tokenManager = new MarkdownParserTokenManager(charStream);
    currentToken = new Token();
    lookaheadKind = -1;

    tokenIndex = 0;
    for (int i = 0; i < 10; i++) {
      choiceTokenIndexes[i] = -1;
    }
  }

  /**
   * Starts on empty input. parse resets the stream every time, so one instance can parse many
   * texts in turn.
   */
  public MarkdownParser() {
    this(new StringReader(""));
  }

  /**
   * Resets and parses the whole text as markup that must end at EOF, then returns the root node
   * (id 5). Lexer failures arrive as TokenMgrError and are rewrapped, so callers see only
   * ParseException.
   */
  public SimpleNode parse(String text) throws ParseException {
    reset(new StringReader(text));
    try {
      parseMarkup(new State());
    } catch (TokenMgrError e) {
        throw new ParseException(e.getMessage());
    }
    return (SimpleNode)treeState.rootNode();
  }

    /**
     * Prefixes each image with "/": images "a" then "b" give "/a" and then "/a/b".
     */
    private void appendImage(Token t, SimpleNode node) {
        node.value = nodeValue(node) + "/" + t.image;
    }

    private String nodeValue(SimpleNode node) {
        // The instanceof test alone already rejects null.
        if (node.value != null && node.value instanceof String) {
            return (String)node.value;
        }

        return "";
    }

    private void setImage(Token t, SimpleNode node) {
        node.value = t.image;
    }

/*
  Recursive descent parser.
*/
  final private void parseVariable() throws ParseException {
   // A variable is "${", then one or more "/" VAR pairs, then "}". Example: tokens ${ / a / b }
   // give a node valued "/a/b". The finally block closes the node even on error, so it is always
   // pushed, and the caller's popScope discards it.
   SimpleNode node = new SimpleNode(0);
   treeState.openScope(node);
   Token t = null;
   try {
      consumeToken(3);
      while (true) {
        consumeToken(5);
        t = consumeToken(1);
          appendImage(t, node);
        int kind = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        // The loop repeats only while another "/" follows.
        if (kind != 5) break;
      }
      // If "}" is missing, the error also lists "/" as allowed, because mask 0x20 is bit 5, the
      // "/" kind.
      choiceTokenIndexes[0] = tokenIndex;
      consumeToken(4);
    } finally {
      treeState.closeNode(node, true);
    }
  }

  final private void parseText() throws ParseException {
   SimpleNode node = new SimpleNode(1);
   treeState.openScope(node);
   Token t = null;
   boolean scopeOpen = true;
    try {
      // A text node holds exactly one VAR or PLAIN_TEXT token.
      int kind = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
      switch (kind) {
      case 1: {
               t = consumeToken(1);
      } break;
      case 2: {
            t = consumeToken(2);
      } break;
      default:
        {
          // Mask 0x6 holds bits 1 and 2, so this failure reports VAR and PLAIN_TEXT as expected.
          // consumeToken(-1) never matches and throws the exception built from that mask.
          choiceTokenIndexes[1] = tokenIndex;
          consumeToken(-1);
          throw new ParseException();
        }
      }
    } finally {
      if (scopeOpen) {
        treeState.closeNode(node, true);
      }
    }
      // Reached only after a token was consumed. On failure the exception leaves earlier, after
      // the finally block has pushed the node.
      setImage(t, node);
  }

  final private void parseBold(State state) throws ParseException {
   SimpleNode node = new SimpleNode(2);
   treeState.openScope(node);
   // Throws if a bold span is already open on the current path. Example: "*~*x*~*" enters bold,
   // then italic, then bold again, and fails here.
   state.enter(node.id);
   boolean scopeOpen = true;
    try {
      // The body holds one or more children. A second "*" is not a child here, so it ends the body
      // and closes the span.
      consumeToken(6);
      while (true) {
        int kind = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind) {
        case 1:
        case 2: {
          parseText();
          break;
        }
        case 3: {
          parseVariable();
          break;
        }
        case 7: {
          parseItalic(state);
          break;
        }
        case 8: {
          parseUnderlined(state);
          break;
        }
        default:
          {
            // Mask 0x18e lists the five child-starting kinds: VAR, PLAIN_TEXT, "${", "~" and "_".
            choiceTokenIndexes[2] = tokenIndex;
            consumeToken(-1);
            throw new ParseException();
          }
        }
        int kind2 = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind2) {
        case 1:
        case 2:
        case 3:
        case 7:
        case 8: continue;
        default:
          {
            // Recorded so that, if the closing "*" is missing, the error also lists the tokens
            // that could have continued the body.
            choiceTokenIndexes[3] = tokenIndex;
          }
        }
        break;
      }
     consumeToken(6);
     treeState.closeNode(node, true);
     scopeOpen = false;
     // exit runs after closeNode, so a later bold sibling in the enclosing span is accepted again.
     state.exit(node.id);
    } catch (Throwable e) {
      // While the scope is open, its partial children are dropped. Once the node has been closed
      // and pushed, the node itself is popped. Each exception is then rethrown with its original
      // type.
      if (scopeOpen) {
        treeState.popScope(node);
        scopeOpen = false;
      } else {
        treeState.popNode();
      }
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      if (e instanceof ParseException) {
        throw (ParseException) e;
      }
      throw (Error) e;
    } finally {
      if (scopeOpen) {
        treeState.closeNode(node, true);
      }
    }
  }

  /**
   * Same shape as parseBold, with "~" as the delimiter and bold or underlined spans allowed as
   * children.
   */
  final private void parseItalic(State state) throws ParseException {
   SimpleNode node = new SimpleNode(3);
   treeState.openScope(node);
   state.enter(node.id);
   boolean scopeOpen = true;
    try {
      consumeToken(7);
      while (true) {
        int kind = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind) {
        case 1:
        case 2: {
          parseText();
          break;
        }
        case 3: {
          parseVariable();
          break;
        }
        case 6: {
          parseBold(state);
          break;
        }
        case 8: {
          parseUnderlined(state);
          break;
        }
        default:
          {
            // Mask 0x14e holds the child starters for italic: VAR, PLAIN_TEXT, "${", "*" and "_".
            choiceTokenIndexes[4] = tokenIndex;
            consumeToken(-1);
            throw new ParseException();
          }
        }
        int kind2 = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind2) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 8: continue;
        default:
          {
            choiceTokenIndexes[5] = tokenIndex;
          }
        }
        break;
      }
      consumeToken(7);
      treeState.closeNode(node, true);
      scopeOpen = false;
      state.exit(node.id);
    } catch (Throwable e) {
      if (scopeOpen) {
        treeState.popScope(node);
        scopeOpen = false;
      } else {
        treeState.popNode();
      }
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      if (e instanceof ParseException) {
        throw (ParseException) e;
      }
      throw (Error) e;
    } finally {
      if (scopeOpen) {
        treeState.closeNode(node, true);
      }
    }
  }

  /**
   * Same shape as parseBold, with "_" as the delimiter and bold or italic spans allowed as
   * children.
   */
  final private void parseUnderlined(State state) throws ParseException {
    SimpleNode node = new SimpleNode(4);
    treeState.openScope(node);
    state.enter(node.id);
    boolean scopeOpen = true;
    try {
      consumeToken(8);
      while (true) {
        int kind = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind) {
        case 1:
        case 2: {
          parseText();
          break;
        }
        case 3: {
          parseVariable();
          break;
        }
        case 6: {
          parseBold(state);
          break;
        }
        case 7: {
          parseItalic(state);
          break;
        }
        default:
          {
            // Mask 0xce holds the child starters for underlined: VAR, PLAIN_TEXT, "${", "*" and
            // "~".
            choiceTokenIndexes[6] = tokenIndex;
            consumeToken(-1);
            throw new ParseException();
          }
        }
        int kind2 = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind2) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 7: continue;
        default:
          {
            choiceTokenIndexes[7] = tokenIndex;
          }
        }
        break;
      }
      consumeToken(8);
      treeState.closeNode(node, true);
      scopeOpen = false;
      state.exit(node.id);
    } catch (Throwable e) {
      if (scopeOpen) {
        treeState.popScope(node);
        scopeOpen = false;
      } else {
        treeState.popNode();
      }
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      if (e instanceof ParseException) {
        throw (ParseException) e;
      }
      throw (Error) e;
    } finally {
      if (scopeOpen) {
        treeState.closeNode(node, true);
      }
    }
  }

  /**
   * The root has zero or more children and stops at the first token that cannot start one. EOF
   * must follow that point. An empty text gives a root with no children.
   */
  final private void parseMarkup(State state) throws ParseException {
    SimpleNode node = new SimpleNode(5);
    treeState.openScope(node);
    boolean scopeOpen = true;
    try {
      markupLoop:
      while (true) {
        int kind = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 7:
        case 8: {
          break;
        }
        default:
          {
            // Mask 0x1ce holds bits 1, 2, 3, 6, 7 and 8. If a stray "}" ends the loop, the EOF
            // check below fails at the same token index, and the error lists EOF plus these six
            // kinds.
            choiceTokenIndexes[8] = tokenIndex;
            break markupLoop;
          }
        }
        int kind2 = (lookaheadKind == -1) ? peekKind() : lookaheadKind;
        switch (kind2) {
        case 1:
        case 2: {
          parseText();
          break;
        }
        case 3: {
          parseVariable();
          break;
        }
        case 6: {
          parseBold(state);
          break;
        }
        case 7: {
          parseItalic(state);
          break;
        }
        case 8: {
          parseUnderlined(state);
          break;
        }
        default:
          {
            choiceTokenIndexes[9] = tokenIndex;
            consumeToken(-1);
            throw new ParseException();
          }
        }
      }
      // Anything left before end of input is an error.
      consumeToken(0);
    } catch (Throwable e) {
      // The root scope is popped, leaving the node stack empty, and the exception propagates
      // before rootNode is reached.
      treeState.popScope(node);
      scopeOpen = false;
      if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      }
      if (e instanceof ParseException) {
        throw (ParseException) e;
      }
      throw (Error) e;
    } finally {
      if (scopeOpen) {
        treeState.closeNode(node, true);
      }
    }
  }

	
  /**
   * Bit j of entry i means token kind j is accepted at choice point i. Entries are in the same
   * order as choiceTokenIndexes slots 0 to 9.
   */
  private static void initTokenMasks() {
    expectedTokenMasks = new int[] {
        0x20, 0x6, 0x18e, 0x18e, 0x14e, 0x14e, 0xce, 0xce, 0x1ce, 0x1ce
    };
  }

  /**
   * Clears the token chain, lookahead cache, node stack and choice indexes, so a new parse sees no
   * stale error positions.
   */
  public void reset(Reader stream) {
    charStream.reInit(stream, 1, 1);
    tokenManager.reInit(charStream);
    currentToken = new Token();
    lookaheadKind = -1;
    treeState.reset();

    tokenIndex = 0;
    for (int i = 0; i < 10; i++) {
        choiceTokenIndexes[i] = -1;
    }
  }

  /**
   * Reuses a token already fetched by peekKind when one exists. On a mismatch it restores
   * currentToken, so the error is built around the last matched token, and it records the wanted
   * kind.
   */
  private Token consumeToken(int kind) throws ParseException {
    Token oldToken = currentToken;
    if (currentToken.next != null) {
      currentToken = currentToken.next;
    } else {
      currentToken = currentToken.next = tokenManager.getNextToken();
    }
    lookaheadKind = -1;
    if (currentToken.kind == kind) {
      ++tokenIndex;
      return currentToken;
    } else {
      currentToken = oldToken;
      missedKind = kind;
      throw generateParseException();
    }
  }

  /**
   * Reads the token after currentToken without consuming it. If needed it fetches and links that
   * token, then caches its kind in lookaheadKind.
   */
  private int peekKind() {
    if ((lookahead = currentToken.next) == null) {
      return lookaheadKind = (currentToken.next = tokenManager.getNextToken()).kind;
    }
    return lookaheadKind = lookahead.kind;
  }

  /**
   * Collects missedKind plus the mask of every choice point whose recorded index equals
   * tokenIndex, meaning it failed at the current token. Example: the parseText failure at slot 1
   * (mask 0x6) yields sequences {1} and {2}. Each expected kind becomes a one-token sequence, in
   * kind order.
   */
  public ParseException generateParseException() {
    expectedSequences.clear();
    // One entry per token kind listed in tokenImages, so bits 9 and above cannot be recorded.
    boolean[] expectedSet = new boolean[9];
    if (missedKind >= 0) {
        expectedSet[missedKind] = true;
        missedKind = -1;
    }
    for (int i = 0; i < 10; i++) {
      if (choiceTokenIndexes[i] != tokenIndex) {
        continue;
        }
      for (int j = 0; j < 32; j++) {
        if ((expectedTokenMasks[i] & (1 << j)) != 0) {
          expectedSet[j] = true;
        }
      }
    }
    for (int i = 0; i < 9; i++) {
      if (expectedSet[i]) {
        expectedSequence = new int[1];
        expectedSequence[0] = i;
        expectedSequences.add(expectedSequence);
      }
    }
    int[][] expectedSequenceArray = new int[expectedSequences.size()][];
    for (int i = 0; i < expectedSequences.size(); i++) {
      expectedSequenceArray[i] = expectedSequences.get(i);
    }
    return new ParseException(currentToken, expectedSequenceArray, tokenImages);
  }
  
   /**
    * Ids of the styled spans open on the current nesting path. parse creates a fresh State for
    * every text.
    */
   public static class State {
       private final ArrayList<Integer> openNodes = new ArrayList<Integer>();

       public void enter(Integer nodeId) throws ParseException {
           if (openNodes.contains(nodeId)) {
               String nodeName = nodeNames[nodeId];
               throw new ParseException("Unable to open " + nodeName + " node inside another " + nodeName + " node.");
           }

           openNodes.add(nodeId);
       }

       public void exit(Integer nodeId) throws ParseException {
           // The Integer parameter makes this List.remove(Object), which removes the id value
           // rather than the element at that index.
           openNodes.remove(nodeId);
       }
   }
}
