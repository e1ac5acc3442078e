/*
 * Carries the failing parse state in public fields and formats it once into the message when the
 * three-argument constructor runs; the other constructors leave the fields null. addEscapes is
 * shared with TokenMgrError, whose lexical error messages use it too.
 */
package ru.pelraro.logic.markdown;

/**
 * Thrown when the text does not follow the markdown grammar. The parser builds it from the token
 * last consumed and the token kinds that could have followed it; the message names the token met
 * and lists the expected ones.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Falls back to "\n" when the property is not set.
     */
    private static final String EOL = System.getProperty("line.separator", "\n");

    /* The last token consumed; the offending one is its next. */
    public Token currentToken;

    /* Each entry is a token kind sequence that was expected. */
    public int[][] expectedTokenSequences;

    /**
     * Display strings for token kinds, indexed by Token.kind.
     */
    public String[] tokenImage;

    public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) {
        super(initialise(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
        currentToken = currentTokenVal;
        expectedTokenSequences = expectedTokenSequencesVal;
        tokenImage = tokenImageVal;
    }

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }

    private static String initialise(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        // Builds the expected list first and finds the longest sequence, which bounds how many
        // following tokens are quoted in the "Encountered" part.
        StringBuilder expected = new StringBuilder();
        int maxSize = 0;
        // Each sequence goes on its own indented line; two sequences of one kind each give two
        // lines under "Was expecting one of:", each holding one token image.
        for (int[] sequence : expectedTokenSequences) {
            if (maxSize < sequence.length) {
                maxSize = sequence.length;
            }
            for (int kind : sequence) {
                expected.append(tokenImage[kind]).append(' ');
            }
            expected.append(EOL).append("    ");
        }
        StringBuilder retval = new StringBuilder("Encountered \"");
        // currentToken must not be null; the quoted tokens start after it.
        Token tok = currentToken.next;
        for (int i = 0; i < maxSize && tok != null; i++) {
            if (i != 0) {
                retval.append(' ');
            }
            // Kind 0 is the end of input: its image is printed alone, and quoting stops there.
            if (tok.kind == 0) {
                retval.append(tokenImage[0]);
                break;
            }
            retval.append(' ').append(tokenImage[tok.kind]);
            retval.append(" \"");
            retval.append(addEscapes(tok.image));
            retval.append(" \"");
            tok = tok.next;
        }
        // The position is that of the first offending token; without one, the message only closes
        // the quote.
        if (currentToken.next != null) {
            retval.append("\" at line ").append(currentToken.next.beginLine)
                    .append(", column ").append(currentToken.next.beginColumn);
        } else {
            retval.append("\"");
        }
        retval.append('.').append(EOL);
        // Picks singular or plural wording by the number of expected sequences.
        if (expectedTokenSequences.length == 1) {
            retval.append("Was expecting:").append(EOL).append("    ");
        } else {
            retval.append("Was expecting one of:").append(EOL).append("    ");
        }
        retval.append(expected);
        return retval.toString();
    }

    /* Escapes the characters that would garble the message when printed. */
    static String addEscapes(String str) {
        StringBuilder retval = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                // Known control characters, quotes and the backslash get their Java escape;
                // continue skips the default branch.
                case '\b':
                    retval.append("\\b");
                    continue;
                case '\t':
                    retval.append("\\t");
                    continue;
                case '\n':
                    retval.append("\\n");
                    continue;
                case '\f':
                    retval.append("\\f");
                    continue;
                case '\r':
                    retval.append("\\r");
                    continue;
                case '\"':
                    retval.append("\\\"");
                    continue;
                case '\'':
                    retval.append("\\\'");
                    continue;
                case '\\':
                    retval.append("\\\\");
                    continue;
                default:
                    if (ch < 0x20 || ch > 0x7e) {
                        String s = "0000" + Integer.toString(ch, 16);
                        retval.append("\\u").append(s.substring(s.length() - 4));
                    } else {
                        retval.append(ch);
                    }
            }
        }
        return retval.toString();
    }
}
