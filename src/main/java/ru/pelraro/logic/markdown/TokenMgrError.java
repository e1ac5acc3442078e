/*
 * Extends Error rather than Exception, so it is unchecked and passes through methods that declare
 * only ParseException. The reason code is kept apart from the message; the seven-argument
 * constructor builds the message with lexicalError and delegates to the two-argument one.
 */
package ru.pelraro.logic.markdown;

/**
 * Thrown by the token manager for input no token matches. MarkdownParser.parse turns it into a
 * ParseException.
 */
public class TokenMgrError extends Error {

    private static final long serialVersionUID = 1L;

    /* No token matches the input at the current position. */
    public static final int LEXICAL_ERROR = 0;

    /* The token manager was switched to a lexical state it does not have. */
    public static final int INVALID_LEXICAL_STATE = 2;

    private final int errorCode;

    public TokenMgrError(String message, int reason) {
        super(message);
        errorCode = reason;
    }

    public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter,
                         char curChar, int reason) {
        this(lexicalError(eofSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
    }

    public int getErrorCode() {
        return errorCode;
    }

    protected static String lexicalError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
                                         String errorAfter, char curChar) {
        return "Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
                + (eofSeen ? "<EOF> " : ("\"" + ParseException.addEscapes(String.valueOf(curChar)) + "\"")
                + " (" + (int) curChar + "), ")
                + "after : \"" + ParseException.addEscapes(errorAfter) + "\"";
    }
}
