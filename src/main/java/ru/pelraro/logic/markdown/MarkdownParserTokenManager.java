/*
 * getNextToken produces one token per call. The stream's beginToken marks where the token starts,
 * and the matcher for the current lexical state reads ahead as far as it needs. The matcher then
 * backs the stream up to the token's end, and fillToken copies the image and positions from the
 * stream. The only state kept between calls is curLexState, which the matchers change themselves
 * on "${" and "}", so tokens must be pulled in order from one stream. reInit returns to DEFAULT
 * for a new stream.
 */
package ru.pelraro.logic.markdown;

import java.io.IOException;

/**
 * Splits the markdown text into the tokens of MarkdownParserConstants.
 * <p>
 * In the DEFAULT state "*", "~" and "_" are markers, "${" opens a variable and switches to the
 * VARIABLE state, and every other run of characters is text: a word of letters and digits (inner
 * single underscores allowed, as in "snake_case") is a VAR, anything longer up to the next marker
 * or "${" is PLAIN_TEXT; of two equally long matches VAR wins. A "$" not followed by "{", "/" and
 * "}" are ordinary text here. In the VARIABLE state the uri is read as "/" and VAR tokens (letters,
 * digits and underscores) up to the "}", which switches back to DEFAULT; any other character is a
 * lexical error.
 */
public class MarkdownParserTokenManager implements MarkdownParserConstants {

    /**
     * Indexed by the state constants below; its length is the bound switchTo checks.
     */
    public static final String[] lexStateNames = {
            "DEFAULT",
            "VARIABLE",
    };

    private static final int DEFAULT = 0;
    private static final int VARIABLE = 1;

    /**
     * Token kinds written into Token.kind; EOF is 0, the kind ParseException treats as the end of
     * input.
     */
    private static final int EOF = 0;
    private static final int VAR = 1;
    private static final int PLAIN_TEXT = 2;
    private static final int VARIABLE_START = 3;
    private static final int VARIABLE_END = 4;
    private static final int SLASH = 5;
    private static final int BOLD = 6;
    private static final int ITALIC = 7;
    private static final int UNDERLINED = 8;

    protected SimpleCharStream inputStream;
    /**
     * The first character of the token being matched, set by getNextToken and read by the
     * matchers.
     */
    protected char curChar;
    private int curLexState = DEFAULT;

    public MarkdownParserTokenManager(SimpleCharStream stream) {
        inputStream = stream;
    }

    /**
     * Resetting the state matters when the previous stream ended inside a variable.
     */
    public void reInit(SimpleCharStream stream) {
        curLexState = DEFAULT;
        inputStream = stream;
    }

    public void switchTo(int lexState) {
        // Any value outside 0..1 is rejected with INVALID_LEXICAL_STATE, and the state is kept.
        if (lexState < 0 || lexState >= lexStateNames.length) {
            throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState
                    + ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
        }
        curLexState = lexState;
    }

    public Token getNextToken() {
        try {
            curChar = inputStream.beginToken();
        } catch (IOException e) {
            // Empty input, or the end after the last token, gives an EOF token with an empty
            // image, placed at the last character read. Further calls hit the end again and return
            // EOF again.
            Token eof = Token.newToken(EOF, "");
            eof.beginLine = eof.endLine = inputStream.getEndLine();
            eof.beginColumn = eof.endColumn = inputStream.getEndColumn();
            return eof;
        }
        // The state in force when the token starts decides the matcher; a switch made during
        // matching affects only the next token.
        int kind = (curLexState == DEFAULT) ? matchDefault() : matchVariable();
        return fillToken(kind);
    }

    private int matchDefault() {
        switch (curChar) {
            case '*':
                return BOLD;
            case '~':
                return ITALIC;
            case '_':
                return UNDERLINED;
            case '$':
                // peek leaves the stream unchanged, so when no "{" follows, the "$" is matched as
                // text from the same position.
                if (peek() == '{') {
                    // Consumes the "{" that peek just returned, so the VARIABLE_START image is
                    // "${".
                    readAhead();
                    switchTo(VARIABLE);
                    return VARIABLE_START;
                }
                // fall through: a lone "$" is text
            default:
                return matchTextOrVar();
        }
    }

    /**
     * Reads the run from curChar up to the next "*", "~", "${" or the end, then keeps either its
     * leading word (VAR) or its part before the first "_" (PLAIN_TEXT), whichever is longer.
     */
    private int matchTextOrVar() {
        // run never starts with "*", "~" or "_", because matchDefault handled those, so the
        // PLAIN_TEXT length chosen below is at least 1.
        StringBuilder run = new StringBuilder();
        run.append(curChar);
        // Counts every character taken from the stream, including the one that stops the loop, so
        // the backup below can return all surplus characters.
        int read = 1;
        while (true) {
            char c;
            try {
                c = inputStream.readChar();
            } catch (IOException e) {
                break;
            }
            read++;
            // A stopping marker is counted in read but left out of run, so the backup hands it
            // back for the next token.
            if (c == '*' || c == '~') {
                break;
            }
            // A "$" directly before "{" ends the run; a "$" followed by anything else stays in the
            // text.
            if (c == '$' && peek() == '{') {
                break;
            }
            run.append(c);
        }
        // Text stops before the first underscore so that "_" can open an underline; for example,
        // "a b_c" gives plainLength 3 ("a b").
        int plainLength = run.indexOf("_");
        if (plainLength < 0) {
            plainLength = run.length();
        }
        int varLength = wordLength(run);
        int kind;
        int length;
        // On a tie VAR wins. For "ab_ cd" both lengths are 2, because the trailing underscore is
        // not part of the word, so "ab" is a VAR and "_" starts the next token. For "hello world"
        // the word is 5 and the text is 11, so the whole run is PLAIN_TEXT. For "snake_case x" the
        // word is 10 against 5, so it is a VAR.
        if (varLength > 0 && varLength >= plainLength) {
            kind = VAR;
            length = varLength;
        } else {
            kind = PLAIN_TEXT;
            length = plainLength;
        }
        // Leaves the stream on the token's last character. For "ab*" the loop reads 3, keeps 2 and
        // backs up 1, so the image is "ab" and the next token starts at "*".
        inputStream.backup(read - length);
        return kind;
    }

    /* Length of the leading letters and digits, joined by single inner underscores. */
    private static int wordLength(CharSequence run) {
        // length records the end of the last letter or digit, so a trailing underscore is read
        // over but not counted: "abc_" gives 3.
        int length = 0;
        int i = 0;
        while (i < run.length()) {
            char c = run.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                i++;
                length = i;
            } else if (c == '_' && length == i && length > 0) {
                i++;
            } else {
                break;
            }
        }
        return length;
    }

    private int matchVariable() {
        switch (curChar) {
            case '/':
                return SLASH;
            case '}':
                switchTo(DEFAULT);
                return VARIABLE_END;
            default:
                // Inside "${...}" only "/", "}" and name characters may appear; anything else,
                // such as a space, ends lexing with LEXICAL_ERROR.
                if (!isNameChar(curChar)) {
                    throw new TokenMgrError(false, curLexState, inputStream.getEndLine(),
                            inputStream.getEndColumn(), "", curChar, TokenMgrError.LEXICAL_ERROR);
                }
                while (true) {
                    char c;
                    try {
                        c = inputStream.readChar();
                    } catch (IOException e) {
                        break;
                    }
                    // Backs up over the first non-name character so that it starts the next token.
                    // At the end of input nothing extra was read, so no backup is needed.
                    if (!isNameChar(c)) {
                        inputStream.backup(1);
                        break;
                    }
                }
                return VAR;
        }
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /* The next character without consuming it, or 0 at the end of the input. */
    private char peek() {
        try {
            char c = inputStream.readChar();
            inputStream.backup(1);
            return c;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * When called after peek returned "{", this cannot reach the end of input, because the
     * character is then served from the buffer.
     */
    private void readAhead() {
        try {
            inputStream.readChar();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The image spans from the character beginToken marked to the current position after the
     * matcher's backups.
     */
    private Token fillToken(int kind) {
        Token t = Token.newToken(kind, inputStream.getImage());
        t.beginLine = inputStream.getBeginLine();
        t.beginColumn = inputStream.getBeginColumn();
        t.endLine = inputStream.getEndLine();
        t.endColumn = inputStream.getEndColumn();
        return t;
    }
}
