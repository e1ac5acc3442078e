/*
 * Plain mutable holder: the token manager sets kind and image through newToken and copies the four
 * positions from the char stream, while next is left for the parser to set.
 */
package ru.pelraro.logic.markdown;

/**
 * A token read by MarkdownParserTokenManager. kind is an index into
 * MarkdownParserConstants.tokenImages; next links the tokens the parser has already fetched.
 */
public class Token {

    public int kind;

    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;

    /* The text the token was read from. */
    public String image;

    public Token next;

    public Token() {
    }

    public Token(int kind) {
        this(kind, null);
    }

    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    /**
     * The factory the token manager calls for every token, including EOF with an empty image.
     */
    public static Token newToken(int ofKind, String image) {
        return new Token(ofKind, image);
    }

    @Override
    public String toString() {
        return image;
    }
}
