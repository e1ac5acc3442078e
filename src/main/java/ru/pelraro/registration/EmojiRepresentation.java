/*
 * Wraps a char array that holds the code units of one emoji.
 */
package ru.pelraro.registration;

/**
 * The chars of one emoji as found in a string: a surrogate pair, or a longer sequence joined by
 * zero-width joiners, variation selectors and skin tone modifiers.
 */
public class EmojiRepresentation {

    private final char[] mChars;

    public EmojiRepresentation(char[] chars) {
        mChars = chars;
    }

    public char[] getChars() {
        // Returns the stored array itself, so changes made to it also change this object.
        return mChars;
    }
}
